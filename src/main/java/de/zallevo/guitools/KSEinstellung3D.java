/*
 * A non-resizable utility window edits the axis settings of one Koordinatensystem3D: for each of
 * three axes, a label string, a start and end value, and an auto-range box, plus division,
 * subdivision, auto-division and axis-visibility controls that the constructor hides. Data flows
 * one way per edit: a handler parses the widget, writes the value into a public field or setter of
 * ks, usually regenerates the plot arrays, redraws with zeichneAlles, and then calls updateFields.
 * updateFields is the only path from model to view, re-reading every value from ks into the
 * widgets, and activate calls it before showing the window. Right-click popups list variables from
 * the project's model for insertion into the three label fields.
 */
package de.zallevo.guitools;

import de.zallevo.base.Document;
import de.zallevo.base.Koordinatensystem3D;
import de.zallevo.base.Statics;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Every widget is created in initComponents, which the constructor must run before it attaches the
 * label-field listeners, because those fields are still null until then.
 */
public class KSEinstellung3D extends JFrame {

  private static final long serialVersionUID = 1L;

  /**
   * Coordinate system that every handler writes into and that updateFields reads back from. It is
   * fixed for the window's lifetime, so one window always edits the same system.
   */
  private final Koordinatensystem3D ks;
  /**
   * Project supplying the viewer window that activate positions against, and the model that each
   * VariablesPopup lists variables from.
   */
  private final Document projekt;

  /**
   * Bundle for the axis captions and the "auto" texts, loaded with Statics.locale. initComponents
   * loads a second copy of the same bundle with the JVM default locale for the title, the tooltips
   * and the third axis's captions, so those texts can follow a different locale when the two
   * differ.
   */
  private final ResourceBundle rbundle = java.util.ResourceBundle.getBundle("de/zallevo/guitools/resources/KSEinstellung", Statics.locale);

  /**
   * Set when a label field's variables popup opens, each to whether that field had focus at that
   * moment. The popup's action lambda in updateFields reads the flag to choose between inserting
   * at the caret and replacing the whole text.
   */
  private boolean rechtsAuftrTFWasActive, hochAuftrTFWasActive, achse3AuftrTFWasActive;

