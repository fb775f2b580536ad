/*
 * Builds a sidebar panel for two diagram overlays: comparison functions typed as text with
 * slider-controlled constants, and comparison values taken from the document's comparison table.
 * The function text is split into definitions and parsed with the model's shared XJep parser into
 * Funktion records. Each record is then sampled across the x range into screen polygons, and the
 * table rows are turned into arrays of axis values. The sliders, the parsed functions and the
 * parser's variable table are state shared by the handlers, the drawing methods and the file
 * methods. zeichneAlles draws functions before value markers, and readData must consume fields in
 * exactly the order writeData produces them.
 */
package de.zallevo.base;

import com.singularsys.extensions.xjep.XEvaluator;
import com.singularsys.extensions.xjep.XJep;
import com.singularsys.jep.Variable;
import com.singularsys.jep.parser.Node;
import com.singularsys.jep.parser.TokenMgrError;

import de.zallevo.guitools.GreekLetterConstPanel;
import de.zallevo.guitools.SuperSlider;
import de.zallevo.guitools.UndoableTextFieldEdit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.JTextComponent;

/**
 * Sidebar panel owned by one Document; its two checkboxes decide whether zeichneFkt and
 * zeichneVglWerte draw anything for a coordinate system.
 */
public class Extras extends JPanel {
	
    private static final long serialVersionUID = 1L;
    
    /**
     * Localized strings for labels, tooltips, error texts and the "mit" label in getDataString;
     * being static final, it is loaded once with whatever Statics.locale holds when the class is
     * first initialized.
     */
    public static final ResourceBundle rbundle = ResourceBundle.getBundle("de/zallevo/base/resources/Extras", Statics.locale);
    
    /**
     * Owning document; supplies the model and its parser, the diagram to redraw, the viewer for
     * undo and layout, the comparison table, the line and marker style values and the changed
     * flag.
     */
    private final Document document;
    
    /**
     * Constants of the comparison functions, shown as sliders in paramPanel in list order; the
     * same order is used for writeData and getDataString, and konstanteHinzu keeps names unique.
     */
    public ArrayList<SuperSlider> sliderListe = new ArrayList<>();
    /**
     * Parsed definitions from fktField, rebuilt by werteAuslesenVglFkt; createFunctionPlotArray
     * fills their polygons, which zeichneFkt draws and isOnFktGraph hit-tests.
     */
    private final ArrayList<Funktion> funktionen = new ArrayList<>();
    
    /**
     * One definition of the form "name(var) = expr", optionally followed by ": var = from ... to"
     * to limit the sampled range.
     */
    class Funktion {
        public String fktName;
        public String varName;
        /**
         * NaN in either bound means no explicit range, so createFunctionPlotArray samples from the
         * axis XMin to XMax instead.
         */
        double varVon = Double.NaN;
        double varBis = Double.NaN;
        /**
         * A negative count makes createFunctionPlotArray use the coordinate system's pixel width
         * as the number of samples.
         */
        int varSteps = -1;  // -1 ==> default
        /**
         * Preprocessed parse tree of the right-hand side, evaluated with varName bound to each
         * sample value.
         */
        Node fktNode;
        /**
         * One polyline per y-axis expression that references this function, in image coordinates;
         * cleared before every recomputation.
         */
        ArrayList<Polygon> polygons = new ArrayList<>();
    }
    
    /**
     * Stroke built on each zeichneFkt call from the document's line width and dash setting, kept
     * public so the last one used can be read.
     */
    public BasicStroke fktStroke;
        
    protected boolean plotAll = true;
    
    private JMenuItem ParabSFormMI;
    private JMenuItem ParabStdFormMI;
    private JButton addKonstButton;
    private JMenuItem cosAMI;
    private JMenuItem cosFMI;
    private JMenuItem exp10MI;
    private JMenuItem expMI;
    /**
     * Selection state drives showFunction and the visibility of the template button, the text area
     * and the constant panel.
     */
    public JCheckBox fktCBox;
    private JTextArea fktField;
    private JPanel fktPanel;
    private JScrollPane fktScrollPane;
    private JMenuItem hyperbelMI;
    private JLabel jLabel1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JPopupMenu.Separator jSeparator7;
    private JMenuItem linFktMI;
    private JMenu linFktMennu;
    private JMenuItem lnlMI;
    private JMenuItem loglMI;
    private JMenuItem nParabMI;
    private JPanel paramPanel;
    private JMenuItem poly3aMI;
    private JMenuItem poly3uMI;
    private JMenuItem poly4aMI;
    private JMenuItem poly4gMI;
    private JMenu polyMenu;
    private JMenuItem propMI;
    private JButton showTabButton;
    private JMenuItem sinAMI;
    private JMenuItem sinFMI;
    private JMenu sonstMenu;
    private JMenuItem tanAMI;
    private JMenuItem tanFMI;
    private JButton templMenuButt;
    private JPopupMenu templateMenu;
    private JMenu trigMenu;
    /**
     * Selection state drives showVglWerte and the visibility of the button that opens the
     * comparison table.
     */
    public JCheckBox werteCBox;
    private JLabel werteLabel;
    private JPanel wertePanel;
    
    /**
     * Builds the components, then hides all function-editing parts because neu leaves the function
     * checkbox unselected; the checkbox handlers show them again.
     */
    public Extras(Document doc) {
        this.document = doc;
        
        initComponents();
        
        // Replaces the plain icons set in initComponents with resolution-dependent ones loaded
        // through the splash screen helper.
        addKonstButton.setIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/plus", 1f));
        addKonstButton.setRolloverIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/plus_dk", 1f));
        // Right-click on the definition field opens the shared Greek-letter popup, so symbols such
        // as omega can be inserted.
        fktField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        
        templMenuButt.setVisible(false);
        fktScrollPane.setVisible(false);
        paramPanel.setVisible(false);
        
        showTabButton.setVisible(false);
        
        // Starts from an empty state: no definitions, no constants, both overlays off.
        neu();
    }
    
