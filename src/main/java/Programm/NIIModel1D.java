/*
 * Builds the sidebar panel for a one-dimensional motion model with s' = v and v' = a. In it the
 * user types the acceleration a, free definitions, slider constants, the start values s(t0) and
 * v(t0), time settings, and optional stop, thinning and skipping rules. modellParsen turns the a
 * field and the definition lines into Jep nodes (ds_dt, dv_dt, a_node and the inherited
 * parserNodeList), and startwerteParsen evaluates s_start and v_start. doTestCalculations,
 * initWertetabelle and dgl evaluate those results, so the parse methods must run first. The value
 * table keeps the column order t, s, v, a, then user columns, and the variable, row and plot
 * methods all depend on that order. writeData and readData store and restore every field in one
 * fixed stream order, and readDataV2 handles streams whose version falls below a threshold.
 */
package Programm;

import com.singularsys.jep.JepException;
import com.singularsys.jep.Variable;
import com.singularsys.jep.parser.Node;
import com.singularsys.jep.parser.TokenMgrError;

import de.zallevo.base.Document;
import de.zallevo.base.Koordinatensystem;
import de.zallevo.base.Model;
import de.zallevo.base.Statics;
import de.zallevo.base.ZusatzDef;
import de.zallevo.base.ZusatzDefsAnzeige;
import de.zallevo.guitools.GreekLetterConstPanel;
import de.zallevo.guitools.SuperSlider;
import de.zallevo.guitools.UndoableTextFieldEdit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;

/**
 * GUI für Newton II Option
 */
public class NIIModel1D extends Model {    
    private static final long serialVersionUID = 1L;
    /**
     * Bundle for every label, tooltip and error text in this panel, fetched from Statics once per
     * instance.
     */
    final private  ResourceBundle rbundle = Statics.prg_Bundle;
    /**
     * Parsed nodes for the two fixed right-hand sides ("v" and "a") and for the assignment
     * "a=<text of aField>". modellParsen creates them; dgl, initWertetabelle and
     * doTestCalculations evaluate them, so they stay null until modellParsen has succeeded once.
     */
    private Node ds_dt, dv_dt, a_node;
    /**
     * Start position and start velocity as numbers, set only by startwerteParsen and copied into
     * row 0 of the value table by initWertetabelle.
     */
    private double s_start,  v_start;
    /**
     * Original borders of the definitions scroll pane and of the a field, kept so
     * setEditierbar(true) can put them back after the read-only mode replaced them.
     */
    final private Border saveSPaneBorder;
    final private Border saveTFBorder;
    private JPanel DGLPanel;
    private JTextField aField;
    private JLabel aLabel;
    private JTextField abbrBedField;
    private JLabel abbrBedLab;
    private JButton addKonstButton;
    private JToggleButton advOptionButton;
    private JCheckBox auswahlCB;
    private JTextField auswahlField;
    private JLabel auswahlLab;
    private JPanel bWertePanel;
    /**
     * Multi-line definitions area. modellParsen reads it line by line, and textFieldKeyHandle
     * grows its row count with the content, since its scroll bars are switched off.
     */
    protected JTextArea defField;
    private JLabel defLabel;
    private JScrollPane defSPane;
    private JTextField deltatField;
    private JLabel deltatLab;
    private JMenuItem dim2DMI;
    private JMenuItem dim3DMI;
    private JTextField dtField;
    private JLabel dtLab;
    private JCheckBox ersteCB;
    private JTextField ersteField;
    private JLabel ersteLab;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JToggleButton modAuswButt;
    private JPopupMenu modAuswMenu;
    private JLabel modLabel;
    private JLabel modNameLabel;
    /**
     * Step-count display. It is neither editable nor enabled; getDataString shows its text as the
     * step count while stepNummer is zero.
     */
    private JTextField nField;
    private JLabel nLab;
    private JPanel paramPanel;
    private JTextField s0Field;
    private JLabel s0Lab;
    private JTextField t0Field;
    private JLabel t0Lab;
    private JTextField v0Field;
    private JLabel v0Lab;
    private JPanel zDefsPanel;
    /**
     * Panel holding the thinning ("every n-th value") and skipping ("first n values") options;
     * hidden at construction and shown or hidden by advOptionButton.
     */
    private JPanel zOptions;
    private JButton zusatzDefsButton;
    private JLabel zusatzDefsLabel;
    
   /**
    * Konstruktor
    * 
    * @param prj
    */
   public NIIModel1D(Document prj) {
        // The superclass must be set up first, because the inherited fields used below (zdefs,
        // dimension, the counters) belong to it.
        super(prj);
        // Dialog model for the extra definitions; zusatzDefsButtonActionPerformed, neu,
        // getDataString and the read/write methods all work on this one instance.
        zdefs = new ZusatzDefsAnzeige(this);
        // Every component field is null until initComponents runs, so the icon, border and label
        // calls below must come after it.
        initComponents();
        modAuswButt.setIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/dreieckrunter_kl",1));
        addKonstButton.setIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/plus",1));
        addKonstButton.setRolloverIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/plus_dk",1));
	advOptionButton.setIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/dreieckrechts",1));
	advOptionButton.setSelectedIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/dreieckrunter",1));
        // The borders are captured here, before setEditierbar can ever replace them, so the
        // editable look can be restored exactly.
        saveSPaneBorder = defSPane.getBorder();
        saveTFBorder = aField.getBorder();
        // These texts replace the ASCII placeholders set in initComponents with a subscript zero
        // and a capital Delta, e.g. "t0=" becomes "t₀=".
        s0Lab.setText("s(t\u2080)=");
        v0Lab.setText("v(t\u2080)=");
        t0Lab.setText("t\u2080=");
        deltatLab.setText("\u0394t=");
         // Panel mit weiteren Optionen ausblenden
        zOptions.setVisible(false);
        // One spatial dimension gives DGLNVAR = 2*1 = 2 solved quantities (s and v) and WERTENVAR
        // = 2+1+1 = 4 table columns (t, s, v, a). User-defined columns therefore start at index 4.
        dimension=1;
        DGLNVAR=2*dimension;
        WERTENVAR=DGLNVAR+1+dimension;
   }
    
