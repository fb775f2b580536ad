/*
 * A Swing frame shows a print preview of a diagram's coordinate systems and sends the same drawing
 * to a printer. After construction, setParameter must be called: it clones the coordinate systems,
 * arranges them by mode and count, and renders each into an off-screen image. The inner Blatt
 * panel paints the preview through paintContent using those images, while print() calls
 * paintContent with fast=false so every system is drawn directly into the printer graphics.
 * zoomFaktor changes only the on-screen sheet size; contentScaling, the rotation phi and the drag
 * offsets xstart/ystart change preview and printout alike. The printer job and the page format are
 * static, so all instances share them.
 */
package de.zallevo.base;

import de.zallevo.guitools.AutoDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ResourceBundle;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JPanel;

/**
 * 
 * Class for Print Preview
 * 
 */
public class PrintPreviewWindow extends javax.swing.JFrame implements Printable, MouseWheelListener {

  private static final long serialVersionUID = 1L;
  /**
   * Program-wide bundle, used here for the program name in the footer line and for the OK label of
   * the memory dialog.
   */
  private final ResourceBundle prgBundle = Statics.prg_Bundle;
  /**
   * Texts of this window, loaded once per instance in the locale held by Statics.locale at
   * construction time.
   */
  private final ResourceBundle rbundle = ResourceBundle.getBundle("de/zallevo/base/resources/DruckFenster",
      Statics.locale);

  // Global swing Objekte, mit denen das Drucken oder Ändern des Formats des
  // Druckers verwaltet wird
  private static final PrinterJob pjob = PrinterJob.getPrinterJob();
  /**
   * Static, so a paper format chosen in the page dialog carries over to later preview windows; it
   * starts as the printer job's default page.
   */
  private static PageFormat pPage = pjob.defaultPage();

  /**
   * Supplies the model and extras text, the legend and axis-colour flags and the viewer whose view
   * is refreshed when the window closes; it must not be null.
   */
  private Document document; // Das aufrufende Dokument holen
  /**
   * Clones of the diagram's coordinate systems, laid out in setParameter; in single mode the array
   * has four slots with only index 0 filled, so every loop over it must skip null entries.
   */
  private Koordinatensystem[] ks;
  private Blatt blatt = new Blatt(); // Das eigentliche Zeichenobjekt
  /**
   * Screen zoom only: 1.0 shows the sheet at the page size in points; the text field, the buttons
   * and the wheel keep it roughly between 0.15 and 5.
   */
  private double zoomFaktor = 1.; // Aktueller, am Bildschirm über das Fenster
  // einstellbarer Vergrößerungsfaktor
  private double contentScaling; // Gibt an, um wie viel der Inhalt größer (oder
  // auch kleiner!) als der Bildschirm sein darf
  private double fontKSRatio; // Verhältnis von Text zu KS-Bildschirmgröße
  /**
   * Only 0, 90, 180 and 270 occur, because both rotate buttons wrap around.
   */
  private int phi = 0; // Drehwinkel des linksunteren Papier-Coner in Grad
  // (90°-Schritte)
  private int xstart = 5; // Startposition der Zeichnung (Pixel)
  /**
   * Content offsets in unscaled content units (before contentScaling and zoom); dragging changes
   * them, and they apply to the printout as well.
   */
  private int ystart = 15; // Startposition der Zeichnung (Pixel)
  private String projektName; // Wird übergeben
  /**
   * Below 20 only the active coordinate system is output; 20 places several systems side by side
   * and 21 stacks them, as the layout branches in setParameter show.
   */
  private int modus;
  private PrintPreviewWindow me = this; // Instanz dieses Objekts
  /**
   * Kept in unscaled coordinate-system pixels; paintContent multiplies it by fontKSRatio to
   * right-align the footer text under the arrangement.
   */
  private Point rechtsUnten; // Rechte untere Ecke der KS-Anordnung, dort
                             // wird der Erstellt-Text ausgerichtet

  PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
  /**
   * Set to null when image creation runs out of memory; paintContent then draws every system
   * directly.
   */
  BufferedImage[] ksPics; // Speichert die Koordinaten-Systeme in GUI-Images
                          // ab.
                          // Fuer jedes KS eins.
  String merkeRechtsStr; // Rechts-Achsenname
  String merkeHochStr; // Hoch-Achsenname

  // Variablendeklaration - nicht modifizieren
  private javax.swing.JButton PapierFormatButt;
  private javax.swing.JToggleButton anpassButt;
  private javax.swing.JScrollPane blattPane;
  private javax.swing.JButton drehGegenButt;
  private javax.swing.JButton drehMitButt;
  private javax.swing.JButton druckenButt;
  private javax.swing.JTextField faktorField;
  private javax.swing.JPanel helpPanel;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JButton minusButt;
  private javax.swing.JButton plusButt;
  private javax.swing.JSlider vergrSlider;

  /** Konstruktor mit Doc-Referenz */
  public PrintPreviewWindow(Document doc) {
    // Must be assigned before anything else, because window closing and printing both read it.
    document = doc;
    initComponents();
    blattPane.addMouseWheelListener(this);
    // pjob is static, so the window constructed last becomes the printable; drucken sets it again
    // together with pPage before printing.
    pjob.setPrintable(this);
    PrintService[] services = PrinterJob.lookupPrintServices(); // Drucker
                                                                // requesten
    if (services.length > 0) {
      Statics.println("selected printer " + services[0].getName());
      try {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService(); // Get
                                                                               // the
                                                                               // user's
                                                                               // default
                                                                               // print-Service.
        if (service != null) { // Not null? Then use it.
          pjob.setPrintService(service);
        } else { // If no default is chosen, take the first one.
          pjob.setPrintService(services[0]);
        }
      } catch (PrinterException pe) {
        // A failure is only reported on stderr; the job keeps the service it had before.
        System.err.println(pe);
      }
    }
  }