    /**
     * Creates the template popup menu (linear, polynomial, trigonometric and other functions) and
     * lays the panel out in four grid rows: header row 0, definition field row 1, constants row 2,
     * comparison values row 3.
     */
    private void initComponents() {

        templateMenu = new JPopupMenu();
        linFktMennu = new JMenu();
        propMI = new JMenuItem();
        linFktMI = new JMenuItem();
        polyMenu = new JMenu();
        nParabMI = new JMenuItem();
        ParabSFormMI = new JMenuItem();
        ParabStdFormMI = new JMenuItem();
        jSeparator4 = new JSeparator();
        poly3uMI = new JMenuItem();
        poly3aMI = new JMenuItem();
        jSeparator2 = new JSeparator();
        poly4gMI = new JMenuItem();
        poly4aMI = new JMenuItem();
        jSeparator1 = new JSeparator();
        trigMenu = new JMenu();
        sinFMI = new JMenuItem();
        sinAMI = new JMenuItem();
        jSeparator5 = new JSeparator();
        cosFMI = new JMenuItem();
        cosAMI = new JMenuItem();
        jSeparator6 = new JSeparator();
        tanFMI = new JMenuItem();
        tanAMI = new JMenuItem();
        sonstMenu = new JMenu();
        hyperbelMI = new JMenuItem();
        jSeparator3 = new JSeparator();
        exp10MI = new JMenuItem();
        expMI = new JMenuItem();
        jSeparator7 = new JPopupMenu.Separator();
        loglMI = new JMenuItem();
        lnlMI = new JMenuItem();
        fktPanel = new JPanel();
        fktCBox = new JCheckBox();
        jLabel1 = new JLabel();
        templMenuButt = new JButton();
        fktScrollPane = new JScrollPane();
        fktField = new JTextArea();
        paramPanel = new JPanel();
        addKonstButton = new JButton();
        wertePanel = new JPanel();
        werteCBox = new JCheckBox();
        werteLabel = new JLabel();
        showTabButton = new JButton();

        // Every template menu item below calls a handler that adds the needed constants as sliders
        // and inserts a matching definition into fktField.
        linFktMennu.setText(rbundle.getString("lineare_Funktionen")); // NOI18N

        propMI.setText(rbundle.getString("prop_MI")); // NOI18N
        propMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                propMIActionPerformed(evt);
            }
        });
        linFktMennu.add(propMI);

        linFktMI.setText(rbundle.getString("linFktMI")); // NOI18N
        linFktMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                linFktMIActionPerformed(evt);
            }
        });
        linFktMennu.add(linFktMI);

        templateMenu.add(linFktMennu);

        polyMenu.setText(rbundle.getString("Polynomfunktionen")); // NOI18N

        nParabMI.setText(rbundle.getString("ParabelVFaktMI")); // NOI18N
        nParabMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nParabMIActionPerformed(evt);
            }
        });
        polyMenu.add(nParabMI);

        ParabSFormMI.setText(rbundle.getString("ParabelSFormMI")); // NOI18N
        ParabSFormMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ParabSFormMIActionPerformed(evt);
            }
        });
        polyMenu.add(ParabSFormMI);

        ParabStdFormMI.setText(rbundle.getString("ParabelStdMI")); // NOI18N
        ParabStdFormMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ParabStdFormMIActionPerformed(evt);
            }
        });
        polyMenu.add(ParabStdFormMI);
        polyMenu.add(jSeparator4);

        poly3uMI.setText(rbundle.getString("Polynom3.Grad(ungerade)MI")); // NOI18N
        poly3uMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                poly3uMIActionPerformed(evt);
            }
        });
        polyMenu.add(poly3uMI);

        poly3aMI.setText(rbundle.getString("Polynom3.GradAllgMI")); // NOI18N
        poly3aMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                poly3aMIActionPerformed(evt);
            }
        });
        polyMenu.add(poly3aMI);
        polyMenu.add(jSeparator2);

        poly4gMI.setText(rbundle.getString("Polynom4.Grad(gerade)MI")); // NOI18N
        poly4gMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                poly4gMIActionPerformed(evt);
            }
        });
        polyMenu.add(poly4gMI);

        poly4aMI.setText(rbundle.getString("Polynom4.Grad(allg)MI")); // NOI18N
        poly4aMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                poly4aMIActionPerformed(evt);
            }
        });
        polyMenu.add(poly4aMI);

        templateMenu.add(polyMenu);
        templateMenu.add(jSeparator1);

        trigMenu.setText(rbundle.getString("trig_Fkt")); // NOI18N

        sinFMI.setText(rbundle.getString("SinusVFaktMI")); // NOI18N
        sinFMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sinFMIActionPerformed(evt);
            }
        });
        trigMenu.add(sinFMI);

        sinAMI.setText(rbundle.getString("SinusAllgMI")); // NOI18N
        sinAMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sinAMIActionPerformed(evt);
            }
        });
        trigMenu.add(sinAMI);
        trigMenu.add(jSeparator5);

        cosFMI.setText(rbundle.getString("KosinunsVFaktMI")); // NOI18N
        cosFMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cosFMIActionPerformed(evt);
            }
        });
        trigMenu.add(cosFMI);

        cosAMI.setText(rbundle.getString("KosinusAllg")); // NOI18N
        cosAMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cosAMIActionPerformed(evt);
            }
        });
        trigMenu.add(cosAMI);
        trigMenu.add(jSeparator6);

        tanFMI.setText(rbundle.getString("TangensVorfaktMI")); // NOI18N
        tanFMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tanFMIActionPerformed(evt);
            }
        });
        trigMenu.add(tanFMI);

        tanAMI.setText(rbundle.getString("TangensAllgMI")); // NOI18N
        tanAMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tanAMIActionPerformed(evt);
            }
        });
        trigMenu.add(tanAMI);

        templateMenu.add(trigMenu);

        sonstMenu.setText(rbundle.getString("sonst_Fkt")); // NOI18N

        hyperbelMI.setText(rbundle.getString("HyperbelMI")); // NOI18N
        hyperbelMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                hyperbelMIActionPerformed(evt);
            }
        });
        sonstMenu.add(hyperbelMI);
        sonstMenu.add(jSeparator3);

        exp10MI.setText(rbundle.getString("ExpFkt10MI")); // NOI18N
        exp10MI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exp10MIActionPerformed(evt);
            }
        });
        sonstMenu.add(exp10MI);

        expMI.setText(rbundle.getString("ExpEMI")); // NOI18N
        expMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                expMIActionPerformed(evt);
            }
        });
        sonstMenu.add(expMI);
        sonstMenu.add(jSeparator7);

        loglMI.setText(rbundle.getString("Log10MI")); // NOI18N
        loglMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loglMIActionPerformed(evt);
            }
        });
        sonstMenu.add(loglMI);

        lnlMI.setText(rbundle.getString("lnMI")); // NOI18N
        lnlMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                lnlMIActionPerformed(evt);
            }
        });
        sonstMenu.add(lnlMI);

        templateMenu.add(sonstMenu);

        setBackground(Statics.sidebarBackColor);
        setLayout(new GridBagLayout());

        fktPanel.setBackground(Statics.sidebarBackColor);
        fktPanel.setLayout(new GridBagLayout());

        // The background colour has no visible effect because setContentAreaFilled(false) leaves
        // the box's area unpainted.
        fktCBox.setBackground(new Color(222, 222, 222));
        fktCBox.setToolTipText(rbundle.getString("Vergleichsfunktion_TIP")); // NOI18N
        fktCBox.setContentAreaFilled(false);
        fktCBox.setMargin(new Insets(0, 0, 0, 0));
        // Item events also fire on programmatic setSelected, for example from readData or neu,
        // while action events fire only on user clicks; both are wired so the panel reacts in both
        // cases.
        fktCBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                fktCBoxItemStateChanged(evt);
            }
        });
        fktCBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fktCBoxActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        fktPanel.add(fktCBox, gridBagConstraints);

        jLabel1.setFont(new Font("Lucida Grande", 1, 13)); // NOI18N
        jLabel1.setForeground(new Color(40, 40, 40));
        jLabel1.setText(rbundle.getString("Vergleichsfunktion")); // NOI18N
        jLabel1.setToolTipText(rbundle.getString("Vergleichsfunktion_TIP")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        fktPanel.add(jLabel1, gridBagConstraints);

        // Small triangle button whose mouse-press handler, not its action handler, pops up the
        // template menu.
        templMenuButt.setIcon(new ImageIcon(getClass().getResource("/de/zallevo/images/dreieckrunter_kl.png"))); // NOI18N
        templMenuButt.setToolTipText(rbundle.getString("VerglFktTemplateMenuButton_TIP")); // NOI18N
        templMenuButt.setBorder(BorderFactory.createLineBorder(new Color(51, 51, 51)));
        templMenuButt.setBorderPainted(false);
        templMenuButt.setContentAreaFilled(false);
        templMenuButt.setMargin(new Insets(0, 0, 0, 2));
        templMenuButt.setMaximumSize(new Dimension(12, 12));
        templMenuButt.setMinimumSize(new Dimension(12, 12));
        templMenuButt.setPreferredSize(new Dimension(13, 9));
        templMenuButt.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                templMenuButtMousePressed(evt);
            }
        });
        templMenuButt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                templMenuButtActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.ABOVE_BASELINE_LEADING;
        gridBagConstraints.weightx = 100.0;
        fktPanel.add(templMenuButt, gridBagConstraints);

        // Header row at the top of the sidebar panel, with eight pixels of space above it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        add(fktPanel, gridBagConstraints);

        fktScrollPane.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        // No vertical scroll bar: the text area instead grows to its line count in
        // fktFieldKeyTyped, readData and updateParamPanel.
        fktScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        fktScrollPane.setAlignmentX(0.0F);
        fktScrollPane.setAlignmentY(0.0F);

        fktField.setBackground(new Color(249, 249, 249));
        fktField.setFont(new Font("Serif", 2, 15));
        fktField.setTabSize(4);
        fktField.setToolTipText(rbundle.getString("VerglFktField_TIP")); // NOI18N
        fktField.setMargin(new Insets(1, 3, 1, 2));
        fktField.setMinimumSize(new Dimension(10, 16));
        // keyTyped only adjusts the row count; keyReleased does the undo bookkeeping and
        // re-parsing once the text has changed.
        fktField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                fktFieldKeyTyped(evt);
            }
            public void keyReleased(KeyEvent evt) {
                fktFieldKeyReleased(evt);
            }
        });
        fktScrollPane.setViewportView(fktField);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 2);
        add(fktScrollPane, gridBagConstraints);

        paramPanel.setBackground(new Color(222, 222, 222));
        paramPanel.setMaximumSize(new Dimension(255, 16));
        // The listener below decodes slider actions from property names; a property change whose
        // name matches none of the checked prefixes still triggers a redraw.
        paramPanel.setName("dummy"); // NOI18N
        paramPanel.setOpaque(false);
        paramPanel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                paramPanelPropChanged(evt);
            }
        });
        paramPanel.setLayout(new GridBagLayout());

        addKonstButton.setIcon(new ImageIcon(getClass().getResource("/de/zallevo/images/plus.png"))); // NOI18N
        addKonstButton.setBorderPainted(false);
        addKonstButton.setContentAreaFilled(false);
        addKonstButton.setMargin(new Insets(0, 0, 0, 0));
        addKonstButton.setMaximumSize(new Dimension(16, 16));
        addKonstButton.setMinimumSize(new Dimension(12, 12));
        addKonstButton.setPreferredSize(new Dimension(12, 12));
        addKonstButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addKonstButtonActionPerformed(evt);
            }
        });
        // Initial place of the add button; updateParamPanel rebuilds this panel and moves the
        // button below or beside the sliders.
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
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        add(paramPanel, gridBagConstraints);

        wertePanel.setOpaque(false);
        wertePanel.setLayout(new GridBagLayout());

        werteCBox.setBackground(new Color(222, 222, 222));
        werteCBox.setToolTipText(rbundle.getString("Vergleichswerte_TIP")); // NOI18N
        werteCBox.setContentAreaFilled(false);
        werteCBox.setMargin(new Insets(0, 0, 0, 0));
        werteCBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                werteCBoxItemStateChanged(evt);
            }
        });
        werteCBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                werteCBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(7, 0, 0, 0);
        wertePanel.add(werteCBox, gridBagConstraints);

        werteLabel.setFont(new Font("Lucida Grande", 1, 13)); // NOI18N
        werteLabel.setForeground(new Color(40, 40, 40));
        werteLabel.setText(rbundle.getString("Vergleichswerte")); // NOI18N
        werteLabel.setToolTipText(rbundle.getString("Vergleichswerte_TIP")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(7, 0, 0, 0);
        wertePanel.add(werteLabel, gridBagConstraints);

        // Button to open the comparison table; hidden until werteCBox is selected, and its colour
        // follows the mouse via the enter/exit handlers.
        showTabButton.setBackground(Statics.sidebarBackColor);
        showTabButton.setFont(showTabButton.getFont().deriveFont(showTabButton.getFont().getSize()-2.0f));
        showTabButton.setText(rbundle.getString("einblenden")); // NOI18N
        showTabButton.setToolTipText(rbundle.getString("VWerteTabeinblenden_TIP")); // NOI18N
        showTabButton.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        showTabButton.setMargin(new Insets(1, 14, 1, 14));
        showTabButton.setOpaque(true);
        showTabButton.setPreferredSize(new Dimension(110, 16));
        showTabButton.setRolloverEnabled(true);
        showTabButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                showTabButtonMouseEntered(evt);
            }
            @Override
            public void mouseExited(MouseEvent evt) {
                showTabButtonMouseExited(evt);
            }
        });
        showTabButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showTabButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(2, 0, 2, 3);
        wertePanel.add(showTabButton, gridBagConstraints);

        // Comparison-values row fills the sidebar width in grid row 3.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(wertePanel, gridBagConstraints);
    }
    
    /**
     * Keeps the table button in step with the checkbox, including changes made by setSelected in
     * readData or neu.
     */
    private void werteCBoxItemStateChanged(ItemEvent evt) {
        showTabButton.setVisible(werteCBox.isSelected());
    }
    
    /**
     * Shows or hides the editing parts and marks the document changed. Only the first coordinate
     * system is checked: if it is 3D, selecting shows a warning and deselecting clears it, and the
     * diagram is not updated.
     */
    private void fktCBoxItemStateChanged(ItemEvent evt) {
        templMenuButt.setVisible(fktCBox.isSelected());
        fktScrollPane.setVisible(fktCBox.isSelected());
        paramPanel.setVisible(fktCBox.isSelected());
        
        document.setChanged(true);
        if (document.getDiagramm().koordinatensysteme.get(0) instanceof Koordinatensystem3D) {
            if (fktCBox.isSelected()) {
                document.warningMsg(rbundle.getString("Hinweis"), rbundle.getString("In_3D_keine_Funktionen"));
            } else {
                document.clrError();
            }
            return;
        }
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Reacts to slider notifications by property name: a name change re-parses the functions, a
     * value change or action only marks the document changed, and "Deleted" removes a slider.
     * Every event ends in a diagram redraw.
     */
    private void paramPanelPropChanged(PropertyChangeEvent evt) {
        if (evt.getPropertyName().startsWith("NameChanged")) {
            document.setChanged(true);
            werteAuslesenVglFkt(false);
        }
        if (evt.getPropertyName().contains("SuperSliderValueChanged")) {
            document.setChanged(true);
        }
        if (evt.getPropertyName().startsWith("Deleted")) {
            // Drops eight characters, the seven-letter prefix "Deleted" plus one following
            // separator, leaving the slider name to look up; only the first slider with that name
            // is removed.
            String ss = evt.getPropertyName().substring(8);
            for (SuperSlider item : sliderListe) {
                if (item.getName().equals(ss)) {
                    konstanteWeg(item);
                    break;
                }
            }
            document.setChanged(true);
        }
        if (evt.getPropertyName().startsWith("ActionEvent")) {
            document.setChanged(true);
        }
        document.getDiagramm().redrawDiagram();
    }
    
    /**
     * Names a new constant after the current count: with fewer than nine sliders it becomes c_1 to
     * c_9 through applySmartInputOnLoad, from the tenth on a plain "c10", "c11" and so on. Each
     * starts at 1.0 with range 0.0 to 2.0; if the derived name already exists, konstanteHinzu adds
     * nothing.
     */
    private void addKonstButtonActionPerformed(ActionEvent evt) {
        if (sliderListe.size() < 9) {
            konstanteHinzu(GreekLetterConstPanel.applySmartInputOnLoad("c_"+(sliderListe.size()+1)),  1.0, 0.0, 2.0);
        } else {
            konstanteHinzu("c"+(sliderListe.size()+1),  1.0, 0.0, 2.0);
        }
        document.getDiagramm().redrawDiagram();
    }
    
    /**
     * The field's name holds the last committed text, so keys that leave the text unchanged, such
     * as cursor keys, are ignored after the Greek-letter input hook has run.
     */
    private void fktFieldKeyReleased(KeyEvent evt) {
        JTextComponent tf = (JTextComponent) evt.getSource();
        GreekLetterConstPanel.tfInputHook(tf);
        if (tf.getName().equals(tf.getText())) return;

        // Recorded before the name is updated, because the edit needs the old text (the name) and
        // the new text to undo and redo.
        document.getViewer().addEdit(new UndoableTextFieldEdit(tf, tf.getName(), tf.getText()));

        tf.setName(tf.getText());
        document.setChanged(true);

        // Re-parses all definitions without error dialogs, then refreshes the diagram so the plot
        // follows typing.
        werteAuslesenVglFkt(false);
        
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Sets the text area's row count to its current line count and revalidates the viewer, so the
     * field grows or shrinks with its content instead of scrolling.
     */
    private void fktFieldKeyTyped(KeyEvent evt) {
        JTextComponent tf = (JTextComponent) evt.getSource();
        int lines = ((JTextArea) tf).getLineCount();
        int rows = ((JTextArea) tf).getRows();
        if (lines != rows) {
            ((JTextArea) tf).setRows(lines);
            document.getViewer().validate();
        } 
    }
    
    /**
     * Template handlers take the independent variable from model variable 0 and the dependent one
     * from variable 1, using t and x when empty. Here the constant C (1.0, range 0 to 5) is added
     * and "x(t) = C*t" is inserted.
     */
    private void propMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        
        konstanteHinzu("C", 1.0, 0.0, 5.0);
        insertToFktField(var + "("+uvar+") = C*" + uvar);
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Adds A (1.0, -2 to 2) and B (0.5, -1 to 1) and inserts "x(t) = A*t + B" when both variable
     * names are empty.
     */
    private void linFktMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu("B", 0.5, -1.0, 1.0);
        insertToFktField(var + "("+uvar+") = A*" + uvar + " + B");
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Inserts a pure quadratic using the superscript-two character, e.g. "x(t) = A*t²", with one
     * constant A.
     */
    private void nParabMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*" + uvar + "\u00b2");
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Vertex form of a parabola, e.g. "x(t) = A*(t-B)²+C"; B moves it sideways and C up or down.
     */
    private void ParabSFormMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu("B", 0.5, -2.0, 2.0);
        konstanteHinzu("C", 1.0, -2.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*(" + uvar + "-B)\u00b2+C");
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Standard quadratic form, e.g. "x(t) = A*t²+B*t+C", with three constants in -2 to 2.
     */
    private void ParabStdFormMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu("B", 0.5, -2.0, 2.0);
        konstanteHinzu("C", 1.0, -2.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*" + uvar + "\u00b2+B*"+uvar+"+C");
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Cubic with only odd powers plus an offset, e.g. "x(t) = A*t³+B*t+C".
     */
    private void poly3uMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu("B", 0.5, -2.0, 2.0);
        konstanteHinzu("C", 1.0, -2.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*" + uvar + "\u00b3+B*"+uvar+"+C");
        document.getDiagramm().updateDiagramPlus();
    }

    /**
     * General cubic with four constants, e.g. "x(t) = A*t³+B*t²+C*t+D".
     */
    private void poly3aMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu("B", 0.5, -2.0, 2.0);
        konstanteHinzu("C", 1.0, -2.0, 2.0);
        konstanteHinzu("D", 1.0, -2.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*" + uvar + "\u00b3+B*"+uvar+"\u00b2+C*"+uvar+"+D");
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Quartic with only even powers, written with "^4" because no superscript four is used, e.g.
     * "x(t) = A*t^4+B*t²+C".
     */
    private void poly4gMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu("B", 0.5, -2.0, 2.0);
        konstanteHinzu("C", 1.0, -2.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*" + uvar + "^4+B*"+uvar+"\u00b2+C");
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * When the independent variable is t, the frequency constant is written as omega_0, otherwise
     * B. With t the text is "x(t) = A*sin(\omega_0*t)" and the slider gets the name produced by
     * factorASCIIStr from "\omega_0".
     */
    private void sinFMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        String spez = "B";
        if (uvar.equals("t")) spez = "\\omega_0";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu(GreekLetterConstPanel.factorASCIIStr(spez), 0.5, -2.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*sin(" + spez + "*" + uvar + ")");
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * General sine with amplitude, frequency, phase phi_0 and offset. For t the constants are A,
     * omega_0, phi_0 and B, otherwise A, B, phi_0 and C, so the offset name never collides with
     * the frequency name.
     */
    private void sinAMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        String spezb = "B";
        String spezc = "C";
        if (uvar.equals("t")) {
            spezb = "\\omega_0";
            spezc = "B";
        }
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu(GreekLetterConstPanel.factorASCIIStr(spezb), 0.5, -2.0, 2.0);
        konstanteHinzu(GreekLetterConstPanel.factorASCIIStr("\\phi_0"), 1.0, -2.0, 2.0);
        konstanteHinzu(spezc, 1.0, -2.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*sin(" + spezb + "*" + uvar + "" + "+\\phi_0)+"+spezc);
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Hyperbola "x(t) = A*1/t" with a single scale constant A.
     */
    private void hyperbelMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*1/" + uvar);
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * General quartic with five constants A to E, e.g. "x(t) = A*t^4+B*t³+C*t²+D*t+E".
     */
    private void poly4aMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu("B", 0.5, -2.0, 2.0);
        konstanteHinzu("C", 1.0, -2.0, 2.0);
        konstanteHinzu("D", 1.0, -2.0, 2.0);
        konstanteHinzu("E", 1.0, -2.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*" + uvar + "^4+B*"+uvar+"\u00b3+C*"+uvar+"\u00b2+D*"+uvar+"+E");
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Cosine counterpart of sinFMIActionPerformed, e.g. "x(t) = A*cos(\omega_0*t)" for t and
     * "A*cos(B*s)" for a variable s.
     */
    private void cosFMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        String spez = "B";
        if (uvar.equals("t")) spez = "\\omega_0";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu(GreekLetterConstPanel.factorASCIIStr(spez), 0.5, -2.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*cos(" + spez + "*" + uvar + ")");
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Cosine counterpart of sinAMIActionPerformed, with the same choice of constant names for t
     * and for other variables.
     */
    private void cosAMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        String spezb = "B";
        String spezc = "C";
        if (uvar.equals("t")) {
            spezb = "\\omega_0";
            spezc = "B";
        }
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu(GreekLetterConstPanel.factorASCIIStr(spezb), 0.5, -2.0, 2.0);
        konstanteHinzu(GreekLetterConstPanel.factorASCIIStr("\\phi_0"), 1.0, -2.0, 2.0);
        konstanteHinzu(spezc, 1.0, -2.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*cos(" + spezb + "*" + uvar + "" + "+\\phi_0)+"+spezc);
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Tangent counterpart of sinFMIActionPerformed, e.g. "x(t) = A*tan(\omega_0*t)".
     */
    private void tanFMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        String spez = "B";
        if (uvar.equals("t")) spez = "\\omega_0";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu(GreekLetterConstPanel.factorASCIIStr(spez), 0.5, -2.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*tan(" + spez + "*" + uvar + ")");
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Tangent counterpart of sinAMIActionPerformed, with phase phi_0 and an offset named B for t
     * or C otherwise.
     */
    private void tanAMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        String spezb = "B";
        String spezc = "C";
        if (uvar.equals("t")) {
            spezb = "\\omega_0";
            spezc = "B";
        }
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu(GreekLetterConstPanel.factorASCIIStr(spezb), 0.5, -2.0, 2.0);
        konstanteHinzu(GreekLetterConstPanel.factorASCIIStr("\\phi_0"), 1.0, -2.0, 2.0);
        konstanteHinzu(spezc, 1.0, -2.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*tan(" + spezb + "*" + uvar + "" + "+\\phi_0)+"+spezc);
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Base-10 logarithm template; B starts at 1.0 with range 0 to 2, so by default the argument is
     * positive where t is positive.
     */
    private void loglMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu("B", 1.0, 0.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*log(B*" + uvar + ")");
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Natural logarithm template, with the same constants and ranges as the base-10 one.
     */
    private void lnlMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu("B", 1.0, 0.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*ln(B*" + uvar + ")");
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Opens the template menu just below and right of the button, at offset (5, 2), only while the
     * button is enabled.
     */
    private void templMenuButtMousePressed(MouseEvent evt) {
        if (templMenuButt.isEnabled()) {
            templateMenu.show(templMenuButt, 5, 2);
        }
    }
    
    private void templMenuButtActionPerformed(ActionEvent evt) {
        
    }
    
    /**
     * Brings the comparison table into view in the document's viewer.
     */
    private void showTabButtonActionPerformed(ActionEvent evt) {
        document.getViewer().showVWerteTab();
    }
    
    /**
     * Exponential with base 10, e.g. "x(t) = A*10^(B*t)"; B is limited to 0 to 1 so the curve
     * grows moderately by default.
     */
    private void exp10MIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu("B", 0.5, 0.0, 1.0);
        insertToFktField(var + "("+uvar+") = A*10^(B*" + uvar + ")");
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Natural exponential, e.g. "x(t) = A*exp(B*t)", with B in -2 to 2 so both growth and decay
     * are reachable.
     */
    private void expMIActionPerformed(ActionEvent evt) {
        String uvar = document.getModel().getVarName(0);
        if (uvar.length() == 0) uvar = "t";
        String var = document.getModel().getVarName(1);
        if (var.length() == 0) var = "x";
        
        konstanteHinzu("A", 1.0, -2.0, 2.0);
        konstanteHinzu("B", 0.5, -2.0, 2.0);
        insertToFktField(var + "("+uvar+") = A*exp(B*" + uvar + ")");
        document.getDiagramm().updateDiagramPlus();
    }
    
    /**
     * Rollover highlight; the exit handler restores the normal sidebar button colour.
     */
    private void showTabButtonMouseEntered(MouseEvent evt) {
        showTabButton.setBackground(Statics.sidebarBackButtColor_ro);
    }
    
    private void showTabButtonMouseExited(MouseEvent evt) {
        showTabButton.setBackground(Statics.sidebarButtColor);
    }
    
    /**
     * User click on the values checkbox: syncs the button, marks the document changed and rebuilds
     * the diagram with or without the markers.
     */
    private void werteCBoxActionPerformed(ActionEvent evt) {
        showTabButton.setVisible(werteCBox.isSelected());
        document.setChanged(true);
        document.getDiagramm().updateDiagramPlus();
    }

    /**
     * User click on the function checkbox: the same steps as fktCBoxItemStateChanged, including
     * the warning when the first coordinate system is 3D.
     */
    private void fktCBoxActionPerformed(ActionEvent evt) {
        templMenuButt.setVisible(fktCBox.isSelected());
        fktScrollPane.setVisible(fktCBox.isSelected());
        paramPanel.setVisible(fktCBox.isSelected());
        
        document.setChanged(true);
        if (document.getDiagramm().koordinatensysteme.get(0) instanceof Koordinatensystem3D) {
            if (fktCBox.isSelected()) {
                document.warningMsg(rbundle.getString("Hinweis"), rbundle.getString("In_3D_keine_Funktionen"));
            } else {
                document.clrError();
            }
            return;
        }
        document.getDiagramm().updateDiagramPlus();
    }

    /**
     * A selection is replaced by the template; otherwise the template is appended after "; " or
     * becomes the whole text if the field is empty. For example "x(t) = A*t" plus "x(t) = C*t"
     * gives "x(t) = A*t; x(t) = C*t". The new text is parsed on the next key release or drawing
     * pass.
     */
    private void insertToFktField(String txt) {
        if (fktField.getSelectedText() != null) {
            fktField.replaceSelection(GreekLetterConstPanel.factorASCIIStr(txt));
            return;
        }
        if (fktField.getText().length() > 0) {
            fktField.setText(fktField.getText() + "; " + GreekLetterConstPanel.factorASCIIStr(txt));
        } else {
            fktField.setText(GreekLetterConstPanel.factorASCIIStr(txt));
        }
    }
    
    /**
     * Adds a constant unless a slider already has the name that refactorStr gives for n, in which
     * case nothing changes. A new slider is laid out, then the model re-reads its values so the
     * parser knows the constant before the definitions are re-parsed.
     */
    public void konstanteHinzu(String n, double v, double mi, double ma) {
        boolean inListe = false;
        for (SuperSlider el : sliderListe) {
            if (el.getName().equals(GreekLetterConstPanel.refactorStr(n))) inListe = true;
        }
        if (inListe) return;
        
        sliderListe.add(new SuperSlider(n, v, mi, ma, document.getViewer()));
        updateParamPanel();
        document.getModel().werteAuslesen(false);
        werteAuslesenVglFkt(false);
    }
    
    /**
     * Removes the constant from the parser's variable table first so no stale value stays bound,
     * then from the list and panel, and re-reads the model and definitions.
     */
    public void konstanteWeg(SuperSlider slider) {
        document.getModel().parser.getVariableTable().remove(slider.getName());
        sliderListe.remove(slider);
        updateParamPanel();
        document.getModel().werteAuslesen(false);
        werteAuslesenVglFkt(false);
    }
    
    /**
     * Rebuilds the constant panel from sliderListe: slider i goes to grid row i. The add button
     * appears only in editable documents, alone in row 0 when there are no sliders, otherwise
     * placed by the last slider. It also resyncs the field's rows, revalidates the sidebar and
     * marks the document changed, which happens on loading too.
     */
    private void updateParamPanel() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        
        SuperSlider slider = null;
        paramPanel.removeAll();
        for (int i = 0; i < sliderListe.size(); i++) {
            slider = sliderListe.get(i);
            gridBagConstraints.gridy = i;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            paramPanel.add(slider, gridBagConstraints);
            
            // Newly added sliders need the current GUI scale applied or they would keep their
            // default size.
            slider.resize(Statics.prefsDialog.guiScale);
        }
        
        if (document.isEditierbar()) {
            if (slider == null) {
                gridBagConstraints.gridy = 0;
                gridBagConstraints.insets = new Insets(1,3,0,0);
                gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
                gridBagConstraints.fill = GridBagConstraints.NONE;
            
                paramPanel.add(addKonstButton, gridBagConstraints);
            } else {
                slider.adjustAddKonstButton(addKonstButton);
            }
        }
        addKonstButton.setEnabled(document.isEditierbar());
        
        fktField.setRows(fktField.getLineCount());
        if (document.getViewer() != null) {
            document.getViewer().validateSidebar();
        }
        document.setChanged(true);
    }
    
    /**
     * Scales fonts by the GUI scale with an extra factor away from 1: labels by 0.98, the
     * definition field by 1.05. With a base label size of 13 and scale 1.5, labels get 13 × 1.5 ×
     * 0.98 = 19.11. The table button becomes 110 × 16 scaled, e.g. 165 × 24 at 1.5, with font size
     * 16.5.
     */
    public void panelResized() {
        float scale = Statics.prefsDialog.guiScale;
        float labFontSize = Statics.labelFontSize; 
        float newLabFontSize = labFontSize*scale*(scale == 1f ? 1f : 0.98f);
        float mathFontSize = Statics.mathFontSize;
        float newFieldFontSize = mathFontSize*scale*(scale == 1f ? 1f : 1.05f);
        
        compChangeFont(fktCBox, newLabFontSize);
        compChangeFont(jLabel1, newLabFontSize);
        
        compChangeFont(fktField, newFieldFontSize);
        
        sliderListe.forEach((slider) -> {
            slider.resize(scale);
        });
        
        compChangeFont(werteCBox, newLabFontSize);
        compChangeFont(werteLabel, newLabFontSize);
        
        showTabButton.setPreferredSize(new Dimension((int)(110f*scale), (int)(16f*scale)));
        compChangeFont(showTabButton, 11f*scale);
    }
    
    /**
     * Keeps family and style and changes only the point size.
     */
    private void compChangeFont(JComponent comp, float newSize) {
        comp.setFont(comp.getFont().deriveFont(newSize));
    }
    
    /**
     * Parses one definition. For "f(t) = A*t : t = 0 ... 2,5" the first part gives name "f",
     * variable "t" and the expression " A*t". The second part rebinds the variable to "t",
     * evaluates " 0 " to 0.0 and " 2,5" (comma turned into a dot) to 2.5. The name must be
     * non-empty, ")" must not be first, the variable must not be empty and "=" must come after
     * index 0. A range is read only if the text splits into exactly two parts.
     */
    private Funktion parseFunctionText(XJep parser, String inputstring) throws Exception {
        Node node;
        Funktion fkt = new Funktion();
        String[] inputs = inputstring.split(":");
        String input = inputs[0];
        input = input.trim();
        int pos1 = input.indexOf("(");
        int pos2;
        if (pos1 < 1 && input.length() > 0) throw new Exception(rbundle.getString("Keine_Klammerauf_gefunden"));
        
        fkt.fktName = input.substring(0, pos1).trim();
        pos2 = input.indexOf(")");
        if (pos2 < 1) throw new Exception(rbundle.getString("Keine_Klammerzu_gefunden"));
        fkt.varName = input.substring(pos1+1, pos2).trim();
        if (fkt.varName.isEmpty()) throw new Exception(rbundle.getString("Funktionsvaiable_fehlt"));
        pos1 = input.indexOf("=");
        if (pos1 < 1) throw new Exception(rbundle.getString("Kein_Gleichheitszeichen"));
        String s = input.substring(pos1+1, input.length());

        // The display form (Greek letters and similar) is converted back with refactorStr before
        // parsing, and the preprocessed tree is what later evaluations use.
        fkt.fktNode = parser.parse(GreekLetterConstPanel.refactorStr(s));
        fkt.fktNode = parser.preprocess(fkt.fktNode);
        
        if (inputs.length == 2) {
            input = inputs[1];
            input = input.trim();
            pos1 = input.indexOf("=");
            if (pos1 < 1) throw new Exception(rbundle.getString("Kein_Gleichheitszeichen"));
            fkt.varName = input.substring(0, pos1).trim();
            pos2 = input.indexOf("...");
            if (pos2 < 1) throw new Exception(rbundle.getString("Keine_'...'"));
            
            node = parser.parse(input.substring(pos1+1, pos2).replace(',','.'));
            // The bound must evaluate to a Double; any other result type raises a
            // ClassCastException, which the caller reports as a faulty definition.
            fkt.varVon = (Double) parser.evaluate(node);
            
            pos1 = input.indexOf("#");
            // Everything after the three dots is the upper bound, so trailing text beyond the
            // number becomes part of that expression.
            node = parser.parse(input.substring(pos2+3).replace(',','.'));
            fkt.varBis = (Double) parser.evaluate(node);
        }
                
        return fkt;
    }
    
    /**
     * Re-parses fktField into funktionen and test-evaluates each function; returns false when the
     * checkbox is off or any step fails, and verbose controls whether errors are shown as dialogs.
     * sliderParsen runs first so the constants are bound before anything is evaluated.
     */
    private boolean werteAuslesenVglFkt(boolean verbose) {
        if (!fktCBox.isSelected()) return false;
        
        document.getModel().sliderParsen(verbose);
        
        Funktion fkt;
        // Newlines act as separators. For "f(t)=t;\n\ng(t)=2*t" this gives "f(t)=t;;;g(t)=2*t",
        // which the loops below collapse to "f(t)=t;g(t)=2*t", i.e. two definitions.
        String input = fktField.getText().replace("\t", " ").replace("\n", ";");
        if (input.length() == 0) funktionen.clear();
        if (input.length() != 0) {
            try {
                do {
                    input = input.trim().replace("; ", ";");
                } while (input.contains("; "));
                do {
                    input = input.replace(";;", ";");
                } while (input.contains(";;"));
                String[] inputs = input.split(";"); 
                // Cleared before parsing, so if a later definition fails, the earlier ones parsed
                // in this pass remain in the list.
                funktionen.clear();
                for (String input1 : inputs) {
                    fkt = parseFunctionText(document.getModel().parser, input1);
                    if (fkt != null) {
                        funktionen.add(fkt);
                    }
                }
                // A successful parse removes the error colouring from the field; parse failures
                // colour it via errorMsg and return early.
                document.clrErrColor(fktField);
            } catch (TokenMgrError e) {
                document.errorMsg(rbundle.getString("Fehlerhafte_Definition!"), Statics.translateErrMsg(e.getMessage()), fktField, verbose);
                return false;
            } catch (Exception e) {
                document.errorMsg(rbundle.getString("Fehlerhafte_Definition!"), Statics.translateErrMsg(e.getMessage().replace("\n", "  ")), fktField, verbose);
                return false;
            }
        }
        try {
            for (Funktion item : funktionen) {
                fkt = item;
                // Test evaluation at the lower bound, which is NaN without a range; a
                // StackOverflowError here means a definition refers to itself directly or
                // indirectly.
                document.getModel().parser.addVariable(fkt.varName, fkt.varVon);
                document.getModel().parser.evaluate(fkt.fktNode);
            }
            document.clrErrColor(fktField);
        } catch (StackOverflowError e) {
            document.errorMsg(rbundle.getString("Die_Definition_der_Funktion_ist_fehlerhaft!"),
                    rbundle.getString("Etwas_ist_durch_sich_selbst_definiert!"), fktField, verbose);
            return false;
        } catch (Exception e) {
            document.errorMsg(rbundle.getString("Kann_die_Funktion_nicht_berechnen!"), Statics.translateErrMsg(e.getLocalizedMessage()), fktField, verbose);
            return false;
        }
        return true;
    }
    
    /**
     * Samples each comparison function into image-space polylines for ks, once for every y-axis
     * expression that references the function name, provided the x-axis expression references the
     * function's variable. Polygons are cleared first so nothing stale is drawn if a later step
     * returns early.
     */
    public void createFunctionPlotArray(Koordinatensystem ks) {
        if (!showFunction()) return;
        
        for (int i = 0; i < funktionen.size(); i++) {
            Funktion fkt = funktionen.get(i);
            fkt.polygons.clear();
        }
        
        XJep parser = document.getModel().parser;
        if (ks == null || parser == null) return; 
        
        ((XEvaluator) parser.getEvaluator()).setForce(false);
        
        // Re-parses the definitions and evaluates the axis expressions; nothing is sampled if
        // either fails.
        if (!werteAuslesenVglFkt(false)) return;
        
        if (!ks.parseAchsen(parser)) return;
        
        Set<Variable> varvec_x = parser.getVarsInEquation(ks.xnode);
        Set<Variable> varvec;
        Funktion fkt;
        Point point;
        Polygon pol;
        int stepnum;
        for (int f_index = 0; f_index < funktionen.size(); f_index++) {
            fkt = funktionen.get(f_index);
        
            for (int jj = 0; jj < ks.ynodes.size(); jj++) {
                varvec = parser.getVarsInEquation(ks.ynodes.get(jj));
                // Example: x axis "t", y axes "x" and "f", definition "f(t) = ...": only the y
                // axis "f" gets a polygon, because only it contains the function name.
                if (varNameInVariableVector(varvec, fkt.fktName) && varNameInVariableVector(varvec_x, fkt.varName)) {
                    pol = new Polygon();
                    fkt.polygons.add(pol);

                    // Default sampling is one point per pixel column: with XMin -2, XMax 2 and
                    // width 401, drv = 4/400 = 0.01 and the last sample lands exactly on 2.
                    stepnum = fkt.varSteps;
                    if (stepnum < 0) stepnum = ks.getWidth();
                    double rvar;
                    double drv;
                    if (Double.isNaN(fkt.varVon) || Double.isNaN(fkt.varBis)) {
                        rvar = ks.XMin;
                        drv = (ks.XMax-rvar)/(stepnum-1);
                    } else {
                        rvar = fkt.varVon;
                        // With an explicit range the step count is the pixel distance between the
                        // bounds: if 0 to 2.5 spans 250 pixels, drv = 2.5/249.
                        stepnum = (ks.XyToScreen(fkt.varBis, 1.0).x - ks.XyToScreen(fkt.varVon, 1.0).x);
                        drv = (fkt.varBis - fkt.varVon)/(stepnum-1);
                    }
                    for (int i = 0; i < stepnum; i++) {
                        // A ClassCastException, for example a non-Double result, drops only this
                        // sample and sampling continues; a self-reference or any other error
                        // reports and ends this polygon.
                        try {
                            parser.addVariable(fkt.varName, rvar);
                            // The function value is stored as a variable named after the function,
                            // so axis expressions such as "f" or "2*f" can use it.
                            parser.addVariable(fkt.fktName, parser.evaluate(fkt.fktNode));
                            point = ks.XyToImage((Double)parser.evaluate(ks.xnode), (Double)parser.evaluate(ks.ynodes.get(jj)));
                            pol.addPoint(point.x, point.y);
                        } catch (StackOverflowError e) {
                            document.errorMsg(rbundle.getString("Die_Definition_der_Funktion_ist_fehlerhaft!"),
                                    rbundle.getString("Etwas_ist_durch_sich_selbst_definiert!"), fktField, false);
                            break;
                        } catch (ClassCastException e) {
                            
                        } catch (Exception ex) {
                            document.errorMsg(rbundle.getString("Kann_die_Funktion_nicht_berechnen!"), ex.getLocalizedMessage(), fktField, false);
                            break;
                        }
                        // Advances even after a skipped sample, so later points keep their correct
                        // x positions.
                        rvar += drv;
                    }
                }
            }
        }
        ((XEvaluator) parser.getEvaluator()).setForce(true);
    }
    
    /**
     * Fills ks.wertePlotArray from the comparison table: one row per table row, with column 0 the
     * x-axis value and then the y values (or y and z in 3D). Each table column is bound as a
     * parser variable under its converted column name before the axis expressions are evaluated.
     */
    public void createWertePlotArray(Koordinatensystem ks) {
        boolean gefunden;
        Double value = null;
        VergleichsTabelle vtabelle = document.getCompValTable();
        if (!showVglWerte()) return;

        XJep parser = document.getModel().parser;
        if (parser == null) return;
        ((XEvaluator) parser.getEvaluator()).setForce(false);

        int wAnzahl = vtabelle.tab.getRowCount();
        
        // A Variable's text form has the name before the first ':', and that name is compared with
        // each converted column name.
        Object[] vars = parser.getVarsInEquation(ks.xnode).toArray();
        gefunden = false;
        for (Object var : vars) {
            String s = var.toString();
            s = s.substring(0, s.indexOf(":"));
            for (int j = 0; j < vtabelle.tab.getColumnCount(); j++) {
                if (s.equals(GreekLetterConstPanel.refactorStr(vtabelle.tab.getColumnName(j)))) gefunden = true;
            }
        }
        if (!gefunden) { 
            // Without any table column in the x expression there is nothing to place, so an empty
            // array makes zeichneVglWerte return at once.
            ks.wertePlotArray = new double[0][3]; 
            return; 
        }
        if (ks instanceof Koordinatensystem3D) {
            ks.wertePlotArray = new double[wAnzahl][3];
        } else {
            // 2D layout: [x, y1, ..., yn] for n y-axis expressions.
            ks.wertePlotArray = new double[wAnzahl][1+ks.ynodes.size()];
        }
        
        for (int i = 0; i < wAnzahl; i++) {
            try {
                for (int j = 0; j < vtabelle.tab.getColumnCount(); j++) {
                    value = (Double) vtabelle.tab.getValueAt(i, j);
                    // Empty cells are bound as NaN, so rows with a missing x input yield NaN and
                    // are skipped when drawing.
                    if (value == null) value = Double.NaN;
                    parser.addVariable(GreekLetterConstPanel.refactorStr(vtabelle.tab.getColumnName(j)), value);
                }
                ks.wertePlotArray[i][0] = (Double) parser.evaluate(ks.xnode);
            } catch (Exception e) {
                // Messages mentioning a null value are not shown; all other evaluation errors are
                // reported without a dialog.
                if (!e.getMessage().contains("null value")) document.errorMsg(rbundle.getString("Fehler_bei_der_Berechnung_der_Vergleichswerte_fuer_das_Diagramm!"), e.getMessage(), null, false);
            }
        }
        if (ks instanceof Koordinatensystem3D) {
            gefunden = false;
            vars = parser.getVarsInEquation(ks.ynode).toArray();
            for (Object var : vars) {
                String s = var.toString();
                s = s.substring(0, s.indexOf(":"));
                for (int j = 0; j < vtabelle.tab.getColumnCount(); j++) {
                    if (s.equals(GreekLetterConstPanel.refactorStr(vtabelle.tab.getColumnName(j)))) gefunden = true;
                }
            }
            for (int i = 0; i < wAnzahl; i++) {
                // Starts as NaN so a row stays undrawn if its expression uses no column or
                // evaluation fails.
                ks.wertePlotArray[i][1] = Double.NaN;
                if (!gefunden) continue;
                try {
                    for (int j = 0; j < vtabelle.tab.getColumnCount(); j++) {
                        value = (Double) vtabelle.tab.getValueAt(i, j);
                        // Null cells are not rebound here, so such a variable keeps the value
                        // bound last in the parser.
                        if (value != null) {
                            parser.addVariable(GreekLetterConstPanel.refactorStr(vtabelle.tab.getColumnName(j)), value);
                        }
                    }
                    ks.wertePlotArray[i][1] = (Double) parser.evaluate(ks.ynode);
                } catch (Exception e) {
                    if (!e.getMessage().contains("null value")) document.errorMsg(rbundle.getString("Fehler_bei_der_Berechnung_der_Vergleichswerte_fuer_das_Diagramm!"), e.getMessage(), null, false);
                }
            }
            gefunden = false;
            vars = parser.getVarsInEquation(ks.znode).toArray();
            for (Object var : vars) {
                String s = var.toString();
                s = s.substring(0, s.indexOf(":"));
                for (int j = 0; j < vtabelle.tab.getColumnCount(); j++) {
                    if (s.equals(GreekLetterConstPanel.refactorStr(vtabelle.tab.getColumnName(j)))) gefunden = true;
                }
            }
            for (int i = 0; i < wAnzahl; i++) {
                ks.wertePlotArray[i][2] = Double.NaN;
                if (!gefunden) continue;
                try {
                    for (int j = 0; j < vtabelle.tab.getColumnCount(); j++) {
                        value = (Double) vtabelle.tab.getValueAt(i, j);
                        if (value != null) {
                            parser.addVariable(GreekLetterConstPanel.refactorStr(vtabelle.tab.getColumnName(j)), value);
                        }
                    }
                    ks.wertePlotArray[i][2] = (Double) parser.evaluate(ks.znode);
                } catch (Exception e) {
                    if (!e.getMessage().contains("null value")) document.errorMsg(rbundle.getString("Fehler_bei_der_Berechnung_der_Vergleichswerte_fuer_das_Diagramm!"), e.getMessage(), null, false);
                }
            }
        } else {
            int gefundeneSpalte;
            for (int jj = 0; jj < ks.ynodes.size(); jj++) {
                // Records the column of the expression's variables that matches a column name;
                // when several variables match, the last one checked decides. Only that column is
                // rebound per row, and other variables keep their current parser values.
                gefundeneSpalte = -1;
                vars = parser.getVarsInEquation(ks.ynodes.get(jj)).toArray();
                for (Object var : vars) {
                    String s = ((Variable) var).getName();
                    for (int j = 0; j < vtabelle.tab.getColumnCount(); j++) {
                        if (s.equals(GreekLetterConstPanel.refactorStr(vtabelle.tab.getColumnName(j)))) {
                            gefundeneSpalte = j;
                            break;
                        }
                    }
                }

                for (int i = 0; i < wAnzahl; i++) {
                    ks.wertePlotArray[i][1+jj] = Double.NaN;
                    if (gefundeneSpalte == -1) continue;
                    try {
                        value = (Double) vtabelle.tab.getValueAt(i, gefundeneSpalte);
                        if (value != null) {
                            parser.addVariable(GreekLetterConstPanel.refactorStr(vtabelle.tab.getColumnName(gefundeneSpalte)), value);
                        }
                        ks.wertePlotArray[i][1+jj] = (Double) parser.evaluate(ks.ynodes.get(jj));
                    } catch (Exception e) {
                        if (!e.getMessage().contains("null value")) document.errorMsg(rbundle.getString("Fehler_bei_der_Berechnung_der_Vergleichswerte_fuer_das_Diagramm!"), e.getMessage(), null, false);
                    }
                }
            }
        }
        ((XEvaluator) parser.getEvaluator()).setForce(true);
    }
    
    /**
     * True only strictly inside the image: points on the left or top edge (0) or at the width or
     * height are outside.
     */
    private boolean isInKS(Point p, Koordinatensystem ks) {
        boolean b = false;
        if (p.x > 0 && p.x < ks.getImage().getWidth() && p.y > 0 && p.y < ks.getImage().getHeight()) b = true;
        return b;
    }
    
    /**
     * Matches a name against the part of each Variable's text before its first ':'.
     */
    private boolean varNameInVariableVector(Set<Variable> varset, String vname) {
        String s;
        Object[] vars = varset.toArray();
        for (Object v : vars) {
            s = v.toString();
            s = s.substring(0, s.indexOf(":"));
            if (s.equals(vname)) return true;
        }
        return false;
    }
    
    // sf == sizefactor; gibt an, wie stark das Bild verkleinert ist in der übergebenen Komponente
    public boolean isOnFktGraph(Point point, double sf) {
        // Scales the caller's Point in place into full image coordinates. With sf = 2, a click at
        // (50, 40) becomes (100, 80) and the tolerance is 6 pixels; polygons with a single point
        // never match.
        point.x = (int)(point.x*sf);
        point.y = (int)(point.y*sf);
        for (Funktion fkt : funktionen) {
            for (Polygon pol : fkt.polygons) {
                for (int i = 1; i < pol.npoints; i++) {
                    if (Line2D.ptSegDist(pol.xpoints[i-1], pol.ypoints[i-1], pol.xpoints[i], pol.ypoints[i], point.x, point.y) < 3*sf) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Recomputes the polygons on every call, so the drawing always reflects the current text,
     * slider values and axis range. fktPlotted becomes true as soon as any polygon is drawn.
     */
    public void zeichneFkt(Koordinatensystem ks, Graphics g) {
        ks.fktPlotted = false;
        if (!showFunction()) return;
                
        createFunctionPlotArray(ks);
        
        Graphics2D g2 = (Graphics2D) g;
        float gscale = Statics.prefsDialog.graphicsScale*ks.getScale();
        
        // Line width is the document width times the graphics and coordinate-system scales, kept
        // at 1 or more, which also keeps the miter limit passed below valid for BasicStroke.
        float l_staerke = document.fktBreite*gscale;
        if (l_staerke < 1) l_staerke = 1;
        // Dash and gap both equal the dash setting times the width; for settings above 4 the gap
        // is halved. With setting 6 and width 2 that gives dash 12 and gap 6.
        if (document.fktStrichelung > 0) {
            float dash1[] = {document.fktStrichelung*l_staerke, document.fktStrichelung*l_staerke};
            if (document.fktStrichelung > 4) dash1[1] = document.fktStrichelung/2*l_staerke;
            fktStroke = new BasicStroke(l_staerke,  BasicStroke.CAP_BUTT,  BasicStroke.JOIN_MITER, l_staerke, dash1, 0);
        } else {
            fktStroke = new BasicStroke(l_staerke,  BasicStroke.CAP_BUTT,  BasicStroke.JOIN_MITER, l_staerke);
        }
        g2.setStroke(fktStroke);
        // Colour is taken from the diagram's shared palette by the document's colour index.
        g2.setColor(Diagram.colorArray[document.fktFarbIndex]);
        
        funktionen.forEach((fkt) -> {
            fkt.polygons.forEach((pol) -> {
                g2.drawPolyline(pol.xpoints, pol.ypoints, pol.npoints);
                ks.fktPlotted = true;
            });
        });
    }
    
    /**
     * Draws each valid value pair as an X-shaped cross. With wertePktGr 5 and both scales 1, pGr =
     * 4.5, so pGr2 = 2 and each stroke spans 4 pixels, with stroke width 1. Rows with NaN in x or
     * the relevant y are skipped, and wertePlotted is set as soon as one cross is drawn.
     */
    public void zeichneVglWerte(Koordinatensystem ks, Graphics g) {
        ks.wertePlotted = false;
        if (!showVglWerte() || ks.wertePlotArray.length < 1) return;
        
        Statics.print("zeichneVglWerte");
        Point point;
        float gscale = Statics.prefsDialog.graphicsScale*ks.getScale();
        float pGr = document.wertePktGr*gscale*(Statics.prefsDialog.graphicsScale == 1f ? 0.9f : 0.7f);
        int pGr2 = (int)(pGr/2f);
        float l_staerke = document.wertePktGr*gscale*0.2f;
        ((Graphics2D) g).setStroke(new BasicStroke(l_staerke));
        
        g.setColor(Diagram.colorArray[document.werteFarbIndex]);
        
        for (double[] wertePlotArray : ks.wertePlotArray) {
            for (int jj = 0; jj < ks.ynodes.size(); jj++) {
                if (Double.isNaN(wertePlotArray[0])) continue;
                if (Double.isNaN(wertePlotArray[1+jj])) continue;
                point = ks.XyToImage(wertePlotArray[0], wertePlotArray[1+jj]);
                g.drawLine(point.x-pGr2, point.y-pGr2, point.x+pGr2, point.y+pGr2);
                g.drawLine(point.x-pGr2, point.y+pGr2, point.x+pGr2, point.y-pGr2);
                ks.wertePlotted = true;
            }
        }
    }
    
    /**
     * Functions are drawn first so the value markers appear on top of the curves.
     */
    public void zeichneAlles(Koordinatensystem ks, Graphics g) {
        zeichneFkt(ks, g);
        zeichneVglWerte(ks, g);
    }
    
    public boolean showFunction() {
        return fktCBox.isSelected();
    }
    
    public boolean showVglWerte() {
        return werteCBox.isSelected();
    }
    
    /**
     * Resets the overlays; deselecting a selected checkbox fires its item handler and hides the
     * editing parts. The field's name is reset with its text so the next key release records an
     * edit from empty.
     */
    public void neu() { 
        fktCBox.setSelected(false);
        String s;
        s = "";
        fktField.setName(s);
        fktField.setText(s);
        sliderListe.clear();
        
        werteCBox.setSelected(false);
    }
    
    public void setPlotAll(boolean bool) {
        plotAll = bool;
    }

    /**
     * Reads the fields in writeData's order. Files below version 2.2 also carry function width and
     * colour index after the constants, and marker size and colour after the table. Only files
     * above 2.5 carry column names; older ones use the model's column names. The second string is
     * read and discarded to keep the layout in step.
     */
    public void readData(ObjectInputStream objstr, float datversion, String kennung) throws Exception {
        String fF, c1N;
        Double[][] tabdata;
        String[] snamen;
        double dat, c1V, c1Min, c1Max;
        int fbr=1, ffi=160, wpktgr=5, wfi=180, canz, rowanz, colanz;
	boolean fktCB, werteCB;
        
        Statics.print("now reading Extras...");
        fktCB = objstr.readBoolean();
	fF = GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
        objstr.readUTF();
        
        sliderListe.clear();
        canz = objstr.readInt();
        for (int i = 0; i < canz; i++) {
            c1N = GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
            c1V = objstr.readDouble();
            c1Min = objstr.readDouble();
            c1Max = objstr.readDouble();
            // Goes through konstanteHinzu, so a duplicate name in the file adds only one slider.
            konstanteHinzu(c1N, c1V, c1Min, c1Max);
        }
        
        if (datversion < 2.2) {
            fbr = objstr.readInt();
            ffi = objstr.readInt();
        }
        
        werteCB = objstr.readBoolean();
        rowanz =objstr.readInt();
        colanz = objstr.readInt();
        
        snamen = new String[colanz];
        if (datversion > 2.5) {
            for (int i = 0; i < colanz; i++) {
                snamen[i] = objstr.readUTF();
            }
        } else {
            snamen = document.getModel().getSpaltenNamen();
        }
        
        tabdata = new Double[rowanz][colanz];
        for (int i = 0; i < rowanz; i++) {
            for (int j = 0; j < colanz; j++) {
                dat = objstr.readDouble();
                // Double.MAX_VALUE marks an empty cell, as written by writeData.
                if (dat != Double.MAX_VALUE) {
                    tabdata[i][j] = dat;
                } else {
                    tabdata[i][j] = null;
                }
            }
        }
        if (datversion < 2.2) {
            wpktgr = objstr.readInt();
            wfi = objstr.readInt();
        }
        
        // The text is set before the checkbox so that, when setSelected fires the item handler,
        // the field already holds the loaded definitions.
        fktField.setText(fF);
        if (fktField.getLineCount() != fktField.getRows()) {
            fktField.setRows(fktField.getLineCount());
            if (document.getViewer() != null) document.getViewer().validate();
        }
        
        if (datversion < 2.2) {
            // Old files store the style values here, and both the loaded copy and the current
            // value are set; the dash setting did not exist yet and is set to 0.
            document.fktBreite_loaded = fbr; document.fktBreite = fbr;
            document.fktFarbIndex_loaded = ffi; document.fktFarbIndex = ffi;
            document.fktStrichelung_loaded = 0; document.fktStrichelung = 0;
        }
        
        fktCBox.setSelected(fktCB);
        document.getCompValTable().update(tabdata, snamen);
        if (datversion < 2.2) {
            document.wertePktGr_loaded = wpktgr; document.wertePktGr = wpktgr;
            document.werteFarbIndex_loaded = wfi; document.werteFarbIndex = wfi;
        }
        werteCBox.setSelected(werteCB);
    }

    /**
     * Writes, in order: function checkbox, definition text, an empty placeholder string, the
     * constant count with name, value, min and max for each, the values checkbox, the row and
     * column counts, the column names, then the cells row by row. This is the layout readData
     * expects for versions above 2.5.
     */
    public void writeData(ObjectOutputStream objstr) throws Exception {
        SuperSlider slider;
        VergleichsTabelle vtabelle = document.getCompValTable();
        
        objstr.writeBoolean(fktCBox.isSelected());
        objstr.writeUTF(fktField.getText());
        // Placeholder keeping the slot that readData reads and discards.
        objstr.writeUTF("");
        
        objstr.writeInt(sliderListe.size());
        for (Object item : sliderListe) {
            slider = (SuperSlider) item;
            objstr.writeUTF(slider.getName());
            objstr.writeDouble(slider.getValue());
            objstr.writeDouble(slider.getMin());
            objstr.writeDouble(slider.getMax());
        }
        
        objstr.writeBoolean(werteCBox.isSelected());
        
        objstr.writeInt(vtabelle.tab.getRowCount());
        objstr.writeInt(vtabelle.tab.getColumnCount());
        for (int i = 0; i < vtabelle.tab.getColumnCount(); i++) {
            objstr.writeUTF(vtabelle.tab.getColumnName(i));
        }
        for (int i = 0; i < vtabelle.tab.getRowCount(); i++) {
            for (int j = 0; j < vtabelle.tab.getColumnCount(); j++) {
                if (vtabelle.tab.getValueAt(i, j) != null) {
                    objstr.writeDouble((Double) vtabelle.tab.getValueAt(i, j));
                } else {
                    // Double.MAX_VALUE stands for an empty cell, and readData turns it back into
                    // null.
                    objstr.writeDouble(Double.MAX_VALUE);
                }
            }
        }
    }
    
    /**
     * RandomAccessFile.writeBytes keeps only the low eight bits of each char, so the text goes
     * through refactorASCIIStr first.
     */
    public void writeTextData(RandomAccessFile f) throws Exception {
        f.writeBytes(GreekLetterConstPanel.refactorASCIIStr(getDataString()));
    }

    public void printTextData(PrintWriter f) throws Exception {
        f.print(GreekLetterConstPanel.refactorASCIIStr(getDataString()));
    }
    
    /**
     * Empty unless the function checkbox is selected; the result always ends with a newline.
     * Definitions are joined with "; " and the constants follow as "name=value" pairs. A line
     * break with five-space indent is added once the constants text exceeds 200 characters, then
     * 400, and so on; the break comes before the next "; ", so continued lines start with it.
     */
    public String getDataString() {
        String s = "";
        if (fktCBox.isSelected()) {
            s = rbundle.getString("Definierte_Funktionen") + "\n     ";
            s = s.concat(fktField.getText().replace("\n", "; ") + "\n     ");
            
            if (sliderListe.size() > 0) {
                s = s.concat(rbundle.getString("mit") + ": ");
                SuperSlider slider;
                String constString = "";
                int constZeilen = 1;
                for (int i = 0; i < sliderListe.size(); i++) {
                    slider = sliderListe.get(i);
                    constString += GreekLetterConstPanel.factorASCIIStr(slider.getName()) + "=" + Statics.doubleToString(slider.getValue());
                    if (constString.length() > constZeilen*200) {
                        constString += "\n     ";
                        constZeilen++;
                    }
                    if (i < sliderListe.size()-1) {
                        constString += "; ";
                    }
                }
                s = s.concat(constString);
            }
        }
        
        return s + "\n";
    }
}
