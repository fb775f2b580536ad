/*
 * Builds the editor panel for a two-dimensional motion model and turns its texts (ax and ay
 * expressions, definitions, slider constants, start values, times) into Jep parse nodes. The parse
 * methods fill the node fields, start values and parserNodeList that dgl and initWertetabelle
 * read, so parsing must succeed before any calculation. All methods share one parser variable
 * table and write t, x, y, vx, vy, ax and ay into it before evaluating, in the same order as table
 * columns 0 to 6. generierePlotArray maps stored rows to plot points, and writeData, readData and
 * readDataV2 move fields and tables through a fixed stream order.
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
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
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
 * Model subclass that is itself the Swing container: it sets its own layout and adds the child
 * panels. The base class supplies parser, sliderListe, zdefs, the value tables and helpers such as
 * konstanteHinzu and werteAuslesen.
 */
public class NIIModel2D extends Model
{
    /**
     * Parse nodes for the fixed derivative system. dx_dt and dy_dt are the bare variables vx and
     * vy, dvx_dt and dvy_dt are ax and ay, and ax_node and ay_node are the assignments
     * "ax=<axField text>" and "ay=<ayField text>". All stay null until modellParsen succeeds, so
     * dgl, initWertetabelle and doTestCalculations need a successful parse first.
     */
    private Node dx_dt, dvx_dt, ax_node, dy_dt, dvy_dt, ay_node;
    /**
     * Evaluated start values. startwerteParsen writes them and initWertetabelle copies them into
     * row 0 of wertetabelle. They stay 0 until a parse succeeds.
     */
    private double x_start = 0, y_start = 0, vx_start = 0, vy_start = 0;
    /**
     * Bundle for all visible texts and error titles. Every key looked up here must exist, or
     * getString throws a MissingResourceException while the panel is built or used.
     */
    private final ResourceBundle rbundle = Statics.prg_Bundle;
    /**
     * Original borders of the definitions scroll pane and the ax field, captured once in the
     * constructor. setEditierbar replaces them with plain borders in read-only mode and puts them
     * back when editing is switched on again.
     */
    private final Border saveSPaneBorder, saveTFBorder;
    private int clSaveValue;
    private JPanel DGLPanel;
    private JTextField abbrBedField;
    private JLabel abbrBedLab;
    private JButton addKonstButton;
    private JToggleButton advOptionButton;
    private JCheckBox auswahlCB;
    private JTextField auswahlField;
    private JLabel auswahlLab;
    /**
     * axField and ayField hold the acceleration expressions that modellParsen prefixes with "ax="
     * and "ay=". Like every input field here, the component name stores the last committed text.
     * The key handlers compare it with the current text to detect a real edit and pass it to the
     * undo history as the old value.
     */
    private JTextField axField;
    private JLabel axLabel;
    private JTextField ayField;
    private JLabel ayLabel;
    private JPanel bWertePanel;
    /**
     * Multi-line definitions text, one definition per line, which modellParsen splits on line
     * breaks. The key handler sets its row count to the line count, so the surrounding scroll
     * pane, which has no scroll bars, shows every line.
     */
    protected javax.swing.JTextArea defField;
    private JLabel defLabel;
    private JScrollPane defSPane;
    private JTextField deltatField;
    private JLabel deltatLab;
    private JMenuItem dim1DMI;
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
     * Read-only step count display. neu sets it to 100, zeitenParsen receives it together with the
     * time fields, and getDataString uses its text when stepNummer is 0.
     */
    private JTextField nField;
    private JLabel nLab;
    private JPanel paramPanel;
    private JTextField t0Field;
    private JLabel t0Lab;
    private JTextField vx0Field;
    private JLabel vx0Label;
    private JTextField vy0Field;
    private JLabel vy0Label;
    private JTextField x0Field;
    private JLabel x0Label;
    private JTextField y0Field;
    private JLabel y0Label;
    private JPanel zDefsPanel;
    /**
     * Panel with the auswahl and erste checkbox and field pairs. It is hidden from construction
     * until advOptionButton is selected.
     */
    private JPanel zOptions;
    private JButton zusatzDefsButton;
    private JLabel zusatzDefsLabel;
    
