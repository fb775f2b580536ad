package de.zallevo.guitools;

import de.zallevo.base.Statics;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;

/** Info-Dialog mit Programmversion, Copyright und Versionshistorie;
im Konstruktor werden die programmspezifischen Angaben geladen
 */
public class AboutBox extends javax.swing.JDialog {
  
  ResourceBundle prgBundle = Statics.prg_Bundle;
  /**
   * Lets the anonymous key listener below hide the dialog, because inside that listener "this"
   * refers to the listener.
   */
  AboutBox me = this;
  
  /** Erstellt und initialisiert das Dialogfenster */
  public AboutBox() {
    // Must run first, because it creates the labels and buttons that the following lines fill with
    // text.
    initComponents();
    
    // Hauptangaben eintragen
    iconLabel.setIcon(Statics.splashScreen.getMultiResIcon(Statics.prg_Bundle.getString("INFOIMAGE"),1f));
    // Overwrites the placeholder texts set in initComponents, so the texts shown at runtime come
    // from the bundle and Statics.
    prgNameLabel.setText(prgBundle.getString("Version") +" "+Statics.prgVersion);
    versionLabel.setText("("+Statics.buildDate+")");
    copyrightLabel.setText(prgBundle.getString("COPYRIGHT"));
    rightsLabel.setText(prgBundle.getString("RIGHTS"));
    // Packs a second time because the icon and the new texts change the preferred sizes, and the
    // dialog cannot be resized by the user.
    pack();
    // Schließen mit Menükürzel+W oder Escape
    KeyListener myKeyListener = new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // The modifier mask must equal the menu shortcut mask exactly, so adding Shift or another
        // modifier does not close the dialog. Only the lowercase key character 'w' matches.
        if (e.getModifiersEx()==Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() &&
          e.getKeyChar()=='w'){
	  // Hides the dialog without disposing it, so the same instance can be shown again.
	  me.setVisible(false);
	  return;
        }
        // Escape closes the dialog whatever modifiers are held.
        if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
	  me.setVisible(false);
	  return;
        }
      }
    };
    addKeyListener(myKeyListener);
    // The close button lives in the history dialog's content pane, so this makes Enter close the
    // history dialog, not the about box.
    closeUpdateInfoDialogButt.getRootPane().setDefaultButton(closeUpdateInfoDialogButt);
  }
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    java.awt.GridBagConstraints gridBagConstraints;

    openDownloadURL = new javax.swing.JButton();
    // The history dialog is created once here and reused by every showHistory call.
    updateInfoDialog = new javax.swing.JDialog();
    jScrollPane2 = new javax.swing.JScrollPane();
    textPane = new javax.swing.JTextPane();
    closeUpdateInfoDialogButt = new javax.swing.JButton();
    iconLabel = new javax.swing.JLabel();
    jSeparator1 = new javax.swing.JSeparator();
    prgNameLabel = new javax.swing.JLabel();
    versionLabel = new javax.swing.JLabel();
    copyrightLabel = new javax.swing.JLabel();
    rightsLabel = new javax.swing.JLabel();
    showHistory = new javax.swing.JButton();

    openDownloadURL.setText(de.zallevo.base.Statics.rBundle.getString("Go_to_download_page")); // NOI18N
    openDownloadURL.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        openDownloadURLActionPerformed(evt);
      }
    });

    updateInfoDialog.setTitle(de.zallevo.base.Statics.rBundle.getString("Version_history")); // NOI18N
    updateInfoDialog.setMinimumSize(new java.awt.Dimension(800, 600));
    // Because the dialog is modal, setVisible(true) in showHistory blocks until the dialog is
    // hidden again.
    updateInfoDialog.setModal(true);
    updateInfoDialog.getContentPane().setLayout(new java.awt.GridBagLayout());

    textPane.setEditable(false);
    textPane.setContentType("text/rtf"); // NOI18N
    jScrollPane2.setViewportView(textPane);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    // The scroll pane spans three columns, and weighty 1.0 gives it all extra height. The close
    // button sits below it, anchored to the right.
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(10, 10, 5, 10);
    updateInfoDialog.getContentPane().add(jScrollPane2, gridBagConstraints);

    closeUpdateInfoDialogButt.setText(de.zallevo.base.Statics.rBundle.getString("Close_window")); // NOI18N
    closeUpdateInfoDialogButt.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        closeUpdateInfoDialogButtActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 10, 10);
    updateInfoDialog.getContentPane().add(closeUpdateInfoDialogButt, gridBagConstraints);

    // Closing through the window frame disposes the dialog, whereas the keyboard shortcuts only
    // hide it.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setMinimumSize(new java.awt.Dimension(250, 340));
    setResizable(false);
    // Runs again on every activation, so any manual move is undone whenever the dialog regains
    // focus.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowActivated(java.awt.event.WindowEvent evt) {
        formWindowActivated(evt);
      }
    });
    getContentPane().setLayout(new java.awt.GridBagLayout());

    iconLabel.setBackground(new java.awt.Color(255, 255, 255));
    iconLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    iconLabel.setOpaque(true);
    // Reserves a fixed 280 by 200 white area for the icon, whatever size the loaded image has.
    iconLabel.setPreferredSize(new java.awt.Dimension(280, 200));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    getContentPane().add(iconLabel, gridBagConstraints);

    jSeparator1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));
    // A one-pixel-high bordered line serves as the divider between the icon and the text block.
    jSeparator1.setPreferredSize(new java.awt.Dimension(0, 1));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    getContentPane().add(jSeparator1, gridBagConstraints);

    prgNameLabel.setFont(new java.awt.Font("Lucida Grande", 1, 15));
    prgNameLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    // This text and the texts of the next two labels are design-time placeholders that the
    // constructor replaces.
    prgNameLabel.setText("Version"); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(20, 0, 0, 0);
    getContentPane().add(prgNameLabel, gridBagConstraints);

    versionLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
    versionLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    versionLabel.setText("1.1.1 (26.12.2012)");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
    getContentPane().add(versionLabel, gridBagConstraints);

    copyrightLabel.setFont(new java.awt.Font("Lucida Grande", 0, 11));
    copyrightLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    copyrightLabel.setText("<html><center>Copyright © 2010-2011 <br>Erika Beispiel"); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.insets = new java.awt.Insets(20, 0, 0, 0);
    getContentPane().add(copyrightLabel, gridBagConstraints);

    rightsLabel.setFont(new java.awt.Font("Lucida Grande", 0, 11));
    rightsLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    rightsLabel.setText("Alle Rechte vorbehalten."); // NOI18N
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new java.awt.Insets(7, 0, 20, 0);
    getContentPane().add(rightsLabel, gridBagConstraints);

    showHistory.setText(de.zallevo.base.Statics.rBundle.getString("Show_version_history...")); // NOI18N
    showHistory.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        showHistoryActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 20, 0);
    getContentPane().add(showHistory, gridBagConstraints);

    pack();
  }

  /**
   * A missing desktop browse action, a malformed link or a failing browser launch all raise
   * exceptions here, and the catch block silently drops them.
   */
  private void openDownloadURLActionPerformed(java.awt.event.ActionEvent evt) {
    // Downloadadresse holen und im Browser darstellen
    try {
      Desktop.getDesktop().browse(new URI(prgBundle.getString("Download_link")));
    } catch (Exception ex) {
      // Fehler beim Öffnen des Browsers werden ignoriert
    }
  }

  private void formWindowActivated(java.awt.event.WindowEvent evt) {
    Dimension sdim = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the dialog horizontally and places its top at 18 percent of the screen height. For
    // example, a 1920 by 1080 screen and a 280-pixel-wide dialog give x = 960 - 140 = 820 and y =
    // (int) 194.4 = 194.
    setLocation((sdim.width/2)-(getWidth()/2), (int)(sdim.height*0.18));
    toFront();
  }

  private void showHistoryActionPerformed(java.awt.event.ActionEvent evt) {
    showHistory();
    
  }

  private void closeUpdateInfoDialogButtActionPerformed(java.awt.event.ActionEvent evt) {
    // Only hides the dialog, so its components and loaded document stay in place until the next
    // showHistory call replaces the document.
    updateInfoDialog.setVisible(false);
  }
  
  public void showHistory() {
    
    // Text RTF-konvertiert darstellen
    DefaultStyledDocument styledDocument = new DefaultStyledDocument(new StyleContext());
    // Inhalt der History laden
    updateInfoDialog.setTitle(Statics.rBundle.getString("Version_history").replace("#", Statics.prgVersion));
    try {
      // Class.getResource returns null when the resource is missing, so openStream then throws a
      // NullPointerException. The catch below handles that exception, shows a message, and returns
      // without opening the dialog.
      URL myurl = getClass().getResource(prgBundle.getString("Version_history_file"));
      InputStream in = myurl.openStream();
      // Reads the RTF stream into a newly created document, starting at offset 0, so content from
      // earlier calls never accumulates.
      UpdateDialog.RTF_KIT.read(in, styledDocument, 0);
      textPane.setDocument(styledDocument);
    } catch (Exception ex) {
      new AutoDialog((JFrame)null).display(prgBundle.getString("Could_not_load_version_history"), ex.getMessage());
      return;
    }
    Dimension sdim = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the history dialog horizontally and places its top at 15 percent of the screen
    // height before it becomes visible.
    updateInfoDialog.setLocation((sdim.width/2)-(updateInfoDialog.getWidth()/2), (int)(sdim.height*0.15));
    // Blocks here until the user closes the modal history dialog.
    updateInfoDialog.setVisible(true);
    closeUpdateInfoDialogButt.requestFocus();
    
  }
  // Variables declaration - do not modify
  private javax.swing.JButton closeUpdateInfoDialogButt;
  private javax.swing.JLabel copyrightLabel;
  private javax.swing.JLabel iconLabel;
  private javax.swing.JScrollPane jScrollPane2;
  private javax.swing.JSeparator jSeparator1;
  private javax.swing.JButton openDownloadURL;
  private javax.swing.JLabel prgNameLabel;
  private javax.swing.JLabel rightsLabel;
  private javax.swing.JButton showHistory;
  private javax.swing.JTextPane textPane;
  private javax.swing.JDialog updateInfoDialog;
  private javax.swing.JLabel versionLabel;
  // End of variables declaration
  
}
