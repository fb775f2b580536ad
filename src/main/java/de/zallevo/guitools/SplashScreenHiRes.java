/*
 * Builds the start-up splash window: the program image, a version line, a status text and a
 * progress bar stacked in a GridBagLayout, centred horizontally and placed a third of the way down
 * the screen. Images come from getMultiResIcon, which pairs a normal PNG with an optional "_2x"
 * variant so that high-density screens can use the sharper image. Its fields hide the fields of
 * the same names in SplashScreen, which is why incrBar and cleanup are declared again here to act
 * on this class's components.
 */
package de.zallevo.guitools;

import de.zallevo.base.Statics;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class SplashScreenHiRes extends SplashScreen
{

   /**
    * This bundle uses Statics.locale, while initComponents loads the same bundle with the default
    * locale.
    */
   ResourceBundle rbundle = ResourceBundle.getBundle("de/zallevo/guitools/resources/SplashScreen", Statics.locale);;
	
   public SplashScreenHiRes()
   {
      initComponents();
      // The image resource name comes from the program bundle. If the PNG cannot be read, the
      // label gets an empty icon instead.
      SplashImage.setIcon(getMultiResIcon(Statics.prg_Bundle.getString("SPLASHIMAGE"),1f));
      
      // This replaces the version text set in initComponents with the bundle's word for "Version",
      // the program version and the build date.
      jLabel2.setText(rbundle.getString("Version") + " " + Statics.prgVersion + " - " + Statics.buildDate);
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      // Example: a 1920-pixel-wide screen and a 720-pixel-wide window give x = 960 - 360 = 600. y
      // places the window's centre at one third of the screen height.
      setLocation(dim.width / 2 - this.getWidth() / 2, dim.height / 3 - this.getHeight() / 2);
   }

   private void initComponents()
   {
      
      SplashImage = new javax.swing.JLabel();
      jLabel2 = new javax.swing.JLabel();
      jLabel3 = new javax.swing.JLabel();
      progressBar = new javax.swing.JProgressBar();

      setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
      // The window is undecorated, stays on top, shows a wait cursor, and closing it ends the
      // whole program.
      setAlwaysOnTop(true);
      setBackground(new java.awt.Color(255, 255, 255));
      setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
      setUndecorated(true);
      setResizable(false);
      getContentPane().setLayout(new java.awt.GridBagLayout());

      SplashImage.setBackground(new java.awt.Color(255, 255, 255));
      SplashImage.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
      SplashImage.setMinimumSize(new java.awt.Dimension(630, 270));
      SplashImage.setOpaque(true);
      SplashImage.setPreferredSize(new java.awt.Dimension(720, 270));
      // Rows 0 to 3 of the single grid column hold the image, the version line, the status text
      // and the progress bar, in that order.
      GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
      getContentPane().add(SplashImage, gridBagConstraints);

      jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
      jLabel2.setText("Version 2.0.1 - 22.2.2022");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new java.awt.Insets(18, 6, 0, 0);
      getContentPane().add(jLabel2, gridBagConstraints);

      jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
      ResourceBundle bundle = ResourceBundle.getBundle("de/zallevo/guitools/resources/SplashScreen");
      jLabel3.setText(bundle.getString("Programm_startet"));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new java.awt.Insets(12, 6, 0, 0);
      getContentPane().add(jLabel3, gridBagConstraints);

      progressBar.setPreferredSize(new java.awt.Dimension(300, 20));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.insets = new java.awt.Insets(18, 6, 6, 0);
      getContentPane().add(progressBar, gridBagConstraints);

      pack();
   }                        

@Override
public void incrBar(int percent)
   {
      // Works on this class's progressBar. The inherited method would use the superclass field,
      // which is never assigned here.
      progressBar.setValue(progressBar.getValue() + percent);
   }

   @Override
public void cleanup()
   {
      setVisible(false);
      dispose();
      SplashImage = null;
   }

   @Override
   public Icon getMultiResIcon(String imageName, float scale) {
      Image img1x;
      try {
			// getResource returns null for a missing file, and ImageIO.read then throws. Both that
			// case and a read failure return an empty icon.
			BufferedImage bimg1x = ImageIO.read(getClass().getResource(imageName + ".png")); 
			// The width and height are multiplied by scale and truncated; scale 1f keeps the
			// original size.
			img1x = bimg1x.getScaledInstance((int)(bimg1x.getWidth()*scale), (int)(bimg1x.getHeight()*scale), Image.SCALE_SMOOTH);
		} catch(Exception x) { 
	    	return new ImageIcon();
	 }
      try {
			// The "_2x" image is optional. Without it, the method returns the scaled single image
			// instead of a multi-resolution one.
			BufferedImage bimg2x = ImageIO.read(getClass().getResource(imageName + "_2x.png")); 
			Image img2x = bimg2x.getScaledInstance((int)(bimg2x.getWidth()*scale), (int)(bimg2x.getHeight()*scale), Image.SCALE_SMOOTH);
			// The images are listed from the smallest to the largest, the order
			// BaseMultiResolutionImage expects for picking a variant by resolution.
			BaseMultiResolutionImage mri = new BaseMultiResolutionImage(new Image[] { img1x, img2x});
			return new ImageIcon(mri);
		} catch(Exception x) { 
			return new ImageIcon(img1x);
		}
	}

   public JLabel SplashImage;
	public javax.swing.JLabel jLabel2;
   public javax.swing.JLabel jLabel3;
   public JProgressBar progressBar;

}