    /**
     * initComponents must run before any icon, border or label access here, because those fields
     * are null until it creates them.
     */
    public NIIModel2D(Document prj)
    {
        super(prj);
        zdefs = new ZusatzDefsAnzeige(this);
        initComponents();
        
        // advOptionButton gets a separate selected icon, so its look follows its toggle state
        // without further code.
        modAuswButt.setIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/dreieckrunter_kl", 1.0f));
        addKonstButton.setIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/plus", 1.0f));
        addKonstButton.setRolloverIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/plus_dk", 1.0f));
        advOptionButton.setIcon( Statics.splashScreen.getMultiResIcon("/de/zallevo/images/dreieckrechts", 1.0f));
        advOptionButton.setSelectedIcon( Statics.splashScreen.getMultiResIcon("/de/zallevo/images/dreieckrunter", 1.0f));
        // Borders are read after initComponents has set them and before any setEditierbar call, so
        // they record the editable look.
        saveSPaneBorder = defSPane.getBorder();
        saveTFBorder = axField.getBorder();

        // These texts replace the label texts set in initComponents, giving t, x, y, vx and vy
        // their subscript-zero forms. The y and vy labels receive their own variable names here.
        t0Lab.setText("t₀=");
        x0Label.setText("x(t₀)=");
        y0Label.setText("y(t₀)=");
        vx0Label.setText("vx(t₀)=");
        vy0Label.setText("vy(t₀)=");
        deltatLab.setText("\u0394t=");
                
        // Extra options start hidden. advOptionButtonActionPerformed shows them only while the
        // toggle is selected.
        zOptions.setVisible(false);

        // With dimension 2 the state vector has DGLNVAR = 2*2 = 4 entries (x, y, vx, vy). Each
        // table row has WERTENVAR = 4 + 1 + 2 = 7 columns: t, the four state values, then ax and
        // ay, matching getVarName(0..6).
        dimension = 2;
        DGLNVAR = 2*dimension;
        WERTENVAR = DGLNVAR + 1 + dimension;
    }
    
   
    /**
     * Creates every child component and places it in the panel's GridBagLayout. Row 0 holds the
     * equations and definitions, row 1 the additional-definitions button, row 2 the constant
     * sliders, row 4 the start values and times, and row 5 the hidden options. Fonts use style 2,
     * which is Font.ITALIC. Each input field is wired to one of the key handlers below.
     */
    private void initComponents() {

        modAuswMenu = new JPopupMenu();
        dim1DMI = new JMenuItem();
        dim3DMI = new JMenuItem();
        DGLPanel = new JPanel();
        jPanel2 = new JPanel();
        modNameLabel = new JLabel();
        modLabel = new JLabel();
        modAuswButt = new JToggleButton();
        axLabel = new JLabel();
        axField = new JTextField();
        ayLabel = new JLabel();
        ayField = new JTextField();
        defLabel = new JLabel();
        defSPane = new JScrollPane();
        defField = new javax.swing.JTextArea();
        zDefsPanel = new JPanel();
        zusatzDefsLabel = new JLabel();
        zusatzDefsButton = new JButton();
        paramPanel = new JPanel();
        addKonstButton = new JButton();
        bWertePanel = new JPanel();
        x0Label = new JLabel();
        x0Field = new JTextField();
        y0Label = new JLabel();
        y0Field = new JTextField();
        vx0Label = new JLabel();
        vx0Field = new JTextField();
        vy0Label = new JLabel();
        vy0Field = new JTextField();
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

        // Both menu items replace the current model through document.switchModel. The menu opens
        // from modAuswButt, which setEditierbar hides when editing is off.
        dim1DMI.setText(rbundle.getString("switchTo1D")); // NOI18N
        dim1DMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dim1DMIActionPerformed(evt);
            }
        });
        modAuswMenu.add(dim1DMI);

        dim3DMI.setText(rbundle.getString("switchTo3D")); // NOI18N
        dim3DMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dim3DMIActionPerformed(evt);
            }
        });
        modAuswMenu.add(dim3DMI);

        // The minimum size keeps the panel from shrinking below 279 by 418 pixels.
        setBackground(Statics.sidebarBackColor);
        setMinimumSize(new Dimension(279, 418));
        setName("DGLEinst"); // NOI18N
        setLayout(new GridBagLayout());

        DGLPanel.setBackground(new Color(222, 222, 222));
        DGLPanel.setOpaque(false);
        DGLPanel.setLayout(new GridBagLayout());

        jPanel2.setOpaque(false);
        jPanel2.setLayout(new GridBagLayout());

        modNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
        modNameLabel.setText(rbundle.getString("Newton-II_Modell:")); // NOI18N
        modNameLabel.setToolTipText(rbundle.getString("DGLLabel_TIP")); // NOI18N
        // A fresh GridBagConstraints is made before each add, so no setting from the previous
        // component carries over.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 3);
        jPanel2.add(modNameLabel, gridBagConstraints);

        modLabel.setFont(new Font("Serif", 2, 15)); // NOI18N
        modLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // Fixed display text of the system. The same four equations are hard-coded as parse
        // strings in modellParsen, so changing one without the other would show one model and
        // compute another.
        modLabel.setText("x'=vx;y'=vy;vx'=ax;vy'=ay");
        modLabel.setToolTipText(rbundle.getString("DGLLabel_TIP")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        jPanel2.add(modLabel, gridBagConstraints);

        modAuswButt.setBackground(new Color(222, 222, 222));
        modAuswButt.setToolTipText(rbundle.getString("modAuswButt_TIP")); // NOI18N
        modAuswButt.setBorderPainted(false);
        modAuswButt.setContentAreaFilled(false);
        modAuswButt.setMargin(new Insets(0, 0, 0, 0));
        modAuswButt.setPreferredSize(new Dimension(12, 12));
        modAuswButt.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                modAuswButtMousePressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The very large weightx gives this column nearly all spare width. The label and the
        // equation therefore stay packed at the left, while the button sits at the start of the
        // wide cell.
        gridBagConstraints.weightx = 1000.0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        jPanel2.add(modAuswButt, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 1, 0);
        // jPanel2 spans all four columns of DGLPanel as its header row.
        DGLPanel.add(jPanel2, gridBagConstraints);

        axLabel.setFont(new Font("Serif", 2, 15)); // NOI18N
        axLabel.setHorizontalAlignment(SwingConstants.LEFT);
        axLabel.setText("ax=");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 0, 2);
        DGLPanel.add(axLabel, gridBagConstraints);

        axField.setBackground(Statics.fieldBackColor);
        axField.setFont(new Font("Serif", 2, 15)); // NOI18N
        // The default text matches what neu sets. Both acceleration fields share the Greek-letter
        // popup with the other input fields.
        axField.setText("Fx/m");
        axField.setToolTipText(rbundle.getString("axField_TIP")); // NOI18N
        axField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        axField.setOpaque(true);
        // On keyReleased the field text already contains the typed character, which TextFieldKey
        // needs for its change check against the stored name.
        axField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Weights 0.2 here and 0.3 for ayField split spare width between the two acceleration
        // fields in a 2 to 3 ratio.
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new Insets(3, 1, 0, 0);
        DGLPanel.add(axField, gridBagConstraints);

        ayLabel.setFont(new Font("Serif", 2, 15)); // NOI18N
        ayLabel.setHorizontalAlignment(SwingConstants.LEFT);
        ayLabel.setText("ay=");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 7, 0, 0);
        DGLPanel.add(ayLabel, gridBagConstraints);

        ayField.setBackground(Statics.fieldBackColor);
        ayField.setFont(new Font("Serif", 2, 15)); // NOI18N
        ayField.setText("Fy/m");
        ayField.setToolTipText(rbundle.getString("ayField_TIP")); // NOI18N
        ayField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        ayField.setOpaque(true);
        ayField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.insets = new Insets(3, 5, 0, 2);
        DGLPanel.add(ayField, gridBagConstraints);

        defLabel.setText(rbundle.getString("Definitionen:")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 2, 0, 0);
        DGLPanel.add(defLabel, gridBagConstraints);

        defSPane.setBackground(new Color(249, 249, 249));
        defSPane.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        // Both scroll bars are disabled. Instead, the definitions key handler adjusts the text
        // area's row count, so the pane grows with the text.
        defSPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        defSPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        defSPane.setMinimumSize(new Dimension(6, 50));

        defField.setBackground(Statics.fieldBackColor);
        defField.setColumns(20);
        defField.setFont(new Font("Serif", 2, 15)); // NOI18N
        defField.setLineWrap(true);
        // Three rows is the minimum the key handler restores when the text has three or fewer
        // lines.
        defField.setRows(3);
        defField.setTabSize(4);
        // Placeholder text that neu replaces with the two force definitions.
        defField.setText("s=1");
        defField.setToolTipText(rbundle.getString("defField_TIP")); // NOI18N
        defField.setWrapStyleWord(true);
        defField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        // defField uses its own handler, which adds row resizing on top of the steps TextFieldKey
        // performs.
        defField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                defFieldtextFieldKeyHandle(evt);
            }
        });
        defSPane.setViewportView(defField);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 2, 0, 2);
        DGLPanel.add(defSPane, gridBagConstraints);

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

        // RELATIVE makes the label the next-to-last cell in its row, leaving the last cell for the
        // button placed at gridx 2.
        zusatzDefsLabel.setText(rbundle.getString("Zusätzliche_Definitionen")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 0, 0);
        zDefsPanel.add(zusatzDefsLabel, gridBagConstraints);

        zusatzDefsButton.setBackground(Statics.sidebarButtColor);
        // Font two points smaller than the button's default. panelResized later sets it to 11
        // times the GUI scale.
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
        // Mouse enter and exit swap the background between the rollover colour and the normal
        // sidebar button colour.
        zusatzDefsButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                zusatzDefsButtonMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                zusatzDefsButtonMouseExited(evt);
            }
        });
        zusatzDefsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zusatzDefsButtonActionPerformed(evt);
            }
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
        paramPanel.setMaximumSize(new Dimension(255, 16));
        paramPanel.setMinimumSize(new Dimension(255, 16));
        paramPanel.setName("dummy"); // NOI18N
        paramPanel.setOpaque(false);
        // Every property change on paramPanel is forwarded to the base class through
        // paramPanelPropChanged.
        paramPanel.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                paramPanelPropChanged(evt);
            }
        });
        paramPanel.setLayout(new GridBagLayout());

        addKonstButton.setToolTipText(rbundle.getString("addKonstButton_TIP")); // NOI18N
        addKonstButton.setBorderPainted(false);
        addKonstButton.setContentAreaFilled(false);
        addKonstButton.setMargin(new Insets(0, 0, 0, 0));
        addKonstButton.setMaximumSize(new Dimension(16, 16));
        addKonstButton.setMinimumSize(new Dimension(12, 12));
        addKonstButton.setPreferredSize(new Dimension(12, 12));
        // Adds a new slider constant. setEditierbar enables and disables this button together with
        // the other editors.
        addKonstButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addKonstButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(2, 5, 0, 0);
        paramPanel.add(addKonstButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(paramPanel, gridBagConstraints);

        bWertePanel.setBackground(new Color(222, 222, 222));
        bWertePanel.setOpaque(false);
        bWertePanel.setLayout(new GridBagLayout());

        x0Label.setFont(new Font("Serif", 2, 15)); // NOI18N
        x0Label.setHorizontalAlignment(SwingConstants.RIGHT);
        // The label texts set here are replaced in the constructor.
        x0Label.setText("x(t0)=");
        x0Label.setPreferredSize(new Dimension(50, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 2, 0, 0);
        bWertePanel.add(x0Label, gridBagConstraints);

        x0Field.setBackground(Statics.fieldBackColor);
        x0Field.setFont(new Font("Serif", 2, 15)); // NOI18N
        x0Field.setHorizontalAlignment(SwingConstants.LEFT);
        x0Field.setToolTipText(rbundle.getString("x0Field_TIP")); // NOI18N
        x0Field.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        x0Field.setOpaque(true);
        x0Field.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 0, 0);
        bWertePanel.add(x0Field, gridBagConstraints);

        y0Label.setFont(new Font("Serif", 2, 15)); // NOI18N
        y0Label.setHorizontalAlignment(SwingConstants.RIGHT);
        y0Label.setText("x(t0)=");
        y0Label.setPreferredSize(new Dimension(50, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 5, 0, 0);
        bWertePanel.add(y0Label, gridBagConstraints);

        y0Field.setBackground(Statics.fieldBackColor);
        y0Field.setFont(new Font("Serif", 2, 15)); // NOI18N
        y0Field.setHorizontalAlignment(SwingConstants.LEFT);
        y0Field.setToolTipText(rbundle.getString("y0Field_TIP")); // NOI18N
        y0Field.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        y0Field.setOpaque(true);
        y0Field.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 0, 2);
        bWertePanel.add(y0Field, gridBagConstraints);

        vx0Label.setFont(new Font("Serif", 2, 15)); // NOI18N
        vx0Label.setHorizontalAlignment(SwingConstants.RIGHT);
        vx0Label.setText("vx(t0)=");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        bWertePanel.add(vx0Label, gridBagConstraints);

        vx0Field.setBackground(Statics.fieldBackColor);
        vx0Field.setFont(new Font("Serif", 2, 15)); // NOI18N
        vx0Field.setHorizontalAlignment(SwingConstants.LEFT);
        vx0Field.setToolTipText(rbundle.getString("vx0Field_TIP")); // NOI18N
        vx0Field.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        vx0Field.setOpaque(true);
        vx0Field.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 2, 0, 0);
        bWertePanel.add(vx0Field, gridBagConstraints);

        vy0Label.setFont(new Font("Serif", 2, 15)); // NOI18N
        vy0Label.setHorizontalAlignment(SwingConstants.RIGHT);
        vy0Label.setText("vx(t0)=");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        bWertePanel.add(vy0Label, gridBagConstraints);

        vy0Field.setBackground(Statics.fieldBackColor);
        vy0Field.setFont(new Font("Serif", 2, 15)); // NOI18N
        vy0Field.setHorizontalAlignment(SwingConstants.LEFT);
        vy0Field.setToolTipText(rbundle.getString("vy0Field_TIP")); // NOI18N
        vy0Field.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        vy0Field.setOpaque(true);
        vy0Field.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 2, 0, 2);
        bWertePanel.add(vy0Field, gridBagConstraints);

        t0Lab.setFont(new Font("Serif", 2, 15)); // NOI18N
        t0Lab.setForeground(new Color(13, 13, 13));
        t0Lab.setHorizontalAlignment(SwingConstants.RIGHT);
        t0Lab.setText("t0=");
        t0Lab.setMinimumSize(new Dimension(35, 16));
        t0Lab.setPreferredSize(new Dimension(50, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        bWertePanel.add(t0Lab, gridBagConstraints);

        t0Field.setBackground(Statics.fieldBackColor);
        // Five columns fix the preferred width of each time field.
        t0Field.setColumns(5);
        t0Field.setFont(new Font("Serif", 2, 15)); // NOI18N
        t0Field.setHorizontalAlignment(SwingConstants.LEFT);
        t0Field.setToolTipText(rbundle.getString("t0Field_TIP")); // NOI18N
        t0Field.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        t0Field.setOpaque(true);
        t0Field.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                t0FieldfieldFocusGained(evt);
            }
        });
        t0Field.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 2, 0, 0);
        bWertePanel.add(t0Field, gridBagConstraints);

        deltatLab.setFont(new Font("Serif", 2, 15)); // NOI18N
        deltatLab.setForeground(new Color(13, 13, 13));
        deltatLab.setHorizontalAlignment(SwingConstants.RIGHT);
        deltatLab.setText("Dt=");
        deltatLab.setMinimumSize(new Dimension(35, 16));
        deltatLab.setPreferredSize(new Dimension(50, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        bWertePanel.add(deltatLab, gridBagConstraints);

        deltatField.setBackground(Statics.fieldBackColor);
        deltatField.setColumns(5);
        deltatField.setFont(new Font("Serif", 2, 15)); // NOI18N
        deltatField.setHorizontalAlignment(SwingConstants.LEFT);
        deltatField.setToolTipText(rbundle.getString("deltatField_TIP")); // NOI18N
        deltatField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        deltatField.setOpaque(true);
        deltatField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                deltatFieldfieldFocusGained(evt);
            }
        });
        deltatField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 2, 0, 0);
        bWertePanel.add(deltatField, gridBagConstraints);

        dtLab.setFont(new Font("Serif", 2, 15)); // NOI18N
        dtLab.setForeground(new Color(13, 13, 13));
        dtLab.setHorizontalAlignment(SwingConstants.RIGHT);
        dtLab.setText("dt=");
        dtLab.setMinimumSize(new Dimension(35, 16));
        dtLab.setPreferredSize(new Dimension(28, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        bWertePanel.add(dtLab, gridBagConstraints);

        dtField.setBackground(Statics.fieldBackColor);
        dtField.setColumns(5);
        dtField.setFont(new Font("Serif", 2, 15)); // NOI18N
        dtField.setHorizontalAlignment(SwingConstants.LEFT);
        dtField.setToolTipText(rbundle.getString("dtField_TIP")); // NOI18N
        dtField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        dtField.setOpaque(true);
        dtField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                dtFieldfieldFocusGained(evt);
            }
        });
        dtField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 2, 0, 2);
        bWertePanel.add(dtField, gridBagConstraints);

        nLab.setFont(new Font("Serif", 2, 15)); // NOI18N
        nLab.setForeground(new Color(13, 13, 13));
        nLab.setHorizontalAlignment(SwingConstants.RIGHT);
        nLab.setText("n=");
        nLab.setMinimumSize(new Dimension(35, 16));
        nLab.setPreferredSize(new Dimension(28, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        bWertePanel.add(nLab, gridBagConstraints);

        // nField is neither editable nor enabled, so it only displays a value. A disabled
        // component receives no key events, so its key listener does not fire.
        nField.setEditable(false);
        nField.setBackground(Statics.fieldBackColor);
        nField.setColumns(5);
        nField.setFont(new Font("Serif", 2, 15)); // NOI18N
        nField.setHorizontalAlignment(SwingConstants.LEFT);
        nField.setToolTipText(rbundle.getString("nField_TIP")); // NOI18N
        nField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        nField.setEnabled(false);
        nField.setOpaque(true);
        nField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                TextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 2, 0, 2);
        bWertePanel.add(nField, gridBagConstraints);

        jPanel1.setOpaque(false);
        jPanel1.setLayout(new GridBagLayout());

        abbrBedLab.setForeground(new Color(13, 13, 13));
        abbrBedLab.setText(rbundle.getString("Abbrechen,_wenn:")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 2, 0, 0);
        jPanel1.add(abbrBedLab, gridBagConstraints);

        abbrBedField.setBackground(Statics.fieldBackColor);
        abbrBedField.setFont(new Font("Serif", 2, 15)); // NOI18N
        abbrBedField.setToolTipText(rbundle.getString("abbBedField_TIP")); // NOI18N
        abbrBedField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        abbrBedField.setOpaque(true);
        abbrBedField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                TextFieldKey(evt);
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
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        // jPanel1, holding abbrBedLab and abbrBedField, spans the four value columns in row 5.
        bWertePanel.add(jPanel1, gridBagConstraints);

        advOptionButton.setBackground(new Color(222, 222, 222));
        advOptionButton.setToolTipText(rbundle.getString("advOptionsButton_TIP")); // NOI18N
        advOptionButton.setBorderPainted(false);
        advOptionButton.setContentAreaFilled(false);
        advOptionButton.setMargin(new Insets(0, 0, 0, 0));
        advOptionButton.setPreferredSize(new Dimension(12, 12));
        advOptionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                advOptionButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        bWertePanel.add(advOptionButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        // bWertePanel takes vertical weight 1, while zOptions below takes 1000. Nearly all spare
        // height goes to the last row, so the visible panels stay packed at the top.
        add(bWertePanel, gridBagConstraints);

        zOptions.setMinimumSize(new Dimension(500, 80));
        zOptions.setOpaque(false);
        zOptions.setLayout(new GridBagLayout());

        auswahlCB.setForeground(new Color(13, 13, 13));
        auswahlCB.setText(rbundle.getString("nur_jeden")); // NOI18N
        auswahlCB.setToolTipText(rbundle.getString("auswahlCB_TIP")); // NOI18N
        auswahlCB.setContentAreaFilled(false);
        auswahlCB.setMargin(new Insets(0, 0, 0, 0));
        // The ChangeListener also fires when setSelected changes the state from code, as in neu or
        // readData, so the field's enabled state follows loaded values. The ActionListener fires
        // only on user clicks and marks the document changed.
        auswahlCB.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                auswahlCBStateChanged(evt);
            }
        });
        auswahlCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                auswahlCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        zOptions.add(auswahlCB, gridBagConstraints);

        auswahlField.setBackground(Statics.fieldBackColor);
        auswahlField.setColumns(4);
        auswahlField.setFont(new Font("Serif", 2, 15)); // NOI18N
        // Default 10, disabled until auswahlCB is selected. neu later clears it to empty text.
        auswahlField.setText("10");
        auswahlField.setToolTipText(rbundle.getString("auswahlField_TIP")); // NOI18N
        auswahlField.setEnabled(false);
        auswahlField.setOpaque(true);
        auswahlField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                auswahlFieldTextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1000.0;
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
        // Same two-listener split as auswahlCB: clicks mark the document changed, and state
        // changes drive ersteField and werteAuslassenAnz.
        ersteCB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ersteCBActionPerformed(evt);
            }
        });
        ersteCB.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                ersteCBStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        zOptions.add(ersteCB, gridBagConstraints);

        ersteField.setBackground(Statics.fieldBackColor);
        ersteField.setColumns(5);
        ersteField.setFont(new Font("Serif", 2, 15)); // NOI18N
        ersteField.setText("10");
        ersteField.setToolTipText(rbundle.getString("ersteField_TIP")); // NOI18N
        ersteField.setEnabled(false);
        ersteField.setOpaque(true);
        ersteField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                ersteFieldTextFieldKey(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 1, 0, 0);
        zOptions.add(ersteField, gridBagConstraints);

        ersteLab.setForeground(new Color(13, 13, 13));
        ersteLab.setText(rbundle.getString("Werte_auslassen")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 2);
        zOptions.add(ersteLab, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1000.0;
        add(zOptions, gridBagConstraints);

    }

    /**
     * Common key handler for single-line inputs. Shift+Enter is handled first and returns, so that
     * keystroke is never recorded as an edit. Otherwise, when the text differs from the name, it
     * runs the Greek-letter input hook, lets werteAuslesen re-read the values, records an undo
     * step and commits the new text as the name.
     */
    private void TextFieldKey(java.awt.event.KeyEvent evt) 
    {
        if(evt.getKeyCode()==KeyEvent.VK_ENTER && (evt.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) != 0) {startCalculation(); return;}      //Berechnung starten
        JTextComponent tf = (JTextComponent) evt.getSource();
        // Keys that leave the text unchanged, such as arrows or Shift, end here, with no undo step
        // and no changed flag. Example: name "Fx/m" with text "Fx/m" returns, while text "Fx/m2"
        // continues.
        if(tf.getName().equals(tf.getText())) return;       //Feld hat sich nicht geaendert
        // The text as left by tfInputHook is what werteAuslesen sees and what the undo step and
        // the name record.
        GreekLetterConstPanel.tfInputHook(tf);
 
        //Angepasste Zeilenanzahl bei defField
        if(tf==defField)
        {
            int lines = ((JTextArea)tf).getLineCount();
            int rows = ((JTextArea)tf).getRows();
            if(lines!=rows)
            {
                if(lines<=3) ((JTextArea)tf).setRows(3);
                if(lines>3) ((JTextArea)tf).setRows(((JTextArea)tf).getLineCount());
                document.getViewer().validate();
            }
        }
        
        // The undo edit receives the old text from the name and the new text from the field, so it
        // must be created before setName overwrites the name. Example: name "Fx/m" and text
        // "Fx/m+1" record that pair, and then the name becomes "Fx/m+1".
        werteAuslesen(false);
        document.getViewer().addEdit(new UndoableTextFieldEdit(tf, tf.getName(), tf.getText()));
        tf.setName(tf.getText());
        document.setChanged(true);
    }

    /**
     * Only user clicks reach this ActionListener, so only they set the changed flag. Enabling
     * auswahlField is left to the ChangeListener below.
     */
    private void auswahlCBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_auswahlCBActionPerformed
        document.setChanged(true);
    }//GEN-LAST:event_auswahlCBActionPerformed

    private void auswahlCBStateChanged(ChangeEvent evt) {//GEN-FIRST:event_auswahlCBStateChanged
        auswahlField.setEnabled(auswahlCB.isSelected());
    }//GEN-LAST:event_auswahlCBStateChanged

    /**
     * Same commit steps as TextFieldKey, with two differences. Shift+Enter first clears the
     * document's error state and calls werteAuslesen(true) before starting. The input hook runs
     * before the change check, so if the hook alters the text, that alteration itself counts as an
     * edit.
     */
    private void auswahlFieldTextFieldKey(KeyEvent evt) {
        JTextComponent tf = (JTextComponent) evt.getSource();
        if(evt.getKeyCode()==KeyEvent.VK_ENTER && (evt.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) != 0) 
        { 
            document.setErrorOccured(false); werteAuslesen(true); startCalculation(); return;
        }   //Berechnung starten
        
        GreekLetterConstPanel.tfInputHook(tf);
        if(tf.getName().equals(tf.getText())) return;       //Feld hat sich nicht geaendert
        // Here the undo step is recorded before werteAuslesen, the reverse of TextFieldKey. The
        // name still holds the old text at that point.
        document.getViewer().addEdit(new UndoableTextFieldEdit(tf, tf.getName(), tf.getText()));
        werteAuslesen(false);
        tf.setName(tf.getText());
        document.setChanged(true);
        
    }

    private void ersteCBActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ersteCBActionPerformed
        document.setChanged(true);
    }//GEN-LAST:event_ersteCBActionPerformed

    /**
     * Keeps ersteField enabled in step with the box. Deselecting sets werteAuslassenAnz to 0
     * directly, while selecting lets werteAuslesen(false) re-read the inputs.
     */
    private void ersteCBStateChanged(ChangeEvent evt) {//GEN-FIRST:event_ersteCBStateChanged
        ersteField.setEnabled(ersteCB.isSelected());
        if(ersteCB.isSelected()) werteAuslesen(false);
        else werteAuslassenAnz = 0;
    }//GEN-LAST:event_ersteCBStateChanged

    /**
     * Same flow as auswahlFieldTextFieldKey, applied to ersteField.
     */
    private void ersteFieldTextFieldKey(KeyEvent evt) {//GEN-FIRST:event_ersteFieldTextFieldKey
        JTextComponent tf = (JTextComponent) evt.getSource();
        if(evt.getKeyCode()==KeyEvent.VK_ENTER && (evt.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) != 0) 
        {   
            document.setErrorOccured(false);
            werteAuslesen(true); 
            startCalculation();
            return;
        }   //Berechnung starten
        
        GreekLetterConstPanel.tfInputHook(tf);
        if(tf.getName().equals(tf.getText())) return;       //Feld hat sich nicht geaendert
        document.getViewer().addEdit(new UndoableTextFieldEdit(tf, tf.getName(), tf.getText()));
        werteAuslesen(false);
        tf.setName(tf.getText());
        document.setChanged(true);
        
        
    }//GEN-LAST:event_ersteFieldTextFieldKey

    /**
     * Acts only when the source is a JTextField whose caret already sits at the end of its text,
     * and then sets the caret to that same end offset. The deltat and dt handlers below do the
     * same.
     */
    private void t0FieldfieldFocusGained(FocusEvent evt) {//GEN-FIRST:event_t0FieldfieldFocusGained
        if(evt.getComponent() instanceof JTextField && (((JTextField)evt.getComponent()).getCaretPosition()==((JTextField)evt.getComponent()).getText().length()))
            ((JTextField)evt.getComponent()).setCaretPosition(((JTextField)evt.getComponent()).getText().length());
    }//GEN-LAST:event_t0FieldfieldFocusGained

    private void deltatFieldfieldFocusGained(FocusEvent evt) {//GEN-FIRST:event_deltatFieldfieldFocusGained
        if(evt.getComponent() instanceof JTextField && (((JTextField)evt.getComponent()).getCaretPosition()==((JTextField)evt.getComponent()).getText().length()))
            ((JTextField)evt.getComponent()).setCaretPosition(((JTextField)evt.getComponent()).getText().length());
    }//GEN-LAST:event_deltatFieldfieldFocusGained

    private void dtFieldfieldFocusGained(FocusEvent evt) {//GEN-FIRST:event_dtFieldfieldFocusGained
        if(evt.getComponent() instanceof JTextField && (((JTextField)evt.getComponent()).getCaretPosition()==((JTextField)evt.getComponent()).getText().length()))
            ((JTextField)evt.getComponent()).setCaretPosition(((JTextField)evt.getComponent()).getText().length());
    }//GEN-LAST:event_dtFieldfieldFocusGained

    /**
     * Shows zOptions while the toggle is selected and hides it otherwise. The toggle's selected
     * icon changes along with it.
     */
    private void advOptionButtonActionPerformed(ActionEvent evt) 
    {
        zOptions.setVisible(advOptionButton.isSelected());
    }

    /**
     * Opens the additional-definitions display through zdefs.zeige, then refreshes the label and
     * button through the base helper setZusatzDefsButton.
     */
    private void zusatzDefsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_zusatzDefsButtonActionPerformed
        zdefs.zeige();
        setZusatzDefsButton(zusatzDefsLabel, zusatzDefsButton);
    }//GEN-LAST:event_zusatzDefsButtonActionPerformed

    /**
     * Names the new constant after the slider count. With fewer than 9 sliders it becomes "C_"
     * plus the next number, passed through applySmartInputOnLoad; otherwise it becomes "C" plus
     * the number, without underscore or conversion. Example: 2 sliders give "C_3", 9 sliders give
     * "C10". Each starts at value 1 in the range 0 to 2, the value, minimum and maximum order that
     * readData also uses.
     */
    private void addKonstButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addKonstButtonActionPerformed
        
        if (sliderListe.size()<9) 
        {
            String neuName = "C_" + (sliderListe.size()+1);
            neuName = GreekLetterConstPanel.applySmartInputOnLoad(neuName);
            konstanteHinzu(neuName, 1, 0, 2);
        }
        else konstanteHinzu("C"+(sliderListe.size()+1), 1d, 0d, 2d);
        // Re-reads the inputs after the slider list has grown.
        werteAuslesen(false);     
    }//GEN-LAST:event_addKonstButtonActionPerformed

    private void paramPanelPropChanged(PropertyChangeEvent evt) {//GEN-FIRST:event_paramPanelPropChanged
        parameterPanelPropertyChanged(evt);
    }//GEN-LAST:event_paramPanelPropChanged

    /**
     * Commit handler for defField, with the same steps as TextFieldKey plus row resizing.
     * startwerteSetzen also calls it with synthetic key events from the start-value fields. Their
     * key code 0 skips the Shift+Enter branch, and their source is not defField, so only the
     * commit part runs.
     */
    private void defFieldtextFieldKeyHandle(KeyEvent evt)
    {
        if(evt.getKeyCode()==KeyEvent.VK_ENTER && (evt.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) != 0) {startCalculation(); return;}      //Berechnung starten
        JTextComponent tf = (JTextComponent) evt.getSource();
        if(tf.getName().equals(tf.getText())) return;       //Feld hat sich nicht geaendert
        GreekLetterConstPanel.tfInputHook(tf);
 
        //Angepasste Zeilenanzahl bei defField
        if(tf==defField)
        {
            // The row count follows the line count with a floor of 3: 2 lines keep 3 rows, 5 lines
            // give 5 rows. getLineCount counts line breaks in the text, not visually wrapped
            // lines. validate on the viewer then lays out the panel again for the new height.
            int lines = ((JTextArea)tf).getLineCount();
            int rows = ((JTextArea)tf).getRows();
            if(lines!=rows)
            {
                if(lines<=3) ((JTextArea)tf).setRows(3);
                if(lines>3) ((JTextArea)tf).setRows(((JTextArea)tf).getLineCount());
                document.getViewer().validate();
            }
        }
        
        werteAuslesen(false);
        document.getViewer().addEdit(new UndoableTextFieldEdit(tf, tf.getName(), tf.getText()));
        tf.setName(tf.getText());
        document.setChanged(true);
    }
    
    /**
     * Hover colour while the pointer is over the button. The exit handler below restores the
     * normal colour.
     */
    private void zusatzDefsButtonMouseEntered(MouseEvent evt) {//GEN-FIRST:event_zusatzDefsButtonMouseEntered
        zusatzDefsButton.setBackground(Statics.sidebarBackButtColor_ro);
    }//GEN-LAST:event_zusatzDefsButtonMouseEntered

    private void zusatzDefsButtonMouseExited(MouseEvent evt) {//GEN-FIRST:event_zusatzDefsButtonMouseExited
        zusatzDefsButton.setBackground(Statics.sidebarButtColor);
    }//GEN-LAST:event_zusatzDefsButtonMouseExited

    private void dim1DMIActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dim1DMIActionPerformed
        document.switchModel("1D");
    }//GEN-LAST:event_dim1DMIActionPerformed

    private void dim3DMIActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dim3DMIActionPerformed
        document.switchModel("3D");
    }//GEN-LAST:event_dim3DMIActionPerformed

    /**
     * Opens the model-switch popup on mouse press, not on click, at offset 8,5 inside the button.
     */
    private void modAuswButtMousePressed(MouseEvent evt) {//GEN-FIRST:event_modAuswButtMousePressed
        modAuswMenu.show(modAuswButt, 8, 5);
    }//GEN-LAST:event_modAuswButtMousePressed

    
    /**
     * Switches between the editable and read-only views and stores the flag in editierbar, which
     * the parse methods check before resetting field backgrounds. Only axField, ayField, defField,
     * the slider constants, addKonstButton and the model-switch button change. The start-value and
     * time fields keep their state.
     */
    @Override
    public void setEditierbar(boolean edbar)
    {
        editierbar = edbar;
        modAuswButt.setVisible(edbar);
        axField.setEditable(edbar);
        ayField.setEditable(edbar);
        defField.setEditable(edbar);
        setZusatzDefsButton(zusatzDefsLabel, zusatzDefsButton);
        addKonstButton.setEnabled(edbar);
        sliderListe.forEach((slider) -> {
            slider.setEditable(edbar);
        });
        // Editable: restore the field colour and the borders saved in the constructor.
        if(edbar)
        {
            axField.setBackground(Statics.fieldBackColor); axField.setBorder(saveTFBorder);
            ayField.setBackground(Statics.fieldBackColor); ayField.setBorder(saveTFBorder);
            defField.setBackground(Statics.fieldBackColor); defSPane.setBorder(saveSPaneBorder);
        }
        else
        {
            // Read-only: an empty border with the same insets as the saved border keeps the text
            // in place while the frame disappears. The sidebar colour blends the fields into the
            // background. Example: saved insets of 2,2,2,2 yield an empty 2,2,2,2 border.
            Insets is = saveTFBorder.getBorderInsets(axField);          //Innenabstand für TextFelder bestimmen
            Border b = BorderFactory.createEmptyBorder(is.top, is.left, is.bottom, is.right);
            axField.setBackground(Statics.sidebarBackColor); axField.setBorder(b);
            ayField.setBackground(Statics.sidebarBackColor); ayField.setBorder(b);
            defField.setBackground(Statics.sidebarBackColor); defSPane.setBorder(BorderFactory.createLineBorder(Statics.sidebarBackColor));
        } 
    }

    @Override
    public JButton getAddKonstButton() {return addKonstButton;}

    @Override
    public JTextField getErsteField() {
        return ersteField;
    }

    /**
     * Writes a value array into the start fields as text, then commits each field through
     * defFieldtextFieldKeyHandle with a synthetic key event. Each change therefore passes through
     * the input hook, werteAuslesen and the undo history like typed input. Afterwards it clears
     * the model table's row selection and refreshes the diagram.
     */
    @Override
    public void startwerteSetzen(double[] werte) 
    {
        t0Field.setText(Statics.doubleToString(werte[0]));
        x0Field.setText(Statics.doubleToString(werte[1]));
        y0Field.setText(Statics.doubleToString(werte[1]));
        vx0Field.setText(Statics.doubleToString(werte[2]));
        vy0Field.setText(Statics.doubleToString(werte[2]));
        // The KeyEvent arguments are source, id 0, time 0, no modifiers, key code 0 and a
        // character. With key code 0 the Shift+Enter check fails, and a field whose text equals
        // its name is skipped.
        defFieldtextFieldKeyHandle(new KeyEvent(t0Field, 0, 0, 0, 0, 'l'));
        defFieldtextFieldKeyHandle(new KeyEvent(x0Field, 0, 0, 0, 0, 'l'));
        defFieldtextFieldKeyHandle(new KeyEvent(y0Field, 0, 0, 0, 0, 'l'));
        defFieldtextFieldKeyHandle(new KeyEvent(vx0Field, 0, 0, 0, 0, 'l'));
        defFieldtextFieldKeyHandle(new KeyEvent(vy0Field, 0, 0, 0, 0, 'l'));
        
        // Clearing the interval from 0 to rowCount-1 removes any selection from the model table.
        document.getModelTable().tab.removeRowSelectionInterval(0, document.getModelTable().tab.getRowCount()-1);
        document.getDiagramm().updateDiagramPlus();
    }
    
    @Override
    public JPanel getParamPanel() {
        return paramPanel;
    }


    /**
     * Rescales fonts and a few preferred sizes from Statics.prefsDialog.guiScale. At scale 1 the
     * correction factors are exactly 1, giving 13 for plain labels and 15 for math labels and
     * fields. At scale 1.5, labels get 13*1.5*0.98 = 19.11, math labels 22.5 and fields
     * 15*1.5*1.05 = 23.625, and the fixed-size labels become 60 by 33.
     */
    @Override
    public void panelResized() 
    {
        float scale = Statics.prefsDialog.guiScale;
        float newLabFontSize = 13f * scale * (scale==1? 1f : 0.98f);        //Schriftgrösse Anpassen
        float newMathLabFontSize = 15f * scale;
        float newFieldFontSize = 15f * scale * (scale==1? 1f : 1.050f);        //Schriftgrösse Anpassen

        compChangeFont(modNameLabel, newLabFontSize);
        compChangeFont(modLabel, newMathLabFontSize);
        compChangeFont(axLabel, newMathLabFontSize);
        compChangeFont(axField, newFieldFontSize);
        compChangeFont(ayLabel, newMathLabFontSize);
        compChangeFont(ayField, newFieldFontSize);
        compChangeFont(defLabel, newLabFontSize);
        compChangeFont(defField, newFieldFontSize);

        compChangeFont(zusatzDefsLabel, newLabFontSize);
        // The button's preferred size scales from 110 by 16. At scale 1.5 it becomes 165 by 24,
        // truncated by the int cast.
        zusatzDefsButton.setPreferredSize(new Dimension((int)(110f*scale), (int)(16f*scale)));
        compChangeFont(zusatzDefsButton, 11f * scale);

        // Each slider rescales itself through its own resize method.
        sliderListe.forEach((slider) -> {slider.resize(scale);});
        compChangeFont(x0Label, newMathLabFontSize);
        compChangeFont(x0Field, newFieldFontSize);
        compChangeFont(vx0Label, newMathLabFontSize);
        compChangeFont(vx0Field, newFieldFontSize);
        compChangeFont(y0Label, newMathLabFontSize);
        compChangeFont(y0Field, newFieldFontSize);
        compChangeFont(vy0Label, newMathLabFontSize);
        compChangeFont(vy0Field, newFieldFontSize);
        compChangeFont(t0Lab, newMathLabFontSize);
        t0Lab.setPreferredSize( new Dimension((int)(40f*scale), (int)(22f*scale)) );
        compChangeFont(t0Field, newFieldFontSize);
        compChangeFont(deltatLab, newMathLabFontSize);
        deltatLab.setPreferredSize( new Dimension((int)(40f*scale), (int)(22f*scale)) );
        compChangeFont(deltatField, newFieldFontSize);
        compChangeFont(dtLab, newMathLabFontSize);
        dtLab.setPreferredSize( new Dimension((int)(40f*scale), (int)(22f*scale)) );
        compChangeFont(dtField, newFieldFontSize);
        compChangeFont(nLab, newMathLabFontSize);
        nLab.setPreferredSize( new Dimension((int)(40f*scale), (int)(22f*scale)) );
        compChangeFont(nField, newFieldFontSize);
        compChangeFont(abbrBedLab, newLabFontSize);
        compChangeFont(abbrBedField, newFieldFontSize);

        //OPTIONEN
        compChangeFont(auswahlCB, newLabFontSize); compChangeFont(auswahlField, newFieldFontSize); compChangeFont(auswahlLab, newLabFontSize); 
        compChangeFont(ersteCB, newLabFontSize); compChangeFont(ersteField, newFieldFontSize); compChangeFont(ersteLab, newLabFontSize);

    } 

    /**
     * deriveFont(float) keeps family and style and changes only the size, so the italic Serif
     * components stay italic.
     */
    private void compChangeFont(JComponent comp, float newSize) {comp.setFont(comp.getFont().deriveFont(newSize));}

    /**
     * Derivative function for the state vector y = (x, y, vx, vy). It writes time and state into
     * the parser, recomputes ax and ay with calcVarValue, and fills ys with (vx, vy, ax, ay).
     * Example: t=0 and y = (0, 0, 2, 3), with ax and ay both 0, give ys = (2, 3, 0, 0).
     */
    @Override
    public void dgl(double t, double[] y, double[] ys) throws Exception 
    {
        // A result that is not a Double fails the cast and becomes a plain Exception with a fixed
        // message. Every other exception is rethrown unchanged.
        try 
        {
            parser.addVariable("t", t);
            parser.addVariable("x", y[0]);
            parser.addVariable("y", y[1]);
            parser.addVariable("vx", y[2]);
            parser.addVariable("vy", y[3]);
            // ax and ay are recalculated only after the new state is in the parser. Otherwise the
            // evaluations of dvx_dt and dvy_dt below would return accelerations from the previous
            // state.
            parser.calcVarValue("ax", true);
            parser.calcVarValue("ay", true);

            // State and derivative indices line up: ys[0] is dx/dt from dx_dt, ys[1] is dy/dt,
            // ys[2] is dvx/dt and ys[3] is dvy/dt.
            ys[0] = (double)parser.evaluate(dx_dt);
            ys[1] = (double)parser.evaluate(dy_dt);
            ys[2] = (double)parser.evaluate(dvx_dt);
            ys[3] = (double)parser.evaluate(dvy_dt);
        }
        catch(ClassCastException e) { throw new Exception("negativer Radikand");}
        catch (Exception e) { throw e;}
    }

    
    /**
     * Resets the model to defaults: method 2 with tolerance 0.0001, editable fields, definitions
     * Fx=0 and Fy=0 with ax = Fx/m and ay = Fy/m, and one slider m at value 1 in the range 0 to 1.
     * All start values and t₀ are 0, deltat is 10, dt is "0,1" and abbrBedField is empty.
     */
    @Override
    public void neu() 
    {  
        verfahren = 2; genauigkeit = 0.0001;
        setEditierbar(true);      // alle Felder editierbar
        
        // Each setName equals its setText, so the first keystroke after the reset is compared with
        // this default text.
        axField.setText("Fx/m"); axField.setName("Fx/m");
        ayField.setText("Fy/m"); ayField.setName("Fy/m");
        defField.setText("Fx=0\nFy=0"); defField.setName("Fx=0\nFy=0");
        zdefs.loeschen();
        // Sliders are cleared before m is added, and updateParamPanel then rebuilds the panel from
        // the list, so m is the only constant.
        sliderListe.clear();
        konstanteHinzu("m", 1, 0, 1);   
        updateParamPanel(paramPanel, addKonstButton);   
        
        x0Field.setText("0"); x0Field.setName("0");
        y0Field.setText("0"); y0Field.setName("0");
        vx0Field.setText("0"); vx0Field.setName("0");
        vy0Field.setText("0"); vy0Field.setName("0");
        t0Field.setText("0"); t0Field.setName("0");
        deltatField.setText("10"); deltatField.setName("10");
        dtField.setText("0,1");  dtField.setName("0,1"); 
        nField.setText("100");  nField.setName("100");
        abbrBedField.setText("");  abbrBedField.setName("");
        
        // If a box was selected, setSelected(false) fires its ChangeListener, which disables the
        // field. For ersteCB the listener also sets werteAuslassenAnz to 0.
        auswahlCB.setSelected(false); auswahlField.setText("");  auswahlField.setName("");
        ersteCB.setSelected(false); ersteField.setText("");  ersteField.setName("");
        
        // Old and current tables are emptied. setChanged(false) comes last, so none of the resets
        // above leave the document marked as modified.
        document.setLoadedToVariables();
        werteAltAnzahl = 0;
        wertetabelleAlt = new double [0][0];
        document.setChanged(false);
    }

    
    /**
     * Fills row 0 of wertetabelle from the parsed start values and tAnfang, so startwerteParsen,
     * zeitenParsen and modellParsen must have succeeded first. Row 0 becomes t, x, y, vx, vy, ax,
     * ay, then one value per extra column. A failure with the start values or accelerations
     * reports an error and returns false; a failing extra column only warns and stores NaN.
     */
    @Override
    public boolean initWertetabelle() 
    {
        // createWertetabelle sizes the table. When it fails, nothing is written.
        if(!createWertetabelle()) return false;     //Tabellenlänge bestimmen -> Tabelle Array neu dimensionieren
        
        //Startwerte zur Tabelle hinzufügen
        try
        {
            // Each value goes into the parser, so the ax and ay evaluations below see the start
            // state, and into its table column.
            parser.addVariable("t",tAnfang); wertetabelle[0][0] = tAnfang;
            parser.addVariable("x",x_start); wertetabelle[0][1] = x_start;
            parser.addVariable("y",y_start); wertetabelle[0][2] = y_start;
            parser.addVariable("vx",vx_start); wertetabelle[0][3] = vx_start;
            parser.addVariable("vy",vy_start); wertetabelle[0][4] = vy_start;
        }
        catch(Exception e)
        {
            document.errorMsg(rbundle.getString("Fehler_bei_der_Startwertberechnung!"), e.getMessage(), null, true);
            return false;
        }
        //a-Wert ermitteln und Speichern
        try 
        {
            // ax_node is the assignment ax=..., and its result is stored as the variable ax.
            // calcVarValue then returns the value saved in column 5. The same happens for ay in
            // column 6.
            parser.addVariable("ax", parser.evaluate(ax_node));
            wertetabelle[0][5] = (double) parser.calcVarValue("ax", true);
            // A field that earlier showed an error colour gets its normal background back, but
            // only in editable mode, since read-only mode uses the sidebar colour.
            if(editierbar) axField.setBackground(Statics.fieldBackColor);
            
            parser.addVariable("ay", parser.evaluate(ay_node));
            wertetabelle[0][6] = (double) parser.calcVarValue("ay", true);
            if(editierbar) ayField.setBackground(Statics.fieldBackColor);
        }
        catch (Exception e) 
        {
            document.errorMsg(rbundle.getString("Fehler_bei_der_Berechnung_von_a!"), e.getMessage(), null, true); 
            return false;
        }
        
        //extraWerte Berechnen
        for(int i=0; i<document.getCustomTable().extraSpaltenNamen.size(); i++)
        {
            // Each extra-column expression is evaluated against the start state and stored at
            // column WERTENVAR + i, i.e. column 7 for the first one.
            try 
            {
                Node node = parser.parse(GreekLetterConstPanel.refactorStr(document.getCustomTable().extraSpaltenNamen.get(i)));
                parser.preprocess(node);
                wertetabelle[0][WERTENVAR + i] = (double) parser.evaluate(node);
            }
            catch (Exception ex) 
            {
                document.warningMsg(rBundle.getString("Fehler_beim_Berechnen_der_Wertetabelle!"), ex.toString()+"\n"+ex.getMessage());
                // A failing column gets NaN and the loop continues, so one bad column does not
                // stop initialisation.
                wertetabelle[0][WERTENVAR + i] = Double.NaN;
            }
        }
        
        // Only row 0 is filled at this point.
        werteAnzahl=1;
        return true;
    }

    
    /**
     * Rebuilds all model nodes from the current texts in three steps: the four fixed derivative
     * nodes, the ax and ay assignments, then every line of the definitions field. The definition
     * nodes are collected in parserNodeList for doTestCalculations. Returns false at the first
     * failure after reporting it against the offending field. verbose is passed on only for
     * ordinary ax and ay errors.
     */
    @Override
    public boolean modellParsen(boolean verbose) 
    {
        //Parserknoten erzeugen und auf Korrektheit überprüfen
        parserNodeList = new ArrayList<>();
        try 
        {   
            // The derivatives of x and y are the velocity variables, and those of vx and vy are
            // the accelerations. These strings match the equations shown in modLabel.
            dx_dt = parser.parse("vx"); parser.preprocess(dx_dt);
            dy_dt = parser.parse("vy"); parser.preprocess(dy_dt);
            dvx_dt = parser.parse("ax"); parser.preprocess(dvx_dt);
            dvy_dt = parser.parse("ay"); parser.preprocess(dvy_dt);
        }
        catch(Exception e) 
        {
            document.errorMsg(rbundle.getString("Error_with_parsing_DGL"), e.getMessage(), null, true);
            return false;
        }

        //ax-Feld eingeben
        try
        {
            // Prefixing "ax=" turns the text, after refactorTF, into an assignment. ax thus
            // becomes a variable that dgl and initWertetabelle can recalculate with calcVarValue.
            ax_node = parser.parse("ax=" + GreekLetterConstPanel.refactorTF(axField)); parser.preprocess(ax_node);
            if(editierbar) axField.setBackground(Statics.fieldBackColor);
        }
        catch(StackOverflowError e) {document.errorMsg("", e.getMessage(), axField, false); return false;} 
        catch(TokenMgrError | Exception e) {document.errorMsg(rbundle.getString("Die_Definition_von_ax_ist_fehlerhaft!"), e.getMessage(), axField, verbose); return false;}

        //ay-Feld eingeben
        try
        {
            ay_node = parser.parse("ay=" + GreekLetterConstPanel.refactorTF(ayField)); parser.preprocess(ay_node);
            if(editierbar) ayField.setBackground(Statics.fieldBackColor);
        }
        catch(StackOverflowError e) {document.errorMsg("", e.getMessage(), ayField, false); return false;}
        catch(TokenMgrError | Exception e) {document.errorMsg(rbundle.getString("Die_Definition_von_ay_ist_fehlerhaft!"), e.getMessage(), ayField, verbose); return false;}
       
        //Zeilen einzeln parsen
        String ausdruck="";
        int zeilenNr = 0;
        try 
        {
            // Tabs become spaces before splitting, so each line is parsed on its own. zeilenNr
            // lives outside the try block, so the error handler can report the failing line index,
            // counted from 0.
            String s = GreekLetterConstPanel.refactorTF(defField);
            s = s.replace("\t", " ");
            String [] zeilen = s.split("\n");
            
            for(zeilenNr=0; zeilenNr<zeilen.length; zeilenNr++) 
            {
                String ss = zeilen[zeilenNr];
                ausdruck = ss;
                // A conditional of the form {P:<if-word> C:<else-word> N}, where the two words
                // come from the bundle keys WENN and SONST, is rewritten in place to if( C,P, N).
                // Example: "k={2:<if-word> x>0:<else-word> 3}" becomes "k=if( x>0,2, 3)". Only the
                // first brace pair is handled. A missing closing brace, or fewer than three colon
                // parts, throws and is reported as a definitions error.
                if(ss.contains("{"))
                {
                    //bedingte Werte auflösen
                    String [] inner = ss.substring(ss.indexOf("{")+1, ss.indexOf("}")).split(":");
                    String bedVar = "if(" + inner[1].replace(rbundle.getString("WENN"),"") + "," + inner[0] + "," + inner[2].replace(rbundle.getString("SONST"),"") + ")";
                    ss = ss.substring(0,ss.indexOf("{")) + bedVar + ss.substring(ss.indexOf("}")+1);

                }
                // Everything from the first # onward is dropped, so "v=2 # note" becomes "v=2". A
                // line that starts with # becomes blank and is skipped.
                if(ss.contains("#")) ss = ss.substring(0, ss.indexOf("#")).trim();      //Kommentar entfernen
                // For a line starting with --- the cut at index 0 leaves an empty string, so such
                // lines are skipped.
                if(ss.startsWith("---")) ss = ss.substring(0, ss.indexOf("---")).trim();
                
                // Lines shaped like a name, a parenthesised argument part, an equals sign and the
                // rest go to parseFunction in the base class. All other non-blank lines are parsed
                // as ordinary expressions.
                if(ss.matches("[_a-zA-Z\u0391-\u03d5]+[_0-9]*\\({1}(([\\s\\p{Print}a-zA-Z\u0391-\u03d5]*))*\\){1}\\s*={1}[\\s\\p{Print}a-zA-Z\u0391-\u03d5\u0207\u0109\u011d\u011c\u0299\u00fb\u0125\u0127\u00d1\u04bd\u00ea\u00e9\u0271\u1e3f]*"))
                {
                    parseFunction(ss);      //Funktion parsen
                }
                else if(!ss.isBlank())                          //Keine Funktion
                {
                    // continueParsing yields any further statements from the same input until it
                    // returns null. Every node is preprocessed and kept in parserNodeList in
                    // order.
                    Node node = parser.parse(ss.trim());
                    do 
                    {
                        parser.preprocess(node);
                        parserNodeList.add(node);
                    }
                    while ((node=parser.continueParsing())!=null);       
                }
            }
            
            // After all lines parse, an editable definitions field gets its normal background
            // back.
            if(editierbar) defField.setBackground(Statics.fieldBackColor);
            return true;
        } 
        catch (Exception | Error e) 
        {
            // Both exceptions and errors end up here, including parse errors and
            // StackOverflowError. ausdruck holds the line as it was before brace and comment
            // processing.
            document.errorMsg(rbundle.getString("Fehler_im_Feld_der_Definitionen"), Statics.translateErrMsg(e.getMessage()) + ". "+"Ausdruck: '"+ausdruck+"'" +" (Zeile: "+ zeilenNr + ").", defField, false);
            return false;
        }
    }
    
    /**
     * Evaluates the four start-value fields in the order x, y, vx, vy and stores each result both
     * in its start field and in the parser, so a later field can use an earlier one. Example:
     * x(t₀) = 2 and vx(t₀) = "3*x" give vx_start = 6. An error text mentioning 't' is replaced by
     * its own bundle message. The first field that throws an exception returns false.
     */
    @Override
    public boolean startwerteParsen(boolean verbose) 
    {
        try
        {
            Node node = parser.parse(GreekLetterConstPanel.refactorTF(x0Field));                 //Ausdruck trennen, ausrechnen
            parser.preprocess(node);
            // The cast expects a Double result. Anything else throws ClassCastException, which the
            // Exception branch reports against this field.
            x_start = ((double)parser.evaluate(node));
            parser.addVariable("x", x_start);
            // Resets the field's error colour after a successful evaluation.
            document.clrErrColor(x0Field);
        }
        catch(StackOverflowError e) { document.errorMsg("", "", x0Field, false); }
        catch(TokenMgrError | Exception e)
        {
            String errtxt = Statics.translateErrMsg(e.getMessage());
            if(errtxt.contains("'t'")) errtxt = rbundle.getString("Die_Laufvariable_darf_hier_nicht_verwendet_werden.");
            document.errorMsg(rbundle.getString("Fehler_bei_den_Anfangswerten_Ort!"), errtxt, x0Field, verbose); 
            return false;
        }
        
        try
        {
            Node node = parser.parse(GreekLetterConstPanel.refactorTF(y0Field));
            parser.preprocess(node);
            y_start = ((double)parser.evaluate(node));
            parser.addVariable("y", y_start);
            document.clrErrColor(y0Field);
        }
        catch(StackOverflowError e) { document.errorMsg("", "", y0Field, false); }
        catch(TokenMgrError | Exception e)
        {
            String errtxt = Statics.translateErrMsg(e.getMessage());
            if(errtxt.contains("'t'")) errtxt = rbundle.getString("Die_Laufvariable_darf_hier_nicht_verwendet_werden.");
            document.errorMsg(rbundle.getString("Fehler_bei_den_Anfangswerten_Ort!"), errtxt, y0Field, verbose); 
            return false;
        }
        
        try
        {
            Node node = parser.parse(GreekLetterConstPanel.refactorTF(vx0Field));
            parser.preprocess(node);
            vx_start = ((double)parser.evaluate(node));
            parser.addVariable("vx", vx_start);
            document.clrErrColor(vx0Field);
        }
        catch(StackOverflowError e) { document.errorMsg("", "", vx0Field, false); }
        catch(TokenMgrError | Exception e)
        {
            String errtxt = Statics.translateErrMsg(e.getMessage());
            if(errtxt.contains("'t'")) errtxt = rbundle.getString("Die_Laufvariable_darf_hier_nicht_verwendet_werden.");
            document.errorMsg(rbundle.getString("Fehler_bei_den_Anfangswerten_Geschw!"), errtxt, vx0Field, verbose); 
            return false;
        }
        
        try
        {
            Node node = parser.parse(GreekLetterConstPanel.refactorTF(vy0Field));
            parser.preprocess(node);
            vy_start = ((double)parser.evaluate(node));
            parser.addVariable("vy", vy_start);
            document.clrErrColor(vy0Field);
        }
        catch(StackOverflowError e) { document.errorMsg("", "", vy0Field, false); }
        catch(TokenMgrError | Exception e)
        {
            String errtxt = Statics.translateErrMsg(e.getMessage());
            if(errtxt.contains("'t'")) errtxt = rbundle.getString("Die_Laufvariable_darf_hier_nicht_verwendet_werden.");
            document.errorMsg(rbundle.getString("Fehler_bei_den_Anfangswerten_Geschw!"), errtxt, vy0Field, verbose); 
            return false;
        }
        
        return true;
    }
    
    /**
     * Delegates to the base class with this model's four time fields.
     */
    @Override
    public boolean zeitenParsen(boolean verbose) {return zeitenParsen(t0Field, deltatField, dtField, nField, verbose);}
    
    @Override
    public boolean zusatzParsen(boolean verbose) 
    {
        // t is set to 0 before the base class parses abbrBedField and the option fields, so
        // expressions using t find a value. A JepException from this call is ignored.
        try {parser.addVariable("t", 0d);}catch(JepException e){};
        return zusatzParsen(abbrBedField, auswahlCB, auswahlField, ersteCB, ersteField, verbose);
    }

    /**
     * Evaluates every definition node with t set to tAnfang and the start values already in the
     * parser, then ax_node and ay_node, so errors that only appear at evaluation time surface
     * before a run. A StackOverflowError is reported with the bundle message for a
     * self-referencing definition; any other exception shows its own message. Returns true only
     * when all three stages pass.
     */
    @Override
    public boolean doTestCalculations(boolean verbose)  
    {
        //Cstm Def. parsen und mit Startwerten berechnen
        try 
        {
            parser.addVariable("t", tAnfang);
            // Nodes run in the order they were parsed; each is evaluated and then preprocessed
            // again, in that order.
            for(Object defNode : parserNodeList) { parser.evaluate((Node)defNode); parser.preprocess((Node)defNode); }
        } 
        catch(StackOverflowError e)
        { document.errorMsg(rbundle.getString("Fehler_im_Feld_der_Definitionen"), rbundle.getString("Eine_Variable_ist_durch_sich_selbst_definiert!"), defField, verbose); return false;}
        catch(Exception e)
        { document.errorMsg(rbundle.getString("Fehler_im_Feld_der_Definitionen"), e.getMessage(), defField, verbose); return false;}
               
        //ax test
        try 
        {
            parser.evaluate(ax_node);
            if(editierbar) axField.setBackground(Statics.fieldBackColor);
        } 
        catch(StackOverflowError e)
        { document.errorMsg(rbundle.getString("Fehler_im_Feld_der_Definitionen"), rbundle.getString("Eine_Variable_ist_durch_sich_selbst_definiert!"), axField, verbose); return false;}
        catch(Exception e)
        { document.errorMsg(rbundle.getString("Kann_'ax'_nicht_berechnen!"), e.getMessage(), axField, verbose); return false;}
               
        //ay test
        try
        {
            parser.evaluate(ay_node);
            if(editierbar) ayField.setBackground(Statics.fieldBackColor);
            return true;
        }
        catch(StackOverflowError e)
        { document.errorMsg(rbundle.getString("Fehler_im_Feld_der_Definitionen"), rbundle.getString("Eine_Variable_ist_durch_sich_selbst_definiert!"), ayField, verbose); return false;}
        catch(Exception e)
        { document.errorMsg(rbundle.getString("Kann_'ay'_nicht_berechnen!"), e.getMessage(), ayField, verbose); return false;}
        
    }
    
    /**
     * Loads one table row into the parser in column order t, x, y, vx, vy, ax, ay, the same order
     * as getVarName. The array needs at least 7 entries.
     */
    @Override
    public void addModelVarsToParser(double[] values) throws JepException
    {
        parser.addVariable("t", values[0]);
        parser.addVariable("x", values[1]);
        parser.addVariable("y", values[2]);
        parser.addVariable("vx", values[3]);
        parser.addVariable("vy", values[4]);
        parser.addVariable("ax", values[5]);
        parser.addVariable("ay", values[6]);   
     }

    /**
     * Stores the current ax and ay, as calcVarValue computes them from the parser state, into
     * columns 5 and 6 of the row at index werteAnzahl.
     */
    @Override
    public void insertAccel() throws Exception
    {
        wertetabelle[werteAnzahl][5] = (double)parser.calcVarValue("ax", true);
        wertetabelle[werteAnzahl][6] = (double)parser.calcVarValue("ay", true);
    }
    
    /**
     * Fills ks.plotArray with one row per stored value, the wertetabelleAlt rows first and then
     * the current ones. Column 0 comes from ks.xnode and one further column from each entry of
     * ks.ynodes, and the accepted value range goes into ks.modelXMin and the related bounds.
     * Example: 3 old rows, 5 new rows and 2 y expressions give an 8 by 3 array, with new row i at
     * index 3 + i.
     */
    @Override
    public void generierePlotArray(Koordinatensystem ks)
    {
        // werteAnzahl is read once, so the size check and both loops use the same count.
        int wanz = werteAnzahl;
        Statics.println("gen. PlotArray ("+ks.varRechtsStr+"/"+ks.varHochStr+")");
        // With no old and no new values there is nothing to plot, and plotArray is left untouched.
        if (werteAltAnzahl + werteAnzahl == 0) { return; }
        
        document.getModel().werteAuslesen(false);
        ks.checkAuftragungsStrings();
        
        // When ks.parseAchsen fails, plotArray becomes one zero row of width 1 + ynodes.size() and
        // the method stops.
        if(!ks.parseAchsen(parser)) {ks.plotArray = new double[1][1+ks.ynodes.size()]; return;}      //immer mindestens ein Wertepaar erzeugen
        
        // The array is reallocated only when its row or column count differs; otherwise the
        // existing array is overwritten in place. A failed allocation reports the memory error and
        // leaves an empty array of the right width.
        if((werteAltAnzahl + wanz != ks.plotArray.length) || (1+ks.ynodes.size()!=ks.plotArray[0].length))  //nur wenn PlotArray-Grösse geändert werden muss
        {
            try {ks.plotArray = new double[werteAltAnzahl + wanz][1+ks.ynodes.size()];} 
            catch(OutOfMemoryError ex)
            { 
                document.errorMsg(rbundle.getString("Java_Speicherfehler!"), rbundle.getString("Anzahl_verringern"), null, true); 
                ks.plotArray = new double[0][1+ks.ynodes.size()];
                return; 
            } 
        }

        // Bounds start at +MAX_VALUE and -MAX_VALUE, so the first accepted value replaces both. If
        // no value is accepted, they stay there. y starts at 0 because the x test below reads y
        // before the first y expression is evaluated.
        double x,y=0d, xmin=Double.MAX_VALUE, xmax=-Double.MAX_VALUE, ymin=Double.MAX_VALUE, ymax=-Double.MAX_VALUE;
        // The model table's selected rows limit which points widen the bounds. An empty selection
        // counts as all rows.
        int[] rows = document.getDiagramm().getProjekt().getModelTable().tab.getSelectedRows();
        try 
        {
            boolean isok;
            // For each old row, its seven values are written into the parser first, so ks.xnode
            // and the ynodes are evaluated against that row's state.
            for(int i=0; i<werteAltAnzahl; i++)
            {
                parser.addVariable("t", wertetabelleAlt[i][0]); parser.addVariable("x", wertetabelleAlt[i][1]); parser.addVariable("y", wertetabelleAlt[i][2]); parser.addVariable("vx", wertetabelleAlt[i][3]); parser.addVariable("vy", wertetabelleAlt[i][4]); parser.addVariable("ax", wertetabelleAlt[i][5]); parser.addVariable("ay", wertetabelleAlt[i][6]);
                x = ks.plotArray[i][0] = (double) parser.evaluate(ks.xnode);
                // A point counts toward the bounds when the diagram plots everything, when nothing
                // is selected, or when its index is among the selected rows.
                isok = document.getDiagramm().plotAll || (rows.length==0) || ks.isInArray(i, rows);
                // Infinite x values never enter the bounds. Unless ks.hochAnp is set, x also
                // counts only if the most recently computed y lies strictly between ks.YMin and
                // ks.YMax. NaN never changes the bounds, because every comparison with NaN is
                // false.
                if(x!=Double.NEGATIVE_INFINITY && x!=Double.POSITIVE_INFINITY && x!=Double.NaN && (ks.hochAnp || (y>ks.YMin && y<ks.YMax)))
                {
                    if(x<xmin && isok) xmin = x;
                    if(x>xmax && isok) xmax = x;
                }
                for(int j=0; j<ks.ynodes.size(); j++)
                {
                    Node ynode = ks.ynodes.get(j);
                    ks.plotArray[i][1+j] = y = (double) parser.evaluate(ynode);
                    // y values follow the mirrored rule: they must be finite, and unless
                    // ks.rechtsAnp is set, x must lie strictly between ks.XMin and ks.XMax.
                    if(y!=Double.NEGATIVE_INFINITY && y!=Double.POSITIVE_INFINITY && y!=Double.NaN && (ks.rechtsAnp || (x>ks.XMin && x<ks.XMax)))
                    {
                        if(y<ymin && isok) ymin = y;
                        if(y>ymax && isok) ymax = y;
                    }
                }               
            }
            
            // Current rows go through the same steps and are written after the old ones, at offset
            // werteAltAnzahl.
            for(int i=0; i<wanz; i++)
            {
                parser.addVariable("t", wertetabelle[i][0]); parser.addVariable("x", wertetabelle[i][1]); parser.addVariable("y", wertetabelle[i][2]); parser.addVariable("vx", wertetabelle[i][3]); parser.addVariable("vy", wertetabelle[i][4]); parser.addVariable("ax", wertetabelle[i][5]); parser.addVariable("ay", wertetabelle[i][6]);
                x = ks.plotArray[i + werteAltAnzahl][0] = (double) parser.evaluate(ks.xnode);
                // The selection test uses i, the index within the current table.
                isok = document.getDiagramm().plotAll || (rows.length==0) || ks.isInArray(i, rows);
                if(x!=Double.NEGATIVE_INFINITY && x!=Double.POSITIVE_INFINITY && x!=Double.NaN && (ks.hochAnp || (y>ks.YMin && y<ks.YMax)))
                {
                    if(x<xmin && isok) xmin = x;
                    if(x>xmax && isok) xmax = x;
                }
                
                for(int j=0; j<ks.ynodes.size(); j++)
                {
                    Node ynode = ks.ynodes.get(j);
                    ks.plotArray[i + werteAltAnzahl][j+1] = y = (double) parser.evaluate(ynode);
                    if(y!=Double.NEGATIVE_INFINITY && y!=Double.POSITIVE_INFINITY && y!=Double.NaN && (ks.rechtsAnp || (x>ks.XMin && x<ks.XMax)))
                    {
                        if(y<ymin && isok) ymin = y;
                        if(y>ymax && isok) ymax = y;
                    }
                }   
            }
            // The bounds are stored only when every evaluation succeeded.
            ks.modelXMin = xmin;        //Werbereich bestimmen
            ks.modelXMax = xmax;
            ks.modelYMin = ymin;        
            ks.modelYMax = ymax;
        } 
        catch (Exception e) 
        {
            // A message containing "Cannot find" becomes a warning that an axis choice gives no
            // valid values; any other failure becomes an error. Both leave an empty array with 2
            // columns.
            if(e.getMessage().contains("Cannot find")) 
            {
                document.warningMsg(rbundle.getString("Eine_gewählte_Achsenauftragung_ergibt_keine_gültigen_Werte!"), "");
                ks.plotArray = new double [0][2];
                return;
            }
            
            document.errorMsg(rbundle.getString("Fehler_bei_der_Berechnung_der_Werte_fuer_das_Diagramm!"), e.getMessage(),null, false); 
            ks.plotArray = new double [0][2];
            return;
        }
        
        // Reaching the end clears any previously shown error.
        document.clrError();
    }
    
    /**
     * Maps a table column index to its variable name. Indices outside 0 to 6 give a single space.
     */
    @Override
    public String getVarName(int i) 
    {
        if(i==0) return "t"; if(i==1) return "x"; if(i==2) return "y";
        if(i==3) return "vx"; if(i==4) return "vy";
        if(i==5) return "ax"; if(i==6) return "ay";
        return " ";
    }

    /**
     * Builds the name list returned to callers: the names of columns 0 to 3, a "SEPARATOR" marker,
     * then the sorted names of the remaining parser variables. Constants, slider parameters, names
     * containing _deriv or the marker character that getDataString also uses, function variables,
     * var0Name, dVarName, deltaVarName and names already listed are left out.
     */
    @Override
    public String[] getVariableArray()
    {
        ArrayList<String> stringListe = new ArrayList<>();
        
        stringListe.add(document.getModel().getVarName(0));
        stringListe.add(document.getModel().getVarName(1));
        stringListe.add(document.getModel().getVarName(2));
        stringListe.add(document.getModel().getVarName(3));
        stringListe.add("SEPARATOR");
        
        //Variablenliste erzeugen (Definitionen sortiert)
        ArrayList<String> defListe = new ArrayList<>();
        Collection<Variable> vars = document.getModel().parser.getVariableTable().getVariables();
        vars.forEach((v) -> {
            // The name is the part of Variable.toString before the first colon. A string without a
            // colon would make substring throw.
            String s= v.toString().substring(0, v.toString().indexOf(":"));
            if(!v.toString().contains("constant")  && !isSliderParameter(s) && !s.contains("_deriv") && !isInStringListe(stringListe, s) && !s.contains("\u01b6") && !fktVariableNames.contains(s) && !s.equals(var0Name) && !s.equals(dVarName) && !s.equals(deltaVarName))
                defListe.add(v.toString());
        });
        // Sorting uses the full toString text; only the name part is then appended.
        Collections.sort(defListe);
        defListe.forEach((dd) -> {stringListe.add(dd.substring(0, dd.indexOf(":")));});
        
        // When no definitions follow, the marker would end the list, so it is dropped. Example:
        // [t, x, y, vx, SEPARATOR] becomes [t, x, y, vx].
        if(stringListe.size()>0 && stringListe.get(stringListe.size()-1).equals("SEPARATOR"))      //Separator am Ende entfernen
            stringListe.remove(stringListe.size()-1);
        
        String[] ss = new String[stringListe.size()];
        // Each name is passed through factorASCIIStr before it is returned.
        for(int i=0; i<stringListe.size(); i++) {ss[i] = GreekLetterConstPanel.factorASCIIStr(stringListe.get(i));}
        return ss;
    }
    
    
    /**
     * Builds a multi-line text report. It lists the acceleration equations and the definitions
     * field, then slider and additional definitions grouped into constant, function and
     * conditional strings, then start values, times, the method with its step count and any
     * special options. Long groups get a line break once they pass a length threshold: 200
     * characters for constants, 150 for functions and conditionals.
     */
    @Override
    public String getDataString()
    {
        // Counters of lines started per group. A break is added when a group's length exceeds
        // counter times threshold. Example: constants reach 205 characters, a break is added and
        // the counter becomes 2, so the next break comes after 400.
        int constZeilen = 1; int fktZeilen = 1; int bedZeilen = 1;
        String s = Statics.rBundle.getString("Gleichungen") + ":\n "+ "ax=" + axField.getText() + " ay="+ayField.getText() + "\n";      
        
        // Double semicolons shrink to one, the text is trimmed, and every line break gets five
        // spaces of indentation after it. A trailing newline is added unless the text already ends
        // with an indented break.
        String dglString = "     " + defField.getText().replace(";;", ";").trim().replace("\n", "\n     ");  //Strings verbinden, falls nur ein Strichpunkt -> Neue Zeile beginnen
        if(!dglString.endsWith("\n     ")) dglString = dglString + "\n";
        String constString = "", fktString = "", bedString = "";
        //Slider auslesen
        for(int i=0; i<sliderListe.size(); i++)
        {
            SuperSlider slider = sliderListe.get(i);
            // Each slider contributes name=value, followed by "; " except after the last one.
            constString = constString + GreekLetterConstPanel.factorASCIIStr(slider.getName()) + "=" + Statics.doubleToString(slider.getValue());
            if(constString.length()>constZeilen*200 ) {constString = constString + "\n     "; constZeilen++;}
            if(i<sliderListe.size()-1) constString = constString + "; ";
        }
        
        //andere Definitionen addieren
        for(int i=0; i<zdefs.defListe.size(); i++)
        {
            ZusatzDef help = zdefs.defListe.get(i);
            // Constants and variables go into the constant group, functions into the function
            // group, table functions as a fixed label, and conditional definitions into their own
            // group. In each part, text after # is cut and line breaks are removed.
            if(help.art.equals(Statics.rBundle.getString("Konstante")) || help.art.equals(Statics.rBundle.getString("Variable"))) 
            {
                String ss = help.definition;
                if(ss.contains("#")) ss = ss.substring(0, ss.indexOf("#"));
                ss = ss.replace("\n", "".trim());
                
                constString = constString.concat(help.name+"="+ss+"; ");
            }
            if(help.art.equals(Statics.rBundle.getString("Funktion")) ) 
            {
                String ss = help.definition;
                if(ss.contains("#")) ss = ss.substring(0, ss.indexOf("#"));
                ss = ss.replace("\n", "".trim());
                
                fktString = fktString.concat(help.name+"(\u01b6)="+ss+"; ");
            }
            if(help.art.equals(Statics.rBundle.getString("Tabellenfkt"))) fktString = fktString.concat(help.name+"(x)="+Statics.rBundle.getString("Tabellenfkt")+"; ");
            // A conditional is written as name={positive: WENN (condition): SONST negative}, a
            // brace form close to the one modellParsen rewrites into if(...).
            if(help.art.equals(Statics.rBundle.getString("Bedingte_Var")))
            {
                String ss = help.positiv;
                if(ss.contains("#")) ss = ss.substring(0, ss.indexOf("#"));
                ss = ss.replace("\n", "".trim());
                bedString = bedString + help.name+"={"+ss;

                ss = help.bedingung;
                if(ss.contains("#")) ss = ss.substring(0, ss.indexOf("#"));
                ss = ss.replace("\n", "".trim());
                bedString = bedString + ": WENN ("+ss+"): SONST ";
                
                ss = help.negativ;
                if(ss.contains("#")) ss = ss.substring(0, ss.indexOf("#"));
                ss = ss.replace("\n", "".trim());
                bedString = bedString + ss+"}; ";
            }
                  
            //Zeilenumbrüche
            if(constString.length()>constZeilen*200 ) {constString = constString + "\n"; constZeilen++;}
            if(fktString.length()>fktZeilen*150 ) {fktString = fktString + "\n     "; fktZeilen++;}
            if(bedString.length()>bedZeilen*150 ) {bedString = bedString + "\n     "; bedZeilen++;}
        }
        
        //Alle Strings addieren
        s = s + dglString;
        // Empty groups are left out entirely. Each non-empty group gets one indented line.
        if(constString.length()!=0)  s = s + "     " + constString + "\n";
        if(fktString.length()!=0) s = s + "     " + fktString + "\n";
        if(bedString.length()!=0) s = s + "     " + bedString + "\n";
        
        //Berechnungsdaten
        s = s.concat(Statics.rBundle.getString("Berechnungsdaten")+":\n     "); 
        // Start values are listed as x, vx, y, vy, which differs from the fields' layout order.
        s = s.concat(Statics.rBundle.getString("Startwerte")+": x(t₀)="+x0Field.getText()+ "; vx(t₀)="+vx0Field.getText()+ "; y(t₀)="+y0Field.getText()+ "; vy(t₀)="+vy0Field.getText()+"\n ");
        s = s.concat(Statics.rBundle.getString("Zeiten")+": t₀="+t0Field.getText()+ "; \u0394t="+deltatField.getText()+" "+Statics.rBundle.getString("bei_Schrittweite")+" dt="+dtField.getText()+"\n     ");
        s = s.concat(Statics.rBundle.getString("Verfahren")+": "); 
        // Method numbers 0 to 3 map to bundle names, and 3 also prints the tolerance genauigkeit.
        // Any other number leaves the text after the label empty.
        switch(verfahren)
        {
            case 0: s = s.concat(Statics.rBundle.getString("Euler")); break;
            case 1: s = s.concat(Statics.rBundle.getString("Heun")); break;
            case 2: s = s.concat(Statics.rBundle.getString("RKstd")); break;
            case 3: s = s.concat(Statics.rBundle.getString("RKadapt")+" ("+Statics.rBundle.getString("Genauigkeit")+": "+Statics.doubleToString(genauigkeit)+")"); break;
        }
        // The step count is stepNummer when it is non-zero, otherwise the text of nField.
        s = s.concat(", "+(stepNummer!=0?stepNummer:nField.getText())+ " Berechnungsschritte durchgeführt.\n");
        // The header for special options appears only if abbrBedField has text or one of the two
        // option boxes is selected. Each selected option replaces %1 in its bundle sentence with
        // the field text, so a field text of 10 puts 10 in place of %1.
        if(!abbrBedField.getText().isEmpty() || auswahlCB.isSelected() || ersteCB.isSelected()) s = s.concat(Statics.rBundle.getString("Besonderheiten")+":");
        if(!abbrBedField.getText().isEmpty()) s = s.concat("\n     "+Statics.rBundle.getString("Zusätzliche_Abbruchbedingung")+": "+abbrBedField.getText());
        if(auswahlCB.isSelected()) s = s.concat("\n     "+Statics.rBundle.getString("Nur_jeder_%1_te_Wert_der_Berechnung_wurde_in_die_Wertetabelle_aufgenommen.").replace("%1", auswahlField.getText()));
        if(ersteCB.isSelected()) s = s.concat("\n     "+Statics.rBundle.getString("Die_ersten_%1_Werte_der_Berechnung_wurden_übersprungen.").replace("%1", ersteField.getText()));
        return s;
    }

    
    /**
     * Writes the model in a fixed order: ax, ay and definitions text, additional definitions,
     * sliders, start values x, y, vx, vy, t₀, deltat, dt, abbrBedField, both option flags with
     * their texts, method, tolerance, editable flag, then the calculated values. readData reads
     * the same sequence starting at the ax text, so any change in order or type must be mirrored
     * there. nField is not stored.
     */
    @Override
    public void writeData(ObjectOutputStream objstr) throws Exception
    {
        // The model tag is written first, ahead of all model data.
        objstr.writeUTF("2D");  //utf-String fuer Modell
        
        objstr.writeUTF(axField.getText()); 
        objstr.writeUTF(ayField.getText()); 
        objstr.writeUTF(defField.getText());     
        zdefs.writeDefListe(objstr);    
        
        writeSliderList(objstr);
        
        objstr.writeUTF(x0Field.getText());
        objstr.writeUTF(y0Field.getText());
        objstr.writeUTF(vx0Field.getText());
        objstr.writeUTF(vy0Field.getText());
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
        
        // setLoadedToVariables is called after the write, as it is at the end of neu.
        document.setLoadedToVariables();
    }
    
    /**
     * Reads a model written by writeData. datversion is raised by 1 first, so the checks below
     * compare shifted numbers: a stored 2.0 becomes 3.0, and a stored 1.5 becomes 2.5 and goes to
     * readDataV2. The later thresholds decide whether extra table columns and the four display
     * settings are present.
     */
    @Override
    public void readData(ObjectInputStream objstr, float datversion, String kennung) throws Exception
    {
        datversion +=1f;
        if(datversion<3)    //Version älter 2.0
        {   readDataV2(objstr);
            return;
        }
        // Each text passes through applySmartInputOnLoad, and the name is set to the resulting
        // field text, so the first later keystroke compares against what is shown.
        String s, aF = objstr.readUTF();
        axField.setText(GreekLetterConstPanel.applySmartInputOnLoad(aF)); axField.setName(axField.getText());

        s = objstr.readUTF();
        ayField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s)); ayField.setName(ayField.getText());

        String defF = objstr.readUTF();
        defField.setText(GreekLetterConstPanel.applySmartInputOnLoad(defF)); defField.setName(defField.getText());
        // Rows follow the loaded line count directly, without the minimum of 3 the key handler
        // applies. The viewer may still be null during loading, hence the check.
        if(defField.getLineCount() != defField.getRows()) {defField.setRows(defField.getLineCount()); if(document.getViewer()!= null) document.getViewer().validate();}  //adaptiere Zeilenzahl
        
        zdefs.readDefListe(objstr);   
        setZusatzDefsButton(zusatzDefsLabel, zusatzDefsButton);
        
        // Old sliders are removed and the panel is rebuilt before the stored constants are added.
        // Each constant is stored as a name followed by value, minimum and maximum.
        sliderListe.clear();
        updateParamPanel(paramPanel, addKonstButton);
                
        //Konstanten lesen
        int canz = objstr.readInt();
        for(int i=0; i<canz; i++)
        {
            String konstName = GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
            double konstValue = objstr.readDouble();
            double konstMin = objstr.readDouble();
            double konstMax = objstr.readDouble();
            konstanteHinzu(konstName, konstValue, konstMin, konstMax);
        }   
        
        s = objstr.readUTF();
        x0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(s)); x0Field.setName(x0Field.getText());
        s = objstr.readUTF();
        y0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(s)); y0Field.setName(y0Field.getText());
        s = objstr.readUTF();
        vx0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(s)); vx0Field.setName(vx0Field.getText());
        s = objstr.readUTF();
        vy0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(s)); vy0Field.setName(vy0Field.getText());
        String tAF = objstr.readUTF();
        t0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(tAF)); t0Field.setName(t0Field.getText());
        String tEF = objstr.readUTF();
        deltatField.setText(GreekLetterConstPanel.applySmartInputOnLoad(tEF)); deltatField.setName(deltatField.getText());
        String dtF = objstr.readUTF();
        dtField.setText(GreekLetterConstPanel.applySmartInputOnLoad(dtF)); dtField.setName(dtField.getText());
        String abbrF = objstr.readUTF();
        abbrBedField.setText(GreekLetterConstPanel.applySmartInputOnLoad(abbrF)); abbrBedField.setName(abbrF);
        boolean auswCB = objstr.readBoolean();
        auswahlCB.setSelected(auswCB);
        String auswF = objstr.readUTF();
        // The option field texts are restored as stored, without applySmartInputOnLoad.
        // setSelected fires the checkbox ChangeListeners when the state changes, so the fields'
        // enabled state follows the loaded flags.
        auswahlField.setText(auswF); auswahlField.setName(auswF);
        boolean eCB = objstr.readBoolean();
        ersteCB.setSelected(eCB);
        String eF = objstr.readUTF();
        ersteField.setText(eF); ersteField.setName(eF);
        
        verfahren = objstr.readInt();
        double gen = objstr.readDouble();
        genauigkeit = gen;
        
        // setEditierbar applies the stored mode after all texts are in place, and
        // werteAuslesen(false) then re-reads them.
        boolean edbar = objstr.readBoolean();
        setEditierbar(edbar);
        
        werteAuslesen(false);
        
                
        int extra=0;
        // Stored versions after 2.1 (shifted above 3.1) carry extra column names, which replace
        // the custom table's list. extra then widens every row by that count.
        if(datversion>3.1f) //Extra-Spalten in Tabelle
        {
            document.getCustomTable().extraSpaltenNamen.clear();
            int extraSpaltenAnz = objstr.readInt();
            for(int i=0; i<extraSpaltenAnz; i++) 
            { 
                String ss = objstr.readUTF();
                document.getCustomTable().extraSpaltenNamen.add(ss);
            }
            extra = extraSpaltenAnz;
        }
        
        //Werte einlesen
        int waltanz = objstr.readInt();
        werteAltAnzahl = waltanz;
        // Rows are read with WERTENVAR + extra doubles each. A stored version 2.0 file (shifted
        // 3.0) has dimension = 2 more doubles per row, which are read and discarded. Example: 2
        // extra columns mean 9 doubles per row, or 11 read for version 2.0.
        double walttab[][] = new double [waltanz][WERTENVAR + extra];
        for(int i=0; i<waltanz; i++)
        {
            for(int j=0; j<WERTENVAR + extra; j++) walttab[i][j] = objstr.readDouble();
            if(datversion==3.0f) for(int j=0; j<dimension; j++) objstr.readDouble();      //Version 3.0: zusaetzliche Werte je Dimension ueberspringen
        }
        wertetabelleAlt = walttab;
               
        int wanz = objstr.readInt();
        werteAnzahl = wanz;
        // The current table gets 10 spare rows beyond the stored count; only the first wanz rows
        // are filled.
        double wtab[][] = new double [wanz+10][WERTENVAR+extra];
        for(int i=0; i<wanz; i++)
        {
            for(int j=0; j<WERTENVAR + extra; j++) wtab[i][j] = objstr.readDouble();
            if(datversion==3.0f) for(int j=0; j<dimension; j++) objstr.readDouble();      //Version 3.0: zusaetzliche Werte je Dimension ueberspringen
        }
        wertetabelle = wtab;
        
        // Files before stored version 2.2 (shifted 3.2) hold four display settings at the end.
        // Each sets both the current and the loaded value in the document.
        if(datversion<3.2f)
        {
            document.punktGroesse = document.punktGroesse_loaded = objstr.readInt(); 
            document.linienStaerke = document.linienStaerke_loaded = objstr.readInt(); 
            document.zeichFarbIndex = document.zeichFarbIndex_loaded = objstr.readInt(); 
            document.auswFarbIndex = document.auswFarbIndex_loaded = objstr.readInt();
        }
    }
    
    /**
     * Reader for the older layout, reached when the shifted version is below 3. It reads the whole
     * record into locals first, in the old stream order: texts, constants, start and time texts,
     * option values, a discarded boolean, abbrBedField, both tables, tolerance, editable flag,
     * another discarded boolean, method and display settings. Only then does it fill the fields.
     */
    public void readDataV2(ObjectInputStream objstr) throws Exception
    {
        String axF = objstr.readUTF();
        String ayF = objstr.readUTF();
        String defF = objstr.readUTF();
    
        //Konstanten löschen
        sliderListe.clear();
        updateParamPanel(paramPanel, addKonstButton);
        //Konstanten lesen
        int canz = objstr.readInt();
        for(int i=0; i<canz; i++)
        {
            String konstName = GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
            double konstValue = objstr.readDouble();
            double konstMin = objstr.readDouble();
            double konstMax = objstr.readDouble();
            konstanteHinzu(konstName, konstValue, konstMin, konstMax);
        }        
        
        String x0F = objstr.readUTF();
        String y0F = objstr.readUTF();
        String vx0F = objstr.readUTF();
        String vy0F = objstr.readUTF();
        String tAF = objstr.readUTF();
        String tEF = objstr.readUTF();
        String dtF = objstr.readUTF();
        boolean auswCB = objstr.readBoolean();
        String auswF = objstr.readUTF();
        boolean eCB = objstr.readBoolean();
        String eF = objstr.readUTF();
        objstr.readBoolean();
        String abbrF = objstr.readUTF();
        
        //Werte einlesen
        int waltanz = objstr.readInt();
        // Old tables have DGLNVAR + 2 = 6 columns per row, instead of the current WERTENVAR = 7.
        double walttab[][] = new double [waltanz][DGLNVAR + 2];
        for(int i=0; i<waltanz; i++)
            for(int j=0; j<DGLNVAR + 2; j++)
                walttab[i][j] = objstr.readDouble();
        
        int wanz = objstr.readInt();
        double wtab[][] = new double [wanz][DGLNVAR + 2];
        for(int i=0; i<wanz; i++)
            for(int j=0; j<DGLNVAR + 2; j++)
                wtab[i][j] = objstr.readDouble();
        
        double gen = objstr.readDouble();
        
        boolean edbar = objstr.readBoolean();
        objstr.readBoolean();
        int verf = objstr.readInt();
        
        document.punktGroesse = document.punktGroesse_loaded = objstr.readInt(); 
        document.linienStaerke = document.linienStaerke_loaded = objstr.readInt(); 
        document.zeichFarbIndex = document.zeichFarbIndex_loaded = objstr.readInt(); 
        document.auswFarbIndex = document.auswFarbIndex_loaded = objstr.readInt();
        
        //Felder füllen
        axField.setText(GreekLetterConstPanel.applySmartInputOnLoad(axF)); axField.setName(axField.getText());
        ayField.setText(GreekLetterConstPanel.applySmartInputOnLoad(ayF)); ayField.setName(ayField.getText());
        
        defField.setText(GreekLetterConstPanel.applySmartInputOnLoad(defF)); defField.setName(defField.getText());
        if(defField.getLineCount() != defField.getRows()) {defField.setRows(defField.getLineCount()); document.getViewer().validate();}  //adaptiere Zeilenzahl
        
        x0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(x0F)); x0Field.setName(x0Field.getText());
        y0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(y0F)); y0Field.setName(y0Field.getText());
        vx0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(vx0F)); vx0Field.setName(vx0Field.getText());
        vy0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(vy0F)); vy0Field.setName(vy0Field.getText());
        t0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(tAF)); t0Field.setName(t0Field.getText());
        // Every occurrence of tA in the stored deltat text is replaced by the t₀ text before
        // conversion. Example: t₀ "1" and a stored "tA+10" give "1+10".
        deltatField.setText(GreekLetterConstPanel.applySmartInputOnLoad(tEF.replaceAll("tA", tAF))); deltatField.setName(deltatField.getText());
        dtField.setText(GreekLetterConstPanel.applySmartInputOnLoad(dtF)); dtField.setName(dtField.getText());
        
        auswahlCB.setSelected(auswCB); auswahlField.setText(auswF); auswahlField.setName(auswF);
        ersteCB.setSelected(eCB); ersteField.setText(eF); ersteField.setName(eF);
        abbrBedField.setText(GreekLetterConstPanel.applySmartInputOnLoad(abbrF)); abbrBedField.setName(abbrF);
        
        // Tables, method and tolerance are assigned only after all their reads succeeded, so an
        // exception while reading them leaves the previous tables in place.
        werteAltAnzahl = waltanz;
        wertetabelleAlt = walttab;
        werteAnzahl = wanz;
        wertetabelle = wtab;
        verfahren = verf;
        genauigkeit = gen;
        setEditierbar(edbar);
        werteAuslesen(false);
        // Additional definitions are the last item in the old layout, so they are read after
        // everything else.
        zdefs.readDefListe(objstr);   
    }
    
}