  /**
   * The central initialization method
   */
  private void initComponents() {
    // Each control below also gets a key listener that forwards to formKeyPressed, so the close
    // shortcut works whichever component holds the focus.
    blattPane = new javax.swing.JScrollPane();
    helpPanel = new javax.swing.JPanel();
    jPanel1 = new javax.swing.JPanel();
    PapierFormatButt = new javax.swing.JButton();
    minusButt = new javax.swing.JButton();
    faktorField = new javax.swing.JTextField();
    plusButt = new javax.swing.JButton();
    anpassButt = new javax.swing.JToggleButton();
    vergrSlider = new javax.swing.JSlider();
    drehMitButt = new javax.swing.JButton();
    drehGegenButt = new javax.swing.JButton();
    druckenButt = new javax.swing.JButton();

    setTitle(rbundle.getString("Druckvorschau"));
    addWindowListener(new java.awt.event.WindowAdapter() {
      @Override
      public void windowClosing(java.awt.event.WindowEvent evt) {
        formWindowClosing(evt);
      }
    });
    addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyPressed(java.awt.event.KeyEvent evt) {
        formKeyPressed(evt);
      }
    });

    getContentPane().setLayout(new java.awt.GridBagLayout());

    /* BLATT */
    blattPane.setBackground(new java.awt.Color(153, 153, 153));
    blattPane.setBorder(null);
    blattPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    blattPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    // Wheel scrolling is switched off so that the wheel reaches mouseWheelMoved and zooms instead
    // of scrolling the pane.
    blattPane.setEnabled(false);
    blattPane.setFocusable(false);
    blattPane.setOpaque(false);
    blattPane.setRequestFocusEnabled(false);
    blattPane.setVerifyInputWhenFocusTarget(false);
    blattPane.setWheelScrollingEnabled(false);
    // A resize re-fits the sheet only while the fit toggle is selected (see blattPaneResized).
    blattPane.addComponentListener(new java.awt.event.ComponentAdapter() {
      @Override
      public void componentResized(java.awt.event.ComponentEvent evt) {
        blattPaneResized(evt);
      }
    });
    blattPane.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      @Override
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        blattPanepropChanged(evt);
      }
    });
    blattPane.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyPressed(java.awt.event.KeyEvent evt) {
        formKeyPressed(evt);
      }
    });

    helpPanel.setBackground(new java.awt.Color(153, 153, 153));
    helpPanel.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyPressed(java.awt.event.KeyEvent evt) {
        formKeyPressed(evt);
      }
    });

    // GridBagLayout with default constraints centres the single Blatt child inside the viewport
    // whenever the viewport is larger than the sheet.
    helpPanel.setLayout(new java.awt.GridBagLayout());

    blattPane.setViewportView(helpPanel);

    java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 1;
    // Fill BOTH with weights 1 lets the preview take all extra window space, leaving the toolbar
    // at its preferred height.
    gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints2.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints2.weightx = 1.0;
    gridBagConstraints2.weighty = 1.0;
    getContentPane().add(blattPane, gridBagConstraints2);

    jPanel1.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyPressed(java.awt.event.KeyEvent evt) {
        formKeyPressed(evt);
      }
    });

    jPanel1.setLayout(new java.awt.GridBagLayout());

    PapierFormatButt.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/papier.gif"))); // NOI18N
    PapierFormatButt.setToolTipText(rbundle.getString("Aendern_des_Papierformats"));
    PapierFormatButt.setBorderPainted(false);
    PapierFormatButt.setContentAreaFilled(false);
    PapierFormatButt.setMargin(new java.awt.Insets(5, 7, 5, 7));
    PapierFormatButt.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/papier_dk.gif")));
    PapierFormatButt.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        PapierFormatButtActionPerformed(evt);
      }
    });
    PapierFormatButt.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyPressed(java.awt.event.KeyEvent evt) {
        formKeyPressed(evt);
      }
    });
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    // The weightx of 0.5 on this, the fit and the print button spreads extra toolbar width around
    // them; the print button anchors EAST and so sits at the right edge.
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new java.awt.Insets(5, 7, 5, 5);
    jPanel1.add(PapierFormatButt, gridBagConstraints);

    minusButt.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/verkleinern.gif"))); // NOI18N
    minusButt.setToolTipText(rbundle.getString("Darstellung_verkleinern"));
    minusButt.setBorderPainted(false);
    minusButt.setContentAreaFilled(false);
    minusButt.setMargin(new java.awt.Insets(8, 7, 8, 7));
    minusButt.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/verkleinern_dk.gif")));
    minusButt.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        minusButtActionPerformed(evt);
      }
    });
    minusButt.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyPressed(java.awt.event.KeyEvent evt) {
        formKeyPressed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 6);
    jPanel1.add(minusButt, gridBagConstraints);

    faktorField.setToolTipText(rbundle.getString("Angabe_der_Vergroesserung"));
    faktorField.setMinimumSize(new java.awt.Dimension(55, 22));
    faktorField.setPreferredSize(new java.awt.Dimension(55, 22));
    faktorField.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        faktorFieldAction(evt);
      }
    });
    faktorField.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyPressed(java.awt.event.KeyEvent evt) {
        formKeyPressed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    jPanel1.add(faktorField, gridBagConstraints);

    plusButt.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/vergroessern.gif"))); // NOI18N
    plusButt.setToolTipText(rbundle.getString("Darstellung_vergroessern"));
    plusButt.setBorderPainted(false);
    plusButt.setContentAreaFilled(false);
    plusButt.setMargin(new java.awt.Insets(8, 7, 8, 7));
    plusButt.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/vergroessern_dk.gif")));
    plusButt.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        plusButtActionPerformed(evt);
      }
    });
    plusButt.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyPressed(java.awt.event.KeyEvent evt) {
        formKeyPressed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 6, 0, 0);
    jPanel1.add(plusButt, gridBagConstraints);

    anpassButt.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/anpass.gif"))); // NOI18N
    anpassButt.setToolTipText(rbundle.getString("Darstellung_an_das_Fenster_anpassen"));
    anpassButt.setBorderPainted(false);
    anpassButt.setContentAreaFilled(false);
    anpassButt.setMargin(new java.awt.Insets(8, 7, 8, 7));
    anpassButt.setMaximumSize(new Dimension(18, 24));
    anpassButt.setMinimumSize(new Dimension(18, 24));
    anpassButt.setPreferredSize(new Dimension(18, 24));
    anpassButt.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/anpass_dk.gif"))); // NOI18N
    anpassButt.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/anpass_sel.gif"))); // NOI18N
    anpassButt.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        anpassButtActionPerformed(evt);
      }
    });
    anpassButt.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyPressed(java.awt.event.KeyEvent evt) {
        formKeyPressed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
    jPanel1.add(anpassButt, gridBagConstraints);

    // The range 30..200 maps to contentScaling 0.3..2.0 in vergrSliderStateChanged; the initial
    // value 90 is set before the listener is added, so it produces no event, and contentScaling is
    // first set from the page width in setParameter.
    vergrSlider.setMaximum(200);
    vergrSlider.setMinimum(30);
    vergrSlider.setToolTipText(rbundle.getString("Einstellen_der_Groesse_der_Ausgabe"));
    vergrSlider.setValue(90);
    vergrSlider.setMinimumSize(new java.awt.Dimension(88, 22));
    vergrSlider.setPreferredSize(new java.awt.Dimension(200, 22));
    vergrSlider.addChangeListener(new javax.swing.event.ChangeListener() {
      @Override
      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        vergrSliderStateChanged(evt);
      }
    });
    vergrSlider.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyPressed(java.awt.event.KeyEvent evt) {
        formKeyPressed(evt);
      }
    });
    jPanel1.add(vergrSlider, new java.awt.GridBagConstraints());

    drehMitButt.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/rechtsrum.gif"))); // NOI18N
    drehMitButt.setToolTipText(rbundle.getString("Ausgabe_um_im_Uhrzeigersinn_drehen"));
    drehMitButt.setBorderPainted(false);
    drehMitButt.setContentAreaFilled(false);
    drehMitButt.setMargin(new java.awt.Insets(8, 7, 8, 7));
    drehMitButt.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/rechtsrum_dk.gif")));
    drehMitButt.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        drehMitButtActionPerformed(evt);
      }
    });
    drehMitButt.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyPressed(java.awt.event.KeyEvent evt) {
        formKeyPredded(evt);
      }
    });
    jPanel1.add(drehMitButt, new java.awt.GridBagConstraints());

    drehGegenButt.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/linksrum.gif"))); // NOI18N
    drehGegenButt.setToolTipText(rbundle.getString("Ausgabe_gegen_den_Uhrzeigersinn_drehen"));
    drehGegenButt.setBorderPainted(false);
    drehGegenButt.setContentAreaFilled(false);
    drehGegenButt.setMargin(new java.awt.Insets(8, 7, 8, 7));
    drehGegenButt.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/linksrum_dk.gif")));
    drehGegenButt.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        drehGegenButtActionPerformed(evt);
      }
    });
    drehGegenButt.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyPressed(java.awt.event.KeyEvent evt) {
        formKeyPressed(evt);
      }
    });
    jPanel1.add(drehGegenButt, new java.awt.GridBagConstraints());

    druckenButt.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/print.png"))); // NOI18N
    druckenButt.setToolTipText(rbundle.getString("Starten_des_Druckauftrags"));
    druckenButt.setBorderPainted(false);
    druckenButt.setContentAreaFilled(false);
    druckenButt.setMargin(new java.awt.Insets(5, 7, 5, 7));
    druckenButt.setMaximumSize(new java.awt.Dimension(37, 24));
    druckenButt.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        druckenAction(evt);
      }
    });
    druckenButt.addKeyListener(new java.awt.event.KeyAdapter() {
      @Override
      public void keyPressed(java.awt.event.KeyEvent evt) {
        formKeyPressed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 7);
    jPanel1.add(druckenButt, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    getContentPane().add(jPanel1, gridBagConstraints);

    // Sizes the frame from preferred sizes; setParameter later overrides this with the imageable
    // page size.
    pack();
  }

  /**
   * Action: Gebe dem Blatt die optimale Größe für das Fenster
   */
  private void anpassButtActionPerformed(ActionEvent evt) {// GEN-FIRST:event_anpassButtActionPerformed
    blattAnpassen();
  }// GEN-LAST:event_anpassButtActionPerformed

  /**
   * Action: Passt das Blatt bei Größenänderung an, falls die Anpassung aktiv ist
   */
  private void blattPaneResized(java.awt.event.ComponentEvent evt) {// GEN-FIRST:event_blattPaneResized
    // Manual zoom actions deselect the toggle, so after any of them resizing no longer re-fits the
    // sheet.
    if (anpassButt.isSelected())
      blattAnpassen();
  }// GEN-LAST:event_blattPaneResized

  /**
   * Action: Dreht die Ausgabe 90 Grad im Uhrzeigersinn
   */
  private void drehMitButtActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_drehMitButtActionPerformed
    // Stepping from 270 gives 360, which wraps to 0.
    phi += 90;
    if (phi > 270)
      phi = 0;
    blattPane.repaint(); // Aktualisiere die Bildschirmanzeige
  }// GEN-LAST:event_drehMitButtActionPerformed

  /**
   * Action: Dreht die Ausgabe 90 Grad gegen den Uhrzeigersinn
   */
  private void drehGegenButtActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_drehGegenButtActionPerformed
    // Stepping from 0 gives -90, which wraps to 270.
    phi -= 90;
    if (phi < 0)
      phi = 270;
    blattPane.repaint(); // Aktualisiere die Bildschirmanzeige
  }// GEN-LAST:event_drehGegenButtActionPerformed

  /**
   * Action: Stellt die Größe des Inhalts ein (Bildschirm und Druck)
   */
  private void vergrSliderStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_vergrSliderStateChanged
    // A slider value of 90 gives 0.9; the sheet size stays the same, only its content shrinks or
    // grows, and the printout uses the same factor.
    contentScaling = vergrSlider.getValue() / 100.;
    blattPane.repaint();
  }// GEN-LAST:event_vergrSliderStateChanged

  /**
   * Zeichnet bei Eigenschaftsänderungen der blattPane neu.
   */
  private void blattPanepropChanged(java.beans.PropertyChangeEvent evt) {// GEN-FIRST:event_blattPanepropChanged
    blattPane.repaint();
  }// GEN-LAST:event_blattPanepropChanged

  /**
   * Action: Take the new scale of the sheet
   */
  private void faktorFieldAction(ActionEvent evt) {// GEN-FIRST:event_faktorFieldAction
    double fkt = 0;
    try {
      // Percent signs and spaces are stripped, so "125 %" becomes 1.25; a decimal such as "12.5"
      // or any other text fails to parse and leaves fkt at 0.
      fkt = Integer.parseInt(faktorField.getText().replace('%', ' ').replaceAll(" ", ""))/100.;
    } catch (Exception e) {
    }
    // Values outside (0.15, 5), including the 0 left by a parse failure, fall back to the current
    // zoom, so bad input just restores the old value.
    fkt = fkt > 0.15 & fkt < 5. ? fkt : zoomFaktor;
    zoomFaktor = fkt;
    setzeBlattDimensionen();
    // The text is rewritten truncated to whole percent, e.g. 1.19 shows as "119 %".
    faktorField.setText(((int) (zoomFaktor * 100))+" %");
    blattPane.repaint();
    anpassButt.setSelected(false);
  }// GEN-LAST:event_faktorFieldAction

  /**
   * Action: Verringert die Vergrößerung Nur für Bildschirmanzeige
   */
  private void minusButtActionPerformed(ActionEvent evt) {// GEN-FIRST:event_minusButtActionPerformed
    // The bound is checked before dividing, so the smallest reachable zoom is just under 0.2, e.g.
    // 0.21 / 1.19 ≈ 0.176.
    if (zoomFaktor < .2)
      return;
    zoomFaktor = zoomFaktor / 1.19;
    setzeBlattDimensionen();
    faktorField.setText(((int) (zoomFaktor * 100))+" %");
    blattPane.repaint();
    anpassButt.setSelected(false);
  }// GEN-LAST:event_minusButtActionPerformed

  /**
   * Action: Vergrößert das Blatt
   */
  private void plusButtActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_plusButtActionPerformed
    // The bound is checked before multiplying, so the largest reachable zoom is about 4 * 1.19 ≈
    // 4.76.
    if (zoomFaktor > 4.)
      return;
    zoomFaktor = 1.19 * zoomFaktor;
    setzeBlattDimensionen();
    faktorField.setText(((int) (zoomFaktor * 100))+" %");
    blattPane.repaint();
    anpassButt.setSelected(false);
  }// GEN-LAST:event_plusButtActionPerformed

  /**
   * Action: Ruft die Druckroutine auf
   */
  private void druckenAction(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_druckenAction
    drucken();
  }// GEN-LAST:event_druckenAction

  /**
   * Wählt das Papierformat aus.
   */
  private void PapierFormatButtActionPerformed(ActionEvent evt) {// GEN-FIRST:event_PapierFormatButtActionPerformed
    if (pjob == null || pPage == null)
      return; // Kein Drucker oder Seitenformat vorhanden
    // When the user cancels, pageDialog returns the page object it was given, so pPage stays
    // unchanged.
    PageFormat pf = pjob.pageDialog(pPage);
    pPage = pf;
    setzeBlattDimensionen();
    blattPane.repaint();
  }// GEN-LAST:event_PapierFormatButtActionPerformed

  /**
   * Beim Schließen die Ansicht des Dokuments aktualisieren
   */
  private void formWindowClosing(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_formWindowClosing
    // Refreshes the document's view; the frame itself is then closed by the frame's default close
    // handling.
    document.getViewer().updateView();
  }// GEN-LAST:event_formWindowClosing

  /**
   * Action: Prüft, ob Apple-W gedrückt wurde - dann wird das Fenster
   * geschlossen
   */
  private void formKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_formKeyPressed
    // The modifiers must equal the menu shortcut mask exactly (Command on macOS, Ctrl elsewhere),
    // so an additional Shift or Alt stops the match.
    if (evt.getModifiersEx() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()
        && evt.getKeyChar() == 'w') {
      setVisible(false);
    }
  }// GEN-LAST:event_formKeyPressed

  /**
   * Tastatur-Handler des Drehknopfs; tut nichts
   */
  private void formKeyPredded(KeyEvent evt) {// GEN-FIRST:event_formKeyPredded
  }// GEN-LAST:event_formKeyPredded()

  /**
   * Initializes the sheet
   * @param prjname
   * @param modus_p
   * @param dgl_p
   */
  public void setParameter(String prjname, int modus_p, Model dgl_p, Diagram diag) {
    // Forces portrait; any turning of the output is done through phi inside paintContent.
    pPage.setOrientation(PageFormat.PORTRAIT);
    // Uses the imageable area in points directly as the window size in pixels.
    setSize((int) pPage.getImageableWidth(), (int) pPage.getImageableHeight());
    faktorField.setText(((int) (zoomFaktor * 100))+" %");
    setzeBlattDimensionen();

    blatt.setBackground(Color.WHITE); // Damit das Blatt einen weißen
                                      // Hintergrund bekommt!
    helpPanel.add(blatt); // Put the sheet on the view
// Übernimm alle notwendigen Parameter
    projektName = prjname;
    ks = new Koordinatensystem[diag.koordinatensysteme.size()];
    for (int i = 0; i < diag.koordinatensysteme.size(); i++) {
      ks[i] = (Koordinatensystem) diag.koordinatensysteme.get(i).clone();
    }
    modus = modus_p; // Ein Diagramm oder alle (defaulT)
    // In single mode the array keeps four slots with only index 0 filled; paintContent and
    // createKSPictures skip the null slots.
    if (modus < 20 /* dann nur ein Dgl-Richtungsfeld */) {
      ks = new Koordinatensystem[4];
      ks[0] = (Koordinatensystem) diag.aktKS.clone();   // Only the aktKS is put out
    } else {
      ks = new Koordinatensystem[diag.koordinatensysteme.size()];
      for (int i = 0; i < diag.koordinatensysteme.size(); i++) {
        ks[i] = (Koordinatensystem) diag.koordinatensysteme.get(i).clone();
      }
    }
/* Plaziere die Ks innerhalb des Fensters */
    float ksScale = 1.75f * Statics.prefsDialog.displayScale;
    int ksWidth = (int) (688 * ksScale); // Just a magnification factor
    int ksHeight = (int) (500 * ksScale);
    ks[0].setSize(ksWidth, ksHeight);
    ks[0].setLocation(0, 0);

    // Maps system pixels back to content units: at displayScale 1 the ratio is 0.5, so a
    // 1204-pixel-wide system spans 602 units, just inside the 612-unit reference width below.
    fontKSRatio = .5 / Statics.prefsDialog.displayScale;
    rechtsUnten = new Point(ksWidth, ksHeight);

    // Content is laid out for a 612-unit-wide area; an imageable width of 612 points gives 1.0, a
    // narrower one shrinks everything proportionally.
    contentScaling = pPage.getImageableWidth() / 612.;

    // Mode 21 stacks the systems vertically with 100-pixel gaps for headings; with two systems
    // each is 315 * ksScale high.
    if (modus == 21 && diag.koordinatensysteme.size() == 2) {
      ksHeight = (int) (315 * ksScale);
      ks[0].setLocation(0, 0);
      ks[0].setSize(ksWidth, ksHeight);
      ks[1].setLocation(0, ksHeight + 100);
      ks[1].setSize(ksWidth, ksHeight);
      rechtsUnten = new Point(ksWidth, 2 * ksHeight + 100);
    }
    // Three stacked systems use 235 * ksScale each, so the total height stays close to the
    // single-system layout.
    if (modus == 21 && diag.koordinatensysteme.size() == 3) {
      ksHeight = (int) (235 * ksScale);
      ks[0].setLocation(0, 0);
      ks[0].setSize(ksWidth, ksHeight);
      ks[1].setLocation(0, ksHeight + 100);
      ks[1].setSize(ksWidth, ksHeight);
      ks[2].setLocation(0, 2 * ksHeight + 200);
      ks[2].setSize(ksWidth, ksHeight);
      rechtsUnten = new Point(ksWidth, 3 * ksHeight + 200);
    }
    // Mode 20 places the systems side by side with 30-pixel gaps and keeps the full height.
    if (modus == 20 && diag.koordinatensysteme.size() == 2) {
      ksWidth = (int) (339 * ksScale);
      ks[0].setLocation(0, 0);
      ks[0].setSize(ksWidth, ksHeight);
      ks[1].setLocation(ksWidth + 30, 0);
      ks[1].setSize(ksWidth, ksHeight);
      rechtsUnten = new Point(2 * ksWidth + 15, ksHeight);
    }
    if (modus == 20 && diag.koordinatensysteme.size() == 3) {
      ksWidth = (int) (224 * ksScale);
      ks[0].setLocation(0, 0);
      ks[0].setSize(ksWidth, ksHeight);
      ks[1].setLocation(ksWidth + 30, 0);
      ks[1].setSize(ksWidth, ksHeight);
      ks[2].setLocation(2 * ksWidth + 60, 0);
      ks[2].setSize(ksWidth, ksHeight);
      rechtsUnten = new Point(3 * ksWidth + 24, ksHeight);
    }
    // Four systems form a 2 x 2 grid of squares in both modes 20 and 21; other combinations of
    // mode and count size only ks[0] here, and the remaining systems are not repositioned.
    if (modus >= 20 && diag.koordinatensysteme.size() == 4) {
      ksWidth = (int) (338 * ksScale);
      ksHeight = ksWidth;
      ks[0].setLocation(0, 0);
      ks[0].setSize(ksWidth, ksHeight);
      ks[1].setLocation(ksWidth + 30, 0);
      ks[1].setSize(ksWidth, ksHeight);
      ks[2].setLocation(0, ksHeight + 100);
      ks[2].setSize(ksWidth, ksHeight);
      ks[3].setLocation(ksWidth + 30, ksHeight + 100);
      ks[3].setSize(ksWidth, ksHeight);
      rechtsUnten = new Point(2 * ksWidth + 18, 2 * ksHeight + 100);
    }

// Now write the images for the KSe, with the coloration of the axes
// temporarily switched off

    boolean save = document.achsenFaerben;
    document.achsenFaerben = false; // Momentary setting
    createKSPictures(); // Creates the KS pictures of diagram
    document.achsenFaerben = save; // Reset the setting
  }// setParameter

  /**
   * Setzt alle Dimensionswerte des Blatts
   */
  private void setzeBlattDimensionen() {
    // Sheet size is the full page size (not just the imageable area) times zoom, e.g. 595 x 842
    // points at 1.19 gives 708 x 1001 pixels; both panels get it so the scroll pane's extent
    // matches the sheet.
    Dimension dim = new Dimension((int) (pPage.getWidth() * zoomFaktor), (int) (pPage.getHeight() * zoomFaktor));
    helpPanel.setMinimumSize(dim);
    helpPanel.setPreferredSize(dim);
    helpPanel.setSize(dim);
    blatt.setMinimumSize(dim);
    blatt.setPreferredSize(dim);
    blatt.setSize(dim);
  }

  /**
   * Method is called via PrinterJob.
   */
  @Override
  public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
    // All content fits on one page, so only page index 0 exists.
    if (page != 0)
      return NO_SUCH_PAGE;
