/*
 * Utility window for editing the two axes of a 2D coordinate system: the plotted expressions,
 * range, tick spacing, subdivisions and the automatic options. Each field and checkbox writes its
 * value straight into the fields of the Koordinatensystem and asks it to adjust or redraw.
 * updateFields copies the system's current values back into the controls after every change.
 * activate refreshes the controls, positions the window and shows it.
 */
package de.zallevo.guitools;

import de.zallevo.base.Document;
import de.zallevo.base.Koordinatensystem;
import de.zallevo.base.Statics;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

// Dialog zur Einstellung der Achsen eines 2D-Koordinatensystems (Gegenstueck zu KSEinstellung3D)
public class KSEinstellung extends JFrame {

  private static final long serialVersionUID = 1L;

  private final Koordinatensystem ks;
  private final Document projekt;

  private final ResourceBundle rbundle = java.util.ResourceBundle.getBundle("de/zallevo/guitools/resources/KSEinstellung", Statics.locale);

  // Index 0: Rechtsachse, 1: Hochachse
  private final JTextField[] auftrTF = {new JTextField(20), new JTextField(20)};
  private final JTextField[] anfTF = {new JTextField(7), new JTextField(7)};
  private final JTextField[] endTF = {new JTextField(7), new JTextField(7)};
  private final JTextField[] eintBrTF = {new JTextField(7), new JTextField(7)};
  private final JTextField[] feinTF = {new JTextField(7), new JTextField(7)};
  private final JCheckBox[] autoCB = {new JCheckBox(), new JCheckBox()};
  private final JCheckBox[] autoEintCB = {new JCheckBox(), new JCheckBox()};
  private final JCheckBox achsenSichtbCB = new JCheckBox();

  public KSEinstellung(Koordinatensystem k, Document prj) {
    ks = k;
    projekt = prj;
    initComponents();
  }

  public void activate(int x, int y) {
    updateFields();
    pack();
    // The project window is the reference for placing this window.
    Rectangle r = projekt.getViewer().getWindow().getBounds();
    // With x and y both negative the window is centred horizontally on the project window and its
    // centre sits at 3/10 of that window's height, e.g. 300 in a window 1000 high; otherwise it is
    // centred on (x, y).
    if (x < 0 && y < 0)
      setLocation(r.x + r.width / 2 - getWidth() / 2, r.y + r.height / 2 * 3 / 5 - getHeight() / 2);
    else setLocation(x - getWidth() / 2, y - getHeight() / 2);
    // whatToDo 6 focuses the second axis field, and any other value the first.
    auftrTF[ks.whatToDo == 6 ? 1 : 0].requestFocus();
    setVisible(true);
  }

