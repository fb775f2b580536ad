/*
 * Modal Swing dialog that edits the settings of one Document: the project name, the calculation
 * method and its precision, whether the equation is editable, the axis font and size, the grid,
 * axis colouring, mouse-wheel zoom and stretching the axes with the mouse. initComponents builds
 * every control once and wires its listeners, and showPrefs calls updateElements to copy the
 * document's current values into the controls before showing the dialog. Most handlers write their
 * control's value straight into the document or its model, redraw or recalculate where needed, and
 * then re-evaluate the three action buttons. The init flag is set while updateElements fills the
 * controls, so the handlers that check it skip recalculating, writing editability back and
 * applying the axis font.
 */
package de.zallevo.base;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialogfenster fuer die dokument-abhaengigen Einstellungen.
 */
public class DocumentPrefs
                         extends JDialog {

    /**
     * Twelve fonts in the same order as the entries of fontCBoxModel, so one combo index picks
     * both the label and its font. The popup renderer draws row i with fonts[i]. The four Serif
     * variants use size 13 and the other eight use size 12.
     */
    private final Font[]        fonts        = new Font[12];
    /**
     * Built in the constructor before initComponents, which installs it in fontCBox. Its twelve
     * localized labels must stay in step with the fonts array, index for index.
     */
    private final ComboBoxModel fontCBoxModel;

    /**
     * Localized texts for the title, labels, tooltips and list entries, looked up for
     * Statics.locale.
     */
    private final ResourceBundle rbundle =
        ResourceBundle.getBundle("de/zallevo/base/resources/DocumentPrefs",
                                 Statics.locale);

    /**
     * True only while updateElements copies document values into the controls. The setSelected,
     * setSelectedIndex and setValue calls made there can fire listeners, and the handlers that
     * test this flag then skip starting a calculation, writing editability back, or applying the
     * axis font.
     */
    private boolean             init;
    /**
     * The document whose settings are shown and changed. Its viewer window owns this dialog and is
     * used to place it.
     */
    private final Document      document;

    private JLabel              BasicLab;

    private JCheckBox           achsDehnCB;
    private JCheckBox           achsFaerbCB;
    private JLabel              aktLab;
    private JPanel              basicPanel;
    private JLabel              calcLabel;
    private JButton             defaultButt;
    private JCheckBox           edbarCB;

    private JTextField          epsilonField;
    private JLabel              epsilonLabel;
    private JSlider             epsilonSlider;
    private JCheckBox           feinGitterCB;
    private JComboBox<String>   fontCBox;
    private JLabel              fontLabel;
    private JComboBox<String>   fontsizeCBox;

    private JCheckBox           gitterCB;

    private JLabel              graphLabel;
    private JLabel              jLabel9;
    private JPanel              jPanel2;
    private JPanel              jPanel6;
    private JSeparator          jSeparator2;
    private JSeparator          jSeparator4;
    private JTextField          prjNamField;

    private JCheckBox           scrollradCB;

    private JButton             templateButt;
    private JButton             toLoadButt;

    private JComboBox<String>   verfahrenComBox;

    /**
     * Konstruktor. Einstellungen fuer ein bestimmtes Dokument.
     * 
     * @param document das Dokument, dessen Einstellungen bearbeitet werden
     */
    public DocumentPrefs(Document document) {
        // Modal, with the viewer's window as owner, so setVisible(true) in showPrefs blocks until
        // the dialog is hidden again.
        super(document.getViewer().getWindow(), true);
        this.document = document;

        // Eintraege fuer die Schriftarten-Combobox
        fontCBoxModel =
            new DefaultComboBoxModel<>(new String[] {
                rbundle.getString("Serif_-_normal"),
                rbundle.getString("Serif_-_fett"),
                rbundle.getString("Serif_-_kursiv"),
                rbundle.getString("Serif_-_fett_&_kursiv"),
                rbundle.getString("Sans_Serif_-_normal"),
                rbundle.getString("Sans_Serif_-_fett"),
                rbundle.getString("Sans_Serif_-_kursiv"),
                rbundle.getString("Sans_Serif_-_fett_&_kursiv"),
                rbundle.getString("Monospaced_-_normal"),
                rbundle.getString("Monospaced_-_fett"),
                rbundle.getString("Monospaced_-_kursiv"),
                rbundle.getString("Monospaced_-_fett_&_kursiv") });

        // Filled before initComponents runs, because initComponents reads fonts at the combo's
        // selected index to style fontCBox. An empty slot there would leave that box with a null
        // font.
        fonts[0] = new Font("Serif", Font.PLAIN, 13);
        fonts[1] = new Font("Serif", Font.BOLD, 13);
        fonts[2] = new Font("Serif", Font.ITALIC, 13);
        fonts[3] =
            new Font("Serif", Font.BOLD | Font.ITALIC, 13);
        fonts[4] = new Font("SansSerif", Font.PLAIN, 12);
        fonts[5] = new Font("SansSerif", Font.BOLD, 12);
        fonts[6] = new Font("SansSerif", Font.ITALIC, 12);
        fonts[7] =
            new Font("SansSerif", Font.BOLD | Font.ITALIC, 12);
        fonts[8] = new Font("Monospaced", Font.PLAIN, 12);
        fonts[9] = new Font("Monospaced", Font.BOLD, 12);
        fonts[10] = new Font("Monospaced", Font.ITALIC, 12);
        fonts[11] =
            new Font("Monospaced",
                     Font.BOLD | Font.ITALIC, 12);

        // Both fontCBoxModel and fonts must be ready at this point. The controls hold only their
        // built-in defaults until showPrefs calls updateElements.
        initComponents();
        pack();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">{{{
    private void initComponents() {

        // Every control is created before any is configured, so listeners and layout code below
        // can refer to any of them.
        BasicLab = new JLabel();
        basicPanel = new JPanel();
        jLabel9 = new JLabel();
        prjNamField = new JTextField();
        calcLabel = new JLabel();
        verfahrenComBox = new JComboBox<>();
        epsilonLabel = new JLabel();
        epsilonField = new JTextField();
        epsilonSlider = new JSlider();
        edbarCB = new JCheckBox();
        jSeparator2 = new JSeparator();
        graphLabel = new JLabel();
        jPanel6 = new JPanel();
        fontLabel = new JLabel();
        fontCBox = new JComboBox<>();
        fontsizeCBox = new JComboBox<>();
        gitterCB = new JCheckBox();
        feinGitterCB = new JCheckBox();
        achsFaerbCB = new JCheckBox();
        scrollradCB = new JCheckBox();
        achsDehnCB = new JCheckBox();
        jSeparator4 = new JSeparator();
        aktLab = new JLabel();
        jPanel2 = new JPanel();
        defaultButt = new JButton();
        templateButt = new JButton();
        toLoadButt = new JButton();

        // Closing via the window frame does nothing by itself. The window listener below hides the
        // dialog instead, so showPrefs can show the same instance again without rebuilding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(rbundle.getString("Einstellungen_fuer_das_aktuelle_Projekt")); // NOI18N
        setBackground(Statics.sidebarBackColor);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                // Uses the same hide handler as the keyboard close shortcut.
                prefsDialogWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new java.awt.GridBagLayout());

        BasicLab.setFont(new java.awt.Font("Lucida Grande", 1, 13)); // NOI18N
        BasicLab.setText(rbundle.getString("Grundeinstellungen")); // NOI18N
        // Content pane rows: 0 holds the basic settings, 3 and 5 the separators, 4 the graphics
        // settings and 6 the actions. Each bold heading sits right-aligned in column 0, next to
        // its panel in column 1.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(17, 30, 0, 0);
        getContentPane().add(BasicLab, gridBagConstraints);

        basicPanel.setLayout(new java.awt.GridBagLayout());

        jLabel9.setText(rbundle.getString("Name_des_Projekts:")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 5, 0, 0);
        basicPanel.add(jLabel9, gridBagConstraints);

        // Placeholder text only; updateElements replaces it with the document's project name
        // before the dialog is shown.
        prjNamField.setText("Name"); // NOI18N
        prjNamField.setToolTipText(rbundle.getString("Hier_kann_der_Name_des_Projekts_angegeben_werden.")); // NOI18N
        prjNamField.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE,
                                                          25));
        prjNamField.setMinimumSize(new java.awt.Dimension(15, 25));
        prjNamField.setOpaque(true);
        // The small preferred width, combined with fill HORIZONTAL and weightx 100, lets the field
        // stretch across the two remaining columns instead of sizing itself to its text.
        prjNamField.setPreferredSize(new java.awt.Dimension(15, 25));
        // keyTyped forwards edits to the document. keyPressed, as on every control here, checks
        // for the close shortcut.
        prjNamField.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dialogKeyPressed(evt);
            }

            @Override
            public void keyTyped(java.awt.event.KeyEvent evt) {
                prjNamFieldKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 100.0;
        gridBagConstraints.insets = new Insets(3, 5, 0, 5);
        basicPanel.add(prjNamField, gridBagConstraints);

        calcLabel.setText(rbundle.getString("Verfahren:")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        basicPanel.add(calcLabel, gridBagConstraints);

        // Four methods. The selected index is stored unchanged as the model's verfahren, so this
        // order must match the numbering the model uses. Index 3 is the only entry whose selection
        // enables the epsilon controls here.
        verfahrenComBox.setModel(new DefaultComboBoxModel<>(new String[] { rbundle.getString("Euler"),
                                                                                                       rbundle.getString("Heun"),
                                                                                                       rbundle.getString("RKstd"),
                                                                                                       rbundle.getString("RKadapt") }));
        verfahrenComBox.setToolTipText(rbundle.getString("Auswahl_des_Rechenverfahrens.")); // NOI18N
        verfahrenComBox.setMaximumSize(new java.awt.Dimension(275, 32767));
        verfahrenComBox.setMinimumSize(new java.awt.Dimension(275, 27));
        // There are two listeners on this box. The item listener toggles the epsilon controls, and
        // the action listener writes the method into the model and may start a calculation.
        verfahrenComBox.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                verfahrenComBoxItemStateChanged(evt);
            }
        });
        // setSelectedIndex in updateElements also reaches this listener. The init flag then blocks
        // the recalculation, but the index is still written to the model.
        verfahrenComBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                verfahrenComBoxActionPerformed(evt);
            }
        });
        verfahrenComBox.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dialogKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 2, 0, 2);
        basicPanel.add(verfahrenComBox, gridBagConstraints);

        epsilonLabel.setText(rbundle.getString("Epsilon:")); // NOI18N
        ResourceBundle bundle = ResourceBundle.getBundle("de/zallevo/base/resources/DocumentPrefs");
        epsilonLabel.setToolTipText(bundle.getString("Epsilon_TIP"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        basicPanel.add(epsilonLabel, gridBagConstraints);

        // Read-only display. Its text changes only through the slider handler, as 1e- followed by
        // the slider value.
        epsilonField.setEditable(false);
        epsilonField.setBackground(Statics.sidebarBackColor);
        epsilonField.setText("1e-4"); // NOI18N
        epsilonField.setToolTipText(bundle.getString("Epsilon_TIP"));
        epsilonField.setPreferredSize(new java.awt.Dimension(70, 25));
        epsilonField.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dialogKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        basicPanel.add(epsilonField, gridBagConstraints);

        // The slider value is the negative decimal exponent of the precision: 1 to 10 stands for
        // 1e-1 to 1e-10, snapping to whole steps. The start value 4 matches the field text 1e-4.
        epsilonSlider.setMajorTickSpacing(3);
        epsilonSlider.setMaximum(10);
        epsilonSlider.setMinimum(1);
        epsilonSlider.setMinorTickSpacing(1);
        epsilonSlider.setPaintTicks(true);
        epsilonSlider.setSnapToTicks(true);
        epsilonSlider.setValue(4);
        // Dragging updates the field and the model's precision at once. The mouse listener starts
        // a recalculation only on release, so intermediate positions do not each trigger a
        // calculation.
        epsilonSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                epsilonSliderStateChanged(evt);
            }
        });
        epsilonSlider.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                epsilonSliderMouseReleased(evt);
            }
        });
        epsilonSlider.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dialogKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        basicPanel.add(epsilonSlider, gridBagConstraints);

        // Selected here only as a default, until updateElements copies the model's editierbar flag
        // into it.
        edbarCB.setSelected(true);
        edbarCB.setText(rbundle.getString("Gleichung_editierbar")); // NOI18N
        edbarCB.setToolTipText(rbundle.getString("Gleichung_editierbar_TIP")); // NOI18N
        edbarCB.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // A ChangeListener on a check box fires for every button model change, including rollover
        // and press, not only for toggles. edbarCBStateChanged can therefore run several times
        // with the same value.
        edbarCB.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                edbarCBStateChanged(evt);
            }
        });
        edbarCB.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dialogKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        basicPanel.add(edbarCB, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 30);
        getContentPane().add(basicPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(12, 20, 6, 20);
        getContentPane().add(jSeparator2, gridBagConstraints);

        graphLabel.setFont(new java.awt.Font("Lucida Grande", 1, 13)); // NOI18N
        graphLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        graphLabel.setText(rbundle.getString("Grafik_Einstellungen")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5, 30, 0, 0);
        getContentPane().add(graphLabel, gridBagConstraints);

        jPanel6.setLayout(new java.awt.GridBagLayout());

        fontLabel.setText(rbundle.getString("Schriftart:")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel6.add(fontLabel, gridBagConstraints);

        // Twelve visible rows, so the whole font list fits the popup without scrolling.
        fontCBox.setMaximumRowCount(12);
        fontCBox.setModel(fontCBoxModel);
        fontCBox.setToolTipText(rbundle.getString("Hier_koennen_Sie_die_Schriftart_auswaehlen.")); // NOI18N
        fontCBox.setMaximumSize(new java.awt.Dimension(210, 27));
        fontCBox.setMinimumSize(new java.awt.Dimension(210, 27));
        fontCBox.setPreferredSize(new java.awt.Dimension(250, 27));
        // A freshly set model with entries selects its first one, so the box starts in fonts[0].
        // Later, the font handler and updateElements set the box's font from Statics.fonts, using
        // the document's font number.
        fontCBox.setFont(fonts[fontCBox.getSelectedIndex()]);
        fontCBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list,
                                                          Object value,
                                                          int index,
                                                          boolean isSelected,
                                                          boolean cellHasFocus) {
                // An index below zero means Swing is painting the closed box's display area rather
                // than a popup row. That case keeps the box's own font and just shows the selected
                // label.
                if (index < 0)
                    return super
                        .getListCellRendererComponent(list,
                                                      fontCBox.getItemAt(fontCBox
                                                          .getSelectedIndex()),
                                                      index, isSelected,
                                                      cellHasFocus);
                // Each popup row shows its label in the matching font, so row 5 is drawn in
                // SansSerif bold 12. The index must stay below the twelve entries of fonts.
                Font font = fonts[index];
                JLabel label =
                    (JLabel) super.getListCellRendererComponent(list,
                                                                fontCBox
                                                                    .getItemAt(index),
                                                                index,
                                                                isSelected,
                                                                cellHasFocus);
                label.setFont(font);
                return label;
            }
        });
        // Fires on user selection and also on setSelectedIndex in updateElements. In the latter
        // case setzeKSFont returns at once because init is set, but the box font and the button
        // states are still updated.
        fontCBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fontCBoxActionPerformed(evt);
            }
        });
        fontCBox.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dialogKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        jPanel6.add(fontCBox, gridBagConstraints);

        // Editable, so the user can type a size that is not in the list; setzeKSFont parses
        // whatever text is selected. updateElements can also show a rounded size absent from the
        // list, for example 13 from a stored 13.2.
        fontsizeCBox.setEditable(true);
        fontsizeCBox.setModel(new DefaultComboBoxModel<>(new String[] { "8",
                                                                                         "10", "11", "12", "14",
                                                                                         "16", "18", "21", "24",
                                                                                         "30", "36", "42" }));
        fontsizeCBox.setToolTipText(rbundle.getString("Hier_koennen_Sie_die_Schriftgroesse_fuer_die_Beschriftung_der_Koordinatenachsen_einstellen.")); // NOI18N
        fontsizeCBox.setPreferredSize(new java.awt.Dimension(55, 27));
        // Fires both for a picked list entry and for confirmed typed text. setSelectedItem in
        // updateElements also reaches it, where the init guard in setzeKSFont stops the
        // write-back.
        fontsizeCBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fontsizeCBoxActionPerformed(evt);
            }
        });
        fontsizeCBox.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dialogKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel6.add(fontsizeCBox, gridBagConstraints);

        // The two grid boxes and the axis colouring box use action listeners. These fire on user
        // clicks but not on setSelected, so updateElements can set them without triggering a
        // redraw.
        gitterCB.setSelected(true);
        gitterCB.setText(rbundle.getString("Gitter_zeichnen")); // NOI18N
        gitterCB.setToolTipText(rbundle.getString("Gibt_an,_ob_das_Gitter_gezeichnet_wird.")); // NOI18N
        gitterCB.setMargin(new java.awt.Insets(0, 0, 0, 0));
        gitterCB.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gitterCBActionPerformed(evt);
            }
        });
        gitterCB.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dialogKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanel6.add(gitterCB, gridBagConstraints);

        feinGitterCB.setSelected(true);
        feinGitterCB.setText(rbundle.getString("auch_feines_Gitter")); // NOI18N
        feinGitterCB.setToolTipText(rbundle.getString("Gibt_an,_ob_zusaezlich_ein_Gitter_fuer_die_Feineinteilung_gezeichnet_wird.")); // NOI18N
        feinGitterCB.setMargin(new java.awt.Insets(0, 0, 0, 0));
        feinGitterCB.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                feinGitterCBActionPerformed(evt);
            }
        });
        feinGitterCB.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dialogKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 30, 0, 0);
        jPanel6.add(feinGitterCB, gridBagConstraints);

        achsFaerbCB.setSelected(true);
        achsFaerbCB.setText(rbundle.getString("Faerben_der_Achsen_bei_Automatik")); // NOI18N
        achsFaerbCB.setToolTipText(rbundle.getString("Gibt_an,_ob_die_Achsen_bei_automatischer_Bereichsanpassung_gefaerbt_werden.")); // NOI18N
        achsFaerbCB.setMargin(new java.awt.Insets(0, 0, 0, 0));
        achsFaerbCB.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                achsFaerbCBActionPerformed(evt);
            }
        });
        achsFaerbCB.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dialogKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        jPanel6.add(achsFaerbCB, gridBagConstraints);

        scrollradCB.setSelected(true);
        scrollradCB.setText(rbundle.getString("Scrollradunterstuetzung")); // NOI18N
        scrollradCB.setToolTipText(rbundle.getString("Gibt_an,_ob_das_Verkleinern_und_Vergroessern_mit_Hilfe_des_Mausrades_erfolgen_kann.")); // NOI18N
        scrollradCB.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Unlike the grid boxes, these change listeners also fire when updateElements changes the
        // selection. They then write the same value back and refresh the buttons.
        scrollradCB.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                scrollradCBStateChanged(evt);
            }
        });
        scrollradCB.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dialogKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        jPanel6.add(scrollradCB, gridBagConstraints);

        achsDehnCB.setSelected(true);
        achsDehnCB.setText(rbundle.getString("Dehnen_der_Achsen_mit_der_Maus_erlauben")); // NOI18N
        achsDehnCB.setToolTipText(rbundle.getString("Gibt_an,_ob_die_Skalierung_der_Achsen_mit_Hilfe_der_Maus_vorgenommen_werden_kann.")); // NOI18N
        achsDehnCB.setMargin(new java.awt.Insets(0, 0, 0, 0));
        achsDehnCB.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                achsDehnCBStateChanged(evt);
            }
        });
        achsDehnCB.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dialogKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        jPanel6.add(achsDehnCB, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        getContentPane().add(jPanel6, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 20, 8, 20);
        getContentPane().add(jSeparator4, gridBagConstraints);

        aktLab.setFont(new java.awt.Font("Lucida Grande", 1, 13)); // NOI18N
        aktLab.setHorizontalAlignment(SwingConstants.RIGHT);
        aktLab.setText(rbundle.getString("Actions")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(8, 30, 0, 0);
        getContentPane().add(aktLab, gridBagConstraints);

        jPanel2.setLayout(new java.awt.GridBagLayout());

        // Action buttons, enabled only while the document differs from the state each one would
        // restore. Most settings handlers re-evaluate this after a change.
        defaultButt.setText(rbundle.getString("Restore_defaults")); // NOI18N
        defaultButt.setToolTipText(bundle.getString("Restore_defaults_TIP")); // NOI18N
        defaultButt.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                defaultButtActionPerformed(evt);
            }
        });
        defaultButt.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dialogKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.ipady = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        jPanel2.add(defaultButt, gridBagConstraints);

        templateButt.setText(rbundle.getString("Adapt_template")); // NOI18N
        templateButt.setToolTipText(bundle.getString("Adapt_template_TIP")); // NOI18N
        templateButt.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                templateButtActionPerformed(evt);
            }
        });
        templateButt.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dialogKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.ipady = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        jPanel2.add(templateButt, gridBagConstraints);

        toLoadButt.setText(rbundle.getString("to_Load")); // NOI18N
        toLoadButt.setToolTipText(bundle.getString("toLoad_TIP")); // NOI18N
        toLoadButt.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toLoadButtActionPerformed(evt);
            }
        });
        toLoadButt.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dialogKeyPressed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.ipady = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        jPanel2.add(toLoadButt, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 15, 20, 30);
        getContentPane().add(jPanel2, gridBagConstraints);

        pack();
    }
    // </editor-fold>//}}}

    private void verfahrenComBoxItemStateChanged(java.awt.event.ItemEvent evt) { //GEN-FIRST:event_verfahrenComBoxItemStateChanged
        // Only index 3 enables the epsilon row. Item events arrive for both the deselected and the
        // newly selected entry, which is harmless because each call reads the current selection.
        epsilonField
            .setEnabled(verfahrenComBox.getSelectedIndex() == 3);
        epsilonLabel
            .setEnabled(verfahrenComBox.getSelectedIndex() == 3);
        epsilonSlider
            .setEnabled(verfahrenComBox.getSelectedIndex() == 3);
    } //GEN-LAST:event_verfahrenComBoxItemStateChanged

    private void verfahrenComBoxActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_verfahrenComBoxActionPerformed
        // The index is written to the model even while init is set. Only the recalculation is
        // suppressed then, and otherwise it happens only when the document has autoCalc on.
        document.getModel().verfahren =
            verfahrenComBox.getSelectedIndex();

        if (document.autoCalc && !init)
            document.getModel().startCalculation();
    } //GEN-LAST:event_verfahrenComBoxActionPerformed

    private void epsilonSliderStateChanged(javax.swing.event.ChangeEvent evt) { //GEN-FIRST:event_epsilonSliderStateChanged
        // The precision is derived from the shown text, so value 6 gives 1e-6, which parses to
        // 0.000001. No calculation starts here; that waits for the mouse release handler.
        epsilonField.setText("1e-" + epsilonSlider.getValue());
        document.getModel().genauigkeit =
            Double.parseDouble(epsilonField.getText());
    } //GEN-LAST:event_epsilonSliderStateChanged

    private void epsilonSliderMouseReleased(MouseEvent evt) {
        // Starts one calculation per mouse release on the slider, using the precision the change
        // handler has already stored. It does not test init, which is set only during
        // updateElements.
        if (document.autoCalc)
            document.getModel().startCalculation();
    }

    private void edbarCBStateChanged(javax.swing.event.ChangeEvent evt) { //GEN-FIRST:event_edbarCBStateChanged
        // While init is set, the box only mirrors the model, so writing back is skipped. The
        // button states are refreshed in either case.
        if (!init)
            document.getModel().setEditierbar(edbarCB.isSelected());
        // Button states come from the document's comparisons. defaultButt reacts to defaults,
        // templateButt additionally needs Statics.templateDoc to exist, and toLoadButt reacts to
        // the state last loaded.
        defaultButt.setEnabled(!document.areVariablesDefault());
        templateButt.setEnabled(Statics.templateDoc != null
                                && !document
                                    .areVariablesEqToTemplate());
        toLoadButt.setEnabled(!document.areVariablesEqToLoadedOnes());
    } //GEN-LAST:event_edbarCBStateChanged

    private void gitterCBActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_gitterCBActionPerformed
        // A fine grid without the main grid is not offered: clearing the main grid also clears and
        // disables the fine box. Both flags are written to the document afterwards, so it receives
        // the pair together. For example, unchecking gitterCB sets showMainGrid and showSmallGrid
        // to false.
        if (!gitterCB.isSelected())
            feinGitterCB.setSelected(false);
        feinGitterCB.setEnabled(gitterCB.isSelected());
        document.showMainGrid = gitterCB.isSelected();
        document.showSmallGrid = feinGitterCB.isSelected();
        document.getDiagramm().redrawDiagram();
        defaultButt.setEnabled(!document.areVariablesDefault());
        templateButt.setEnabled(Statics.templateDoc != null
                                && !document
                                    .areVariablesEqToTemplate());
        toLoadButt.setEnabled(!document.areVariablesEqToLoadedOnes());
    } //GEN-LAST:event_gitterCBActionPerformed

    private void feinGitterCBActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_feinGitterCBActionPerformed
        // Rewrites both grid flags from the boxes, not only the fine one, then redraws. The fine
        // box can be clicked only while gitterCB is selected.
        document.showMainGrid = gitterCB.isSelected();
        document.showSmallGrid = feinGitterCB.isSelected();
        document.getDiagramm().redrawDiagram();
        defaultButt.setEnabled(!document.areVariablesDefault());
        templateButt.setEnabled(Statics.templateDoc != null
                                && !document
                                    .areVariablesEqToTemplate());
        toLoadButt.setEnabled(!document.areVariablesEqToLoadedOnes());
    } //GEN-LAST:event_feinGitterCBActionPerformed

    private void achsFaerbCBActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_achsFaerbCBActionPerformed
        // Redraws so the axis colouring applies at once. Only the defaults and template buttons
        // are re-evaluated here.
        document.achsenFaerben = achsFaerbCB.isSelected();
        document.getDiagramm().redrawDiagram();
        defaultButt.setEnabled(!document.areVariablesDefault());
        templateButt.setEnabled(Statics.templateDoc != null
                                && !document
                                    .areVariablesEqToTemplate());
    } //GEN-LAST:event_achsFaerbCBActionPerformed

    private void fontCBoxActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_fontCBoxActionPerformed
        // setzeKSFont stores the font index and size and updates the diagram. The closed box is
        // then restyled from Statics.fonts, using the index that setzeKSFont has just stored in
        // the document.
        setzeKSFont();
        fontCBox.setFont(Statics.fonts[document.fontNumber]
            .deriveFont(12));
        defaultButt.setEnabled(!document.areVariablesDefault());
        templateButt.setEnabled(Statics.templateDoc != null
                                && !document
                                    .areVariablesEqToTemplate());
        toLoadButt.setEnabled(!document.areVariablesEqToLoadedOnes());
    } //GEN-LAST:event_fontCBoxActionPerformed

    private void fontsizeCBoxActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_fontsizeCBoxActionPerformed
        // setzeKSFont reads both boxes, so the font index is rewritten together with the size.
        setzeKSFont();
        defaultButt.setEnabled(!document.areVariablesDefault());
        templateButt.setEnabled(Statics.templateDoc != null
                                && !document
                                    .areVariablesEqToTemplate());
        toLoadButt.setEnabled(!document.areVariablesEqToLoadedOnes());
    } //GEN-LAST:event_fontsizeCBoxActionPerformed

    private void prefsDialogWindowClosing(java.awt.event.WindowEvent evt) { //GEN-FIRST:event_prefsDialogWindowClosing
        // Hides rather than disposes, keeping the controls for the next showPrefs call. Hiding
        // also ends the block of the modal setVisible(true).
        setVisible(false);
    } //GEN-LAST:event_prefsDialogWindowClosing

    private void dialogKeyPressed(java.awt.event.KeyEvent evt) { //GEN-FIRST:event_dialogKeyPressed
        // Closes on the platform's menu shortcut modifier plus w, for example Ctrl+W or Command+W.
        // The modifier mask must match exactly, so holding an extra Shift does not close. The
        // close handler ignores its event, hence the null.
        if (evt.getModifiersEx() == Toolkit
            .getDefaultToolkit().getMenuShortcutKeyMaskEx()
            && evt.getKeyChar() == 'w')
            prefsDialogWindowClosing(null);
    } //GEN-LAST:event_dialogKeyPressed

    private void scrollradCBStateChanged(ChangeEvent evt) {
        // Writes the flag without redrawing the diagram, then refreshes the three buttons.
        document.scrollRad = scrollradCB.isSelected();
        defaultButt.setEnabled(!document.areVariablesDefault());
        templateButt.setEnabled(Statics.templateDoc != null
                                && !document
                                    .areVariablesEqToTemplate());
        toLoadButt.setEnabled(!document.areVariablesEqToLoadedOnes());
    }

    private void achsDehnCBStateChanged(ChangeEvent evt) {
        // Same pattern as scrollradCBStateChanged, applied to the flag for stretching the axes
        // with the mouse.
        document.achsenDehnen = achsDehnCB.isSelected();
        defaultButt.setEnabled(!document.areVariablesDefault());
        templateButt.setEnabled(Statics.templateDoc != null
                                && !document
                                    .areVariablesEqToTemplate());
        toLoadButt.setEnabled(!document.areVariablesEqToLoadedOnes());
    }

    private void defaultButtActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_defaultButtActionPerformed
        // Order matters. The document is reset first, then the viewer and the diagram refresh from
        // it. updateElements comes last and copies the reset values into the controls under the
        // init guard, so the guarded listeners neither recalculate nor reapply settings.
        document.setVariablesToDefault();
        document.getViewer().updateAll();
        document.getDiagramm().updateDiagramPlus();
        updateElements();
        defaultButt.setEnabled(!document.areVariablesDefault());
        templateButt.setEnabled(Statics.templateDoc != null
                                && !document
                                    .areVariablesEqToTemplate());
        toLoadButt.setEnabled(!document.areVariablesEqToLoadedOnes());
    } //GEN-LAST:event_defaultButtActionPerformed

    private void templateButtActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_templateButtActionPerformed
        // Same sequence as the defaults button. The button states are set at the end of
        // updateElements.
        document.adaptToTemplate();
        document.getViewer().updateAll();
        document.getDiagramm().updateDiagramPlus();
        updateElements();
    } //GEN-LAST:event_templateButtActionPerformed

    private void toLoadButtActionPerformed(ActionEvent evt) { //GEN-FIRST:event_toLoadButtActionPerformed
        // Restores the values the document holds as loaded, then refreshes the views and controls
        // the same way.
        document.setVariablesToLoaded();
        document.getViewer().updateAll();
        document.getDiagramm().updateDiagramPlus();
        updateElements();
    } //GEN-LAST:event_toLoadButtActionPerformed

    private void prjNamFieldKeyTyped(
                                     java.awt.event.KeyEvent evt) { //GEN-FIRST:event_prjNamFieldKeyTyped
        // keyTyped fires before the text field inserts the typed character, so reading the text
        // right away would miss it; invokeLater reads it after the edit. For example, typing a
        // after Test stores Testa rather than Test.
        javax.swing.SwingUtilities.invokeLater(() -> document.setPrjName(prjNamField.getText()));
    } //GEN-LAST:event_prjNamFieldKeyTyped

    /** Anzeigen der Einstellungen. */
    public void showPrefs() {
        // Controls are synced before setVisible, because the dialog is modal and setVisible(true)
        // blocks until it is hidden.
        updateElements();
        setVisible(true);
    }

    void updateElements() {
        // The guard is raised before any control is set and cleared only at the very end.
        init = true;

        int verfahren = document.getModel().verfahren;

        // Einstellungen anwenden
        prjNamField.setText(document.getPrjName());
        // Selecting the whole name lets the user overwrite it by typing straight away.
        prjNamField.selectAll();
        prjNamField.requestFocus();
        // Verfahren 4 und 5 stehen nicht in der Auswahlliste
        if (verfahren == 4
            || verfahren == 5) {
            // The combo has only indices 0 to 3, and setSelectedIndex throws for an index outside
            // that range. For 4 or 5 the method and epsilon rows are hidden instead, and pack
            // shrinks the dialog to fit.
            calcLabel.setVisible(false);
            verfahrenComBox.setVisible(false);
            epsilonLabel.setText("Epsilon:");
            epsilonLabel.setVisible(false);
            epsilonField.setVisible(false);
            epsilonSlider.setVisible(false);
            pack();
        }
        else
            verfahrenComBox.setSelectedIndex(verfahren);
        // Here both 3 and 4 count as using epsilon, while the combo handler enables the row only
        // for index 3.
        epsilonField
            .setEnabled(verfahren == 3
                        || verfahren == 4);
        epsilonLabel
            .setEnabled(verfahren == 3
                        || verfahren == 4);
        epsilonSlider
            .setEnabled(verfahren == 3
                        || verfahren == 4);
        // Inverse of the slider handler: the exponent is recovered from the stored precision, so
        // 1e-6 gives log10 of -6 and slider value 6. The cast truncates toward zero, so 5e-4
        // (log10 about -3.3) gives 3. JSlider clamps values outside 1 to 10, and a changed value
        // fires the change handler, which rewrites the precision from the slider.
        epsilonSlider.setValue(-(int) Math
            .log10(document.getModel().genauigkeit));
        edbarCB.setSelected(document.getModel().editierbar);

        // The document's font number must be a valid index into Statics.fonts and into the twelve
        // combo entries. setSelectedIndex rejects an index outside that range with an exception.
        fontCBox.setFont(Statics.fonts[document.fontNumber]
            .deriveFont(12));
        fontCBox.setSelectedIndex(document.fontNumber);
        // Rounded, so a stored 12.0 matches the list entry 12.
        fontsizeCBox.setSelectedItem("" + Math.round(document.fontSize));

        gitterCB.setSelected(document.showMainGrid);
        // The enabled state is taken from gitterCB before feinGitterCB receives its value,
        // matching the rule that the fine grid needs the main grid.
        feinGitterCB.setEnabled(gitterCB.isSelected());
        feinGitterCB.setSelected(document.showSmallGrid);
        achsFaerbCB.setSelected(document.achsenFaerben);

        scrollradCB.setSelected(document.scrollRad);
        achsDehnCB.setSelected(document.achsenDehnen);

        // Ort der Einstellungen anpassen
        setLocation(document.getViewer().getWindow().getX()
                    + document.getViewer().getWindow()
                        .getWidth()
                    / 2 - getWidth() / 2, document.getViewer()
                            .getWindow().getY() + 100);

        // Buttons are evaluated last, once all controls and the document agree.
        defaultButt.setEnabled(!document.areVariablesDefault());
        templateButt.setEnabled(Statics.templateDoc != null
                                && !document
                                    .areVariablesEqToTemplate());
        toLoadButt.setEnabled(!document.areVariablesEqToLoadedOnes());

        // Guard released; from now on, control events are treated as user edits.
        init = false;
    }

    /** Setze aktuellen Font fuer Koordinatensystem */
    void setzeKSFont() {
        // Skipped while updateElements fills the boxes. Otherwise restoring them one at a time
        // could write a half-updated pair, such as the new font index with the previous size.
        if (init)
            return;

        try {
            // Both values are read from the boxes together. If reading or parsing fails, the
            // exception is swallowed: fontNumber may already hold the new index while fontSize
            // keeps its previous value.
            document.fontNumber = fontCBox
                .getSelectedIndex();
            document.fontSize =
                (float) Statics.stringToDouble((String) fontsizeCBox
                    .getSelectedItem());
        }
        catch (Exception err) {
            // ungueltige Eingabe wird ignoriert
        }

        // Runs even after a failed parse, so the diagram is refreshed with whatever the document
        // holds at that point.
        document.getDiagramm().updateDiagramPlus();
    }

} // EOC DocumentPrefs