   /**
    * Erzeugt und platziert die GUI-Komponenten
    */
   private void initComponents() {

      // All components are created before any layout code, because later sections refer to
      // components built further down, such as modAuswMenu, which is attached to modAuswButt.
      modAuswMenu = new JPopupMenu();
      dim2DMI = new JMenuItem();
      dim3DMI = new JMenuItem();
      DGLPanel = new JPanel();
      aLabel = new JLabel();
      aField = new JTextField();
      defLabel = new JLabel();
      defSPane = new JScrollPane();
      defField = new JTextArea();
      jPanel2 = new JPanel();
      modLabel = new JLabel();
      modAuswButt = new JToggleButton();
      modNameLabel = new JLabel();
      zDefsPanel = new JPanel();
      zusatzDefsLabel = new JLabel();
      zusatzDefsButton = new JButton();
      paramPanel = new JPanel();
      addKonstButton = new JButton();
      bWertePanel = new JPanel();
      s0Lab = new JLabel();
      s0Field = new JTextField();
      v0Lab = new JLabel();
      v0Field = new JTextField();
      t0Lab = new JLabel();
      t0Field = new JTextField();
      deltatLab = new JLabel();
      deltatField = new JTextField();
      dtLab = new JLabel();
      dtField = new JTextField();
      nLab = new JLabel();
      nField = new JTextField();
      jPanel1 = new JPanel();
      abbrBedLab = new JLabel();
      abbrBedField = new JTextField();
      advOptionButton = new JToggleButton();
      zOptions = new JPanel();
      auswahlCB = new JCheckBox();
      auswahlField = new JTextField();
      auswahlLab = new JLabel();
      ersteCB = new JCheckBox();
      ersteField = new JTextField();
      ersteLab = new JLabel();
      
      // Two-entry popup menu for switching to the 2D or 3D model. Only modAuswButtMousePressed
      // opens it, and only while the panel is editable.
      dim2DMI.setText(rbundle.getString("switchTo2D"));
      dim2DMI.addActionListener((java.awt.event.ActionEvent evt) -> {
              dim2DMIActionPerformed(evt);
      });
      modAuswMenu.add(dim2DMI);

      dim3DMI.setText(rbundle.getString("switchTo3D"));
      dim3DMI.addActionListener((java.awt.event.ActionEvent evt) -> {
              dim3DMIActionPerformed(evt);
      });
      modAuswMenu.add(dim3DMI);

      setBackground(Statics.sidebarBackColor);
      // The outer grid stacks DGLPanel in row 0, the extra-definitions row in 1, the constants
      // panel in 2, the start and time values in 4 and the hidden options in 5.
      setLayout(new GridBagLayout());

      DGLPanel.setOpaque(false);
      DGLPanel.setLayout(new GridBagLayout());

      // Font style 2 is Font.ITALIC; italic serif gives the formula look used by every math label
      // and input field here.
      aLabel.setFont(new Font("Serif", 2, 15)); // NOI18N
      aLabel.setText("a =");
      aLabel.setVerticalAlignment(SwingConstants.TOP);
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(3, 3, 0, 0);
      DGLPanel.add(aLabel, gridBagConstraints);

      aField.setBackground(Statics.fieldBackColor);
      aField.setFont(new Font("Serif", 2, 15)); // NOI18N
      aField.setHorizontalAlignment(JTextField.LEFT);
      aField.setText("F/m");
      aField.setToolTipText(rbundle.getString("aField_TIP")); // NOI18N
      // Each formula input shares one popup menu for inserting Greek letters.
      aField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
      aField.setOpaque(true);
      // Lets focus move into this field without first running an InputVerifier of the component
      // that currently has focus.
      aField.setVerifyInputWhenFocusTarget(false);
      // Each key release goes through textFieldKeyHandle. There it is re-read, recorded for undo
      // and marks the document changed, unless the text is unchanged.
      aField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            textFieldKeyHandle(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(3, 4, 0, 2);
      DGLPanel.add(aField, gridBagConstraints);

      defLabel.setText(rbundle.getString("Definitionen:")); // NOI18N
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.insets = new Insets(5, 2, 0, 0);
      DGLPanel.add(defLabel, gridBagConstraints);

      defSPane.setBackground(new Color(249, 249, 249));
      defSPane.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
      // Both scroll bars are off, so the text area never scrolls; instead textFieldKeyHandle and
      // readData resize its row count to fit the text.
      defSPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      defSPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

      defField.setBackground(Statics.fieldBackColor);
      defField.setColumns(20);
      defField.setFont(new Font("Serif", 2, 15)); // NOI18N
      // Word wrapping only affects display; modellParsen still splits on real newline characters,
      // so one wrapped line is parsed as one definition.
      defField.setLineWrap(true);
      defField.setRows(3);
      defField.setTabSize(4);
      defField.setText("s=1");
      defField.setToolTipText(rbundle.getString("defField_TIP")); // NOI18N
      defField.setWrapStyleWord(true);
      defField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
      defField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            textFieldKeyHandle(evt);
         }
      });
      defSPane.setViewportView(defField);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.gridwidth = 4;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(1, 2, 0, 2);
      DGLPanel.add(defSPane, gridBagConstraints);
      
      
      jPanel2.setOpaque(false);
      jPanel2.setLayout(new GridBagLayout());

      modLabel.setFont(new Font("Serif", 2, 15)); // NOI18N
      modLabel.setHorizontalAlignment(SwingConstants.LEFT);
      // This fixed text matches the two nodes parsed in modellParsen ("v" for ds_dt and "a" for
      // dv_dt); the user can change only a, not these equations.
      modLabel.setText("s' = v;  v' = a");
      modLabel.setToolTipText(rbundle.getString("DGLLabel_TIP")); // NOI18N
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
      jPanel2.add(modLabel, gridBagConstraints);

      modAuswButt.setBackground(new Color(222, 222, 222));
      modAuswButt.setToolTipText(rbundle.getString("modAuswButt_TIP")); // NOI18N
      modAuswButt.setBorderPainted(false);
      modAuswButt.setComponentPopupMenu(modAuswMenu);
      modAuswButt.setContentAreaFilled(false);
      modAuswButt.setMargin(new Insets(0, 0, 0, 0));
      modAuswButt.setPreferredSize(new Dimension(12, 12));
      // The popup opens on mouse press rather than on an action event. Its visibility also depends
      // on the editierbar check in the handler.
      modAuswButt.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent evt) {
            modAuswButtMousePressed(evt);
         }
      });

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(0, 4, 0, 0);
      jPanel2.add(modAuswButt, gridBagConstraints);

      modNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
      modNameLabel.setText(rbundle.getString("Newton-II_Modell:")); // NOI18N
      modNameLabel.setToolTipText(rbundle.getString("DGLLabel_TIP")); // NOI18N
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
      gridBagConstraints.insets = new Insets(0, 2, 0, 6);
      jPanel2.add(modNameLabel, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.insets = new Insets(0, 0, 1, 0);
      DGLPanel.add(jPanel2, gridBagConstraints);
 
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(3, 0, 0, 0);
      add(DGLPanel, gridBagConstraints);

      zDefsPanel.setOpaque(false);
      zDefsPanel.setLayout(new GridBagLayout());

      zusatzDefsLabel.setText(rbundle.getString("Zusätzliche_Definitionen")); // NOI18N
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.insets = new Insets(2, 2, 0, 0);
      zDefsPanel.add(zusatzDefsLabel, gridBagConstraints);

      // Rollover colour is driven by explicit mouse enter/exit handlers, which swap between two
      // Statics colours.
      zusatzDefsButton.setBackground(Statics.sidebarButtColor);
      zusatzDefsButton.setFont(zusatzDefsButton.getFont().deriveFont(zusatzDefsButton.getFont().getSize()-2f));
      zusatzDefsButton.setText(rbundle.getString("hinzufügen...")); // NOI18N
      zusatzDefsButton.setToolTipText(rbundle.getString("Zusätzliche_Definitionen_bearbeiten.")); // NOI18N
      zusatzDefsButton.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
      zusatzDefsButton.setHorizontalTextPosition(SwingConstants.CENTER);
      zusatzDefsButton.setMargin(new Insets(1, 14, 1, 14));
      zusatzDefsButton.setMaximumSize(new Dimension(250, 13));
      zusatzDefsButton.setMinimumSize(new Dimension(110, 16));
      zusatzDefsButton.setOpaque(true);
      zusatzDefsButton.setPreferredSize(new Dimension(110, 16));
      zusatzDefsButton.setRolloverEnabled(true);
      zusatzDefsButton.addMouseListener(new MouseAdapter() {
         public void mouseEntered(MouseEvent evt) {
            zusatzDefsButtonMouseEntered(evt);
         }
         public void mouseExited(MouseEvent evt) {
            zusatzDefsButtonMouseExited(evt);
         }
      });
      zusatzDefsButton.addActionListener((java.awt.event.ActionEvent evt) -> {
              zusatzDefsButtonActionPerformed(evt);
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(2, 0, 4, 2);
      zDefsPanel.add(zusatzDefsButton, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      add(zDefsPanel, gridBagConstraints);

      paramPanel.setBackground(new Color(222, 222, 222));
      // The panel is handed, together with addKonstButton, to the inherited updateParamPanel, and
      // its property changes are forwarded to the inherited parameterPanelPropertyChanged.
      paramPanel.setName("dummy"); // NOI18N
      paramPanel.setOpaque(false);
      paramPanel.addPropertyChangeListener((java.beans.PropertyChangeEvent evt) -> {
              paramPanelPropChanged(evt);
      });
      paramPanel.setLayout(new GridBagLayout());

      addKonstButton.setToolTipText(rbundle.getString("addKonstButton_TIP")); // NOI18N
      addKonstButton.setBorderPainted(false);
      addKonstButton.setContentAreaFilled(false);
      addKonstButton.setMargin(new Insets(0, 0, 0, 0));
      addKonstButton.setMaximumSize(new Dimension(12, 12));
      addKonstButton.setMinimumSize(new Dimension(12, 12));
      addKonstButton.setPreferredSize(new Dimension(12, 12));
      addKonstButton.addActionListener((java.awt.event.ActionEvent evt) -> {
              addKonstButtonActionPerformed(evt);
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      // The small plus button sits in cell (0,0) of the constants panel.
      gridBagConstraints.weightx = 0.1;
      gridBagConstraints.insets = new Insets(1, 5, 0, 0);
      paramPanel.add(addKonstButton, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      add(paramPanel, gridBagConstraints);

      // Start and time grid: row 0 holds s(t0) and v(t0), row 1 holds t0 and dt, row 2 holds the
      // time span and n, row 3 holds the stop condition, and row 5 holds the expand button.
      bWertePanel.setBackground(new Color(222, 222, 222));
      bWertePanel.setOpaque(false);
      bWertePanel.setLayout(new GridBagLayout());

      s0Lab.setFont(new Font("Serif", 2, 15)); // NOI18N
      s0Lab.setHorizontalAlignment(SwingConstants.RIGHT);
      s0Lab.setText("s(t0)=");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.insets = new Insets(2, 2, 0, 0);
      bWertePanel.add(s0Lab, gridBagConstraints);

      s0Field.setFont(new Font("Serif", 2, 15)); // NOI18N
      s0Field.setHorizontalAlignment(JTextField.LEFT);
      s0Field.setToolTipText(rbundle.getString("StartwertOrt_TIP")); // NOI18N
      s0Field.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
      s0Field.setOpaque(true);
      s0Field.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            textFieldKeyHandle(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(2, 4, 0, 0);
      bWertePanel.add(s0Field, gridBagConstraints);

      v0Lab.setFont(new Font("Serif", 2, 15)); // NOI18N
      v0Lab.setHorizontalAlignment(SwingConstants.RIGHT);
      v0Lab.setText("v(t0)=");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.insets = new Insets(2, 5, 0, 0);
      bWertePanel.add(v0Lab, gridBagConstraints);

      v0Field.setFont(new Font("Serif", 2, 15)); // NOI18N
      v0Field.setHorizontalAlignment(JTextField.LEFT);
      v0Field.setToolTipText(rbundle.getString("StartwertGeschw_TIP")); // NOI18N
      v0Field.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
      v0Field.setOpaque(true);
      v0Field.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            textFieldKeyHandle(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 4;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(2, 4, 0, 2);
      bWertePanel.add(v0Field, gridBagConstraints);

      t0Lab.setFont(new Font("Serif", 2, 15)); // NOI18N
      t0Lab.setForeground(new Color(13, 13, 13));
      t0Lab.setHorizontalAlignment(SwingConstants.RIGHT);
      t0Lab.setText("t0=");
      t0Lab.setPreferredSize(new Dimension(40, 16));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.insets = new Insets(4, 2, 0, 0);
      bWertePanel.add(t0Lab, gridBagConstraints);

      t0Field.setBackground(Statics.fieldBackColor);
      t0Field.setColumns(5);
      t0Field.setFont(new Font("Serif", 2, 15)); // NOI18N
      t0Field.setHorizontalAlignment(JTextField.LEFT);
      t0Field.setToolTipText(rbundle.getString("t0Field_TIP")); // NOI18N
      t0Field.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
      t0Field.setOpaque(true);
      t0Field.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            textFieldKeyHandle(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      bWertePanel.add(t0Field, gridBagConstraints);

      deltatLab.setFont(new Font("Serif", 2, 15)); // NOI18N
      deltatLab.setForeground(new Color(13, 13, 13));
      deltatLab.setHorizontalAlignment(SwingConstants.RIGHT);
      deltatLab.setText("Dt=");
      deltatLab.setPreferredSize(new Dimension(40, 16));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.insets = new Insets(4, 2, 0, 0);
      bWertePanel.add(deltatLab, gridBagConstraints);

      deltatField.setBackground(Statics.fieldBackColor);
      deltatField.setColumns(5);
      deltatField.setFont(new Font("Serif", 2, 15)); // NOI18N
      deltatField.setHorizontalAlignment(JTextField.LEFT);
      deltatField.setToolTipText(rbundle.getString("deltatField_TIP")); // NOI18N
      deltatField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
      deltatField.setOpaque(true);
      deltatField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            textFieldKeyHandle(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.weightx = 0.1;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      bWertePanel.add(deltatField, gridBagConstraints);

      dtLab.setFont(new Font("Serif", 2, 15)); // NOI18N
      dtLab.setForeground(new Color(13, 13, 13));
      dtLab.setHorizontalAlignment(SwingConstants.RIGHT);
      dtLab.setText("dt=");
      dtLab.setPreferredSize(new Dimension(40, 16));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      bWertePanel.add(dtLab, gridBagConstraints);

      dtField.setBackground(Statics.fieldBackColor);
      dtField.setColumns(5);
      dtField.setFont(new Font("Serif", 2, 15)); // NOI18N
      dtField.setHorizontalAlignment(JTextField.LEFT);
      dtField.setToolTipText(rbundle.getString("dtField_TIP")); // NOI18N
      dtField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
      dtField.setOpaque(true);
      dtField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            textFieldKeyHandle(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 4;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.insets = new Insets(4, 4, 0, 2);
      bWertePanel.add(dtField, gridBagConstraints);

      nLab.setFont(new Font("Serif", 2, 15)); // NOI18N
      nLab.setForeground(new Color(13, 13, 13));
      nLab.setHorizontalAlignment(SwingConstants.RIGHT);
      nLab.setText("n=");
      nLab.setPreferredSize(new Dimension(40, 16));
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.insets = new Insets(4, 4, 0, 0);
      bWertePanel.add(nLab, gridBagConstraints);

      // Display-only field: not editable and disabled. The key listener below is attached like on
      // the other fields, but typing cannot reach it.
      nField.setEditable(false);
      nField.setBackground(Statics.fieldBackColor);
      nField.setColumns(5);
      nField.setFont(new Font("Serif", 2, 15)); // NOI18N
      nField.setHorizontalAlignment(JTextField.LEFT);
      nField.setToolTipText(rbundle.getString("nField_TIP")); // NOI18N
      nField.setEnabled(false);
      nField.setOpaque(true);
      nField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            textFieldKeyHandle(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 4;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.weightx = 0.1;
      gridBagConstraints.insets = new Insets(4, 4, 0, 2);
      bWertePanel.add(nField, gridBagConstraints);

      jPanel1.setOpaque(false);
      jPanel1.setLayout(new GridBagLayout());

      abbrBedLab.setForeground(new Color(13, 13, 13));
      abbrBedLab.setText(rbundle.getString("Abbrechen,_wenn:")); // NOI18N
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(3, 2, 0, 0);
      jPanel1.add(abbrBedLab, gridBagConstraints);

      abbrBedField.setBackground(Statics.fieldBackColor);
      abbrBedField.setFont(new Font("Serif", 2, 15)); // NOI18N
      abbrBedField.setToolTipText(rbundle.getString("abbBedField_TIP")); // NOI18N
      abbrBedField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
      abbrBedField.setOpaque(true);
      abbrBedField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            textFieldKeyHandle(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.weightx = 0.01;
      gridBagConstraints.insets = new Insets(5, 4, 0, 2);
      jPanel1.add(abbrBedField, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = 5;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new Insets(2, 0, 0, 0);
      bWertePanel.add(jPanel1, gridBagConstraints);

      // Toggle whose selected state directly sets the visibility of zOptions; two icons from the
      // constructor show the collapsed and expanded state.
      advOptionButton.setBackground(new Color(222, 222, 222));
      advOptionButton.setToolTipText(rbundle.getString("advOptionsButton_TIP")); // NOI18N
      advOptionButton.setBorderPainted(false);
      advOptionButton.setContentAreaFilled(false);
      advOptionButton.setMargin(new Insets(0, 0, 0, 0));
      advOptionButton.setPreferredSize(new Dimension(12, 12));
      advOptionButton.addActionListener((java.awt.event.ActionEvent evt) -> {
              advOptionButtonActionPerformed(evt);
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      bWertePanel.add(advOptionButton, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTH;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new Insets(1, 0, 0, 0);
      add(bWertePanel, gridBagConstraints);

      // Minimum width of 500 keeps the option rows from being squeezed when they become visible.
      zOptions.setMinimumSize(new Dimension(500, 57));
      zOptions.setOpaque(false);
      zOptions.setLayout(new GridBagLayout());

      auswahlCB.setForeground(new Color(13, 13, 13));
      auswahlCB.setText(rbundle.getString("nur_jeden")); // NOI18N
      auswahlCB.setToolTipText(rbundle.getString("auswahlCB_TIP")); // NOI18N
      auswahlCB.setContentAreaFilled(false);
      auswahlCB.setMargin(new Insets(0, 0, 0, 0));
      // Two listeners with different roles. The change listener runs on every selection change,
      // including setSelected from neu and readData, and keeps the field's enabled state in step.
      // The action listener runs only on user clicks and marks the document changed, so loading a
      // project does not flag it as modified.
      auswahlCB.addChangeListener((javax.swing.event.ChangeEvent evt) -> {
              auswahlCBStateChanged(evt);
      });
      auswahlCB.addActionListener((java.awt.event.ActionEvent evt) -> {
              auswahlCBActionPerformed(evt);
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      zOptions.add(auswahlCB, gridBagConstraints);

      auswahlField.setBackground(Statics.fieldBackColor);
      auswahlField.setColumns(4);
      auswahlField.setFont(new Font("Serif", 2, 15)); // NOI18N
      // Initial text only; neu clears it and readData overwrites it.
      auswahlField.setText("10");
      auswahlField.setToolTipText(rbundle.getString("auswahlField_TIP")); // NOI18N
      auswahlField.setEnabled(false);
      auswahlField.setOpaque(true);
      auswahlField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            textFieldKeyHandle(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.weightx = 0.2;
      gridBagConstraints.insets = new Insets(5, 1, 4, 0);
      zOptions.add(auswahlField, gridBagConstraints);

      auswahlLab.setForeground(new Color(13, 13, 13));
      auswahlLab.setText(rbundle.getString("ten_Wert_verwenden")); // NOI18N
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 5, 0, 2);
      zOptions.add(auswahlLab, gridBagConstraints);

      ersteCB.setForeground(new Color(13, 13, 13));
      ersteCB.setText(rbundle.getString("die_ersten")); // NOI18N
      ersteCB.setToolTipText(rbundle.getString("ersteCB_TIP")); // NOI18N
      ersteCB.setContentAreaFilled(false);
      ersteCB.setMargin(new Insets(0, 0, 0, 0));
      // Same split as for auswahlCB: the action listener runs on user clicks only and marks the
      // document changed, while the change listener also follows programmatic setSelected.
      ersteCB.addActionListener((java.awt.event.ActionEvent evt) -> {
              ersteCBActionPerformed(evt);
      });
      ersteCB.addChangeListener((javax.swing.event.ChangeEvent evt) -> {
              ersteCBStateChanged(evt);
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      zOptions.add(ersteCB, gridBagConstraints);

      ersteField.setBackground(Statics.fieldBackColor);
      ersteField.setColumns(4);
      ersteField.setFont(new Font("Serif", 2, 15)); // NOI18N
      ersteField.setText("100");
      ersteField.setToolTipText(rbundle.getString("ersteField_TIP")); // NOI18N
      ersteField.setEnabled(false);
      ersteField.setOpaque(true);
      ersteField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            textFieldKeyHandle(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.insets = new Insets(4, 1, 0, 0);
      zOptions.add(ersteField, gridBagConstraints);

      ersteLab.setForeground(new Color(13, 13, 13));
      ersteLab.setText(rbundle.getString("Werte_auslassen")); // NOI18N
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 5, 0, 3);
      zOptions.add(ersteLab, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      // With weighty 1000 against 1.0 for bWertePanel, about 1000/1001 of the spare height goes to
      // this last row, so the panels above stay packed at the top.
      gridBagConstraints.weighty = 1000.0;
      add(zOptions, gridBagConstraints);

   }

   /**
    * A new constant is named after the current count plus one. With 3 sliders the name is "C_4",
    * passed through applySmartInputOnLoad; from 9 sliders on it becomes plain "C10", "C11" and so
    * on. Each new constant starts at value 1 with range 0 to 2, in the same value-min-max argument
    * order readData uses.
    */
   private void addKonstButtonActionPerformed(ActionEvent evt) {
       if (sliderListe.size()<9)
            konstanteHinzu(GreekLetterConstPanel.applySmartInputOnLoad("C_"+(sliderListe.size()+1)),1,0,2);
        else
            konstanteHinzu("C"+(sliderListe.size()+1),1,0,2);
        // The values are re-read after adding, so the new constant is known before the next
        // calculation.
        werteAuslesen(false);
   }

   private void paramPanelPropChanged(PropertyChangeEvent evt) {
       // Forwards to the inherited handler; the panel has no logic of its own here.
       parameterPanelPropertyChanged(evt);
   }

   private void advOptionButtonActionPerformed(ActionEvent evt) {
       // Visibility follows the toggle state, so a second click hides the options again.
       zOptions.setVisible(advOptionButton.isSelected());
   }

   private void auswahlCBActionPerformed(ActionEvent evt) {
       // Only the changed flag is set here; enabling the number field is left to
       // auswahlCBStateChanged.
       document.setChanged(true);
   }

   private void auswahlCBStateChanged(ChangeEvent evt) {
       // The count field is only editable while thinning is switched on.
       auswahlField.setEnabled(auswahlCB.isSelected());
   }

   private void ersteCBActionPerformed(ActionEvent evt) {
       document.setChanged(true);
   }

   private void ersteCBStateChanged(ChangeEvent evt) {
       // Turning skipping on re-reads the values so the count in ersteField takes effect. Turning
       // it off sets the inherited skip count werteAuslassenAnz straight to 0, so no leading
       // values are dropped, whatever the field still says.
       ersteField.setEnabled(ersteCB.isSelected());
        if (ersteCB.isSelected())
            werteAuslesen(false);
        else
            werteAuslassenAnz=0;
   }

   private void zusatzDefsButtonActionPerformed(ActionEvent evt) {
       // Shows the extra-definitions dialog first, then refreshes the label and button so they
       // reflect what the user just entered.
       zdefs.zeige();
       setZusatzDefsButton(zusatzDefsLabel,zusatzDefsButton);
   }
    
    /**
     * Shift+Enter in any input field starts the calculation at once and skips the change tracking
     * below. Enter without Shift falls through to the normal path.
     */
    private void textFieldKeyHandle(KeyEvent evt) {
	if (evt.getKeyCode() == KeyEvent.VK_ENTER && (evt.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0) {
            startCalculation();
            return;
        }
        // Each listener that calls this is registered on a JTextField or JTextArea, so the cast
        // holds for real events and for the synthetic ones from startwerteSetzen.
        JTextComponent tf=(JTextComponent)evt.getSource();
        // The component name holds the last recorded text. A key that did not change the text,
        // such as an arrow key, returns here with no undo entry and no change flag. That is why
        // neu and the read methods set name equal to text.
        if (tf.getName().equals(tf.getText()))
            return;
        // The Greek-letter hook runs before the text is re-read and recorded, so the undo entry
        // and the values both see any rewritten text.
        GreekLetterConstPanel.tfInputHook(tf);
        if (tf==defField) {
            // The definitions area keeps at least 3 rows and otherwise as many rows as lines. For
            // example, 5 lines give 5 rows, and going back to 2 lines gives 3 rows. The viewer is
            // revalidated only when the count actually changed.
            int lines=((JTextArea)tf).getLineCount();
            int rows=((JTextArea)tf).getRows();
            if (lines!=rows) {
                if (lines<=3)
                    ((JTextArea)tf).setRows(3);
                if (lines>3)
                    ((JTextArea)tf).setRows(((JTextArea)tf).getLineCount());
                document.getViewer().validate();
            }
        }
        werteAuslesen(false);
        // The undo entry is built from the old text (still stored as the name) and the new text;
        // this must happen before setName overwrites the old value.
        document.getViewer().addEdit(new UndoableTextFieldEdit(tf, tf.getName(),tf.getText()));
        tf.setName(tf.getText());
        document.setChanged(true);
    }
    
    private void zusatzDefsButtonMouseEntered(MouseEvent evt) {
       zusatzDefsButton.setBackground(Statics.sidebarBackButtColor_ro);
    }

    private void zusatzDefsButtonMouseExited(MouseEvent evt) {
       zusatzDefsButton.setBackground(Statics.sidebarButtColor);
    }

    private void modAuswButtMousePressed(MouseEvent evt) {
        // The model switch menu is reachable only while editable; in read-only mode setEditierbar
        // also hides the button itself.
        if (editierbar)
            modAuswMenu.show(modAuswButt, 8, 5);
    }

    private void dim2DMIActionPerformed(ActionEvent evt) {
        // Delegates the model change to the document, passing the identifier of the target model.
        document.switchModel("2D");
    }

    private void dim3DMIActionPerformed(ActionEvent evt) {
        document.switchModel("3D");
    }

    /**
     * Setzt diese Komponenten auf editierbar/nicht editierbar
     * @param edbar
     */
    @Override
    public void setEditierbar(boolean edbar) {
        // The flag is stored first because setZusatzDefsButton and later checks of editierbar read
        // it.
        editierbar=edbar;
        modAuswButt.setVisible(edbar);
 	aField.setEditable(edbar);
 	defField.setEditable(edbar);
 	setZusatzDefsButton(zusatzDefsLabel,zusatzDefsButton);
        addKonstButton.setEnabled(edbar);
        // Each constant slider follows the same editable state as the formula fields.
        sliderListe.forEach((slider) -> {
            slider.setEditable(edbar);
        });
        if (edbar) {
            aField.setBackground(Statics.fieldBackColor);
            aField.setBorder(saveTFBorder);
            defField.setBackground(Statics.fieldBackColor);
            defSPane.setBorder(saveSPaneBorder);
        }
        else {
            // For read-only mode the visible border is swapped for an empty one with the same
            // insets, so the text keeps its position. The sidebar background makes the field blend
            // into the panel. saveTFBorder and saveSPaneBorder bring the original look back.
            Insets is=aField.getBorder().getBorderInsets(aField);
            Border b=BorderFactory.createEmptyBorder(is.top, is.left, is.bottom, is.right);
            aField.setBorder(b);
            aField.setBackground(Statics.sidebarBackColor);
            defField.setBackground(Statics.sidebarBackColor);
            defSPane.setBorder(BorderFactory.createLineBorder(Statics.sidebarBackColor));
        }        
    }

    @Override
    public JButton getAddKonstButton() {
        return addKonstButton;
    }

    @Override
    public JTextField getErsteField() {
        return ersteField;
    }
    
   /**
    * Übertragung von Startwerten in die entsprechenden Textfelder
    * 
    * @param werte 
    */
   @Override
   public void startwerteSetzen(double[] werte) {
      // The array holds t, s and v at indices 0, 1 and 2, the same order as the first three table
      // columns.
      t0Field.setText(Statics.doubleToString(werte[0]));
      s0Field.setText(Statics.doubleToString(werte[1]));
      v0Field.setText(Statics.doubleToString(werte[2]));
      // Synthetic key events with key code 0 and no modifiers take the normal path of
      // textFieldKeyHandle rather than the Shift+Enter shortcut. Each new value is therefore
      // recorded for undo, re-read and marks the document changed, one field at a time.
      textFieldKeyHandle(new KeyEvent(t0Field, 0, 0, 0, 0, 'l'));  // fake KeyEvent!
      textFieldKeyHandle(new KeyEvent(s0Field, 0, 0, 0, 0, 'l'));
      textFieldKeyHandle(new KeyEvent(v0Field, 0, 0, 0, 0, 'l'));
      // After new start values, the table selection is cleared across all rows and the diagram is
      // redrawn.
      document.getModelTable().tab.removeRowSelectionInterval(0, document.getModelTable().tab.getRowCount()-1);
      document.getDiagramm().updateDiagramPlus();
   }

    @Override
    public JPanel getParamPanel() {
        return paramPanel;
    }

    /**
     * Anpassen von Maßen und Schriftgrößen nach Änderung der Programm-GUI-Skala
     */
    @Override
    public void panelResized() {
	// Three font sizes are derived from the GUI scale. At scale 1 they are 13 for text labels, 15
	// for math labels and 15 for fields. At scale 1.5 they become 13*1.5*0.98 = 19.11, 15*1.5 =
	// 22.5 and 15*1.5*1.05 = 23.625.
	float scale=Statics.prefsDialog.guiScale;
	float newLabFontSize=13f*scale*(scale==1?1f:0.98f);
	float newMathLabFontSize=15f*scale;
	float newFieldFontSize=15f*scale*(scale==1?1f:1.05f);
	compChangeFont(modNameLabel, newLabFontSize);
	compChangeFont(modLabel, newMathLabFontSize);
        compChangeFont(aLabel, newMathLabFontSize);
        compChangeFont(aField, newFieldFontSize);
	compChangeFont(defLabel, newLabFontSize);
        compChangeFont(defField, newFieldFontSize);
        compChangeFont(zusatzDefsLabel, newLabFontSize);
        // Fixed pixel sizes scale with the GUI too; at scale 1.5 the button becomes 165x24 and the
        // value labels below become 60x33.
        zusatzDefsButton.setPreferredSize(new Dimension((int)(110*scale),(int)(16*scale)));
        compChangeFont(zusatzDefsButton, 11f*scale);
        sliderListe.forEach((slider) -> {
            slider.resize(scale);
        });
    	compChangeFont(s0Lab, newMathLabFontSize);
 	compChangeFont(s0Field, newFieldFontSize);
    	compChangeFont(v0Lab, newMathLabFontSize);
 	compChangeFont(v0Field, newFieldFontSize);
    	compChangeFont(t0Lab, newMathLabFontSize);
        t0Lab.setPreferredSize(new Dimension((int)(40*scale),(int)(22*scale)));
 	compChangeFont(t0Field, newFieldFontSize);
    	compChangeFont(deltatLab, newMathLabFontSize);
        deltatLab.setPreferredSize(new Dimension((int)(40*scale),(int)(22*scale)));
 	compChangeFont(deltatField, newFieldFontSize);
    	compChangeFont(dtLab, newMathLabFontSize);
        dtLab.setPreferredSize(new Dimension((int)(40*scale),(int)(22*scale)));
 	compChangeFont(dtField, newFieldFontSize);
    	compChangeFont(nLab, newMathLabFontSize);
        nLab.setPreferredSize(new Dimension((int)(40*scale),(int)(22*scale)));
 	compChangeFont(nField, newFieldFontSize);
	compChangeFont(abbrBedLab, newLabFontSize);
 	compChangeFont(abbrBedField, newFieldFontSize);
	compChangeFont(auswahlCB, newLabFontSize);
 	compChangeFont(auswahlField, newFieldFontSize);
	compChangeFont(auswahlLab, newLabFontSize);
	compChangeFont(ersteCB, newLabFontSize);
 	compChangeFont(ersteField, newFieldFontSize);
	compChangeFont(ersteLab, newLabFontSize);
    }    
    
    private void compChangeFont(final JComponent comp, float newSize) {
        // deriveFont with a float keeps the family and style (italic for the math fields) and
        // changes only the size.
        comp.setFont(comp.getFont().deriveFont(newSize));
    }
    
   /**
    * Differentialgleichungssystem s' = v, v' = a
    * 
    * @param t Zeit
    * @param y der Funktionsvektor ([0] = Ort s; [1] = Geschwindigkeit v)
    * @param ys die Ableitungen der Komponenten von y
    * @throws java.lang.Exception 
    */
   @Override
   public void dgl(final double t, final double[] y, final double[] ys) throws Exception {
      // The solver state is y[0] = s and y[1] = v. After t, s and v are set, a is recomputed from
      // its definition, so ys[0] receives the value of v and ys[1] the new a.
      try {
         // Variablen dem Parser bekanntmachen
         parser.addVariable("t", t);
         parser.addVariable("s", y[0]);
         parser.addVariable("v", y[1]);
         // Recalculating a must come before evaluating dv_dt, because dv_dt is just the node "a"
         // and would otherwise read the value from the previous step.
         parser.calcVarValue("a",true);  // Beschleunigung neu berechnen
         ys[0] = (Double) parser.evaluate(ds_dt);
         ys[1] = (Double) parser.evaluate(dv_dt);
      } catch (ClassCastException e) {
         // If an evaluation returns something other than a Double, the cast fails, and that case
         // is reported with the negative-radicand message.
         throw new Exception("negativer Radikand");
      } catch (Exception e) {
         throw e;
      }
   }    
    
   /**
    * Setzt alle Komponenten auf Startwerte
    */
    @Override
   public void neu() {
      // Method 2 is the one getDataString labels "RKstd". The accuracy 0.0001 only appears in the
      // summary when method 3 is selected.
      verfahren = 2;
      genauigkeit = 0.0001d;
   	setEditierbar(true);
      // Each field gets its text and a matching name, so textFieldKeyHandle sees no change until
      // the user actually types.
      aField.setText("F/m");
      aField.setName("F/m");
      defField.setText("F=0");
      defField.setName(defField.getText());
      // Extra definitions and constants are wiped, and one constant "m" with value 1 and range 0
      // to 1 is added, which the default a = F/m needs.
      zdefs.loeschen();
      sliderListe.clear();
      konstanteHinzu("m", 1,0,1);
      updateParamPanel(paramPanel,addKonstButton);
   	s0Field.setText("0");
      s0Field.setName("0");
   	v0Field.setText("0");
      v0Field.setName("0");
   	t0Field.setText("0");
      t0Field.setName("0");
   	deltatField.setText("10");
      deltatField.setName(deltatField.getText());
   	dtField.setText("0,1");
      dtField.setName(dtField.getText());
   	nField.setText("100");
      nField.setName(nField.getText());
   	abbrBedField.setText("");
      abbrBedField.setName(abbrBedField.getText());
   	auswahlCB.setSelected(false);
   	auswahlField.setText("");
      auswahlField.setName(auswahlField.getText());
   	ersteCB.setSelected(false);
   	ersteField.setText("");
      ersteField.setName(ersteField.getText());
      document.setLoadedToVariables();
      // An empty previous table with count 0, together with the counters reset elsewhere, makes
      // generierePlotArray return early until new values exist.
      werteAltAnzahl = 0;
      wertetabelleAlt = new double[0][0];
      // The changed flag is cleared last, after every reset step above has run.
      document.setChanged(false);
   }

   /**
    * Berechnet die Wertetabelle der Variablen und ihre Startwerte, bzw. aktualisiert diese.
    * 
    * @return 
    */
   @Override
   public boolean initWertetabelle() {
      // If the inherited table creation fails, nothing is written and false is returned.
      if (!createWertetabelle()) return false;
      try {
         // Row 0 is the start state: t0 from the time settings, plus s_start and v_start from
         // startwerteParsen. The same values are given to the parser so the expressions below can
         // use them.
         parser.addVariable("t", tAnfang);
         parser.addVariable("s", s_start);
         parser.addVariable("v", v_start);
         wertetabelle[0][0] = tAnfang;
         wertetabelle[0][1] = s_start;
         wertetabelle[0][2] = v_start;
      } catch (Exception e) {
         document.errorMsg(rbundle.getString("Fehler_bei_der_Startwertberechnung!"), e.getMessage(), null, true);
         return false;
      }
      // Berechnung für die übrigen Spalten
      try {  //erst ausrechnen und dem Parser bekanntmachen
         // a_node is the assignment "a=...", so evaluating it yields the acceleration at the start
         // state. That value is registered as a, then recalculated into column 3.
         parser.addVariable("a", parser.evaluate(a_node));
         wertetabelle[0][3] = (Double)parser.calcVarValue("a",true);
         if (editierbar)
            aField.setBackground(Statics.fieldBackColor);
      } catch (Exception e) {
         document.errorMsg(rbundle.getString("Kann_'a'_nicht_berechnen!"), e.getMessage(), aField, true);
         return false;
      }
      // Benutzerdefinierte Spalten, aufsteigend
      for (int i=0; i<document.getCustomTable().extraSpaltenNamen.size(); i++) {
         try {
            Node node = (Node) parser.parse(GreekLetterConstPanel.refactorStr(document.getCustomTable().extraSpaltenNamen.get(i)));
            parser.preprocess(node);
            wertetabelle[0][WERTENVAR+i] = (Double) parser.evaluate(node);
         } catch (Exception ex) {
            // A failing user column only warns and stores NaN in its cell, so the start row is
            // still accepted.
            document.warningMsg(rBundle.getString("Fehler_beim_Berechnen_der_Wertetabelle!"), ex.toString()+"\n"+ex.getMessage());
            wertetabelle[0][WERTENVAR+i] = Double.NaN;
         }
      }
      // Only the start row is filled at this point, so the count is 1.
      werteAnzahl = 1;
      return true;
   }

   /**
    * Parsen des gesamten Modells
    * 
    * @param verbose Fehlermeldungen in einem gesonderten Dialog anzeigen
    * @return ob erfolgreich
    */
    @Override
    public boolean modellParsen(boolean verbose) {
        // A fresh list each time drops nodes from earlier parses, so doTestCalculations only sees
        // the current definitions.
        parserNodeList = new ArrayList<>();
        // Parsen der eingebenen Differentialgleichung(en)
        try {
            // The two right-hand sides are the fixed names v and a, so dgl only has to update
            // those variables before evaluating these nodes.
            ds_dt = (Node) parser.parse("v"); //Änderung der Koordinate = Geschwindigkeit
            parser.preprocess(ds_dt);
            dv_dt = (Node) parser.parse("a"); //Änderung der Geschwindigkeit = Beschleunigung
            parser.preprocess(dv_dt);
        } catch (Exception e) {
            document.errorMsg(rbundle.getString("Error_with_parsing_DGL"), e.getMessage(), null, true);
            return false;
         }
            // Beschleunigungsfunktion
            try {
                // Parsing as an assignment makes a a defined variable of the parser, which lets
                // dgl and initWertetabelle recompute it with calcVarValue.
                a_node = (Node) parser.parse("a=" + GreekLetterConstPanel.refactorTF(aField));
                parser.preprocess(a_node);
                if (editierbar)
                    aField.setBackground(Statics.fieldBackColor);
            } catch (StackOverflowError e) {
                document.errorMsg("", e.getMessage(), aField, false);
                return false; // da Fehmeldung schon geliefert
            } catch (TokenMgrError | Exception e) {
                document.errorMsg(rbundle.getString("Die_Definition_von_a_ist_fehlerhaft!"), e.getMessage(), aField, verbose);
                return false;
            }
            // Definitionen
            String ausdruck="";
            // Counts lines from 0; an error message reports this zero-based index and the failing
            // text.
            int zeilenNr=0;   // starten bei 0
            try {
                String s=(String)GreekLetterConstPanel.refactorTF(defField);
                s = s.replace("\t", " "); // eventuelle Tabs durch Leerzeichen ersetzen
                // Each line is handled on its own; tabs were turned into spaces first.
                String[] zeilen = s.split("\n");  // Splitten der Zeilen.
                for (zeilenNr=0; zeilenNr<zeilen.length; zeilenNr++) {
                    String ss=zeilen[zeilenNr];
                    ausdruck=ss;
                    // A conditional line "x={1: WENN t>2: SONST 0}" has its braces split on ':'
                    // into "1", " WENN t>2" and " SONST 0". With the bundle words removed this
                    // becomes "x=if( t>2,1, 0)". Only the first pair of braces per line is
                    // rewritten, and fewer than two colons make the index access throw, which ends
                    // in the error branch below.
                    if (ss.contains("{")) {
                        // bedingte Definition {positiv: WENN bedingung: SONST negativ} in if(...) umformen
                        String[] inner=ss.substring(ss.indexOf("{")+1,ss.indexOf("}")).split(":");
                        String bedVar="if("+inner[1].replace(Statics.prg_Bundle.getString("WENN"),"")+","+inner[0]+
                                ","+inner[2].replace(Statics.prg_Bundle.getString("SONST"),"")+")";
                        ss=ss.substring(0,ss.indexOf("{"))+bedVar+ss.substring(ss.indexOf("}")+1);
                    } 
                    // Everything from '#' on is a comment.
                    if (ss.contains("#"))
                        ss=ss.substring(0,ss.indexOf("#")).trim();      // Kommentare entfernen
                    // A line starting with "---" is cut at its own start, leaving an empty string,
                    // so the blank check below skips it.
                    if (ss.startsWith("---"))
                        ss=ss.substring(0,ss.indexOf("---")).trim();      // Kommentare entfernen
                    // Lines shaped like a name, a parenthesised argument list, '=' and a body are
                    // treated as function definitions and handed to the inherited parseFunction
                    // rather than parsed as expressions.
                    if (ss.matches("[_a-zA-Z\u0391-\u03d5]+[_0-9]*\\({1}(([\\s\\p{Print}a-zA-Z\u0391-\u03d5]*))*\\){1}\\s*={1}["
                            + "\\s\\p{Print}a-zA-Z\u0391-\u03d5\u0207\u0109\u011d\u011c\u0299\u00fb\u0125\u0127\u00d1\u04bd\u00ea\u00e9\u0271\u1e3f]*")){
                      // Parser kann Funktionen definieren
                        parseFunction(ss);
                    }
                    else { // gewöhnlicher Ausdruck oder Bedingung
                        // Blank lines are skipped. Any other line may hold several statements;
                        // continueParsing yields each further one until it returns null. Every
                        // statement is preprocessed and kept in parserNodeList.
                        if (!ss.isBlank()) {
                            Node node = (Node) parser.parse(ss.trim());
                            do {
                                parser.preprocess(node);
                                parserNodeList.add(node);
                            }
                            while ((node=parser.continueParsing())!=null);
                        }
                    }
                }
	        // The background is reset only when every line parsed, clearing a possible earlier
	        // error colour.
	        if (editierbar)
	            defField.setBackground(Statics.fieldBackColor);
	    } catch (Exception | Error e) {
		 document.errorMsg(rbundle.getString("Fehler_im_Feld_der_Definitionen"),  
                         Statics.translateErrMsg(e.getMessage())+". "+"Ausdruck: '"+ausdruck+"' "+
                                 "(Zeile: "+(zeilenNr)+").",
                         defField, false);
		return false;
    	}
    	return true;
    }

   /**
    * Startwerte parsen
    * @param verbose 
    * @return  ob erfolgreich
    */
   @Override
   public boolean startwerteParsen(boolean verbose) {
      // Startwerte
      try {
         // s(t0) is evaluated and registered as s before v(t0) is parsed, so the start velocity
         // may be written in terms of the start position.
         Node node = (Node) parser.parse(GreekLetterConstPanel.refactorTF(s0Field));
         parser.preprocess(node);
         s_start = (Double) parser.evaluate(node);
         parser.addVariable("s", s_start);
         document.clrErrColor(s0Field);
      } catch (StackOverflowError e) {document.errorMsg("", e.getMessage(), s0Field, false);}
      catch (TokenMgrError | Exception e) {
            String errtxt=Statics.translateErrMsg(e.getMessage());
            // An error text mentioning 't' is replaced by a hint that the running variable may not
            // be used in start values.
            if (errtxt.contains("'t'")) errtxt=rbundle.getString("Die_Laufvariable_darf_hier_nicht_verwendet_werden.");
            document.errorMsg(rbundle.getString("Fehler_bei_den_Anfangswerten_Ort!"), 
                        errtxt, s0Field, verbose);
			return false;
      }
      try {
         // v(t0) is handled the same way, with its own message and with v registered for later
         // use.
         Node node = (Node) parser.parse(GreekLetterConstPanel.refactorTF(v0Field));
         parser.preprocess(node);
         v_start = (Double) parser.evaluate(node);
         parser.addVariable("v", v_start);
         document.clrErrColor(v0Field);
      } catch (StackOverflowError e) {document.errorMsg("", e.getMessage(), v0Field, false);}
      catch (TokenMgrError | Exception e) {
            String errtxt=Statics.translateErrMsg(e.getMessage());
            if (errtxt.contains("'t'")) errtxt=rbundle.getString("Die_Laufvariable_darf_hier_nicht_verwendet_werden.");
            document.errorMsg(rbundle.getString("Fehler_bei_den_Anfangswerten_Geschw!"), 
                        errtxt, v0Field, verbose);
         return false;
      }
      return true;
   }

   /**
    * Parsen der Zeitvorgaben
    * 
    * @param verbose
    * @return  ob erfolgreich
    */
   @Override
   public boolean zeitenParsen(boolean verbose) {
        // Delegates to the inherited overload, which works on the four time fields.
        return zeitenParsen(t0Field,deltatField,dtField,nField,verbose);
   }

   /**
    * Parsen von Zusatzoptionen
    * 
    * @param verbose Fehlermeldung in einem gesonderten Dialog anzeigen
    * @return ob erfolgreich 
    */
   @Override
   public boolean zusatzParsen(boolean verbose) {
       // Variable t muss für die Abfrage der Abbruchbedingung definiert sein:
       try {parser.addVariable("t", 0.0);} catch (JepException e) {}
       // Abfrage der Abbruchbedingung,parsen der Auswahl und Überspringen:
       return zusatzParsen(abbrBedField,auswahlCB,auswahlField,ersteCB,ersteField,verbose);
   }
   
   /**
    * Probeberechnung
    * 
    * @param verbose Fehlermeldung in einem gesonderten Dialog anzeigen
    * @return ob erfolgreich
    */
    @Override
    public boolean doTestCalculations(boolean verbose) {
      // Vor dem Erstellen der Wertetabelle testen, ob die Definitionen überhaupt auswertbar sind.
      try {
          // The test runs at the start time. Each stored definition is evaluated once, so an error
          // appears here rather than inside the solver loop.
          parser.addVariable("t", tAnfang); 
          for (Object defnode : parserNodeList) {   // test der bisher erzeugten nodes
             parser.evaluate((Node)defnode);
             parser.preprocess((Node)defnode);
          }
      } catch (StackOverflowError e) {
          document.errorMsg(rbundle.getString("Fehler_im_Feld_der_Definitionen"), 
                  rbundle.getString("Eine_Variable_ist_durch_sich_selbst_definiert!"),
     			defField, verbose);
          return false; 
      } catch (Exception e) { 
          document.errorMsg(rbundle.getString("Fehler_im_Feld_der_Definitionen"), 
                  e.getMessage(),
                  defField, verbose);
          return false;
      }
      try  {
          // a is test-evaluated after the definitions because its expression may use them. Errors
          // are reported on the a field instead of the definitions field.
          parser.evaluate(a_node);
          if (editierbar)
              aField.setBackground(Statics.fieldBackColor);
      }
      catch (StackOverflowError e) {
          document.errorMsg(rbundle.getString("Fehler_im_Feld_der_Definitionen"), 
                  rbundle.getString("Eine_Variable_ist_durch_sich_selbst_definiert!"),
     			aField, verbose);
          return false;
      }
      catch (Exception e) {
          document.errorMsg(rbundle.getString("Kann_'a'_nicht_berechnen!"), e.getMessage(), aField, verbose);
          return false;
      }
      return true;
   }
    
    /**
     * Dem Parser die Modell-Variablen mitteilen
     * 
     * @param values
     * @throws JepException 
     */
    @Override
    public void addModelVarsToParser(final double[] values) throws JepException {
        // values must follow the table column order: index 0 t, 1 s, 2 v, 3 a.
        parser.addVariable("t", values[0]);
        parser.addVariable("s", values[1]);
        parser.addVariable("v", values[2]);
        parser.addVariable("a", values[3]);
    }

    /**
     * Beschleunigung in die Wertetabelle eintragen
     * @throws Exception 
     */
    @Override
    public void insertAccel() throws Exception {
        // Writes the current a into column 3 of row werteAnzahl. The parser therefore must already
        // hold that row's t, s and v.
        this.wertetabelle[werteAnzahl][3]=(Double)parser.calcVarValue("a",true);
    }


   /**
    * Achsendaten parsen und die Werte zur Anzeige im Diagramm berechnen
    * 
    * @param ks Koordinatensystem
    */
   @Override
   public void generierePlotArray(Koordinatensystem ks) {
      // The count is copied once so both the size check and the loop use the same value.
      int wanz=werteAnzahl;
      Statics.println("gen. PlotArray ("+ks.varRechtsStr+"/"+ks.varHochStr+")");
      // No previous and no current rows: nothing to plot, and plotArray is left as it is.
      if (werteAltAnzahl + werteAnzahl == 0)
         return;   //Null-Programm 
      document.getModel().werteAuslesen(false);    // Werte übernehmen
      ks.checkAuftragungsStrings();  //Trims
      // If the axis expressions fail to parse, a 1-row array of the needed width is left, and the
      // message has already been shown.
      if (!ks.parseAchsen(parser)) {
         ks.plotArray = new double[1][1+ks.ynodes.size()];
         return;
      }   // Fehler schon gemeldet
        // Plot rows are the previous rows followed by the current ones, and columns are x plus one
        // per y curve. For example, 50 old rows, 101 new rows and 2 curves give 151x3. The array
        // is reallocated only when one of these sizes differs.
        if (((werteAltAnzahl + wanz) != ks.plotArray.length) ||  (1+ks.ynodes.size() != ks.plotArray[0].length)) // Größe hat sich geändert
            try {
                ks.plotArray = new double[werteAltAnzahl + wanz][1+ks.ynodes.size()];
            } catch (OutOfMemoryError ex) {
                // If memory runs out, an empty array of the right width is left behind after the
                // error.
                document.errorMsg(rbundle.getString("Java_Speicherfehler!"), 
                    rbundle.getString("Anzahl_verringern"), null, true);
                ks.plotArray = new double[0][1+ks.ynodes.size()];
                return;
            }
        double x=0;
        double y=0;
        // Extremes start at the opposite ends of the double range. If no row qualifies, they stay
        // at those values and are passed on like that.
        double xmin=Double.MAX_VALUE;
        double xmax=-Double.MAX_VALUE;
        double ymin=Double.MAX_VALUE;
        double ymax=-Double.MAX_VALUE;
        boolean isok;
        // With rows selected in the model table and plotAll off, only the selected rows take part
        // in the min/max search. All rows are still written into plotArray.
        int[] rows = this.document.getDiagramm().getProjekt().getModelTable().tab.getSelectedRows();
        try
        {
            // Previous-run rows fill plotArray rows 0 to werteAltAnzahl-1, with the parser set to
            // each row's t, s, v and a before the axis nodes are evaluated.
            for (int i = 0; i < werteAltAnzahl; i++) 
            {
                parser.addVariable("t", wertetabelleAlt[i][0]);
                parser.addVariable("s", wertetabelleAlt[i][1]);
                parser.addVariable("v", wertetabelleAlt[i][2]);
                parser.addVariable("a", wertetabelleAlt[i][3]);
                x=ks.plotArray[i][0] = (Double) parser.evaluate(ks.xnode);
                isok=(document.getDiagramm().plotAll || rows.length==0 || ks.isInArray(i,rows));
                if ((x!=Double.NEGATIVE_INFINITY && x!=Double.POSITIVE_INFINITY && x!=Double.NaN)
                        && (ks.hochAnp || (y>ks.YMin && y<ks.YMax)))
                {
                    if (x<xmin && isok) xmin=x;
                    if (x>xmax && isok) xmax=x;
                }
                for (int j = 0; j < ks.ynodes.size(); j++) 
                {
                    Node ynode = (Node)ks.ynodes.get(j);
                    ks.plotArray[i][1+j] = (Double) parser.evaluate(ynode);
                    y=ks.plotArray[i][1+j];
                    if ((y!=Double.NEGATIVE_INFINITY && y!=Double.POSITIVE_INFINITY && y!=Double.NaN)
                            && (ks.rechtsAnp || (x>ks.XMin && x<ks.XMax)))
                    {
                        if (y<ymin && isok) ymin=y;
                        if (y>ymax && isok) ymax=y;
                    }
                }
            }
            // Current rows follow, shifted by werteAltAnzahl in plotArray.
            for (int i = 0; i < wanz; i++) 
            {
                parser.addVariable("t", wertetabelle[i][0]);
                parser.addVariable("s", wertetabelle[i][1]);
                parser.addVariable("v", wertetabelle[i][2]);
                parser.addVariable("a", wertetabelle[i][3]);
                x=ks.plotArray[i+werteAltAnzahl][0] = (Double) parser.evaluate(ks.xnode);
                isok=(document.getDiagramm().plotAll || rows.length==0 || ks.isInArray(i,rows));
                if ((x!=Double.NEGATIVE_INFINITY && x!=Double.POSITIVE_INFINITY && x!=Double.NaN)
                        && (ks.hochAnp || (y>ks.YMin && y<ks.YMax)))
                {
                    if (x<xmin && isok) xmin=x;
                    if (x>xmax && isok) xmax=x;
                }
                for (int j = 0; j < ks.ynodes.size(); j++) 
                {
                    Node ynode = (Node)ks.ynodes.get(j);
                    ks.plotArray[i+werteAltAnzahl][1+j] = (Double) parser.evaluate(ynode);
                    y=ks.plotArray[i+werteAltAnzahl][1+j];
                    if ((y!=Double.NEGATIVE_INFINITY && y!=Double.POSITIVE_INFINITY && y!=Double.NaN)
                            && (ks.rechtsAnp || (x>ks.XMin && x<ks.XMax)))
                    {
                        if (y<ymin && isok) ymin=y;
                        if (y>ymax && isok) ymax=y;
                    }
                }
            }
            // The extremes found become the model ranges of this coordinate system.
            ks.modelXMin = xmin;
            ks.modelXMax = xmax; 
            ks.modelYMin = ymin;
            ks.modelYMax = ymax;      // Minimal- und Maximalwerte übernehmen
        } catch (Exception e) {
            // Both error branches leave an empty two-column array. A message containing "Cannot
            // find" is shown only as a warning about the chosen axis expression; any other failure
            // is an error.
            if (e.getMessage().contains("Cannot find")) {
                document.warningMsg(rbundle.getString("Eine_gewählte_Achsenauftragung_ergibt_keine_gültigen_Werte!"),
                                e.getMessage());
                ks.plotArray=new double[0][2];
                return;
            }
            else {
		document.errorMsg(rbundle.getString("Fehler_bei_der_Berechnung_der_Werte_fuer_das_Diagramm!"), 
                        e.getMessage(), null, false);
		ks.plotArray=new double[0][2];
		return;
            }
        }
        // Reached only after a successful pass, so any earlier error display is cleared.
        document.clrError();
    }

    /**
     * Namen der Variablen mit einem Index
     * 
     * @param i Index
     * @return Variablenname
     */
    @Override
    public String getVarName(int i) {
        // Index order matches the table columns; any other index gives a single space.
        if (i==0) return "t";
        if (i==1) return "s";
        if (i==2) return "v";
        if (i==3) return "a";
        return " ";
    }

    /**
     * String-Array der Namen benutzerdefinierter Variablen
     * 
     * @return String-Array
     */
    @Override
    public String[] getVariableArray() {
        // The result begins with t, s, v and a, then a "SEPARATOR" marker, then the sorted user
        // variables.
        ArrayList<String> stringListe=new ArrayList<>();
        stringListe.add(document.getModel().getVarName(0));
        stringListe.add(document.getModel().getVarName(1));
        stringListe.add(document.getModel().getVarName(2));
        stringListe.add(document.getModel().getVarName(3));
        stringListe.add("SEPARATOR");
        // benutzerdefinierte Variablen
        ArrayList<String> defListe=new ArrayList<>();
        // Each variable's text is cut at its first ':' to get the name. Constants, slider
        // parameters, derivative helpers, names already listed, names with the character used as
        // function argument in getDataString, function variables and the three special time names
        // are left out.
        Collection<Variable> vars = document.getModel().parser.getVariableTable().getVariables();
        vars.forEach((v) -> {
            String s=v.toString().substring(0, v.toString().indexOf(":"));
            if (!v.toString().contains("constant") && !isSliderParameter(s) && !s.contains("_deriv") &&
                 !isInStringListe(stringListe,s) && !s.contains("\u01b6") && !fktVariableNames.contains(s) && !s.equals(var0Name)
                    && !s.equals(dVarName) && !s.equals(deltaVarName))
                defListe.add(v.toString());
        });
        Collections.sort(defListe);
        defListe.forEach((dd) -> {
            stringListe.add(dd.substring(0,dd.indexOf(":")));
        });
        // If no user variable was added, the trailing separator is removed, so the marker never
        // ends the list.
        if (stringListe.size()>0 && stringListe.get(stringListe.size()-1).equals("SEPARATOR"))
            stringListe.remove(stringListe.size()-1);
        String[] ss=new String[stringListe.size()];
        for (int i=0;i<stringListe.size();i++)
              ss[i]=GreekLetterConstPanel.factorASCIIStr(stringListe.get(i));
        return ss;
    }
    
   /**
    * fasst alle nötigen Informationen über die eingegebenen Daten als String zusammen
    * 
    * @return String
    */
   @Override
   public String getDataString() {
      // Line counters for wrapping: a constants line breaks once the text passes 200, 400, …
      // characters; function and conditional lines break at 150, 300, ….
      int constZeilen=1,fktZeilen=1, bedZeilen=1;
      String s=Statics.rBundle.getString("Gleichungen")+":\n"+" a="+aField.getText()+"\n";
      // Each definition line is indented by five spaces, and a doubled ';;' is reduced to one.
      String dglString="     "+defField.getText().replace(";;", ";").trim().replace("\n", "\n     ");
      if (!dglString.endsWith("\n     "))
          dglString+="\n";
      String constString = "";
      String fktString = "";
      String bedString = "";

      // Constants are listed as name=value separated by "; ", with no separator after the last
      // slider.
      for (int i=0;i<sliderListe.size();i++) {
          SuperSlider slider=sliderListe.get(i);
          constString+=GreekLetterConstPanel.factorASCIIStr(slider.getName())+"="+
                  Statics.doubleToString(slider.getValue());
          if (constString.length()>constZeilen*200) {
              constString=constString+"\n     ";
              constZeilen++;
          }
          if (i<sliderListe.size()-1)    //- Nicht das letzte Element 
             constString=constString+"; ";       
      }
      // Extra definitions are sorted by kind into the constants, functions and conditional texts.
      // In each, comments after '#' and line breaks are removed.
      for (Object dl : zdefs.defListe) {    // Zusatzdefinitionen verarbeiten
          ZusatzDef help = (ZusatzDef) dl;
          if (help.art.equals(Statics.rBundle.getString("Konstante")) || help.art.equals(Statics.rBundle.getString("Variable"))) {
                String ss=help.definition;
                if (ss.contains("#"))
                    ss=ss.substring(0,ss.indexOf("#"));  // Kommentar entfernen
                ss=ss.replace("\n", "".trim());
                constString=constString.concat(help.name+"="+ss+"; ");
          }
          if (help.art.equals(Statics.rBundle.getString("Funktion"))) {
                String ss=help.definition;
                if (ss.contains("#"))
                    ss=ss.substring(0,ss.indexOf("#"));  // Kommentar entfernen
                ss=ss.replace("\n", "".trim());
                fktString=fktString.concat(help.name+"(\u01b6)="+ss+"; ");
          }
          // Table functions show only their name with the generic argument x and the kind, not
          // their data.
          if (help.art.equals(Statics.rBundle.getString("Tabellenfkt")))
                fktString=fktString.concat(help.name+"(x)="+Statics.rBundle.getString("Tabellenfkt")+"; ");
          // Conditional variables are written back in the brace form that modellParsen rewrites,
          // e.g. "x={1: WENN (t>2): SONST 0}; ".
          if (help.art.equals(Statics.rBundle.getString("Bedingte_Var"))) {
                String ss=help.positiv;
                if (ss.contains("#"))
                    ss=ss.substring(0,ss.indexOf("#"));  // Kommentar entfernen
                ss=ss.replace("\n", "".trim());
                bedString=bedString+help.name+"={"+ss;
                ss=help.bedingung;
                if (ss.contains("#"))
                    ss=ss.substring(0,ss.indexOf("#"));  // Kommentar entfernen
                ss=ss.replace("\n", "".trim());
                bedString=bedString+": WENN ("+ss+"): SONST ";
                ss=help.negativ;
                if (ss.contains("#"))
                    ss=ss.substring(0,ss.indexOf("#"));  // Kommentar entfernen
                ss=ss.replace("\n", "".trim());
                bedString=bedString+ss+"}; ";
          }
          if (constString.length()>constZeilen*200) {
              constString=constString+"\n";
              constZeilen++;
          }
          if (fktString.length()>fktZeilen*150) {
                fktString=fktString+"\n     ";
                fktZeilen++;
          }
          if (bedString.length()>bedZeilen*150) {
                bedString=bedString+"\n     ";
                bedZeilen++;
          }
      } 
      s+=dglString;
      if (constString.length()!=0) s+="     "+constString+"\n";
      if (fktString.length()!=0) s+="     "+fktString+"\n";
      if (bedString.length()!=0) s+="     "+bedString+"\n";
      s=s.concat(Statics.rBundle.getString("Berechnungsdaten")+":\n     "); 
      s=s.concat(Statics.rBundle.getString("Startwerte")+": s(t\u2080)="+s0Field.getText()+" "+Statics.rBundle.getString("und")+
         " v(t\u2080)="+v0Field.getText()+"\n ");
      s=s.concat(Statics.rBundle.getString("Zeiten")+": t\u2080="+t0Field.getText()+"; \u0394t="+deltatField.getText()+
              " "+Statics.rBundle.getString("bei_Schrittweite")+" dt="+dtField.getText()+"\n     ");
      s=s.concat(Statics.rBundle.getString("Verfahren")+": ");
      // Method codes 0 to 3 map to Euler, Heun, standard Runge-Kutta and adaptive Runge-Kutta;
      // only the adaptive one adds its accuracy. Any other code adds nothing.
      switch (verfahren) {
         case 0:  s = s.concat(Statics.rBundle.getString("Euler")); break;
         case 1:  s = s.concat(Statics.rBundle.getString("Heun")); break;
         case 2:  s = s.concat(Statics.rBundle.getString("RKstd")); break;
         case 3:  s = s.concat(Statics.rBundle.getString("RKadapt")+" ("+
                  Statics.rBundle.getString("Genauigkeit")+": "+Statics.doubleToString(genauigkeit)+")"); break;
      }
      // The number of steps actually taken is shown when nonzero; otherwise the text of nField is
      // shown.
      s = s.concat(", "+(stepNummer!=0?stepNummer:nField.getText())+" Berechnungsschritte durchgef\u00fchrt.\n");
      // The header for special settings appears only if a stop condition, thinning or skipping is
      // active.
      if (!abbrBedField.getText().isEmpty() || (auswahlCB.isSelected()) || (ersteCB.isSelected()))
          s=s.concat(Statics.rBundle.getString("Besonderheiten")+":");
      if (!abbrBedField.getText().isEmpty())
          s=s.concat("\n     "+Statics.rBundle.getString("Zusätzliche_Abbruchbedingung")+": "+abbrBedField.getText());
      if (auswahlCB.isSelected())
          s=s.concat("\n     "+Statics.rBundle.getString("Nur_jeder_%1_te_Wert_der_Berechnung_wurde_in_die_Wertetabelle_aufgenommen.").
              replace("%1",auswahlField.getText()));
      if (ersteCB.isSelected())
          s=s.concat("\n     "+Statics.rBundle.getString("Die_ersten_%1_Werte_der_Berechnung_wurden_übersprungen.").
             replace("%1",ersteField.getText()));
      return s;
   }   

   @Override
   public void writeData(ObjectOutputStream objstr) throws Exception {
    // Write order: model id, a, definitions, extra definitions, constants, then s0, v0, t0, Δt,
    // dt, stop condition, the thinning flag and count, the skipping flag and count, method,
    // accuracy, editable flag and the computed tables. readData reads back in this order, with the
    // id handled outside it.
    objstr.writeUTF("1D");  // Modell-Kennung
    objstr.writeUTF(aField.getText());
    objstr.writeUTF(defField.getText());
    zdefs.writeDefListe(objstr);          // Zusatzdefinitionen
    writeSliderList(objstr);    // Liste der Konstanten
    objstr.writeUTF(s0Field.getText());
    objstr.writeUTF(v0Field.getText());
    objstr.writeUTF(t0Field.getText());
    objstr.writeUTF(deltatField.getText());
    objstr.writeUTF(dtField.getText());
    objstr.writeUTF(abbrBedField.getText());
    objstr.writeBoolean(auswahlCB.isSelected());
    objstr.writeUTF(auswahlField.getText());
    objstr.writeBoolean(ersteCB.isSelected());
    objstr.writeUTF(ersteField.getText());
    objstr.writeInt(verfahren);
    objstr.writeDouble(genauigkeit);
    objstr.writeBoolean(editierbar);
    writeCalculatedValues(objstr); 
    // After saving, the document is told that the current state matches what was stored.
    document.setLoadedToVariables();
   }
   
   @Override
   public void readData(ObjectInputStream objstr, float datversion, String kennung) throws Exception {
       // The version is raised by one before every comparison below. For example, a stored 1.5
       // becomes 2.5 and goes to readDataV2, while 2.1 becomes 3.1 and is read here without extra
       // columns.
       datversion+=1;
       if (datversion<3.0f) { // nicht mehr kompatibel, gesonderten Befehl verwenden
           readDataV2(objstr);
           return;
       }
       // daten manuell einlesen               
    String aF=objstr.readUTF();
    // Each loaded text goes through the smart-input conversion and becomes the field's name, so
    // textFieldKeyHandle sees no change until the user types.
    aField.setText(GreekLetterConstPanel.applySmartInputOnLoad(aF));
    aField.setName(aField.getText());
    String defF=objstr.readUTF();
    defField.setText(GreekLetterConstPanel.applySmartInputOnLoad(defF));
    defField.setName(defField.getText());
    // Rows are set to the line count only when they differ. The viewer may not exist yet during
    // loading, so it is checked for null.
    if (defField.getLineCount() != defField.getRows()) {    // Zeilenzahl anpassen
        defField.setRows(defField.getLineCount());
        if (document.getViewer()!=null) 
            document.getViewer().validate();
    }
    zdefs.readDefListe(objstr);     // Zusatzdefinitionen
    setZusatzDefsButton(zusatzDefsLabel,zusatzDefsButton);
    // Old constants are removed and the panel refreshed before the stored ones are read: a count,
    // then name, value, minimum and maximum for each.
    sliderListe.clear();       //alle bisherigen Konstanten vernichten
    updateParamPanel(paramPanel,addKonstButton);
    int canz=objstr.readInt();
    for (int i=0;i<canz;i++) {      // für alle Konstanten
        String c1N=GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
        double c1V=objstr.readDouble();
        double c1Min=objstr.readDouble();
        double c1Max=objstr.readDouble();
        konstanteHinzu(c1N,c1V,c1Min,c1Max);
    }
    String s0F=objstr.readUTF();
    s0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(s0F));
    s0Field.setName(s0Field.getText());
    String v0F=objstr.readUTF();
    v0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(v0F));
    v0Field.setName(v0Field.getText());
    String tAF=objstr.readUTF();
    t0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(tAF));
    t0Field.setName(t0Field.getText());
    String tEF=objstr.readUTF();
    deltatField.setText(GreekLetterConstPanel.applySmartInputOnLoad(tEF));
    deltatField.setName(deltatField.getText());
    String dtF=objstr.readUTF();
    dtField.setText(GreekLetterConstPanel.applySmartInputOnLoad(dtF));
    dtField.setName(dtField.getText());
    String abbrF=objstr.readUTF();
    abbrBedField.setText(GreekLetterConstPanel.applySmartInputOnLoad(abbrF));
    abbrBedField.setName(abbrF);
    boolean auswCB=objstr.readBoolean();
    auswahlCB.setSelected(auswCB);
    String auswF=objstr.readUTF();
    // Thinning and skipping counts are set as stored, without the smart-input conversion.
    auswahlField.setText(auswF);
    auswahlField.setName(auswF);
    boolean eCB=objstr.readBoolean();
    ersteCB.setSelected(eCB);
    String eF=objstr.readUTF();
    ersteField.setText(eF);
    ersteField.setName(eF);
    verfahren=objstr.readInt();
    double gen=objstr.readDouble();
    genauigkeit=gen;
    boolean edbar=objstr.readBoolean();
    // Editable state is applied before re-reading values, so setEditierbar sets up the fields'
    // look before werteAuslesen.
    setEditierbar(edbar);
    werteAuslesen(false);
    int extra=0;
    // From a raised version above 3.1 on, the stream holds the user column names, which replace
    // the current ones; their count widens each stored row.
    if (datversion>3.1f) {      // für projectfile ab v3.2
        document.getCustomTable().extraSpaltenNamen.clear();
        int extraSpaltenAnz=objstr.readInt();
        for (int i=0;i<extraSpaltenAnz;i++) {
            String s=objstr.readUTF();
            document.getCustomTable().extraSpaltenNamen.add(s);
        }
        extra=extraSpaltenAnz;
    }
    // Wertetabellen komplett überschreiben
    int waltanz=objstr.readInt();
    werteAltAnzahl=waltanz;
    // Each row holds WERTENVAR+extra doubles, e.g. 4+2 = 6 with two user columns.
    double[][] walttab=new double[waltanz][WERTENVAR+extra];
    for (int i=0;i<waltanz;i++) {
            for (int j=0;j<WERTENVAR+extra;j++)
                walttab[i][j]=objstr.readDouble();
            // At a raised version of exactly 3, each row is followed by one position value per
            // dimension, which is read and discarded to keep the stream aligned.
            if (datversion==3f) // alte Versionen, Positionsdaten einlesen, überspringen
                for (int j=0;j<dimension;j++) objstr.readDouble();
    }
    wertetabelleAlt=walttab;
    int wanz=objstr.readInt();
    werteAnzahl=wanz;
    double[][] wtab=new double[wanz][WERTENVAR+extra];
    for (int i=0;i<wanz;i++) {
            for (int j=0;j<WERTENVAR+extra;j++)
                wtab[i][j]=objstr.readDouble();
            if (datversion==3f) // alte Versionen, Positionsdaten einlesen, überspringen
                for (int j=0;j<dimension;j++) objstr.readDouble();
    }
    wertetabelle=wtab;
    // Before raised version 3.2, the display settings follow the tables, and each is stored both
    // as current and as loaded value.
    if (datversion<3.2f) {  // für projectfile < v3.2
        document.punktGroesse = document.punktGroesse_loaded = objstr.readInt();
        document.linienStaerke = document.linienStaerke_loaded = objstr.readInt();
        document.zeichFarbIndex = document.zeichFarbIndex_loaded = objstr.readInt();
        document.auswFarbIndex  = document.auswFarbIndex_loaded = objstr.readInt();
        }
    }
   
   /**
    * The older layout differs in order. Everything is first read into locals in stream order,
    * including values that are discarded, and only then written into the fields.
    */
   public void readDataV2(ObjectInputStream objstr) throws Exception {  // nicht mehr kompatibel
    String aF=objstr.readUTF();
    String defF=objstr.readUTF();
    sliderListe.clear();
    updateParamPanel(paramPanel,addKonstButton);
    int canz=objstr.readInt();
    for (int i=0;i<canz;i++) {
        String c1N=GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
        double c1V=objstr.readDouble();
        double c1Min=objstr.readDouble();
        double c1Max=objstr.readDouble();
        konstanteHinzu(c1N,c1V,c1Min,c1Max);
    }
    String s0F=objstr.readUTF();
    String v0F=objstr.readUTF();
    String tAF=objstr.readUTF();
    String tEF=objstr.readUTF();
    String dtF=objstr.readUTF();
    boolean auswCB=objstr.readBoolean();
    String auswF=objstr.readUTF();
    boolean eCB=objstr.readBoolean();
    String eF=objstr.readUTF();
    // This boolean and the one after the editable flag are read only to advance the stream; their
    // values are not used.
    objstr.readBoolean();
    String abbrF=objstr.readUTF();
    int waltanz=objstr.readInt();
    // Old-layout rows have DGLNVAR+2 = 4 columns, the same t, s, v, a order as now.
    double[][] walttab=new double[waltanz][DGLNVAR+2];
    for (int i=0;i<waltanz;i++)
        for (int j=0;j<DGLNVAR+2;j++)
            walttab[i][j]=objstr.readDouble();
    int wanz=objstr.readInt();
    double[][] wtab=new double[wanz][DGLNVAR+2];
    for (int i=0;i<wanz;i++)
        for (int j=0;j<DGLNVAR+2;j++)
            wtab[i][j]=objstr.readDouble();
    double gen=objstr.readDouble();
    boolean edbar=objstr.readBoolean();
    objstr.readBoolean();
    int verf=objstr.readInt();
    document.punktGroesse = document.punktGroesse_loaded = objstr.readInt();
    document.linienStaerke = document.linienStaerke_loaded = objstr.readInt();
    document.zeichFarbIndex = document.zeichFarbIndex_loaded = objstr.readInt();
    document.auswFarbIndex = document.auswFarbIndex_loaded = objstr.readInt();
    // Felder ausfüllen           
    aField.setText(GreekLetterConstPanel.applySmartInputOnLoad(aF));
    aField.setName(aField.getText());
    defField.setText(GreekLetterConstPanel.applySmartInputOnLoad(defF));
    defField.setName(defField.getText());
    if (defField.getLineCount() != defField.getRows()) {    // Zeilenzahl anpassen
        defField.setRows(defField.getLineCount());
        // Unlike readData, the viewer is used here without a null check.
        document.getViewer().validate();
    }
    s0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(s0F));
    s0Field.setName(s0Field.getText());
    v0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(v0F));
    v0Field.setName(v0Field.getText());
    t0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(tAF));
    t0Field.setName(t0Field.getText());
    // Any "tA" in the stored time span text is replaced by the stored start-time text.
    deltatField.setText(GreekLetterConstPanel.applySmartInputOnLoad(tEF.replaceAll("tA", tAF)));    // falls noch "tA" in der Endzeit steht.
    deltatField.setName(deltatField.getText());
    dtField.setText(GreekLetterConstPanel.applySmartInputOnLoad(dtF));
    dtField.setName(dtField.getText());
    auswahlCB.setSelected(auswCB);
    auswahlField.setText(auswF);
    auswahlField.setName(auswF);
    ersteCB.setSelected(eCB);
    ersteField.setText(eF);
    ersteField.setName(eF);
    abbrBedField.setText(GreekLetterConstPanel.applySmartInputOnLoad(abbrF));
    abbrBedField.setName(abbrF);
    // Wertetabellen komplett überschreiben
    werteAltAnzahl=waltanz;
    wertetabelleAlt=walttab;
    werteAnzahl=wanz;
    wertetabelle=wtab;
    verfahren=verf;
    genauigkeit=gen;
    setEditierbar(edbar);
    werteAuslesen(false);
    // In this layout the extra definitions come last in the stream, so they are read after all
    // other fields.
    zdefs.readDefListe(objstr);     // Zusatzdefinitionen auslesen
   }
}