// Verschiebe das Blatt auf die Druckerposition
    g.translate((int) pPage.getImageableX(), (int) pPage.getImageableY());
    // fast=false draws every system directly into the printer graphics instead of copying the
    // preview bitmaps.
    blatt.paintContent(g, false); // Der Druck erfolgt via Print-Methode des
    // Sheet.
    return PAGE_EXISTS;
  }

  /**
   * Bereitet den Ausdruck vor
   */
  public void drucken() {
    if (pjob == null) {
      new AutoDialog(document.getViewer().getWindow()).display(rbundle.getString("Kein_Drucker_gefunden"));
      return;
    }
    try {
      // printDialog returns false when the user cancels; then nothing is printed and the window
      // stays open.
      if (pjob.printDialog()) {
        // Passing pPage makes the printer use the format chosen in the page dialog, matching the
        // origin used in print().
        pjob.setPrintable(this, pPage); // Setze das zu druckende Fenster, also
// das dieses.
        pjob.print(); // Drucke es - wird dann automatisch die print-Methode aufrufen
        // Reached only when print() returns normally; if it throws, the window stays visible.
        setVisible(false); // Schließe diesen Dialog
      }
    } 
    catch (HeadlessException | PrinterException ex) {
    }
  }

  /**
   * Passt die Zeichenfläche in der Breite an die Fenstergröße an oder abhängig von
   * der blattPane-Größe
   */
  public void blattAnpassen()
  {
    // Fits the width with a 2% margin and, if the sheet would then be taller than the pane, fits
    // the height instead; e.g. a 700 x 600 pane and a 595 x 842 page give 1.153 first, 842 * 1.153
    // ≈ 971 > 600, so 600 / 842 * 0.98 ≈ 0.698; a pane of zero width yields zoom 0.
    zoomFaktor = blattPane.getWidth()/pPage.getWidth()*0.98;
    if (pPage.getHeight()*zoomFaktor>blattPane.getHeight())
      zoomFaktor = blattPane.getHeight()/pPage.getHeight()*0.98;
    setzeBlattDimensionen();
    faktorField.setText(((int) (zoomFaktor * 100))+" %");
    blattPane.repaint();
  }

  /**
   * Das Blatt. Die Größe des Blatts wird in der PrintPreview-Klasse gesteuert
   */
  class Blatt extends JPanel { // Das Zeichenobjekt

    /**
     * Mouse listeners implement dragging of the content; mouseEntered takes the focus so the key
     * listener receives the close shortcut without a click.
     */
    public Blatt() {
      addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
        @Override
        public void mouseDragged(java.awt.event.MouseEvent evt) {
          mousedragged(evt);
        }
      });
      addMouseListener(new java.awt.event.MouseAdapter() {
        @Override
        public void mousePressed(java.awt.event.MouseEvent evt) {
          mousepressed(evt);
        }

        /* Fokus holen, damit Tastenkürzel ankommen */
        public void mouseEntered(java.awt.event.MouseEvent evt) {
          requestFocus();
        }
      });
      addKeyListener(new java.awt.event.KeyAdapter() {
        @Override
        public void keyPressed(java.awt.event.KeyEvent evt) {
          formKeyPressed(evt);
        }
      });
    }

    /**
     * Stays -1 until the first press, so a drag that began outside the sheet is ignored.
     */
    int mousex = -1;
    int mousey = -1; // Position, bei der die Maus zuletzt gedrückt wurde
    int xstart_merke;
    int ystart_merke; // xstart, ystart zu Beginn eines Zugs

    private void mousepressed(java.awt.event.MouseEvent evt) {
      mousex = evt.getX();
      mousey = evt.getY();
      xstart_merke = xstart;
      ystart_merke = ystart;
    }

    /**
     * Converts the screen delta into content units by dividing by contentScaling and zoomFaktor,
     * and swaps or negates the axes according to phi, because the content is rotated; e.g. with
     * scaling 1 and zoom 2 a 40-pixel drag to the right at phi 0 adds 20 to xstart, and at phi 90
     * a 40-pixel drag downwards adds 20 to xstart. Each step is computed from the values saved at
     * the press, so truncation does not accumulate.
     */
    private void mousedragged(java.awt.event.MouseEvent evt) {
      if (mousex != -1) {
        int deltax = evt.getX() - mousex;
        int deltay = evt.getY() - mousey;
        switch (phi) {
        case 90:
          xstart = xstart_merke + (int) (deltay / contentScaling / zoomFaktor);
          ystart = ystart_merke - (int) (deltax / contentScaling / zoomFaktor);
          break;
        case 180:
          xstart = xstart_merke - (int) (deltax / contentScaling / zoomFaktor);
          ystart = ystart_merke - (int) (deltay / contentScaling / zoomFaktor);
          break;
        case 270:
          xstart = xstart_merke - (int) (deltay / contentScaling / zoomFaktor);
          ystart = ystart_merke + (int) (deltax / contentScaling / zoomFaktor);
          break;
        default:
          xstart = xstart_merke + (int) (deltax / contentScaling / zoomFaktor);
          ystart = ystart_merke + (int) (deltay / contentScaling / zoomFaktor);
          break;
        }
        repaint();
      }
    }

    /**
     * The paint method paints on blatt: skaliert mit zoomFaktor, rahmt den druckbaren Bereich ein und zeichnet den
     * Inhalt schnell über die vorberechneten KS-Bilder.
     */
    @Override
    public void paint(Graphics g) { // Wird vom Repaint angestossen - nicht paintComponent
      // Clears the panel to its white background before the sheet is drawn.
      super.paint(g); // Damit der Hintergrund löscht etc.
      Graphics2D g2d = (Graphics2D) g;
      // Zoom is applied only here, never in print().
      g2d.scale(zoomFaktor, zoomFaktor);
      g.translate((int) pPage.getImageableX(), (int) pPage.getImageableY()); // Nach innen
      g.setColor(Color.LIGHT_GRAY);
      // Draw an immediate surrounding rectangle on the blatt
      g.drawRect(-1, -1, (int) pPage.getImageableWidth() + 2, (int) pPage.getImageableHeight() + 2);
      g.clipRect(0, 0, (int) pPage.getImageableWidth(), (int) pPage.getImageableHeight());
      paintContent(g, true); // true: fast Painting
    }// paint

    /**
     * The central paint Method. The same Method is used for printing on Paper, Revise, if you implement modifications
     * here.
     */
    public void paintContent(Graphics g, boolean fast) { // fast=true: vorberechnete KS-Bilder verwenden
      // Shared by preview and print: the transform is scaled by contentScaling, rotated by phi
      // around the imageable origin, then translated back onto the sheet using the sheet size
      // divided by zoomFaktor, i.e. the page size in points; the text cursor starts at ystart.
      int yko = ystart; // y-Koordinate zu Beginn
      Font textFont = new Font("Dialog", Font.PLAIN, 10);
      Graphics2D g2d = (Graphics2D) g;
// Schalte Antialiasing ein: Kantenglättung
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      g2d.scale(contentScaling, contentScaling);

      if (phi != 0)
        g2d.rotate(Math.PI / 180.0 * phi);
      if (phi == 90)
        g.translate(0, -(int) (blatt.getWidth() / zoomFaktor));
      if (phi == 180)
        g.translate(-(int) (blatt.getHeight() / zoomFaktor), -(int) (blatt.getWidth() / zoomFaktor));
      if (phi == 270)
        g.translate(-(int) (blatt.getHeight() / zoomFaktor), 0);

      g.setColor(Color.BLACK);

// Erst den Projektnamen malen (fett)
      int xko = xstart;
      if (projektName != null) {
        g.setFont(new Font("Dialog", Font.BOLD, 14));
        g.drawString(projektName, xko, yko);
      }
      g.setFont(textFont);

      // Statics.drawText returns the y position after the text, so the systems start below the
      // model and extras data.
      if (document.getModel() != null) {
// Daten-String des Modells und der Extras
        yko += 15;
        yko = Statics.drawText(g, document.getModel().getDataString()+document.getExtras().getDataString(), xko, yko);
      }
      // xko is reset because each system's own position is added to it below.
      yko += 10;
      xko = xstart;

// Now write the images for the KSe
      for (int i = 0; i < ks.length; i++) {
        if (ks[i] != null) {  // Bei Einzeldarstellung ist nur ein Teil des Arrays belegt
          // Moves the origin to the system's pixel location scaled by fontKSRatio, relative to the
          // text cursor; the matching reverse translate at the end of the loop body keeps each
          // system independent.
          g.translate(xko+(int) (ks[i].getX() * fontKSRatio), yko+(int) (ks[i].getY() * fontKSRatio));
          g.setColor(Color.BLACK);
          g.setFont(textFont);
          String s;
          // When the diagram's first system is 3D, the heading omits the axis names.
          if (document.diagramm.koordinatensysteme.get(0) instanceof Koordinatensystem3D)
            s = "";
          else
            s = ks[i].varHochStr + " " + rbundle.getString("als_Funktion_von") + " " + ks[i].varRechtsStr;
          s = rbundle.getString("Darstellung")+" "+(i + 1) + ":  " + s;
          g.drawString(s, 0, -5); // Überschrift der Darstellung
//  The KS frame must be scaled! Otherwise, too fat
          g2d.scale(fontKSRatio, fontKSRatio);
          g2d.setStroke(new BasicStroke((float) 1.0)); // Paint the frame always
          g.setColor(Color.BLACK);
          g.drawRect(-2, -2, ks[i].getWidth() + 4, ks[i].getHeight() + 4); // multiplied by fontKSRatio
// Now clip, as we have scaled
          Shape saveClipArea = g.getClip();
          g.clipRect(0, 0, ks[i].getWidth(), ks[i].getHeight());
          // Copies the precomputed bitmaps only when they exist; printing (fast=false) or a memory
          // failure uses the drawing path below.
          if (fast && ksPics != null) {
            g.drawImage(ksPics[i], 0, 0, null);
          } else {
            // Axis colouring is switched off here as well, so the directly drawn systems match the
            // bitmaps.
            boolean save = document.achsenFaerben;
            document.achsenFaerben = false;
            ks[i].zeichneAllesInGraphics(g, ksPics != null ? ksPics[i] : null);

            if (document.showLegend) {
              float safescale = ks[i].legend.getScale();
              float fac = 2.1f;
              // The legend is drawn 2.1 times further out and 2.1 times larger; offset and scale
              // are restored afterwards so the legend keeps its own settings.
              g.translate((int) (fac * ks[i].legendX), (int) (fac * ks[i].legendY));
              ks[i].legend.setScale(safescale * fac); // Make a little bit larger
              ks[i].legend.paint(g);
              g.translate((int) (-fac * ks[i].legendX), (int) (-fac * ks[i].legendY));
              ks[i].legend.setScale(safescale);
            }
            document.achsenFaerben = save;
          }
          g.setClip(saveClipArea); // Reset to the old clip
// Set the scaling back => allow Text painting again
          g2d.scale(1d / fontKSRatio, 1d / fontKSRatio);
          g.translate(-xko - (int) (ks[i].getX()* fontKSRatio), -yko - (int) (ks[i].getY() * fontKSRatio));
        }
      }

      g.setColor(Color.BLACK);
      g.setFont(new Font("Dialog", Font.PLAIN, 9));
// Define the date
      LocalDate date = LocalDate.now();
      DateTimeFormatter dtf = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG);
      // Create String representation of the Date
      String createdString = rbundle.getString("Created_&_printed_by").replace("#", date.format(dtf.withLocale(Statics.locale)));
      createdString += " "+prgBundle.getString("PROGRAM_NAME")+" V"+Statics.prgVersion;
      // Right-aligns the footer: it ends at the right edge of the arrangement, scaled by
      // fontKSRatio, and sits 11 units below its bottom edge.
      int swidth = g.getFontMetrics().stringWidth(createdString) - 2; // -2 als optische Korrektur
      g.drawString(createdString, (int) (xko + rechtsUnten.x * fontKSRatio - swidth), (int) (yko + rechtsUnten.y * fontKSRatio + 11));
    }// paint-Methode
  }

  /**
   * Function creates a picture of the ks's for fast painting in the preview.
   * If not enough memory is available, these are not written. The method must be called after the size adjustments
   * in setParameter
   */
  private void createKSPictures() {
    // Declared outside the try so the error message can name the index at which memory ran out.
    int i = 0;
    ksPics = new BufferedImage[ks.length];
    try {
      for (i = 0; i < ks.length; i++) {
        if (ks[i] != null) {
          // One RGB image per non-null system, at the system's pixel size set by the layout in
          // setParameter, which must therefore run first.
          ksPics[i] = new BufferedImage(ks[i].getWidth(), ks[i].getHeight(), BufferedImage.TYPE_INT_RGB);
          Graphics2D g = ksPics[i].createGraphics();
          ks[i].zeichneAllesInImage(ksPics[i]);
// Move the legend to the correct position in the new graphics
          Koordinatensystem origKS = document.getDiagramm().koordinatensysteme.get(i);
          // The legend position is scaled from the document's original system to the image size;
          // e.g. legendX 100 on an 800-pixel-wide original and a 1204-pixel image gives 150, since
          // the integer product is taken before dividing.
          int legX = origKS.legendX * ksPics[i].getWidth() / origKS.getWidth();
          int legY = origKS.legendY * ksPics[i].getHeight() / origKS.getHeight();
          if (document.showLegend) {
            float safescale = ks[i].legend.getScale();
            g.translate(legX, legY);
            float fac = 2.1f;
            ks[i].legend.setScale(safescale * fac); // Make a little bit larger
            ks[i].legend.paint(g);
            g.translate(-legX, -legY);
            ks[i].legend.setScale(safescale);
          }
        }
      }
    } 
    catch (OutOfMemoryError e) {
      // Shows the failing index, then drops every image so paintContent draws all systems directly
      // instead of using a partial set.
      new AutoDialog(this)
          .display(rbundle.getString("Speicherfehler") + i,
              rbundle.getString("nicht_genug_Speicher"), Statics.prg_Bundle.getString("OK"));
      ksPics = null; // Ohne Bilder wird direkt gezeichnet
    }
  }// createKSPictures

  /**
   * Changes the magnification of the output.
   */
  @Override
  public void mouseWheelMoved(MouseWheelEvent e) { // Bei Wheel-Mouse
    // A negative rotation (wheel moved away from the user) shrinks, a positive one enlarges; the
    // factor is 1.05 * n^0.05, so one notch changes zoom by exactly 1.05 and three notches by
    // about 1.109.
    double zfak = e.getWheelRotation();
    if (zfak == 0)
      return;
    if (zfak < 0) {
      zoomFaktor = zoomFaktor / (1.05 * Math.pow(-zfak, .05));
      // The wheel clamps zoom to 0.2..5; unlike the buttons it leaves the fit toggle selected.
      if (zoomFaktor < .2)
        zoomFaktor = .2; // Not smaller
    } else {
      zoomFaktor = 1.05 * zoomFaktor * Math.pow(zfak, .05);
      if (zoomFaktor > 5.)
        zoomFaktor = 5.;
    }
    setzeBlattDimensionen();
    blattPane.repaint();
    faktorField.setText(((int) (zoomFaktor * 100))+" %");
  }

}