  /**
   * Order matters here: initComponents builds and packs the full form, the label fields then get
   * the math font and Enter handling, and the optional controls are hidden before a final pack.
   */
  public KSEinstellung3D(Koordinatensystem3D k, Document prj) {
    ks = k;
    projekt = prj;
    initComponents();
    // The math font lets the label fields show the special characters that the input hook and the
    // variables popup can put into them.
    rechtsAuftrTF.setFont(Statics.mathFont);
    rechtsAuftrTF.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyTyped(KeyEvent evt) {}

          @Override
          public void keyPressed(KeyEvent evt) {
            // Enter commits the label text to ks. Every other key goes to cbKeyPressed, which only
            // checks for the close shortcut.
            if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
              // A space is appended before the hook runs, so the hook always sees text that ends
              // in a separator. The trim on the next line but one removes it again, and also any
              // other leading or trailing whitespace.
              rechtsAuftrTF.setText(rechtsAuftrTF.getText() + " ");
              // The hook works on the field's own text in place, so the field is read again
              // afterwards rather than reusing an earlier copy.
              GreekLetterConstPanel.tfInputHook(rechtsAuftrTF);
              rechtsAuftrTF.setText(rechtsAuftrTF.getText().trim());
              // setAuftragungsStrings takes all three labels together, so each Enter handler sends
              // the current text of every field, not just the one that changed.
              ks.setAuftragungsStrings(
                  rechtsAuftrTF.getText(), hochAuftrTF.getText(), achse3AuftrTF.getText());
              // Enter in the first label field moves focus to the second. The second moves it back
              // to the first, and the third keeps focus on itself.
              hochAuftrTF.requestFocusInWindow();
            } else cbKeyPressed(evt);
          }
        });

    hochAuftrTF.setFont(Statics.mathFont);
    hochAuftrTF.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyTyped(KeyEvent evt) {}

          @Override
          public void keyPressed(KeyEvent evt) {
            if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
              hochAuftrTF.setText(hochAuftrTF.getText() + " ");
              GreekLetterConstPanel.tfInputHook(hochAuftrTF);
              hochAuftrTF.setText(hochAuftrTF.getText().trim());
              ks.setAuftragungsStrings(
                  rechtsAuftrTF.getText(), hochAuftrTF.getText(), achse3AuftrTF.getText());
              // Enter here returns focus to the first label field, so Enter alternates between the
              // first two fields.
              rechtsAuftrTF.requestFocusInWindow();
            } else cbKeyPressed(evt);
          }
        });

    achse3AuftrTF.setFont(Statics.mathFont);
    achse3AuftrTF.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyTyped(KeyEvent evt) {}

          @Override
          public void keyPressed(KeyEvent evt) {
            if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
              achse3AuftrTF.setText(achse3AuftrTF.getText() + " ");
              GreekLetterConstPanel.tfInputHook(achse3AuftrTF);
              achse3AuftrTF.setText(achse3AuftrTF.getText().trim());
              ks.setAuftragungsStrings(
                  rechtsAuftrTF.getText(), hochAuftrTF.getText(), achse3AuftrTF.getText());
              // The third label field asks for focus on itself, so repeated Enter presses keep the
              // caret there.
              achse3AuftrTF.requestFocusInWindow();
            } else cbKeyPressed(evt);
          }
        });

    // The division, subdivision and auto-division controls of all three axes and the visibility
    // checkbox are hidden. Their listeners and updateFields still run for them, so ks values are
    // still copied into them even though nobody can edit them.
    jLabel4.setVisible(false);
    jLabel6.setVisible(false);
    jLabel11.setVisible(false);
    jLabel12.setVisible(false);
    jLabel15.setVisible(false);
    jLabel17.setVisible(false);
    rEintBrTF.setVisible(false);
    hEintBrTF.setVisible(false);
    achse3EintBrTF.setVisible(false);
    rFeinTF.setVisible(false);
    hFeinTF.setVisible(false);
    achse3FeinTF.setVisible(false);
    rAutoEintCB.setVisible(false);
    hAutoEintCB.setVisible(false);
    achse3AutoEintCB.setVisible(false);
    achsenSichtbCB.setVisible(false);
    // A second pack is needed because GridBagLayout leaves invisible components out of its size
    // calculation. Without it the window would keep the larger size computed in initComponents,
    // with empty gaps where the hidden rows were.
    pack();
  }

  /**
   * Refreshes the widgets from ks, positions the window, focuses one label field and shows the
   * window. When both x and y are negative the window is placed relative to the viewer; otherwise
   * it is centred on the point (x, y).
   */
  public void activate(int x, int y, int whichAxis) {
    updateFields();
    // The viewer window's bounds are read only for the default placement, but they are read on
    // every call, so projekt must already have a viewer with a window.
    Rectangle r = projekt.getViewer().getWindow().getBounds();
    // The default placement centres the window horizontally over the viewer and puts its centre at
    // three tenths of the viewer's height. Example: viewer bounds (0,0,1000,800) and a 400x300
    // window give x = 500 - 200 = 300 and y = 800/2*3/5 - 150 = 240 - 150 = 90, with integer
    // division applied left to right.
    if (x < 0 && y < 0)
      setLocation(
          r.x + r.width / 2 - getWidth() / 2, r.y + r.height / 2 * 3 / 5 - getHeight() / 2);
    else setLocation(x - getWidth() / 2, y - getHeight() / 2);
    // Values 0 and 1 both select the first axis. Any value other than 0 to 3 requests no focus
    // here, which leaves whatever focus updateFields requested, and because updateFields runs
    // first, a request made here overrides it.
    switch (whichAxis) {
      case 0:
      case 1:
        rechtsAuftrTF.requestFocus();
        break;
      case 2:
        hochAuftrTF.requestFocus();
        break;
      case 3:
        achse3AuftrTF.requestFocus();
    }
    // The window is shown only after it has been positioned and focused, so it never appears
    // briefly at its old location.
    setVisible(true);
  }

  /** This method is called from within the constructor to initialize the form. */
  private void initComponents() { // GEN-BEGIN:initComponents
    // Every component is created before any layout or listener code, because several blocks below
    // refer to components that are added later in the grid.
    jLabel1 = new JLabel();
    rechtsAuftrTF = new JTextField();
    jLabel2 = new JLabel();
    rAnfTF = new JTextField();
    jLabel3 = new JLabel();
    rEndTF = new JTextField();
    rAutoCB = new JCheckBox();
    jLabel4 = new JLabel();
    rEintBrTF = new JTextField();
    rAutoEintCB = new JCheckBox();
    jLabel6 = new JLabel();
    rFeinTF = new JTextField();
    jLabel9 = new JLabel();
    hochAuftrTF = new JTextField();
    jLabel8 = new JLabel();
    hAnfTF = new JTextField();
    jLabel10 = new JLabel();
    hEndTF = new JTextField();
    hAutoCB = new JCheckBox();
    jLabel11 = new JLabel();
    hEintBrTF = new JTextField();
    hAutoEintCB = new JCheckBox();
    jLabel12 = new JLabel();
    hFeinTF = new JTextField();
    jLabel13 = new JLabel();
    achse3AuftrTF = new JTextField();
    jLabel14 = new JLabel();
    jLabel15 = new JLabel();
    achse3AnfTF = new JTextField();
    achse3EndTF = new JTextField();
    achse3EintBrTF = new JTextField();
    achse3FeinTF = new JTextField();
    jLabel16 = new JLabel();
    jLabel17 = new JLabel();
    achse3AutoCB = new JCheckBox();
    achse3AutoEintCB = new JCheckBox();
    achsenSichtbCB = new JCheckBox();
    jPanel1 = new JPanel();

    // This bundle uses the JVM default locale, while rbundle uses Statics.locale. Texts taken from
    // this bundle (the title, all tooltips, and the third axis's captions and "auto" texts) can
    // therefore use a different language from the texts taken from rbundle.
    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("de/zallevo/guitools/resources/KSEinstellung"); // NOI18N
    setTitle(bundle.getString("Einstellungen_der_Koordinatenachsen")); // NOI18N
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    setResizable(false);
    // A utility window type gives a small decorated tool window, and together with
    // setResizable(false) it keeps the size that pack computes.
    setType(Window.Type.UTILITY);
    getContentPane().setLayout(new GridBagLayout());

    // Style 1 is Font.BOLD, so each axis caption is a bold 13-point heading for its group.
    jLabel1.setFont(new Font("Lucida Grande", 1, 13)); // NOI18N
    jLabel1.setText(rbundle.getString("Achse1")); // NOI18N
    // Grid plan: rows 0-2, 4-6 and 8-10 hold the three axes; columns 0-1 hold the row captions,
    // 2-3 the start or division fields, 4-5 the end or subdivision captions, 6 the end or
    // subdivision fields, and 7 the auto checkboxes. The label fields span columns 2 through 6.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(10, 10, 0, 2);
    getContentPane().add(jLabel1, gridBagConstraints);

    rechtsAuftrTF.setColumns(8);
    rechtsAuftrTF.setToolTipText(
        bundle.getString("KSEinstellung3D.rechtsAuftrTF.toolTipText")); // NOI18N
    rechtsAuftrTF.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(10, 6, 0, 0);
    getContentPane().add(rechtsAuftrTF, gridBagConstraints);

    jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setText(rbundle.getString("Anfang")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints.insets = new Insets(8, 0, 0, 0);
    getContentPane().add(jLabel2, gridBagConstraints);

    rAnfTF.setColumns(4);
    rAnfTF.setToolTipText(bundle.getString("Start_TIP")); // NOI18N
    rAnfTF.setOpaque(true);
    rAnfTF.addFocusListener(
        new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent evt) {
            rAnfTFFocusLost(evt);
          }
        });
    rAnfTF.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            rAnfTFActionPerformed(evt);
          }
        });
    rAnfTF.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    // ipadx adds 40 pixels to the field's preferred width. Only the first axis's start and end
    // fields have it, and the other axes' fields get their width from fill and the shared grid
    // columns.
    gridBagConstraints.ipadx = 40;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(5, 6, 0, 0);
    getContentPane().add(rAnfTF, gridBagConstraints);

    jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel3.setText(rbundle.getString("Ende")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(8, 10, 0, 0);
    getContentPane().add(jLabel3, gridBagConstraints);

    rEndTF.setColumns(4);
    rEndTF.setToolTipText(bundle.getString("End_TIP")); // NOI18N
    rEndTF.setOpaque(true);
    rEndTF.addFocusListener(
        new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent evt) {
            rEndTFFocusLost(evt);
          }
        });
    rEndTF.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            rEndTFActionPerformed(evt);
          }
        });
    rEndTF.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 6;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.ipadx = 40;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(5, 6, 0, 0);
    getContentPane().add(rEndTF, gridBagConstraints);

    rAutoCB.setText(rbundle.getString("auto")); // NOI18N
    rAutoCB.setToolTipText(bundle.getString("autoCB_TIP")); // NOI18N
    rAutoCB.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            rAutoCBActionPerformed(evt);
          }
        });
    rAutoCB.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 7;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(4, 6, 0, 17);
    getContentPane().add(rAutoCB, gridBagConstraints);

    jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel4.setText(rbundle.getString("Division")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints.insets = new Insets(9, 0, 0, 0);
    getContentPane().add(jLabel4, gridBagConstraints);

    rEintBrTF.setColumns(4);
    rEintBrTF.setToolTipText(bundle.getString("Division_TIP")); // NOI18N
    rEintBrTF.setOpaque(true);
    rEintBrTF.addFocusListener(
        new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent evt) {
            rEintBrTFFocusLost(evt);
          }
        });
    rEintBrTF.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            rEintBrTFActionPerformed(evt);
          }
        });
    rEintBrTF.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(6, 6, 0, 0);
    getContentPane().add(rEintBrTF, gridBagConstraints);

    rAutoEintCB.setText(rbundle.getString("auto")); // NOI18N
    rAutoEintCB.setToolTipText(bundle.getString("autoDivision_TIP")); // NOI18N
    // All three auto-division checkboxes start disabled and are hidden later by the constructor,
    // so their handlers are not reachable through the visible form.
    rAutoEintCB.setEnabled(false);
    rAutoEintCB.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            rAutoEintCBActionPerformed(evt);
          }
        });
    rAutoEintCB.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 7;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(5, 6, 0, 6);
    getContentPane().add(rAutoEintCB, gridBagConstraints);

    jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel6.setText(rbundle.getString("Feinteilung")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(9, 10, 0, 0);
    getContentPane().add(jLabel6, gridBagConstraints);

    rFeinTF.setColumns(4);
    rFeinTF.setToolTipText(bundle.getString("Subdivisions_TIP")); // NOI18N
    rFeinTF.setOpaque(true);
    rFeinTF.addFocusListener(
        new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent evt) {
            rFeinTFFocusLost(evt);
          }
        });
    rFeinTF.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            rFeinTFActionPerformed(evt);
          }
        });
    rFeinTF.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 6;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(6, 6, 0, 0);
    getContentPane().add(rFeinTF, gridBagConstraints);

    jLabel9.setFont(new Font("Lucida Grande", 1, 13)); // NOI18N
    jLabel9.setText(rbundle.getString("Achse2")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(14, 10, 0, 2);
    getContentPane().add(jLabel9, gridBagConstraints);

    hochAuftrTF.setColumns(8);
    hochAuftrTF.setToolTipText(
        bundle.getString("KSEinstellung3D.hochAuftrTF.toolTipText")); // NOI18N
    hochAuftrTF.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(14, 6, 0, 0);
    getContentPane().add(hochAuftrTF, gridBagConstraints);

    jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel8.setText(rbundle.getString("Anfang")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints.insets = new Insets(8, 0, 0, 0);
    getContentPane().add(jLabel8, gridBagConstraints);

    hAnfTF.setColumns(4);
    hAnfTF.setToolTipText(bundle.getString("Start_TIP")); // NOI18N
    hAnfTF.setOpaque(true);
    hAnfTF.addFocusListener(
        new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent evt) {
            hAnfTFFocusLost(evt);
          }
        });
    hAnfTF.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            hAnfTFActionPerformed(evt);
          }
        });
    hAnfTF.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(5, 6, 0, 0);
    getContentPane().add(hAnfTF, gridBagConstraints);

    jLabel10.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel10.setText(rbundle.getString("Ende")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(8, 10, 0, 0);
    getContentPane().add(jLabel10, gridBagConstraints);

    hEndTF.setColumns(4);
    hEndTF.setToolTipText(bundle.getString("End_TIP")); // NOI18N
    hEndTF.setOpaque(true);
    hEndTF.addFocusListener(
        new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent evt) {
            hEndTFFocusLost(evt);
          }
        });
    hEndTF.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            hEndTFActionPerformed(evt);
          }
        });
    hEndTF.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 6;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(5, 6, 0, 0);
    getContentPane().add(hEndTF, gridBagConstraints);

    hAutoCB.setText(rbundle.getString("auto")); // NOI18N
    hAutoCB.setToolTipText(bundle.getString("autoCB_TIP")); // NOI18N
    hAutoCB.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            hAutoCBActionPerformed(evt);
          }
        });
    hAutoCB.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 7;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(4, 6, 0, 6);
    getContentPane().add(hAutoCB, gridBagConstraints);

    jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel11.setText(rbundle.getString("Division")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints.insets = new Insets(9, 0, 0, 0);
    getContentPane().add(jLabel11, gridBagConstraints);

    hEintBrTF.setColumns(4);
    hEintBrTF.setToolTipText(bundle.getString("Division_TIP")); // NOI18N
    hEintBrTF.setOpaque(true);
    hEintBrTF.addFocusListener(
        new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent evt) {
            hEintBrTFFocusLost(evt);
          }
        });
    hEintBrTF.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            hEintBrTFActionPerformed(evt);
          }
        });
    hEintBrTF.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(6, 6, 0, 0);
    getContentPane().add(hEintBrTF, gridBagConstraints);

    hAutoEintCB.setText(rbundle.getString("auto")); // NOI18N
    hAutoEintCB.setToolTipText(bundle.getString("autoDivision_TIP")); // NOI18N
    hAutoEintCB.setEnabled(false);
    hAutoEintCB.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            hAutoEintCBActionPerformed(evt);
          }
        });
    hAutoEintCB.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 7;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(5, 6, 0, 6);
    getContentPane().add(hAutoEintCB, gridBagConstraints);

    jLabel12.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel12.setText(rbundle.getString("Feinteilung")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(9, 10, 0, 0);
    getContentPane().add(jLabel12, gridBagConstraints);

    hFeinTF.setColumns(4);
    hFeinTF.setToolTipText(bundle.getString("Subdivisions_TIP")); // NOI18N
    hFeinTF.setOpaque(true);
    hFeinTF.addFocusListener(
        new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent evt) {
            hFeinTFFocusLost(evt);
          }
        });
    hFeinTF.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            hFeinTFActionPerformed(evt);
          }
        });
    hFeinTF.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 6;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(6, 6, 0, 0);
    getContentPane().add(hFeinTF, gridBagConstraints);

    jLabel13.setFont(new Font("Lucida Grande", 1, 13)); // NOI18N
    jLabel13.setText(rbundle.getString("Achse3")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(14, 10, 0, 2);
    getContentPane().add(jLabel13, gridBagConstraints);

    achse3AuftrTF.setColumns(8);
    achse3AuftrTF.setToolTipText(
        bundle.getString("KSEinstellung3D.achse3AuftrTF.toolTipText")); // NOI18N
    achse3AuftrTF.setOpaque(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(14, 6, 0, 0);
    getContentPane().add(achse3AuftrTF, gridBagConstraints);

    jLabel14.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel14.setText(bundle.getString("Anfang")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints.insets = new Insets(8, 0, 0, 0);
    getContentPane().add(jLabel14, gridBagConstraints);

    jLabel15.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel15.setText(bundle.getString("Division")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints.insets = new Insets(9, 0, 0, 0);
    getContentPane().add(jLabel15, gridBagConstraints);

    achse3AnfTF.setColumns(4);
    achse3AnfTF.setToolTipText(bundle.getString("Start_TIP")); // NOI18N
    achse3AnfTF.setOpaque(true);
    achse3AnfTF.addFocusListener(
        new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent evt) {
            achse3AnfTFFocusLost(evt);
          }
        });
    achse3AnfTF.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            achse3AnfTFActionPerformed(evt);
          }
        });
    achse3AnfTF.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(5, 6, 0, 0);
    getContentPane().add(achse3AnfTF, gridBagConstraints);

    achse3EndTF.setColumns(4);
    achse3EndTF.setToolTipText(bundle.getString("End_TIP")); // NOI18N
    achse3EndTF.setOpaque(true);
    achse3EndTF.addFocusListener(
        new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent evt) {
            achse3EndTFFocusLost(evt);
          }
        });
    achse3EndTF.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            achse3EndTFActionPerformed(evt);
          }
        });
    achse3EndTF.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 6;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(5, 6, 0, 0);
    getContentPane().add(achse3EndTF, gridBagConstraints);

    achse3EintBrTF.setColumns(4);
    achse3EintBrTF.setToolTipText(bundle.getString("Division_TIP")); // NOI18N
    achse3EintBrTF.setOpaque(true);
    achse3EintBrTF.addFocusListener(
        new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent evt) {
            achse3EintBrTFFocusLost(evt);
          }
        });
    achse3EintBrTF.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            achse3EintBrTFActionPerformed(evt);
          }
        });
    achse3EintBrTF.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(6, 6, 0, 0);
    getContentPane().add(achse3EintBrTF, gridBagConstraints);

    achse3FeinTF.setColumns(4);
    achse3FeinTF.setToolTipText(bundle.getString("Subdivisions_TIP")); // NOI18N
    achse3FeinTF.setOpaque(true);
    achse3FeinTF.addFocusListener(
        new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent evt) {
            achse3FeinTFFocusLost(evt);
          }
        });
    achse3FeinTF.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            achse3FeinTFActionPerformed(evt);
          }
        });
    achse3FeinTF.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 6;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    // The 13-pixel bottom inset is the last vertical gap of the axis block, before the visibility
    // checkbox row.
    gridBagConstraints.insets = new Insets(6, 6, 13, 0);
    getContentPane().add(achse3FeinTF, gridBagConstraints);

    jLabel16.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel16.setText(bundle.getString("Ende")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(8, 10, 0, 0);
    getContentPane().add(jLabel16, gridBagConstraints);

    jLabel17.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel17.setText(bundle.getString("Feinteilung")); // NOI18N
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(9, 10, 0, 0);
    getContentPane().add(jLabel17, gridBagConstraints);

    achse3AutoCB.setText(bundle.getString("auto")); // NOI18N
    achse3AutoCB.setToolTipText(bundle.getString("autoCB_TIP")); // NOI18N
    achse3AutoCB.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            achse3AutoCBActionPerformed(evt);
          }
        });
    achse3AutoCB.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 7;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(4, 6, 0, 6);
    getContentPane().add(achse3AutoCB, gridBagConstraints);

    achse3AutoEintCB.setText(bundle.getString("auto")); // NOI18N
    achse3AutoEintCB.setToolTipText(bundle.getString("autoCB_TIP")); // NOI18N
    achse3AutoEintCB.setEnabled(false);
    achse3AutoEintCB.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            achse3AutoEintCBActionPerformed(evt);
          }
        });
    achse3AutoEintCB.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 7;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(5, 6, 0, 6);
    getContentPane().add(achse3AutoEintCB, gridBagConstraints);

    achsenSichtbCB.setText(bundle.getString("Axis_always_visible_at_automatic")); // NOI18N
    achsenSichtbCB.setToolTipText(bundle.getString("achseSichtbCB_TIP")); // NOI18N
    achsenSichtbCB.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
            achsenSichtbCBActionPerformed(evt);
          }
        });
    // Unlike every other widget, this checkbox checks the close shortcut on key release, not on
    // key press.
    achsenSichtbCB.addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyReleased(KeyEvent evt) {
            cbKeyPressed(evt);
          }
        });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 13;
    gridBagConstraints.gridwidth = 18;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 11, 0, 0);
    getContentPane().add(achsenSichtbCB, gridBagConstraints);

    // An empty panel with 7 pixels of internal height in row 15 adds bottom padding below all the
    // other rows.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 15;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipady = 7;
    getContentPane().add(jPanel1, gridBagConstraints);

    pack();
  } // </editor-fold>//GEN-END:initComponents

  /**
   * Writes nothing to ks: it only regenerates and redraws. The following updateFields then sets
   * this checkbox from ks.autoGitterY, so the box shows the model's value rather than the click.
   */
  private void hAutoEintCBActionPerformed(ActionEvent evt) { // GEN-FIRST:event_hAutoEintCBActionPerformed
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_hAutoEintCBActionPerformed

  /**
   * The auto-range flag goes in through a setter rather than a field, and then the arrays are
   * rebuilt and the view redrawn. updateFields then enables or disables the start and end fields
   * to match ks.achse1Anp.
   */
  private void rAutoCBActionPerformed(ActionEvent evt) { // GEN-FIRST:event_rAutoCBActionPerformed
    ks.setSelectedXAnp(rAutoCB.isSelected());
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_rAutoCBActionPerformed

  /**
   * Like the second axis's handler, this writes no value to ks, and updateFields resets the box
   * from ks.autoGitterX.
   */
  private void rAutoEintCBActionPerformed(ActionEvent evt) { // GEN-FIRST:event_rAutoEintCBActionPerformed
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_rAutoEintCBActionPerformed

  private void hAutoCBActionPerformed(ActionEvent evt) { // GEN-FIRST:event_hAutoCBActionPerformed
    ks.setSelectedYAnp(hAutoCB.isSelected());
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_hAutoCBActionPerformed

  /**
   * Enter in the start field triggers this, and leaving the field later triggers rAnfTFFocusLost
   * with the same text. The value is therefore written twice, and the arrays rebuilt twice, with
   * the same result.
   */
  private void rAnfTFActionPerformed(ActionEvent evt) { // GEN-FIRST:event_rAnfTFActionPerformed
    ks.XMin = Statics.textFieldToDouble(rAnfTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_rAnfTFActionPerformed

  /**
   * Sets the first axis's upper bound, rebuilds the arrays and redraws. updateFields then shows
   * the stored value as formatted by Statics.doubleToString.
   */
  private void rEndTFActionPerformed(ActionEvent evt) { // GEN-FIRST:event_rEndTFActionPerformed
    ks.XMax = Statics.textFieldToDouble(rEndTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_rEndTFActionPerformed

  /**
   * Leaving the field commits it even without Enter, so tabbing away from an edited field still
   * updates ks and redraws.
   */
  private void rAnfTFFocusLost(FocusEvent evt) { // GEN-FIRST:event_rAnfTFFocusLost
    ks.XMin = Statics.textFieldToDouble(rAnfTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_rAnfTFFocusLost

  private void rEndTFFocusLost(FocusEvent evt) { // GEN-FIRST:event_rEndTFFocusLost
    ks.XMax = Statics.textFieldToDouble(rEndTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_rEndTFFocusLost

  /**
   * For the first axis, a change of division spacing redraws without calling
   * generateAllPlotArrays. The second axis's handlers do call it.
   */
  private void rEintBrTFActionPerformed(ActionEvent evt) { // GEN-FIRST:event_rEintBrTFActionPerformed
    ks.XBigTickDist = Statics.textFieldToDouble(rEintBrTF, false);
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_rEintBrTFActionPerformed

  private void rEintBrTFFocusLost(FocusEvent evt) { // GEN-FIRST:event_rEintBrTFFocusLost
    ks.XBigTickDist = Statics.textFieldToDouble(rEintBrTF, false);
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_rEintBrTFFocusLost

  private void rFeinTFActionPerformed(ActionEvent evt) { // GEN-FIRST:event_rFeinTFActionPerformed
    // The parsed double is truncated toward zero by the cast. For example, 3.7 stores 3 and -0.5
    // stores 0, and updateFields then shows "1" for any stored count of 1 or less.
    ks.XSmallTicks = (int) Statics.textFieldToDouble(rFeinTF, false);
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_rFeinTFActionPerformed

  private void rFeinTFFocusLost(FocusEvent evt) { // GEN-FIRST:event_rFeinTFFocusLost
    ks.XSmallTicks = (int) Statics.textFieldToDouble(rFeinTF, false);
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_rFeinTFFocusLost

  private void hAnfTFActionPerformed(ActionEvent evt) { // GEN-FIRST:event_hAnfTFActionPerformed
    // Sets the second axis's lower bound and rebuilds. The handler pairs below repeat this pattern
    // for the remaining fields, with Enter and focus loss doing the same work.
    ks.YMin = Statics.textFieldToDouble(hAnfTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_hAnfTFActionPerformed

  private void hAnfTFFocusLost(FocusEvent evt) { // GEN-FIRST:event_hAnfTFFocusLost
    ks.YMin = Statics.textFieldToDouble(hAnfTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_hAnfTFFocusLost

  private void hEndTFActionPerformed(ActionEvent evt) { // GEN-FIRST:event_hEndTFActionPerformed
    ks.YMax = Statics.textFieldToDouble(hEndTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_hEndTFActionPerformed

  private void hEndTFFocusLost(FocusEvent evt) { // GEN-FIRST:event_hEndTFFocusLost
    ks.YMax = Statics.textFieldToDouble(hEndTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_hEndTFFocusLost

  /**
   * For the second axis, division changes regenerate the plot arrays, unlike the first axis's and
   * the third axis's division handlers.
   */
  private void hEintBrTFActionPerformed(ActionEvent evt) { // GEN-FIRST:event_hEintBrTFActionPerformed
    ks.YBigTickDist = Statics.textFieldToDouble(hEintBrTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_hEintBrTFActionPerformed

  private void hEintBrTFFocusLost(FocusEvent evt) { // GEN-FIRST:event_hEintBrTFFocusLost
    ks.YBigTickDist = Statics.textFieldToDouble(hEintBrTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_hEintBrTFFocusLost

  private void hFeinTFActionPerformed(ActionEvent evt) { // GEN-FIRST:event_hFeinTFActionPerformed
    // Same truncating cast as the first axis's subdivision handler, but this one regenerates the
    // plot arrays before redrawing.
    ks.YSmallTicks = (int) Statics.textFieldToDouble(hFeinTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_hFeinTFActionPerformed

  private void hFeinTFFocusLost(FocusEvent evt) { // GEN-FIRST:event_hFeinTFFocusLost
    ks.YSmallTicks = (int) Statics.textFieldToDouble(hFeinTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_hFeinTFFocusLost

  /**
   * Shared by almost every widget's key listener. It hides the window, without disposing it, when
   * the platform's menu shortcut modifier is the only modifier held and the typed character is
   * 'w'.
   */
  private void cbKeyPressed(KeyEvent evt) {
    // The comparison is an equality test, so adding a second modifier such as Shift to the
    // shortcut does not match. The character test is also case-sensitive, so only lowercase 'w'
    // matches.
    if (evt.getModifiersEx()
            == Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()
        && evt.getKeyChar() == 'w') setVisible(false);
  }

  /**
   * Copies the checkbox into the public field directly, then rebuilds and redraws. The checkbox is
   * hidden, so this runs only if it is shown again.
   */
  private void achsenSichtbCBActionPerformed(ActionEvent evt) { // GEN-FIRST:event_achsenSichtbCBActionPerformed
    ks.achseSichtbar = achsenSichtbCB.isSelected();
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_achsenSichtbCBActionPerformed

  /**
   * The third axis follows the same write, regenerate, redraw and refresh sequence as the first
   * two, through the Z fields of ks.
   */
  private void achse3AnfTFFocusLost(FocusEvent evt) { // GEN-FIRST:event_achse3AnfTFFocusLost
    ks.ZMin = Statics.textFieldToDouble(achse3AnfTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_achse3AnfTFFocusLost

  private void achse3AnfTFActionPerformed(ActionEvent evt) { // GEN-FIRST:event_achse3AnfTFActionPerformed
    ks.ZMin = Statics.textFieldToDouble(achse3AnfTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_achse3AnfTFActionPerformed

  /**
   * For the third axis, division changes only redraw, as they do for the first axis.
   */
  private void achse3EintBrTFFocusLost(FocusEvent evt) { // GEN-FIRST:event_achse3EintBrTFFocusLost
    ks.ZBigTickDist = Statics.textFieldToDouble(achse3EintBrTF, false);
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_achse3EintBrTFFocusLost

  private void achse3EintBrTFActionPerformed(ActionEvent evt) { // GEN-FIRST:event_achse3EintBrTFActionPerformed
    ks.ZBigTickDist = Statics.textFieldToDouble(achse3EintBrTF, false);
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_achse3EintBrTFActionPerformed

  private void achse3EndTFFocusLost(FocusEvent evt) { // GEN-FIRST:event_achse3EndTFFocusLost
    ks.ZMax = Statics.textFieldToDouble(this.achse3EndTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_achse3EndTFFocusLost

  private void achse3EndTFActionPerformed(ActionEvent evt) { // GEN-FIRST:event_achse3EndTFActionPerformed
    ks.ZMax = Statics.textFieldToDouble(this.achse3EndTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_achse3EndTFActionPerformed

  /**
   * Third-axis subdivision count, truncated by the cast and then regenerated and redrawn.
   * updateFields shows "1" for any stored count of 1 or less.
   */
  private void achse3FeinTFFocusLost(FocusEvent evt) { // GEN-FIRST:event_achse3FeinTFFocusLost
    ks.ZSmallTicks = (int) Statics.textFieldToDouble(this.achse3FeinTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_achse3FeinTFFocusLost

  private void achse3FeinTFActionPerformed(ActionEvent evt) { // GEN-FIRST:event_achse3FeinTFActionPerformed
    ks.ZSmallTicks = (int) Statics.textFieldToDouble(this.achse3FeinTF, false);
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_achse3FeinTFActionPerformed

  /**
   * The setter takes the checkbox state, and the following updateFields enables the third axis's
   * start and end fields only when ks.achse3Anp is false.
   */
  private void achse3AutoCBActionPerformed(ActionEvent evt) { // GEN-FIRST:event_achse3AutoCBActionPerformed
    ks.setSelectedZAnp(achse3AutoCB.isSelected());
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_achse3AutoCBActionPerformed

  /**
   * Writes nothing to ks, and updateFields afterwards sets the box from ks.autoGitterZ.
   */
  private void achse3AutoEintCBActionPerformed(
      ActionEvent evt) { // GEN-FIRST:event_achse3AutoEintCBActionPerformed
    ks.generateAllPlotArrays();
    ks.zeichneAlles();
    updateFields();
  } // GEN-LAST:event_achse3AutoEintCBActionPerformed

  /**
   * One listener instance per label field is created once and attached to every new popup that
   * updateFields builds. Only its will-become-visible callback does anything.
   */
  private final PopupMenuListener rechtsAuftrTFPopupMenuListener =
      new PopupMenuListener() {
        public void popupMenuCanceled(PopupMenuEvent e) {}

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
          // The focus is sampled just before the popup shows, because the popup's action lambda
          // runs after the popup has taken focus and could not test it then.
          rechtsAuftrTFWasActive = rechtsAuftrTF.hasFocus();
        }
      };

  private final PopupMenuListener hochAuftrTFPopupMenuListener =
      new PopupMenuListener() {
        public void popupMenuCanceled(PopupMenuEvent e) {}

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
          hochAuftrTFWasActive = hochAuftrTF.hasFocus();
        }
      };

  private final PopupMenuListener achse3AuftrTFPopupMenuListener =
      new PopupMenuListener() {
        public void popupMenuCanceled(PopupMenuEvent e) {}

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
          achse3AuftrTFWasActive = achse3AuftrTF.hasFocus();
        }
      };

  /**
   * Rebuilds the three variables popups and copies every axis value from ks into the widgets, then
   * requests focus for a label field. It is safe to call repeatedly: each call replaces the
   * earlier popups and sets every text and enabled state again.
   */
  public final void updateFields() {

    // A null ks makes this a no-op, which also skips the popup rebuild and the UIManager font
    // change.
    if (ks == null) return;

    // The menu item font is set globally before the popups are built so that their items are
    // created with the math font. It is reset at the end so that menus created elsewhere later
    // return to the look-and-feel default.
    UIManager.put("MenuItem.font", Statics.mathFont);

    // The popup lists variables from the project's model. Each choice passes the chosen text to
    // this lambda as its action command.
    var varPopup =
        new VariablesPopup(
            projekt.getModel(),
            e -> {
              // An existing selection is replaced. Otherwise, if the field had focus when the
              // popup opened, replaceSelection with no selection inserts at the caret. If the
              // field did not have focus, the whole text is replaced by the chosen variable.
              if (rechtsAuftrTF.getSelectedText() != null)
                rechtsAuftrTF.replaceSelection(e.getActionCommand());
              else if (rechtsAuftrTFWasActive)
                rechtsAuftrTF.replaceSelection(e.getActionCommand());
              else rechtsAuftrTF.setText(e.getActionCommand());
              // This unqualified call in a lambda refers to the window, not to the text field.
              requestFocus();
              // A popup choice commits immediately, without Enter, and sends all three label
              // strings together.
              ks.setAuftragungsStrings(rechtsAuftrTF.getText(), hochAuftrTF.getText(), achse3AuftrTF.getText());
            });
    varPopup.addPopupMenuListener(rechtsAuftrTFPopupMenuListener);
    // setComponentPopupMenu replaces the popup left by the previous updateFields call, so at most
    // one popup is attached to each field.
    rechtsAuftrTF.setComponentPopupMenu(varPopup);

    // All three label fields are overwritten from ks here, so text typed but not committed with
    // Enter or a popup choice is lost on any refresh.
    rechtsAuftrTF.setText(ks.varXStr);
    rAnfTF.setText(Statics.doubleToString(ks.XMin));
    rEndTF.setText(Statics.doubleToString(ks.XMax));
    // The start and end fields are editable only while auto-range is off, since auto-range lets ks
    // choose the bounds.
    rAnfTF.setEnabled(!ks.achse1Anp);
    rEndTF.setEnabled(!ks.achse1Anp);

    rAutoCB.setSelected(ks.achse1Anp);
    rEintBrTF.setText(Statics.doubleToString(ks.XBigTickDist));
    rEintBrTF.setEnabled(!ks.autoGitterX);
    rFeinTF.setText(Statics.doubleToString(ks.XSmallTicks));
    // The count is first shown as formatted by doubleToString and then overridden to "1" when it
    // is 1 or less. A stored 0 therefore appears as "1", while ks keeps 0.
    if (ks.XSmallTicks <= 1) rFeinTF.setText("1");
    rFeinTF.setEnabled(!ks.autoGitterX);
    rAutoEintCB.setSelected(ks.autoGitterX);

    varPopup =
        new VariablesPopup(
            projekt.getModel(),
            e -> {
              if (hochAuftrTF.getSelectedText() != null)
                hochAuftrTF.replaceSelection(e.getActionCommand());
              else if (hochAuftrTFWasActive)
                hochAuftrTF.replaceSelection(e.getActionCommand());
              else hochAuftrTF.setText(e.getActionCommand());
              requestFocus();
              ks.setAuftragungsStrings(rechtsAuftrTF.getText(), hochAuftrTF.getText(), achse3AuftrTF.getText());
            });
    varPopup.addPopupMenuListener(hochAuftrTFPopupMenuListener);
    hochAuftrTF.setComponentPopupMenu(varPopup);

    // The second axis's block mirrors the first: it refreshes the popup, the label, the bounds
    // with their enabled state, and the division and subdivision values with their auto flags.
    hochAuftrTF.setText(ks.varYStr);
    hAnfTF.setText(Statics.doubleToString(ks.YMin));
    hEndTF.setText(Statics.doubleToString(ks.YMax));
    hAnfTF.setEnabled(!ks.achse2Anp);
    hEndTF.setEnabled(!ks.achse2Anp);
    hAutoCB.setSelected(ks.achse2Anp);

    hEintBrTF.setText(Statics.doubleToString(ks.YBigTickDist));
    hEintBrTF.setEnabled(!ks.autoGitterY);
    hFeinTF.setText(Statics.doubleToString(ks.YSmallTicks));
    if (ks.YSmallTicks <= 1) hFeinTF.setText("1");
    hFeinTF.setEnabled(!ks.autoGitterY);
    hAutoEintCB.setSelected(ks.autoGitterY);

    varPopup =
        new VariablesPopup(
            projekt.getModel(),
            e -> {
              if (achse3AuftrTF.getSelectedText() != null)
                achse3AuftrTF.replaceSelection(e.getActionCommand());
              else if (achse3AuftrTFWasActive)
                achse3AuftrTF.replaceSelection(e.getActionCommand());
              else achse3AuftrTF.setText(e.getActionCommand());
              requestFocus();
              ks.setAuftragungsStrings(rechtsAuftrTF.getText(), hochAuftrTF.getText(), achse3AuftrTF.getText());
            });
    varPopup.addPopupMenuListener(achse3AuftrTFPopupMenuListener);
    achse3AuftrTF.setComponentPopupMenu(varPopup);

    // The third axis's label and values are refreshed last, in the same way as the other two axes.
    achse3AuftrTF.setText(ks.varZStr);

    achse3AnfTF.setText(Statics.doubleToString(ks.ZMin));
    achse3EndTF.setText(Statics.doubleToString(ks.ZMax));
    achse3AnfTF.setEnabled(!ks.achse3Anp);
    achse3EndTF.setEnabled(!ks.achse3Anp);
    achse3AutoCB.setSelected(ks.achse3Anp);

    achse3EintBrTF.setText(Statics.doubleToString(ks.ZBigTickDist));
    achse3EintBrTF.setEnabled(!ks.autoGitterZ);
    achse3FeinTF.setText(Statics.doubleToString(ks.ZSmallTicks));
    if (ks.ZSmallTicks <= 1) achse3FeinTF.setText("1");
    achse3FeinTF.setEnabled(!ks.autoGitterZ);
    achse3AutoEintCB.setSelected(ks.autoGitterZ);

    // When ks.whatToDo equals 6 the second label field gets focus; otherwise the first does.
    // activate can override this choice afterwards.
    if (ks.whatToDo == 6) hochAuftrTF.requestFocus();
    else rechtsAuftrTF.requestFocus();

    // Putting null removes the override added at the start, so later menus fall back to the
    // look-and-feel default font.
    UIManager.put("MenuItem.font", null);
  }

  /**
   * A list cell renderer that draws the item "SEPARATOR" as a horizontal separator line and every
   * other item as a label. The label is this renderer object itself, so it is reconfigured for
   * each cell.
   */
  class ComboBoxRenderer extends JLabel implements ListCellRenderer {
    JSeparator separator;

    public ComboBoxRenderer() {
      setOpaque(true);
      setBorder(new EmptyBorder(1, 1, 1, 1));
      separator = new JSeparator(SwingConstants.HORIZONTAL);
    }

    @Override
    public Component getListCellRendererComponent(
        JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

      // A null item is shown as an empty string rather than failing in toString.
      String str = (value == null) ? "" : value.toString();
      // The one separator instance is returned for every separator row, and it never takes on
      // selection colours.
      if ("SEPARATOR".equals(str)) return separator;
      // Colours come from the list, so selected rows use the list's selection colours and all
      // other rows use its normal colours.
      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      } else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      setFont(list.getFont());
      setText(str);
      return this;
    }
  }

  /**
   * Action listener for a combo box that treats "SEPARATOR" as a non-selectable item: picking it
   * puts the previous selection back.
   */
  class BlockComboListener implements ActionListener {
    JComboBox combo;
    Object currentItem;

    BlockComboListener(JComboBox combo) {
      this.combo = combo;
      // Selecting index 0 requires a combo with at least one item, since JComboBox throws
      // IllegalArgumentException for an out-of-range index. It also sets the starting item to
      // restore to.
      combo.setSelectedIndex(0);
      currentItem = combo.getSelectedItem();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The cast requires String items. Any other item type throws ClassCastException here.
      var tempItem = (String) combo.getSelectedItem();
      // Restoring the previous item fires this listener again, and that second call only stores
      // the same item, so the nesting is one level deep.
      if ("SEPARATOR".equals(tempItem)) {
        combo.setSelectedItem(currentItem);
      } else {
        currentItem = tempItem;
      }
    }
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JTextField achse3AnfTF;
  /**
   * Label field for the third axis. The constructor adds its Enter handling, and updateFields
   * attaches its variables popup and fills it from ks.varZStr.
   */
  private JTextField achse3AuftrTF;
  private JCheckBox achse3AutoCB;
  private JCheckBox achse3AutoEintCB;
  private JTextField achse3EintBrTF;
  private JTextField achse3EndTF;
  private JTextField achse3FeinTF;
  /**
   * Hidden by the constructor. updateFields does not set this box, and only its action handler
   * writes it to ks.achseSichtbar.
   */
  private JCheckBox achsenSichtbCB;
  private JTextField hAnfTF;
  private JCheckBox hAutoCB;
  private JCheckBox hAutoEintCB;
  private JTextField hEintBrTF;
  private JTextField hEndTF;
  private JTextField hFeinTF;
  /**
   * Label field for the second axis, filled from ks.varYStr by updateFields and committed by Enter
   * or a popup choice.
   */
  private JTextField hochAuftrTF;
  private JLabel jLabel1;
  private JLabel jLabel10;
  private JLabel jLabel11;
  private JLabel jLabel12;
  private JLabel jLabel13;
  private JLabel jLabel14;
  private JLabel jLabel15;
  private JLabel jLabel16;
  private JLabel jLabel17;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JLabel jLabel6;
  private JLabel jLabel8;
  private JLabel jLabel9;
  private JPanel jPanel1;
  private JTextField rAnfTF;
  private JCheckBox rAutoCB;
  private JCheckBox rAutoEintCB;
  private JTextField rEintBrTF;
  private JTextField rEndTF;
  private JTextField rFeinTF;
  /**
   * Label field for the first axis. By default updateFields gives it focus, unless ks.whatToDo is
   * 6 or activate chooses another axis.
   */
  private JTextField rechtsAuftrTF;
  // End of variables declaration//GEN-END:variables

}
