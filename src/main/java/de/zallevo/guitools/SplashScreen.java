/*
 * Base splash window with a progress bar and an image label. This class creates neither component
 * and returns no icon, so its fields stay null until a subclass assigns them.
 */
package de.zallevo.guitools;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class SplashScreen extends JFrame
{

   public JProgressBar progressBar;
   public JLabel SplashImage;

   public void incrBar(int percent)
   {
      // Adds to the current value instead of setting it, so callers report increments.
      // JProgressBar keeps the value within its range.
      progressBar.setValue(progressBar.getValue() + percent);
   }

   public void cleanup()
   {
      setVisible(false);
      dispose();
      SplashImage = null;
   }

public Icon getMultiResIcon(String imageName, float scale) {
	return null;
}
}