  private void initComponents() {
    setTitle(rbundle.getString("Einstellungen_der_Koordinatenachsen"));
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    setResizable(false);
    setType(Window.Type.UTILITY);
    getContentPane().setLayout(new GridBagLayout());
    for (int a = 0; a < 2; a++) {
      final int achse = a;
      // Axis a uses column 2a for labels and column 2a + 1 for fields; the title and expression
      // field span both.
      int col = 2 * a;
      JLabel titel = new JLabel(rbundle.getString(a == 0 ? "Achse1" : "Achse2"));
      titel.setFont(new Font("Lucida Grande", 1, 13));
      add(titel, col, 0, 2);
      auftrTF[a].setFont(Statics.mathFont);
      auftrTF[a].setToolTipText(rbundle.getString(a == 0 ? "Rechtsachse_TIP" : "Hochachse_TIP"));
      auftrTF[a].addKeyListener(new KeyAdapter() {
        @Override
        public void keyReleased(KeyEvent evt) {
          if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // The added space gives the word pattern a following character, so a name typed at the
            // very end is converted too; trim then removes the space again.
            auftrTF[achse].setText(auftrTF[achse].getText() + " ");
            GreekLetterConstPanel.tfInputHook(auftrTF[achse]);
            auftrTF[achse].setText(auftrTF[achse].getText().trim());
            // Both expressions are applied together, even though only one field was edited.
            ks.setAuftragungsStringsMitZeichnen(auftrTF[0].getText(), auftrTF[1].getText());
            updateFields();
          } else GreekLetterConstPanel.tfInputHook(auftrTF[achse]);
        }
      });
      add(auftrTF[a], col, 1, 2);
      // Start and end in rows 2 and 3; setBereich checks them against each other.
      zeile("Anfang", "Start_TIP", anfTF[a], col, 2, () -> setBereich(achse, anfTF[achse], true));
      zeile("Ende", "End_TIP", endTF[a], col, 3, () -> setBereich(achse, endTF[achse], false));
      // Switching auto on or off rebuilds the plot data before the range is adjusted.
      checkBox(autoCB[a], "auto", "autoCB_TIP", col + 1, 4, () -> {
        if (achse == 0) ks.rechtsAnp = autoCB[0].isSelected();
        else ks.hochAnp = autoCB[1].isSelected();
        ks.generateAllPlotArrays();
        ks.adjustPlotRange();
      });
      // Tick spacing in row 5 and subdivisions in row 6.
      zeile("Division", "Division_TIP", eintBrTF[a], col, 5, () -> setTeilung(achse, eintBrTF[achse], true));
      zeile("Feinteilung", "Subdivisions_TIP", feinTF[a], col, 6, () -> setTeilung(achse, feinTF[achse], false));
      checkBox(autoEintCB[a], "auto", "autoDivision_TIP", col + 1, 7, () -> {
        if (achse == 0) ks.autoGitterX = autoEintCB[0].isSelected();
        else ks.autoGitterY = autoEintCB[1].isSelected();
        ks.zeichneAlles();
      });
    }
    // Column 0 makes checkBox give this box a width of 4, so it spans both axes.
    checkBox(achsenSichtbCB, "Axis_always_visible_at_automatic", "achseSichtbCB_TIP", 0, 8, () -> {
      ks.achseSichtbar = achsenSichtbCB.isSelected();
      ks.generateAllPlotArrays();
      ks.zeichneAlles();
    });
    pack();
  }

  private void add(JComponent c, int x, int y, int w) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = x;
    gbc.gridy = y;
    gbc.gridwidth = w;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 6, 0, 6);
    getContentPane().add(c, gbc);
  }

  private void zeile(String label, String tip, JTextField tf, int x, int y, Runnable action) {
    add(new JLabel(rbundle.getString(label)), x, y, 1);
    tf.setToolTipText(rbundle.getString(tip));
    // The action runs on Enter and again on focus loss; the setters are written so that repeating
    // the same value does no harm.
    tf.addActionListener(e -> action.run());
    tf.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent evt) {
        action.run();
      }
    });
    add(tf, x + 1, y, 1);
  }

  private void checkBox(JCheckBox cb, String text, String tip, int x, int y, Runnable action) {
    cb.setText(rbundle.getString(text));
    cb.setToolTipText(rbundle.getString(tip));
    cb.addActionListener(e -> {
      action.run();
      updateFields();
    });
    // Only a checkbox placed in column 0 spans all four columns.
    add(cb, x, y, x == 0 ? 4 : 1);
  }

  // von Hand eingegebener Anfang/Ende: automatische Anpassung der Achse aus
  private void setBereich(int achse, JTextField tf, boolean anfang) {
    double d = Statics.textFieldToDouble(tf, false);
    // Text that parses to NaN is ignored, and the field is left as it is.
    if (Double.isNaN(d)) return;
    double alt = achse == 0 ? (anfang ? ks.XMin : ks.XMax) : (anfang ? ks.YMin : ks.YMax);
    // An unchanged value returns here, so the focus loss after Enter does not switch auto
    // adjustment off.
    if (d == alt) return;
    double gegen = achse == 0 ? (anfang ? ks.XMax : ks.XMin) : (anfang ? ks.YMax : ks.YMin);
    // The start must be strictly below the end: with XMax 10, a start of 10 is rejected.
    if (anfang ? d >= gegen : d <= gegen) {     // Anfang muss vor dem Ende liegen
      projekt.errorMsg(Statics.rBundle.getString("Fehler_im_Eingabefeld!"), rbundle.getString("Anfang_vor_Ende"), tf, false);
      return;
    }
    if (achse == 0) {
      // A range entered by hand switches off the axis's automatic adjustment.
      ks.rechtsAnp = false;
      if (anfang) ks.XMin = d; else ks.XMax = d;
    } else {
      ks.hochAnp = false;
      if (anfang) ks.YMin = d; else ks.YMax = d;
    }
    ks.adjustPlotRange();
    updateFields();
  }

  // Einteilung (Abstand der Hauptstriche) bzw. Feinteilung (mindestens 1)
  private void setTeilung(int achse, JTextField tf, boolean division) {
    double d = Statics.textFieldToDouble(tf, false);
    // Zero, negative and unparsable values are ignored.
    if (Double.isNaN(d) || d <= 0) return;
    if (division) {
      if (achse == 0) ks.XBigTickDist = d; else ks.YBigTickDist = d;
    } else {
      // Subdivisions are truncated and kept at least 1: 2.7 gives 2 and 0.5 gives 1.
      if (achse == 0) ks.XSmallTicks = Math.max(1, (int) d); else ks.YSmallTicks = Math.max(1, (int) d);
    }
    ks.zeichneAlles();
  }

  public final void updateFields() {
    for (int a = 0; a < 2; a++) {
      final int achse = a;
      // The variable popup is rebuilt on every refresh from the current model; a choice is
      // inserted at the caret and both expressions are applied.
      VariablesPopup varPopup = new VariablesPopup(projekt.getModel(), e -> {
        auftrTF[achse].replaceSelection(e.getActionCommand());
        ks.setAuftragungsStringsMitZeichnen(auftrTF[0].getText(), auftrTF[1].getText());
      });
      auftrTF[a].setComponentPopupMenu(varPopup);
      boolean anp = a == 0 ? ks.rechtsAnp : ks.hochAnp;
      boolean autoGitter = a == 0 ? ks.autoGitterX : ks.autoGitterY;
      auftrTF[a].setText(a == 0 ? ks.varRechtsStr : ks.varHochStr);
      anfTF[a].setText(Statics.doubleToString(a == 0 ? ks.XMin : ks.YMin));
      endTF[a].setText(Statics.doubleToString(a == 0 ? ks.XMax : ks.YMax));
      autoCB[a].setSelected(anp);
      eintBrTF[a].setText(Statics.doubleToString(a == 0 ? ks.XBigTickDist : ks.YBigTickDist));
      // At least 1 is shown, even if the system holds a smaller value.
      feinTF[a].setText("" + Math.max(1, a == 0 ? ks.XSmallTicks : ks.YSmallTicks));
      // With the automatic grid on, the tick fields cannot be edited.
      eintBrTF[a].setEnabled(!autoGitter);
      feinTF[a].setEnabled(!autoGitter);
      autoEintCB[a].setSelected(autoGitter);
    }
    achsenSichtbCB.setSelected(ks.achseSichtbar);
  }
}
