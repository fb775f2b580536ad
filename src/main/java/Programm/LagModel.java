/*
 * Provides a mechanics model panel in which the user enters position and velocity variable names,
 * kinetic and potential energy expressions (Ekin, Epot), extra definitions and initial values in
 * Swing fields, and turns them into parsed expression nodes and a time-stepped calculation.
 * modellParsen, startwerteParsen, zeitenParsen, zusatzParsen and doTestCalculations read and check
 * the fields. initBerechnung then builds row 0 of wertetabelle and a fresh LagrangeSystem whose T
 * and U evaluate the energy nodes, and calcStep advances that system by delta_t and stores rows.
 * The parser is shared state: each evaluation first rebinds t and the model variables, so the
 * order of calls matters. generierePlotArray turns stored rows into axis data, and
 * writeData/readData save and restore fields and tables in one fixed order.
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
import de.zallevo.calculation.CalcThread;
import de.zallevo.guitools.GreekLetterConstPanel;
import de.zallevo.guitools.GreekLetterPanel;
import de.zallevo.guitools.SuperSlider;
import de.zallevo.guitools.UndoableTextFieldEdit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Extends Model and reads and writes its inherited state directly (parser, wertetabelle,
 * werteAnzahl, sliderListe, document and more). Each text field's component name holds the field's
 * last committed text, and textFieldKeyTyped compares text against name to detect real edits.
 */
public class LagModel extends Model {
    
    private static final long serialVersionUID = 1L;
    /**
     * Shortcut to the program's shared resource bundle, used for most labels, tooltips and error
     * texts below; a few lookups go through rBundle or Statics.rBundle instead.
     */
    private final ResourceBundle rbundle = Statics.prg_Bundle;
    /**
     * Border of the definitions scroll pane as built by initComponents; setEditierbar puts it back
     * when editing is switched on again after the read-only look replaced it.
     */
    private final Border saveSPaneBorder;
    /**
     * Original border of ekinField, captured once in the constructor; setEditierbar restores it on
     * both energy fields when editing is enabled.
     */
    private final Border saveTFBorder;

    /**
     * Integrator for the current run, created anew in each initBerechnung call and advanced by
     * calcStep; it stays null until the first calculation is prepared.
     */
    private LagrangeSystem lagrangeSystem;
    /**
     * Parsed Ekin expression from modellParsen; LagrangeSystem.T evaluates it after binding
     * coordinates and velocities, and doTestCalculations test-evaluates it.
     */
    private Node ekin_node;
    /**
     * Parsed Epot expression from modellParsen; LagrangeSystem.U evaluates it, and
     * doTestCalculations test-evaluates it.
     */
    private Node epot_node;
    /**
     * First half holds the position names and second half the velocity names, so index i and
     * dimension+i form a pair; for 'x;y' and 'vx;vy' it becomes [x, y, vx, vy]. Empty until
     * modellParsen succeeds once.
     */
    private String[] varNames = new String[0];
    /**
     * Initial values indexed like varNames; modellParsen replaces it with 2·dimension zeros and
     * startwerteParsen fills the entries named in the initial-value field.
     */
    private double[] startWerte;

    private JTextField abbrBedField;
    private JLabel abbrBedLabel;
    private JButton addKonstButton;
    private JToggleButton advOptionButton;
    private JCheckBox auswahlCB;
    private JTextField auswahlField;
    private JLabel auswahlLabel;
    private JPanel bWertePanel;
    /**
     * Multi-line definitions text, one statement or function definition per line; modellParsen
     * processes it after a synthetic Ekin/Epot line, and the area's row count follows its line
     * count.
     */
    protected JTextArea defField;
    private JScrollPane defSPane;
    private JLabel definitionsLabel;
    private JTextField deltatField;
    private JLabel deltatLabel;
    private JTextField dtField;
    private JLabel dtLabel;
    private JTextField ekinField;
    private JLabel ekinLabel;
    private JTextField epotField;
    private JLabel epotLabel;
    private JPanel eqPanel;
    private JCheckBox ersteCB;
    private JTextField ersteField;
    private JLabel ersteLabel;
    private JPanel jPanel1;
    private JTextField nField;
    private JLabel nLabel;
    private JPanel paramPanel;
    private JTextField sVarField;
    private JLabel sWerteLabel;
    /**
     * Initial-value text of entries like 'x(t_0)=1', separated by semicolons or line breaks;
     * startwerteParsen evaluates it and startCalcThread appends entries for variables it lacks.
     */
    protected JTextArea sWerteField;
    private JScrollPane sWerteSPane;
    private JPanel sWertePanel;
    private JTextField t0Field;
    private JLabel t0Label;
    private JTextField vVarField;
    private JLabel vVarLabel;
    private JPanel zDefsPanel;
    private JPanel zOptions;
    private JButton zusatzDefsButton;
    private JLabel zusatzDefsLabel;
    private JLabel sVarLabel;

    /**
     * Connects MechSystem's energy callbacks to the user's expressions. Both methods write into
     * the outer model's shared parser, so the bindings they set remain visible to any later
     * evaluation until something rebinds them.
     */
    private class LagrangeSystem extends MechSystem {

        public LagrangeSystem(int dim, double eps) {
            super(dim, eps);
        }

        /**
         * Binds the N coordinates to the position names and the N velocities to the velocity
         * names, then evaluates the Ekin node. Any failure, including a result that is not a
         * Double, yields NaN instead of an exception.
         */
        @Override
        public double T(double[] q, double[] qp) {
            try {
                for (int i = 0; i < N; i++) {
                    parser.addVariable(varNames[i], q[i]);
                    parser.addVariable(varNames[N + i], qp[i]);
                }
                return (Double) parser.evaluate(ekin_node);
            } catch (Exception ex) {
                return Double.NaN;
            }
        }

        /**
         * Same binding as T, but the velocities come from this system's own qp field, because U
         * receives only coordinates while the Epot text may still name a velocity. Errors again
         * yield NaN.
         */
        @Override
        public double U(double[] q) {
            try {
                for (int i = 0; i < N; i++) {
                    parser.addVariable(varNames[i], q[i]);
                    parser.addVariable(varNames[N + i], qp[i]);
                }
                return (Double) parser.evaluate(epot_node);
            } catch (Exception ex) {
                return Double.NaN;
            }
        }
    }

    public LagModel(Document prj) {
        super(prj);
        zdefs = new ZusatzDefsAnzeige(this);
        initComponents();

        addKonstButton.setIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/plus", 1f));
        addKonstButton.setRolloverIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/plus_dk", 1f));

        advOptionButton.setIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/dreieckrechts", 1f));
        advOptionButton.setSelectedIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/dreieckrunter", 1f));


        // Captured after initComponents so setEditierbar can restore the built-in look; both
        // energy fields share this one border object.
        saveTFBorder = ekinField.getBorder();
        saveSPaneBorder = defSPane.getBorder();
        // Replaces the plain 't0=' and 'Dt=' texts set in initComponents with their Unicode forms.
        t0Label.setText("t\u2080=");
        deltatLabel.setText("\u0394t=");
        // Extra output options start hidden; advOptionButton toggles them, and readData shows them
        // when either option was saved as selected.
        zOptions.setVisible(false);

        verfahren = 4;
    }

    /**
     * Builds the form as six stacked rows of this panel's GridBagLayout: variable and energy
     * fields, the extra-definitions button, the slider panel, the initial-value area, the time
     * fields with the abort condition, and the hidden output options. Every editable text field
     * gets a key listener that calls textFieldKeyTyped, which turns changes into undo entries and
     * refreshes the model.
     */
    private void initComponents() {
        eqPanel = new JPanel();
        sVarLabel = new JLabel();
        sVarField = new JTextField();
        vVarLabel = new JLabel();
        vVarField = new JTextField();
        ekinLabel = new JLabel();
        ekinField = new JTextField();
        epotLabel = new JLabel();
        epotField = new JTextField();
        definitionsLabel = new JLabel();
        defSPane = new JScrollPane();
        defField = new JTextArea();
        zDefsPanel = new JPanel();
        zusatzDefsLabel = new JLabel();
        zusatzDefsButton = new JButton();
        paramPanel = new JPanel();
        addKonstButton = new JButton();
        sWertePanel = new JPanel();
        sWerteLabel = new JLabel();
        sWerteSPane = new JScrollPane();
        sWerteField = new JTextArea();
        bWertePanel = new JPanel();
        t0Label = new JLabel();
        t0Field = new JTextField();
        deltatLabel = new JLabel();
        deltatField = new JTextField();
        dtLabel = new JLabel();
        dtField = new JTextField();
        nLabel = new JLabel();
        nField = new JTextField();
        jPanel1 = new JPanel();
        abbrBedLabel = new JLabel();
        abbrBedField = new JTextField();
        advOptionButton = new JToggleButton();
        zOptions = new JPanel();
        auswahlCB = new JCheckBox();
        auswahlField = new JTextField();
        auswahlLabel = new JLabel();
        ersteCB = new JCheckBox();
        ersteField = new JTextField();
        ersteLabel = new JLabel();

        setBackground(Statics.sidebarBackColor);
        setMinimumSize(new Dimension(250, 250));
        setName("DGLEinst");
        setLayout(new GridBagLayout());

        eqPanel.setBackground(new Color(214, 220, 224));
        eqPanel.setOpaque(false);
        eqPanel.setLayout(new GridBagLayout());

        // Row 0 of eqPanel puts position names in columns 1-2 and velocity names in columns 3-4;
        // rows 1 and 2 hold the Ekin and Epot fields spanning columns 2-5.
        sVarLabel.setText(rbundle.getString("Ort"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        eqPanel.add(sVarLabel, gridBagConstraints);

        sVarField.setBackground(Statics.sidebarBackColor);
        sVarField.setColumns(4);
        // Style 2 is Font.ITALIC, so the formula fields show italic serif text; panelResized later
        // changes only the size.
        sVarField.setFont(new Font("Serif", 2, 15));
        sVarField.setHorizontalAlignment(JTextField.LEFT);
        sVarField.setText("s");
        sVarField.setToolTipText(rbundle.getString("Variable_für_Ort_TIP"));
        sVarField.setAutoscrolls(false);
        // No border and the sidebar background make the variable-name fields read like inline text
        // rather than input boxes.
        sVarField.setBorder(null);
        sVarField.setComponentPopupMenu(GreekLetterPanel.greekLettersPM);
        sVarField.setDragEnabled(false);
        // The name starts equal to the text, so textFieldKeyTyped sees no change until the user
        // actually edits; fields given a default text follow this pairing.
        sVarField.setName("s");
        sVarField.setOpaque(true);
        sVarField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                LagModel.this.textFieldKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 5, 0, 0);
        eqPanel.add(sVarField, gridBagConstraints);

        vVarLabel.setText(rbundle.getString("Geschwindigkeit"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(1, 5, 0, 0);
        eqPanel.add(vVarLabel, gridBagConstraints);

        vVarField.setBackground(Statics.sidebarBackColor);
        vVarField.setColumns(6);
        vVarField.setFont(new Font("Serif", 2, 15));
        vVarField.setHorizontalAlignment(JTextField.LEFT);
        vVarField.setText("v");
        vVarField.setToolTipText(rbundle.getString("Geschwvariable_TIP"));
        vVarField.setAutoscrolls(false);
        vVarField.setBorder(null);
        vVarField.setComponentPopupMenu(GreekLetterPanel.greekLettersPM);
        vVarField.setDragEnabled(false);
        vVarField.setName("v");
        vVarField.setOpaque(true);
        vVarField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                LagModel.this.textFieldKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 5, 0, 0);
        eqPanel.add(vVarField, gridBagConstraints);

        ekinLabel.setFont(new Font("Serif", 2, 15));
        ekinLabel.setText("Ekin =");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipady = -1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(8, 2, 0, 0);
        eqPanel.add(ekinLabel, gridBagConstraints);

        ekinField.setFont(new Font("Serif", 2, 15));
        ekinField.setHorizontalAlignment(JTextField.LEFT);
        // Designer default that neu or readData replaces; the name is set to the same string so
        // the first comparison in textFieldKeyTyped has a baseline.
        ekinField.setText("0,5 * D * s * s");
        ekinField.setToolTipText(rbundle.getString("Ekin_TIP"));
        ekinField.setComponentPopupMenu(GreekLetterPanel.greekLettersPM);
        ekinField.setName("0,5 * D * s * s");
        ekinField.setOpaque(true);
        // Moving focus into this field does not run the input verifier of the component being
        // left.
        ekinField.setVerifyInputWhenFocusTarget(false);
        ekinField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                LagModel.this.textFieldKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(3, 4, 0, 0);
        eqPanel.add(ekinField, gridBagConstraints);

        epotLabel.setFont(new Font("Serif", 2, 15));
        epotLabel.setText("Epot =");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipady = -1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(8, 2, 0, 0);
        eqPanel.add(epotLabel, gridBagConstraints);

        epotField.setFont(new Font("Serif", 2, 15));
        epotField.setHorizontalAlignment(JTextField.LEFT);
        epotField.setText("0,5 * D * s * s");
        epotField.setToolTipText(rbundle.getString("Epot_TIP"));
        epotField.setComponentPopupMenu(GreekLetterPanel.greekLettersPM);
        epotField.setName("0,5 * D * s * s");
        epotField.setOpaque(true);
        epotField.setVerifyInputWhenFocusTarget(false);
        epotField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                LagModel.this.textFieldKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 4, 0, 0);
        eqPanel.add(epotField, gridBagConstraints);

        definitionsLabel.setText(rbundle.getString("Definitionen:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        eqPanel.add(definitionsLabel, gridBagConstraints);

        // Both scroll bars are disabled; instead the text area grows its row count to its line
        // count (see textFieldKeyTyped), so the whole definition list stays on screen.
        defSPane.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        defSPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        defSPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        defSPane.setAutoscrolls(true);

        defField.setColumns(10);
        defField.setFont(new Font("Serif", 2, 15));
        // Long lines wrap visually, but getLineCount counts only the line breaks in the text, so
        // the row count follows logical lines.
        defField.setLineWrap(true);
        defField.setRows(3);
        defField.setTabSize(4);
        defField.setText("D = 1");
        defField.setToolTipText(rbundle.getString("Definitionen_TIP"));
        defField.setWrapStyleWord(true);
        defField.setBorder(null);
        defField.setComponentPopupMenu(GreekLetterPanel.greekLettersPM);
        // Listens to typed and released events: a typed event carries VK_UNDEFINED as key code, so
        // it skips the Enter handling and only runs the change check, while the released event
        // also handles Enter.
        defField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                LagModel.this.textFieldKeyTyped(evt);
            }
            public void keyTyped(KeyEvent evt) {
                LagModel.this.textFieldKeyTyped(evt);
            }
        });
        defSPane.setViewportView(defField);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        eqPanel.add(defSPane, gridBagConstraints);

        // eqPanel fills row 0 of the outer layout; the following panels take rows 1 to 5 in order.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(eqPanel, gridBagConstraints);

        zDefsPanel.setOpaque(false);
        zDefsPanel.setLayout(new GridBagLayout());

        zusatzDefsLabel.setText(rbundle.getString("Zusätzliche_Definitionen"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        zDefsPanel.add(zusatzDefsLabel, gridBagConstraints);

        zusatzDefsButton.setBackground(Statics.sidebarButtColor);
        zusatzDefsButton.setFont(new Font("Dialog", 0, 10));
        zusatzDefsButton.setText(rbundle.getString("hinzufügen..."));
        zusatzDefsButton.setToolTipText(rbundle.getString("Zusätzliche_Definitionen_bearbeiten."));
        zusatzDefsButton.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        zusatzDefsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        zusatzDefsButton.setMargin(new Insets(1, 14, 1, 14));
        zusatzDefsButton.setMaximumSize(new Dimension(250, 13));
        zusatzDefsButton.setMinimumSize(new Dimension(110, 16));
        zusatzDefsButton.setOpaque(true);
        zusatzDefsButton.setPreferredSize(new Dimension(110, 16));
        zusatzDefsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LagModel.this.zusatzDefsButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 4, 0);
        zDefsPanel.add(zusatzDefsButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(zDefsPanel, gridBagConstraints);

        paramPanel.setBackground(new Color(222, 222, 222));
        paramPanel.setMaximumSize(new Dimension(255, 16));
        paramPanel.setName("dummy");
        paramPanel.setOpaque(false);
        // Property changes of the slider panel are forwarded to the base model's handler.
        paramPanel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                LagModel.this.paramPanelPropChanged(evt);
            }
        });

        paramPanel.setLayout(new GridBagLayout());

        addKonstButton.setToolTipText(rbundle.getString("addKonstButton_TIP"));
        addKonstButton.setBorderPainted(false);
        addKonstButton.setContentAreaFilled(false);
        addKonstButton.setMargin(new Insets(0, 0, 0, 0));
        addKonstButton.setMaximumSize(new Dimension(16, 16));
        addKonstButton.setMinimumSize(new Dimension(12, 12));
        addKonstButton.setPreferredSize(new Dimension(12, 12));
        addKonstButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LagModel.this.addKonstButtonActionPerformed(evt);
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

        sWertePanel.setOpaque(false);
        sWertePanel.setLayout(new GridBagLayout());

        sWerteLabel.setForeground(new Color(13, 13, 13));
        sWerteLabel.setText(rbundle.getString("Startwerte"));
        sWerteLabel.setToolTipText(rbundle.getString("startwerteLabel_TIP"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        sWertePanel.add(sWerteLabel, gridBagConstraints);

        sWerteSPane.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));
        sWerteSPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        sWerteSPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        sWerteSPane.setHorizontalScrollBar(null);
        sWerteSPane.setMinimumSize(new Dimension(222, 18));

        sWerteField.setBackground(Statics.fieldBackColor);
        sWerteField.setColumns(20);
        sWerteField.setFont(new Font("Serif", 2, 15));
        sWerteField.setRows(1);
        sWerteField.setTabSize(4);
        // Designer default; neu clears it and startCalcThread appends missing entries before a
        // run.
        sWerteField.setText("s(tA)=0; v(tA)=0");
        sWerteField.setToolTipText(rbundle.getString("StartwerteField_TIP"));
        sWerteField.setWrapStyleWord(true);
        sWerteField.setAutoscrolls(false);
        sWerteField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
        sWerteField.setDoubleBuffered(true);
        sWerteField.setMargin(new Insets(1, 3, 1, 2));
        sWerteField.setMinimumSize(new Dimension(220, 16));
        sWerteField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                LagModel.this.sWerteFieldtextFieldFocusLost(evt);
            }
        });
        // Same typed-plus-released pairing as defField, so edits are caught as soon as a character
        // is typed.
        sWerteField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                LagModel.this.textFieldKeyTyped(evt);
            }
            public void keyReleased(KeyEvent evt) {
                LagModel.this.textFieldKeyTyped(evt);
            }
        });
        sWerteSPane.setViewportView(sWerteField);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        sWertePanel.add(sWerteSPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(sWertePanel, gridBagConstraints);

        bWertePanel.setBackground(new Color(222, 222, 222));
        bWertePanel.setOpaque(false);
        bWertePanel.setLayout(new GridBagLayout());

        t0Label.setFont(new Font("Serif", 2, 16));
        t0Label.setForeground(new Color(13, 13, 13));
        t0Label.setHorizontalAlignment(SwingConstants.RIGHT);
        t0Label.setText("t0=");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(7, 3, 0, 0);
        bWertePanel.add(t0Label, gridBagConstraints);

        t0Field.setBackground(Statics.fieldBackColor);
        t0Field.setColumns(5);
        t0Field.setFont(new Font("Serif", 2, 15));
        t0Field.setHorizontalAlignment(JTextField.LEFT);
        t0Field.setToolTipText(rbundle.getString("t0Field_TIP"));
        t0Field.setComponentPopupMenu(GreekLetterPanel.greekLettersPM);
        t0Field.setOpaque(true);
        t0Field.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                LagModel.this.textFieldKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(7, 7, 0, 0);
        bWertePanel.add(t0Field, gridBagConstraints);

        deltatLabel.setFont(new Font("Serif", 2, 16));
        deltatLabel.setForeground(new Color(13, 13, 13));
        deltatLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        deltatLabel.setText("Dt=");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 3, 0, 0);
        bWertePanel.add(deltatLabel, gridBagConstraints);

        deltatField.setBackground(Statics.fieldBackColor);
        deltatField.setColumns(5);
        deltatField.setFont(new Font("Serif", 2, 15));
        deltatField.setHorizontalAlignment(JTextField.LEFT);
        deltatField.setToolTipText(rbundle.getString("deltatField_TIP"));
        deltatField.setComponentPopupMenu(GreekLetterPanel.greekLettersPM);
        deltatField.setOpaque(true);
        deltatField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                LagModel.this.textFieldKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 7, 0, 0);
        bWertePanel.add(deltatField, gridBagConstraints);

        dtLabel.setFont(new Font("Serif", 2, 16));
        dtLabel.setForeground(new Color(13, 13, 13));
        dtLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dtLabel.setText("dt=");
        dtLabel.setMinimumSize(new Dimension(35, 16));
        dtLabel.setPreferredSize(new Dimension(40, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(7, 5, 0, 0);
        bWertePanel.add(dtLabel, gridBagConstraints);

        dtField.setBackground(Statics.fieldBackColor);
        dtField.setColumns(5);
        dtField.setFont(new Font("Serif", 2, 15));
        dtField.setHorizontalAlignment(JTextField.LEFT);
        dtField.setToolTipText(rbundle.getString("dtField_TIP"));
        dtField.setComponentPopupMenu(GreekLetterPanel.greekLettersPM);
        dtField.setOpaque(true);
        dtField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                LagModel.this.textFieldKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(7, 7, 0, 0);
        bWertePanel.add(dtField, gridBagConstraints);

        nLabel.setFont(new Font("Serif", 2, 16));
        nLabel.setForeground(new Color(13, 13, 13));
        nLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nLabel.setText("n=");
        nLabel.setMinimumSize(new Dimension(35, 16));
        nLabel.setPreferredSize(new Dimension(40, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        bWertePanel.add(nLabel, gridBagConstraints);

        // Read-only and disabled, so the user cannot type here; startCalcThread still parses its
        // text as an integer to choose between inline and threaded calculation.
        nField.setEditable(false);
        nField.setBackground(Statics.sidebarBackColor);
        nField.setColumns(5);
        nField.setFont(new Font("Serif", 2, 15));
        nField.setHorizontalAlignment(JTextField.LEFT);
        nField.setToolTipText(rbundle.getString("nField_TIP"));
        nField.setEnabled(false);
        nField.setOpaque(true);
        nField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                LagModel.this.textFieldKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 7, 0, 0);
        bWertePanel.add(nField, gridBagConstraints);

        jPanel1.setOpaque(false);
        jPanel1.setLayout(new GridBagLayout());

        abbrBedLabel.setForeground(new Color(13, 13, 13));
        abbrBedLabel.setText(rbundle.getString("Abbrechen,_wenn:"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 3, 0, 0);
        jPanel1.add(abbrBedLabel, gridBagConstraints);

        // Abort condition text; zusatzParsen reads it after binding t to 0, and calcStep evaluates
        // the parsed condition before every step.
        abbrBedField.setBackground(Statics.fieldBackColor);
        abbrBedField.setFont(new Font("Serif", 2, 15));
        abbrBedField.setToolTipText(rbundle.getString("abbBedField_TIP"));
        abbrBedField.setComponentPopupMenu(GreekLetterPanel.greekLettersPM);
        abbrBedField.setOpaque(true);
        abbrBedField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                LagModel.this.textFieldKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(5, 4, 0, 0);
        jPanel1.add(abbrBedField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        bWertePanel.add(jPanel1, gridBagConstraints);

        advOptionButton.setBackground(new Color(222, 222, 222));
        advOptionButton.setToolTipText(rbundle.getString("advOptionsButton_TIP"));
        advOptionButton.setBorderPainted(false);
        advOptionButton.setContentAreaFilled(false);
        advOptionButton.setMargin(new Insets(0, 0, 0, 0));
        advOptionButton.setMaximumSize(new Dimension(11, 11));
        advOptionButton.setMinimumSize(new Dimension(11, 11));
        advOptionButton.setPreferredSize(new Dimension(12, 12));
        advOptionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LagModel.this.advOptionButtonActionPerformed(evt);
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
        add(bWertePanel, gridBagConstraints);

        zOptions.setOpaque(false);
        zOptions.setLayout(new GridBagLayout());

        auswahlCB.setForeground(new Color(13, 13, 13));
        auswahlCB.setText(rbundle.getString("nur_jeden"));
        auswahlCB.setToolTipText(rbundle.getString("auswahlCB_TIP"));
        auswahlCB.setContentAreaFilled(false);
        auswahlCB.setMargin(new Insets(0, 0, 0, 0));
        // The change listener enables the count field whenever the box is checked, including
        // programmatic setSelected calls, while the action listener fires only on user clicks and
        // marks the document changed.
        auswahlCB.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                LagModel.this.auswahlCBStateChanged(evt);
            }
        });
        auswahlCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LagModel.this.auswahlCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        zOptions.add(auswahlCB, gridBagConstraints);

        auswahlField.setBackground(Statics.fieldBackColor);
        auswahlField.setColumns(4);
        auswahlField.setFont(new Font("Serif", 2, 15));
        // Defaults of 10 and 100; both fields stay disabled until their checkbox is selected.
        auswahlField.setText("10");
        auswahlField.setToolTipText(rbundle.getString("auswahlField_TIP"));
        auswahlField.setEnabled(false);
        auswahlField.setOpaque(true);
        auswahlField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                LagModel.this.textFieldKeyTyped(evt);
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

        auswahlLabel.setForeground(new Color(13, 13, 13));
        auswahlLabel.setText(rbundle.getString("ten_Wert_verwenden"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 2);
        zOptions.add(auswahlLabel, gridBagConstraints);

        ersteCB.setForeground(new Color(13, 13, 13));
        ersteCB.setText(rbundle.getString("die_ersten"));
        ersteCB.setToolTipText(rbundle.getString("ersteCB_TIP"));
        ersteCB.setContentAreaFilled(false);
        ersteCB.setMargin(new Insets(0, 0, 0, 0));
        ersteCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LagModel.this.ersteCBActionPerformed(evt);
            }
        });
        ersteCB.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                LagModel.this.ersteCBStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        zOptions.add(ersteCB, gridBagConstraints);

        ersteField.setBackground(Statics.fieldBackColor);
        ersteField.setColumns(4);
        ersteField.setFont(new Font("Serif", 2, 15));
        ersteField.setText("100");
        ersteField.setToolTipText(rbundle.getString("ersteField_TIP"));
        ersteField.setEnabled(false);
        ersteField.setOpaque(true);
        ersteField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                LagModel.this.textFieldKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 1, 0, 0);
        zOptions.add(ersteField, gridBagConstraints);

        ersteLabel.setForeground(new Color(13, 13, 13));
        ersteLabel.setText(rbundle.getString("Werte_auslassen"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 2);
        zOptions.add(ersteLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // bWertePanel and zOptions both carry vertical weight, 1 against 1000, so nearly all spare
        // height goes to the last row and the form stays packed at the top.
        gridBagConstraints.weighty = 1000.0;
        add(zOptions, gridBagConstraints);
    }

    /**
     * Names new sliders by how many exist: with 3 sliders the fourth is 'C_4' passed through
     * applySmartInputOnLoad, while from the tenth on the plain form 'C10', 'C11' and so on is
     * used. Each new slider starts at 1 with range 0 to 2.
     */
    private void addKonstButtonActionPerformed(ActionEvent evt) {
        if (sliderListe.size() < 9)
            konstanteHinzu(GreekLetterConstPanel.applySmartInputOnLoad("C_" + (sliderListe.size() + 1)), 1, 0.0, 2.0);
        else
            konstanteHinzu("C" + (sliderListe.size() + 1), 1, 0.0, 2.0);

        // Runs the same werteAuslesen refresh that textFieldKeyTyped runs after each edit, so the
        // new slider is part of the model right away.
        werteAuslesen(false);
    }

    private void paramPanelPropChanged(PropertyChangeEvent evt) {
        parameterPanelPropertyChanged(evt);
    }

    /**
     * Shows the extra options exactly while the toggle is selected.
     */
    private void advOptionButtonActionPerformed(ActionEvent evt) {
        zOptions.setVisible(advOptionButton.isSelected());
    }

    /**
     * Only user clicks reach this listener, so setSelected calls from neu or readData do not mark
     * the document changed.
     */
    private void auswahlCBActionPerformed(ActionEvent evt) { 
        document.setChanged(true);
    }

    private void auswahlCBStateChanged(ChangeEvent evt) {
        auswahlField.setEnabled(auswahlCB.isSelected());
    }

    private void ersteCBActionPerformed(ActionEvent evt) { 
       document.setChanged(true);
    }

    /**
     * Unchecking sets werteAuslassenAnz to 0, so calcStep's stepNummer >= werteAuslassenAnz test
     * passes from the first step; checking runs werteAuslesen instead.
     */
    private void ersteCBStateChanged(ChangeEvent evt) {
        ersteField.setEnabled(ersteCB.isSelected());
        if (ersteCB.isSelected())
            werteAuslesen(false);
        else
            werteAuslassenAnz = 0;
    }

    /**
     * Hands over to zdefs.zeige; the zdefs entries are later listed by getDataString and stored by
     * writeData.
     */
    private void zusatzDefsButtonActionPerformed(ActionEvent evt) {
        zdefs.zeige();
    }

    /**
     * Shared handler for real key events and the synthetic ones from startwerteSetzen. After Enter
     * handling it compares the text with the component name: only a real change creates an undo
     * entry, calls werteAuslesen, commits the new text as name and marks the document changed. The
     * source must be a JTextComponent whose name is not null.
     */
    private void textFieldKeyTyped(KeyEvent evt) {

        // Arrow, function and other action keys never alter text, so they stop here before the
        // Enter and change checks.
        if (evt.isActionKey()) {
            return;
        }

        JTextComponent tf = (JTextComponent) evt.getSource();

        // Shift+Enter starts the calculation, Enter alone moves the focus on
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && (evt.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) != 0) {
            startCalculation();
            return;
        } else if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // Focus moves on, but the method continues so a pending change in this field is still
            // recorded.
            tf.transferFocus();
        }

        // Runs before the comparison below, so the compared text is the text as it stands after
        // this hook.
        GreekLetterConstPanel.tfInputHook(tf);

        // Name equal to text means nothing changed since the last commit, for example after a
        // released Shift key or a caret move; no undo entry is made.
        if (tf.getName().equals(tf.getText())) {
            return;
        }


        // The old value comes from the name and the new one from the text, so this must run before
        // setName below overwrites the old value.
        document.getViewer().addEdit(new UndoableTextFieldEdit(tf, tf.getName(), tf.getText()));
        werteAuslesen(false);
        // Commit: from now on the current text is the baseline for the next comparison.
        tf.setName(tf.getText());
        document.setChanged(true);

        // Keeps a text area's row count equal to its line count; typing a third line into a 2-row
        // area sets rows to 3, and validate lays out the viewer again.
        if (tf instanceof JTextArea) {
            int lines = ((JTextArea) tf).getLineCount();
            int rows = ((JTextArea) tf).getRows();
            if (lines != rows) {
                ((JTextArea) tf).setRows(lines);
                document.getViewer().validate();
            }
        }
    }

    private void sWerteFieldtextFieldFocusLost(FocusEvent evt) {

    }

    /**
     * Switches between edit mode and a read-only display. Read-only swaps the field border for an
     * empty border of equal insets, so text does not shift, and paints fields in the sidebar
     * color; edit mode restores the borders saved in the constructor. The add-slider button and
     * every slider follow the same flag.
     */
    @Override
    public void setEditierbar(boolean edbar) {
        editierbar = edbar;
        sVarField.setEditable(edbar);
        vVarField.setEditable(edbar);
        ekinField.setEditable(edbar);
        epotField.setEditable(edbar);

        defField.setEditable(edbar);

        // The extra-definitions label and button are refreshed through the base helper on every
        // switch.
        setZusatzDefsButton(zusatzDefsLabel, zusatzDefsButton);

        addKonstButton.setEnabled(edbar);
        sliderListe.forEach(slider -> slider.setEditable(edbar));

        if (edbar) {
            ekinField.setBackground(Statics.fieldBackColor);
            ekinField.setBorder(saveTFBorder);
            epotField.setBackground(Statics.fieldBackColor);
            epotField.setBorder(saveTFBorder);

            defSPane.setBorder(saveSPaneBorder);
            defField.setBackground(Statics.fieldBackColor);
        }
        else {
            // The insets come from ekinField's current border, which after an earlier read-only
            // call is already the empty border of the same size, so repeated calls keep the same
            // spacing.
            Insets is = ekinField.getBorder().getBorderInsets(epotField);
            Border b = BorderFactory.createEmptyBorder(is.top, is.left, is.bottom, is.right);
            ekinField.setBorder(b);
            ekinField.setBackground(Statics.sidebarBackColor);
            epotField.setBorder(b);
            epotField.setBackground(Statics.sidebarBackColor);

            defSPane.setBorder(BorderFactory.createLineBorder(Statics.sidebarBackColor));
            defField.setBackground(Statics.sidebarBackColor);
        }

    }

    /**
     * Lets base code refresh the extra-definitions label and button without direct access to these
     * fields.
     */
    @Override
    public void setZusatzDefsButton() {
        setZusatzDefsButton(zusatzDefsLabel, zusatzDefsButton);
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
     * Writes a state into the form: werte[0] goes to t0Field and werte[j] to the j-th name of
     * varNames, one line each. For varNames [x, v] and werte {0, 2, 0} it yields t0 '0' and lines
     * 'x(t₀)=2' and 'v(t₀)=0', with numbers as Statics.doubleToString formats them. varNames must
     * be non-empty, since the final newline is cut with s.length() - 1.
     */
    @Override
    public void startwerteSetzen(double[] werte) {
        t0Field.setText(Statics.doubleToString(werte[0]));
        String s = "";
        for (int j = 1; j <= varNames.length; j++) {
            s += varNames[j - 1] + "(t\u2080)=" + Statics.doubleToString(werte[j]) + "\n";
        }
        setSWerteField(s.substring(0, s.length() - 1));
        // Synthetic key events with key code 0, so no Enter handling, push both changes through
        // textFieldKeyTyped, which gives each an undo entry and a refresh.
        textFieldKeyTyped(new KeyEvent(t0Field, 0, 0L, 0, 0, 'l'));
        textFieldKeyTyped(new KeyEvent(sWerteField, 0, 0L, 0, 0, 'l'));
    }

    @Override
    public JPanel getParamPanel() {
        return paramPanel;
    }

    /**
     * Rescales fonts to the GUI scale from the preferences dialog. At scale 2 labels get
     * labelFontSize × 2 × 0.98 = 1.96 × labelFontSize, fields mathFontSize × 2.1 and math labels
     * mathFontSize × 2; at scale 1 all three keep their base size. Fixed-size widgets scale
     * directly, for example the extra-definitions button becomes 220 × 32 with a 22-point font at
     * scale 2.
     */
    @Override
    public void panelResized() {
        float scale = Statics.prefsDialog.guiScale;

        float newLabFontSize = Statics.labelFontSize * scale * (scale == 1 ? 1 : 0.98F);
        float newMathLabFontSize = Statics.mathFontSize * scale;
        float newFieldFontSize = Statics.mathFontSize * scale * (scale == 1 ? 1 : 1.05F);

        compChangeFont(sVarLabel, newLabFontSize);
        compChangeFont(sVarField, newFieldFontSize);
        compChangeFont(vVarLabel, newLabFontSize);
        compChangeFont(vVarField, newFieldFontSize);

        compChangeFont(ekinLabel, newMathLabFontSize);
        compChangeFont(ekinField, newFieldFontSize);
        compChangeFont(epotLabel, newMathLabFontSize);
        compChangeFont(epotField, newFieldFontSize);

        compChangeFont(definitionsLabel, newLabFontSize);
        compChangeFont(defField, newFieldFontSize);

        compChangeFont(zusatzDefsLabel, newLabFontSize);
        zusatzDefsButton.setPreferredSize(new Dimension((int) (110 * scale), (int) (16 * scale)));
        compChangeFont(zusatzDefsButton, 11 * scale);

        // Sliders rescale themselves through their own resize method.
        sliderListe.forEach(slider -> slider.resize(scale));

        compChangeFont(sWerteLabel, newLabFontSize);
        compChangeFont(sWerteField, newFieldFontSize);
        compChangeFont(t0Label, newMathLabFontSize);
        t0Label.setPreferredSize(new Dimension((int) (40 * scale), (int) (22 * scale)));
        compChangeFont(t0Field, newFieldFontSize);
        compChangeFont(deltatLabel, newMathLabFontSize);
        deltatLabel.setPreferredSize(new Dimension((int) (40 * scale), (int) (22 * scale)));
        compChangeFont(deltatField, newFieldFontSize);
        compChangeFont(dtLabel, newMathLabFontSize);
        dtLabel.setPreferredSize(new Dimension((int) (40 * scale), (int) (22 * scale)));
        compChangeFont(dtField, newFieldFontSize);
        compChangeFont(nLabel, newMathLabFontSize);
        nLabel.setPreferredSize(new Dimension((int) (40 * scale), (int) (22 * scale)));
        compChangeFont(nField, newFieldFontSize);

        compChangeFont(abbrBedLabel, newLabFontSize);
        compChangeFont(abbrBedField, newFieldFontSize);

        compChangeFont(auswahlCB, newLabFontSize);
        compChangeFont(auswahlField, newFieldFontSize);
        compChangeFont(auswahlLabel, newLabFontSize);
        compChangeFont(ersteCB, newLabFontSize);
        compChangeFont(ersteField, newFieldFontSize);
        compChangeFont(ersteLabel, newLabFontSize);
    }

    /**
     * deriveFont(float) keeps family and style, so italic serif fields stay italic at the new
     * size.
     */
    private void compChangeFont(JComponent comp, float newSize) {
        comp.setFont(comp.getFont().deriveFont(newSize));
    }

    /**
     * Resets the form to a new one-variable model: position s, velocity v, Ekin 1/2·m·v² in
     * display form, Epot 0, m=1, empty initial values, t0 0, Δt 10, dt 0,1, n 100, options off and
     * no stored rows. Each field's name is set to its text, so the reset itself is not seen as a
     * user edit.
     */
    @Override
    public void neu() {
        // Default eps that initBerechnung passes to each new LagrangeSystem.
        genauigkeit = 1e-3;
        editierbar = true;

        sVarField.setText("s");
        sVarField.setName(sVarField.getText());
        vVarField.setText("v");
        vVarField.setName(vVarField.getText());
        ekinField.setText(GreekLetterConstPanel.factorASCIIStr("1/2*m*v\u00b2"));
        ekinField.setName(ekinField.getText());
        epotField.setText("0");
        epotField.setName(epotField.getText());
        defField.setText("m=1");
        defField.setName(defField.getText());

        zdefs.loeschen();
        sliderListe.clear();

        setSWerteField("");
        setBWerte("0", "10", "0,1", "100");

        auswahlCB.setSelected(false);
        auswahlField.setText("");
        auswahlField.setName("");
        // If the box was checked, unchecking fires its state listener, which sets
        // werteAuslassenAnz back to 0.
        ersteCB.setSelected(false);
        ersteField.setText("");
        ersteField.setName("");
        abbrBedField.setText("");
        abbrBedField.setName("");

        document.setLoadedToVariables();
        document.clearDefaultAuftragungsStrings();
        werteAltAnzahl = 0;
        wertetabelleAlt = new double[0][WERTENVAR];

        document.setLoadedToVariables();
        document.clearDefaultAuftragungsStrings();
        werteAltAnzahl = 0;
        wertetabelleAlt = new double[0][0];

        // Cleared last, after every reset step, so a fresh model starts without unsaved changes.
        document.setChanged(false);
    }

    /**
     * Fills row 0 of the value table: column 0 is tAnfang and columns 1 to 2·dimension are
     * startWerte, each also bound in the parser. Extra columns of the custom table start at
     * WERTENVAR and are evaluated with those bindings. For dimension 1, tAnfang 0 and start values
     * {2, 0} the row begins 0, 2, 0. Returns false if createWertetabelle or the binding fails, and
     * sets werteAnzahl to 1 on success.
     */
    @Override
    public boolean initWertetabelle() {

        if (!createWertetabelle()) {
            return false;
        }

        try {
            parser.addVariable("t", tAnfang);
            wertetabelle[0][0] = tAnfang;
            for (int i = 0; i < varNames.length; i++) {
                parser.addVariable(varNames[i], startWerte[i]);
                wertetabelle[0][i + 1] = startWerte[i];
            }
        } catch (Exception ex) {
            document.errorMsg(rbundle.getString("Fehler_bei_der_Startwertberechnung!"), Statics.translateErrMsg(ex.getMessage()), null, true);
            return false;
        }
        
        // A failing extra column gets NaN and a warning rather than aborting, so one bad column
        // formula does not block the run.
        for (int i = 0; i < document.getCustomTable().extraSpaltenNamen.size(); i++) {
            try {
                Node node = parser.parse(GreekLetterConstPanel.refactorStr(document.getCustomTable().extraSpaltenNamen.get(i)));
                parser.preprocess(node);
                wertetabelle[0][WERTENVAR + i] = (Double) parser.evaluate(node);
            } catch (Exception ex) {
                document.warningMsg(rBundle.getString("Fehler_beim_Berechnen_der_Wertetabelle!"), ex.toString() + "\n" + ex.getMessage());
                wertetabelle[0][WERTENVAR + i] = Double.NaN;
            }
        }

        werteAnzahl = 1;
        return true;
    }

    /**
     * Reads the model text in stages: variable names, the Ekin expression, the Epot expression,
     * then the definitions block, with most errors reported at their field and returning false at
     * once. Parsed definition nodes collect in parserNodeList, which doTestCalculations evaluates
     * later. DGLNVAR and WERTENVAR are updated only when the method reaches its end.
     */
    @Override
    public boolean modellParsen(boolean verbose) {
        int zeilenNr = 0;
        String ausdruck = "";

        // Emptied first so nodes from an earlier parse never remain in the new list.
        parserNodeList.clear();

        try {
            // Commas count as separators too, so 'x, y' and 'x; y' both yield two names.
            String s = GreekLetterConstPanel.refactorTF(sVarField).replace(',', ';');
            String[] ss = s.split(";");

            s = GreekLetterConstPanel.refactorTF(vVarField).replace(',', ';');
            String[] sv = s.split(";");
            // Both lists must have the same length and a non-blank first name; 'x;y' with 'v'
            // fails here and both fields get the error.
            if(ss.length != sv.length || ss[0].isBlank() || sv[0].isBlank()) {
                document.errorMsg(null, null, sVarField, false);
                document.errorMsg(rbundle.getString("Ungleiche_Variablenanzahl"), null, vVarField, false);
                return false;
            }
            
            // dimension is the number of position names; each has a velocity partner at index
            // dimension + i.
            dimension = ss.length;
            String[] varNames_old = varNames;
            varNames = new String[2 * dimension];

            for (int i = 0; i < dimension; i++) {
                varNames[i] = ss[i].trim();
                // Registering every name with 0.0 lets the energy and definition expressions parse
                // before any real values exist.
                parser.addVariable(varNames[i], 0.0);
                varNames[dimension + i] = sv[i].trim();
                parser.addVariable(varNames[dimension + i], 0.0);
            }

            // On the very first parse varNames_old is empty, so nothing is cleared here.
            for (String vn : varNames) {
                for (String vn_o : varNames_old) {
                    if (!vn.equals(vn_o)) {
                        document.clearDefaultAuftragungsStrings();
                    }
                }
            }

            // Fresh zeros; startwerteParsen fills the entries named in the initial-value field and
            // the rest stay 0.
            startWerte = new double[2 * dimension];

            if (editierbar) {
                sVarField.setBackground(Statics.sidebarBackColor);
                vVarField.setBackground(Statics.sidebarBackColor);
            }
        } catch (Exception ex) {
            document.errorMsg(null, null, sVarField, false);
            document.errorMsg(rbundle.getString("Fehler_bei_den_Variablendefinitionen"), Statics.translateErrMsg(ex.getMessage()), vVarField, false);
            ex.printStackTrace();
            return false;
        }

        try {
            // The Ekin node is kept for LagrangeSystem.T and for the test evaluation in
            // doTestCalculations.
            ekin_node = parser.parse(GreekLetterConstPanel.refactorTF(ekinField));
            if (editierbar) {
                ekinField.setBackground(Statics.fieldBackColor);
            }
        } catch (StackOverflowError e) {
            document.errorMsg("", "", ekinField, false);
        } catch (TokenMgrError | Exception e) {
            document.errorMsg(rbundle.getString("Die_Definition_von_Ekin_ist_fehlerhaft"), Statics.translateErrMsg(e.getMessage()), ekinField, verbose);
            return false;
        }
        try {
            epot_node = parser.parse(GreekLetterConstPanel.refactorTF(epotField));
            if (editierbar) {
                epotField.setBackground(Statics.fieldBackColor);
            }
        } catch (StackOverflowError e) {
            document.errorMsg("", "", epotField, false);
        } catch (TokenMgrError | Exception e) {
            document.errorMsg(rbundle.getString("Die_Definition_von_Epot_ist_fehlerhaft"), Statics.translateErrMsg(e.getMessage()), epotField, verbose);
            return false;
        }

        try {
            String s = "Ekin=" + GreekLetterConstPanel.refactorTF(ekinField) + ";Epot=" + GreekLetterConstPanel.refactorTF(epotField) + "\n";
            s += GreekLetterConstPanel.refactorTF(defField);
            s = s.replace("\t", " ");
            String[] zeilen = s.split("\n");

            for (zeilenNr = 0; zeilenNr < zeilen.length; zeilenNr++) {
                String ss = zeilen[zeilenNr];
                ausdruck = ss;

                // conditional definition {value: WENN cond: SONST other} becomes if(cond,value,other)
                if (ss.contains("{")) {
                    // Only the first brace pair of a line is rewritten. If the bundle words are
                    // WENN and SONST, 'a={1: WENN x>0: SONST 2}' splits into '1', ' WENN x>0' and
                    // ' SONST 2' and becomes 'a=if(  x>0,1,  2)'.
                    String[] inner = ss.substring(ss.indexOf("{") + 1, ss.indexOf("}")).split(":");
                    String bedVar = "if(" + inner[1].replace(rbundle.getString("WENN"), "") + "," + inner[0] + "," + inner[2].replace(rbundle.getString("SONST"), "") + ")";

                    ss = ss.substring(0, ss.indexOf("{")) + bedVar + ss.substring(ss.indexOf("}") + 1);
                }
                // Everything from '#' on is a comment and is removed.
                if (ss.contains("#")) {
                    ss = ss.substring(0, ss.indexOf("#")).trim();
                }
                // A line starting with '---' is cut at index 0, becomes empty and is skipped below
                // as blank.
                if (ss.startsWith("---")) {
                    ss = ss.substring(0, ss.indexOf("---")).trim();
                }

            
                // Lines shaped like name(arguments) = body go to the base parseFunction as
                // function definitions; every other non-blank line is parsed as statements.
                if(ss.matches("[_a-zA-Z\u0391-\u03d5]+[_0-9]*\\({1}(([\\s\\p{Print}a-zA-Z\u0391-\u03d5]*))*\\){1}\\s*={1}[\\s\\p{Print}a-zA-Z\u0391-\u03d5\u0207\u0109\u011d\u011c\u0299\u00fb\u0125\u0127\u00d1\u04bd\u00ea\u00e9\u0271\u1e3f]*"))
                    parseFunction(ss);
                else if (!ss.isBlank()) {
                    Node node = parser.parse(ss.trim());
                    // continueParsing returns the next statement of the same input, so the
                    // synthetic 'Ekin=…;Epot=…' line yields two nodes; each is preprocessed and
                    // kept in order.
                    do {
                        parser.preprocess(node);
                        parserNodeList.add(node);
                    } while ((node = parser.continueParsing()) != null);

                }
            }
            if (editierbar) {
                defField.setBackground(Statics.fieldBackColor);
            }
        } catch (Exception | Error e) {
            // Reports the offending text and its line number, counted from 0 for the synthetic
            // Ekin/Epot line.
            document.errorMsg(rbundle.getString("Fehler_im_Feld_der_Definitionen"), Statics.translateErrMsg(e.getMessage()) + ". Ausdruck: '" + ausdruck + "' (Zeile: " + zeilenNr + ").", defField, false);
            return false;
        }

        // Value table layout is t, then positions, then velocities; for dimension 2 WERTENVAR is
        // 5.
        DGLNVAR = dimension;
        WERTENVAR = 1 + 2 * dimension;

        return true;
    }

    /**
     * Assigns start values from entries like 'x(t_0)=1.5'. Line breaks become ';', spaces after
     * ';' and repeated ';' collapse, then each entry's name (the text before '(' if present) is
     * matched against varNames and its right side evaluated. 'x(t_0)=1.5; v(t_0)=2*m' with m=1
     * gives startWerte {1.5, 2}. Names not in varNames are ignored, and unmentioned variables keep
     * their value.
     */
    @Override
    public boolean startwerteParsen(boolean verbose) {
        String s = GreekLetterConstPanel.refactorTF(sWerteField);
        s = s.replace("\n", ";");
        do {
            s = s.replace("; ", ";");
        } while (s.contains("; "));
        do {
            s = s.replace(";;", ";");
        } while (s.contains(";;"));
        String[] ss = s.split(";");

        String vname;
        try {
            for (String s1 : ss) {
                // An empty first entry means a blank field; the loop ends and startWerte stays as
                // it is, all zeros after modellParsen.
                if(ss[0].trim().length() == 0) {
                    break;
                }
                String[] sss = s1.split("=");
                // An entry without '=' fails; with a second '=' only the part up to it is
                // evaluated, so 'x=1=2' gives 1.
                if (sss.length < 2) {
                    throw new Exception(rbundle.getString("Es_muss_genau_ein_'gleich'_angegeben_werden!"));
                }
                if (sss[0].contains("(")) {
                    vname = sss[0].trim().substring(0, sss[0].indexOf("(")).replace(" ", "");
                } else {
                    vname = sss[0].trim();
                }
                for (int j = 0; j < varNames.length; j++) {
                    if (vname.equals(varNames[j])) {
                        Node node = parser.parse(sss[1]);
                        parser.preprocess(node);
                        startWerte[j] = (Double) parser.evaluate(node);
                    }
                }
            }
            document.clrErrColor(sWerteField);
            return true;
        } catch (Error | Exception e) {
            String errtxt = Statics.translateErrMsg(e.getMessage());
            // An error text naming 't' is replaced by a more specific bundle message.
            if (errtxt.contains("\'t\'")) {
                errtxt = rbundle.getString("Die_Laufvariable_darf_hier_nicht_verwendet_werden.");
            }
            document.errorMsg(rbundle.getString("Fehler_bei_den_Startwerten!"), errtxt, sWerteField, false);
            return false;
        }
    }

    /**
     * Delegates to the base helper with this panel's four time fields.
     */
    @Override
    public boolean zeitenParsen(boolean verbose) {
        return zeitenParsen(t0Field, deltatField, dtField, nField, verbose);
    }

    @Override
    public boolean zusatzParsen(boolean verbose) {
        // Binding t to 0 first lets an abort condition that uses t parse; a failure to bind is
        // ignored.
        try {
            parser.addVariable("t", 0.0);
        } catch (JepException ex) {
        }
        return zusatzParsen(abbrBedField, auswahlCB, auswahlField, ersteCB, ersteField, verbose);
    }

    /**
     * Dry run before a calculation: binds t and the start values, then evaluates Ekin, Epot and
     * each definition node in list order, so errors such as unknown names appear at the field that
     * caused them. Order matters because a definition may use variables assigned by an earlier
     * node.
     */
    @Override
    public boolean doTestCalculations(boolean verbose) {
        try {
            parser.addVariable("t", tAnfang);
            for (int i = 0; i < varNames.length; i++) {
                parser.addVariable(varNames[i], startWerte[i]);
            }
        } catch (Exception ex) {
        }

        try {
            parser.evaluate(ekin_node);
            parser.preprocess(ekin_node);
        } catch (StackOverflowError e) {
            document.errorMsg(rbundle.getString("Die_Definition_von_Ekin_ist_fehlerhaft"), rbundle.getString("Eine_Variable_ist_durch_sich_selbst_definiert!"), ekinField, false);
        } catch (Exception e) {
            document.errorMsg(rbundle.getString("Die_Definition_von_Ekin_ist_fehlerhaft"), Statics.translateErrMsg(e.getMessage()), ekinField, verbose);
            return false;
        }

        try {
            parser.evaluate(epot_node);
            parser.preprocess(epot_node);
        } catch (StackOverflowError e) {
            document.errorMsg(rbundle.getString("Die_Definition_von_Epot_ist_fehlerhaft"), rbundle.getString("Eine_Variable_ist_durch_sich_selbst_definiert!"), epotField, false);
        } catch (Exception e) {
            document.errorMsg(rbundle.getString("Die_Definition_von_Epot_ist_fehlerhaft"), Statics.translateErrMsg(e.getMessage()), epotField, verbose);
            return false;
        }

        try {
            // A StackOverflowError here is reported as a variable defined through itself.
            for (int i = 0; i < parserNodeList.size(); i++) {
                parser.evaluate(parserNodeList.get(i));
                parser.preprocess(parserNodeList.get(i));
            }
            if (editierbar) {
                defField.setBackground(Statics.fieldBackColor);
            }
        } catch (StackOverflowError e) {
            document.errorMsg(rbundle.getString("Fehler_im_Feld_der_Definitionen"), rbundle.getString("Eine_Variable_ist_durch_sich_selbst_definiert!"), defField, verbose);
            return false;
        } catch (Exception e) {
            document.errorMsg(rbundle.getString("Fehler_im_Feld_der_Definitionen"), Statics.translateErrMsg(e.getMessage()), defField, verbose);
            return false;
        }

        return true;
    }

    /**
     * Prepares a run: rereads the fields, builds row 0, refreshes both tables, creates a
     * LagrangeSystem from row 0 and sets tstern to the time of the first computed step. Returns
     * false if rereading fails or the table has no row.
     */
    @Override
    public boolean initBerechnung() {
        document.setErrorOccured(false);
        
        
        if (!werteAuslesen(false)) {
            return false;
        }
        // Its return value is not checked; an empty table is caught by the length test below.
        initWertetabelle();

        if (wertetabelle.length < 1) {
            return false;
        }

        document.getModelTable().updateTab();
        document.getCustomTable().updateTab();

        double[] q0 = new double[dimension];
        double[] qp0 = new double[dimension];
        // Row 0 columns 1..dimension are positions and dimension+1..2·dimension velocities; for
        // dimension 2, q0 takes columns 1-2 and qp0 columns 3-4.
        System.arraycopy(wertetabelle[0], 1, q0, 0, dimension);
        System.arraycopy(wertetabelle[0], 1 + dimension, qp0, 0, dimension);
        // A new system for every run, so no integrator state carries over from the previous
        // calculation; genauigkeit is its eps.
        lagrangeSystem = new LagrangeSystem(dimension, genauigkeit);
        lagrangeSystem.setInitialState(q0, qp0);

        // Extra model-table columns for row 0; a failing one is silently left unchanged.
        for (int i = 0; i < document.getModelTable().extraSpaltenNamen.size(); i++) {
            try {
                Node node = parser.parse(GreekLetterConstPanel.refactorStr(document.getModelTable().extraSpaltenNamen.get(i)));
                parser.preprocess(node);
                wertetabelle[0][WERTENVAR + i] = (Double) parser.evaluate(node);
            } catch (Exception ex) {}
        }

        // tstern is the time the next stored row will carry; with tAnfang 0 and delta_t 0.1 the
        // first computed row is at 0.1.
        tstern = this.tAnfang + delta_t;
        stepNummer = 0;

        document.getDiagramm().plotAll = true;
        calculationHasFinished(false);

        return true;
    }

    /**
     * Runs a full calculation: stop any running one, refresh, add missing start entries, prepare,
     * then either loop calcStep on the calling thread or hand the work to a CalcThread.
     */
    @Override
    public void startCalcThread(boolean immediateButtonFeedback) {

        Statics.println("Berechnung starten aufgerufen");
        stopCalculation(false);
        werteAuslesen(false);
        
        // Each variable lacking a 'name(t_0)' entry gets 'name(t_0) = 0' appended on its own line;
        // with varNames [x, v] and text 'x(t_0)=1' only v is added, and the area grows to the new
        // line count.
        for (String vname : varNames)
            if (!GreekLetterConstPanel.refactorTF(sWerteField).contains(vname + "(t_0)")) {
                if (!sWerteField.getText().isEmpty())
                    sWerteField.setText(sWerteField.getText() + "\n");
                sWerteField.setText(sWerteField.getText() + GreekLetterConstPanel.factorASCIIStr(vname + "(t_0) = 0"));
                if (sWerteField.getLineCount() != sWerteField.getRows()) {
                    sWerteField.setRows(sWerteField.getLineCount());
                    document.getViewer().validate();
                }
            }
        
        if (!initBerechnung()) return;
        
        // Runs of at most 2500 steps by the n field, outside slow motion, are computed inline
        // until calcStep returns non-zero; larger ones go to a CalcThread while the viewer shows a
        // busy timer. The n text must be an integer, or parseInt throws.
        if (!calcSlomo && Integer.parseInt(nField.getText()) < 2501) {
            while (calcStep() == 0) ;

            calculationHasFinished(true);

            getProjekt().getDiagramm().updateDiagramPlus();
        } else {
            
            document.getViewer().startBusyTimer(immediateButtonFeedback);

            berechnung = new CalcThread(this);
            berechnung.execute();
        }
    }

    /**
     * Binds one value-table row: values[0] to t and values[j+1] to varNames[j], so the row needs
     * at least 1 + varNames.length entries.
     */
    @Override
    public void addModelVarsToParser(double[] values) throws JepException {
        parser.addVariable("t", values[0]);
        for (int j = 0; j < varNames.length; j++) {
            parser.addVariable(varNames[j], values[j + 1]);
        }
    }

    /**
     * Advances one step and returns 0 to continue, 1 when the end time or the abort condition is
     * reached, and -1 after an error. The abort condition is tested on the last stored row before
     * the integrator moves.
     */
    @Override
    public int calcStep() {
        // With tAnfang 0, tEnde 1 and delta_t 0.1, the summed tstern may land slightly above or
        // below 1 on the tenth step; the half-step margin still runs that step, while 1.1 − 0.05 >
        // 1 stops the next one.
        if (tstern - delta_t / 2.0 > tEnde) {        // wie Model.calcStep: Summe der Schritte rundet
            return 1;
        } else {
            stepNummer++;
        }

        boolean abbruch;
        try {
            addModelVarsToParser(wertetabelle[werteAnzahl - 1]);

            // Uses the last stored row, so when only every n-th step is stored the condition sees
            // a state up to n−1 steps behind the integrator.
            abbruch = (Boolean) parser.evaluate(abbruchBedingung);

        } catch (Exception e) {
            document.errorMsg(rBundle.getString("Fehler_bei_der_Abbruchbedingung!"), e.toString() + "\n" + e.getMessage(), null, true);
            return -1;
        }
        if (abbruch) {
            return 1;
        }

        try {
            lagrangeSystem.step(delta_t);
        } catch (Exception ex) {
            document.errorMsg(rBundle.getString("Fehler_beim_Zwischenschritt!"), ex.toString() + "\n" + ex.getMessage(), null, true);
            return -1;
        }

        // Stores a row on every auswahlStep-th step once stepNummer reaches werteAuslassenAnz;
        // with auswahlStep 10 and werteAuslassenAnz 100 rows come from steps 100, 110, 120 and so
        // on. auswahlStep must be at least 1.
        if (stepNummer % auswahlStep == 0 && stepNummer >= werteAuslassenAnz) {

            // On the first stored step after the skipped ones werteAnzahl is set back to 1, so
            // this row directly follows the start row.
            if (ersteWerteAuslassen && stepNummer < werteAuslassenAnz + auswahlStep) {
                werteAnzahl = 1;
            }

            // tstern was advanced after the previous step, so it is the time this step has
            // reached.
            wertetabelle[werteAnzahl][0] = tstern;
            for (int i = 0; i < dimension; i++) {
                wertetabelle[werteAnzahl][1 + i] = lagrangeSystem.q[i];
                wertetabelle[werteAnzahl][1 + dimension + i] = lagrangeSystem.qp[i];
            }

            werteAnzahl++;

        }
        tstern += delta_t;
        return 0;
    }

    /**
     * Fills ks.plotArray with one row per value-table row, old rows first: column 0 from ks.xnode,
     * then one column per y node, each evaluated after binding the row into the parser. Along the
     * way it tracks the data range for autoscaling; an evaluation error leaves a one-row array.
     */
    @Override
    public void generierePlotArray(Koordinatensystem ks) {
        // The row count is fixed at entry, so rows a running calculation adds later wait for the
        // next call.
        int wanz = werteAnzahl;
        Statics.println("gen. PlotArray (" + ks.varRechtsStr + "/" + ks.varHochStr + ")");
        if (werteAltAnzahl + werteAnzahl == 0) {
            return;
        }

        document.getModel().werteAuslesen(false);

        ks.checkAuftragungsStrings();

        // Axis expressions that do not parse leave a one-row placeholder.
        if (!ks.parseAchsen(parser)) {
            ks.plotArray = new double[1][1 + ks.ynodes.size()];
            return;
        }

        // Reallocated only when the row or column count changed; otherwise the existing array is
        // overwritten in place.
        if (werteAltAnzahl + wanz != ks.plotArray.length || 1 + ks.ynodes.size() != (ks.plotArray[0]).length) {
            try {
                ks.plotArray = new double[werteAltAnzahl + wanz][1 + ks.ynodes.size()];
            } catch (java.lang.OutOfMemoryError ex) {
                document.errorMsg(rbundle.getString("Zu_wenig_Speicher_im_Java-Heap."), rbundle.getString("Anzahl_verringern"), null, true);
                ks.plotArray = new double[1][1 + ks.ynodes.size()];
                return;
            }
        }

        double x;
        double y = 0;
        double xmin = Double.MAX_VALUE;
        double xmax = -Double.MAX_VALUE;
        double ymin = Double.MAX_VALUE;
        double ymax = -Double.MAX_VALUE;
        boolean isok;

        // Rows selected in the model table; when some are selected and plotAll is off, only those
        // count toward the range.
        int[] rows = document.getDiagramm().getProjekt().getModelTable().tab.getSelectedRows();
        try {
            for (int i = 0; i < werteAltAnzahl; i++) {
                addModelVarsToParser(wertetabelleAlt[i]);

                x = ks.plotArray[i][0] = (Double) parser.evaluate(ks.xnode);
                isok = document.getDiagramm().plotAll || rows.length == 0 || ks.isInArray(i, rows);

                // An x value counts toward the x range only when it is not infinite and either
                // vertical autoscale is on or the most recent y lies strictly inside YMin..YMax.
                if (x != Double.NEGATIVE_INFINITY && x != Double.POSITIVE_INFINITY && x != Double.NaN
                        && (ks.hochAnp || y > ks.YMin && y < ks.YMax)) {
                    if (x < xmin && isok) {
                        xmin = x;
                    }
                    if (x > xmax && isok) {
                        xmax = x;
                    }
                }

                for (int j = 0; j < ks.ynodes.size(); j++) {
                    Node ynode = ks.ynodes.get(j);
                    y = ks.plotArray[i][1 + j] = (Double) parser.evaluate(ynode);
                    if (y != Double.NEGATIVE_INFINITY && y != Double.POSITIVE_INFINITY && y != Double.NaN
                            && (ks.rechtsAnp || x > ks.XMin && x < ks.XMax)) {
                        if (y < ymin && isok) {
                            ymin = y;
                        }
                        if (y > ymax && isok) {
                            ymax = y;
                        }
                    }
                }
            }
            // Current rows follow the old ones, offset by werteAltAnzahl.
            for (int i = 0; i < wanz; i++) {
                addModelVarsToParser(wertetabelle[i]);
                x = ks.plotArray[i + werteAltAnzahl][0] = (Double) parser.evaluate(ks.xnode);
                isok = document.getDiagramm().plotAll || rows.length == 0 || ks.isInArray(i, rows);

                if (x != Double.NEGATIVE_INFINITY && x != Double.POSITIVE_INFINITY && x != Double.NaN
                        && (ks.hochAnp || y > ks.YMin && y < ks.YMax)) {
                    if (x < xmin && isok) {
                        xmin = x;
                    }
                    if (x > xmax && isok) {
                        xmax = x;
                    }
                }

                for (int j = 0; j < ks.ynodes.size(); j++) {
                    Node ynode = ks.ynodes.get(j);
                    y = ks.plotArray[i + werteAltAnzahl][1 + j] = (Double) parser.evaluate(ynode);
                    if (y != Double.NEGATIVE_INFINITY && y != Double.POSITIVE_INFINITY && y != Double.NaN
                            && (ks.rechtsAnp || x > ks.XMin && x < ks.XMax)) {
                        if (y < ymin && isok) {
                            ymin = y;
                        }
                        if (y > ymax && isok) {
                            ymax = y;
                        }
                    }
                }
            }

            // If no row qualified, xmin stays Double.MAX_VALUE and xmax -Double.MAX_VALUE, and
            // likewise for y.
            ks.modelXMin = xmin;
            ks.modelXMax = xmax;
            ks.modelYMin = ymin;
            ks.modelYMax = ymax;

        } catch (Exception e) {
            // Messages containing 'Cannot find' only produce a warning, other errors an error
            // report; both leave a one-row array.
            if (e.toString().contains("Cannot find")) {
                document.warningMsg(rbundle.getString("Eine_gewählte_Achsenauftragung_ergibt_keine_gültigen_Werte!"), "");
                ks.plotArray = new double[1][1 + ks.ynodes.size()];
                return;
            } else {
                document.errorMsg(rbundle.getString("Fehler_bei_der_Berechnung_der_Werte_fuer_das_Diagramm!"), e.toString(), null, false);
                ks.plotArray = new double[1][1 + ks.ynodes.size()];
                return;
            }
        }
        // The error state is cleared only after a complete pass.
        document.clrError();
    }

    /**
     * Column name for index i: 0 is t, otherwise varNames[(i−1) mod length]. With [x, y, vx, vy],
     * i=3 gives vx and i=6 wraps to y; with no names it returns '#'.
     */
    @Override
    public String getVarName(int i) {
        if (i == 0)
            return "t";
        
        i--;
        
        if (varNames.length > 0)
            return GreekLetterConstPanel.factorASCIIStr(varNames[i % varNames.length]);
        
        return "#";
    }

    /**
     * Builds the variable list for selectors: t, the model variables, a separator, Ekin and Epot,
     * another separator, then the remaining parser variables sorted by name. Constants, slider
     * parameters, names containing a particular marker character and function variable names are
     * left out.
     */
    @Override
    public String[] getVariableArray() {
        ArrayList<String> stringListe = new ArrayList<>();

        stringListe.add("t");
        if (varNames != null)
            stringListe.addAll(Arrays.asList(varNames));
        stringListe.add("SEPARATOR");
        stringListe.add("Ekin");
        stringListe.add("Epot");
        stringListe.add("SEPARATOR");

        ArrayList<String> defListe = new ArrayList<>();

        Collection<Variable> vars = document.getModel().parser.getVariableTable().getVariables();

        vars.forEach(v -> {
            // The code takes the part of Variable.toString before the first colon as the name.
            String s = v.toString().substring(0, v.toString().indexOf(":"));
            if (!v.toString().contains("constant")
                    && !isSliderParameter(s)
                    && !s.contains("\u01b6")
                    && !fktVariableNames.contains(s))
                defListe.add(v.toString());
        });
        
        Collections.sort(defListe);
        defListe.forEach(dd -> stringListe.add(dd.substring(0, dd.indexOf(":"))));
        // Drops the trailing separator when no further variable follows it.
        if (stringListe.size() > 0 && stringListe.get(stringListe.size() - 1).equals("SEPARATOR"))
            stringListe.remove(stringListe.size() - 1);

        String[] ss = new String[stringListe.size()];
        for (int i = 0; i < stringListe.size(); i++) {
            ss[i] = GreekLetterConstPanel.factorASCIIStr(stringListe.get(i));
        }

        return ss;
    }

    /**
     * Sets the initial-value text in display form, commits it as the field's name and resizes the
     * area to its line count.
     */
    private void setSWerteField(String txt) {
        sWerteField.setText(GreekLetterConstPanel.factorASCIIStr(txt));
        sWerteField.setName(sWerteField.getText());
        sWerteField.setRows(sWerteField.getLineCount());
        int lines = sWerteField.getLineCount();
        sWerteField.setRows(lines);
        document.getViewer().validate();
    }

    /**
     * Sets the four time fields and syncs each name, so the new text is not mistaken for a user
     * edit.
     */
    private void setBWerte(String tA, String tE, String dt, String n) {
        t0Field.setText(tA);
        t0Field.setName(t0Field.getText());
        deltatField.setText(tE);
        deltatField.setName(deltatField.getText());
        dtField.setText(dt);
        dtField.setName(dtField.getText());
        nField.setText(n);
        nField.setName(nField.getText());
    }

    /**
     * Builds a plain-text report: variable lists, Ekin, Epot and the definitions indented by five
     * spaces, then constants and extra definitions, start values, time settings, step count and
     * active options.
     */
    @Override
    public String getDataString() {
        int constZeilen = 1, fktZeilen = 1, bedZeilen = 1;

        String s = Statics.rBundle.getString("Gleichungen") + " (" + rbundle.getString("Ort") + " ";
        // For names [x, y, vx, vy] the header lists 'x, y' and then 'vx, vy'; dimension must be at
        // least 1.
        for (int i = 0; i < dimension - 1; i++) {
            s += varNames[i] + ", ";
        }
        s += varNames[dimension - 1] + "  " + rbundle.getString("Geschwindigkeit") + " ";
        for (int i = 0; i < dimension - 1; i++) {
            s += varNames[dimension + i] + ", ";
        }
        s += varNames[2 * dimension - 1] + ")\n";
        s += "     Ekin=" + ekinField.getText() + "\n     Epot=" + epotField.getText() + "\n";
        String dglString = "     " + defField.getText().replace(";;", ";").trim().replace("\n", "\n     ");
        if (!dglString.endsWith("\n     ")) {
            dglString += "\n";
        }
        String constString = "", fktString = "", bedString = "";

        for (int i = 0; i < sliderListe.size(); i++) {
            SuperSlider slider = sliderListe.get(i);
            // Once the text exceeds constZeilen × 200 characters a line break is inserted and the
            // limit grows by 200; function and conditional lines wrap at 150.
            constString += GreekLetterConstPanel.factorASCIIStr(slider.getName()) + "=" + Statics.doubleToString(slider.getValue());
            if (constString.length() > constZeilen * 200) {
                constString += "\n     ";
                constZeilen++;
            }
            if (i < sliderListe.size() - 1) {
                constString += "; ";
            }
        }

        for (int i = 0; i < zdefs.defListe.size(); i++) {
            ZusatzDef help = zdefs.defListe.get(i);
            if (help.art.equals(Statics.rBundle.getString("Konstante")) || help.art.equals(Statics.rBundle.getString("Variable"))) {
                String ss = help.definition;
                if (ss.contains("#")) {
                    ss = ss.substring(0, ss.indexOf("#"));
                }
                ss = ss.replace("\n", "".trim());
                constString = constString.concat(help.name + "=" + ss + "; ");
            }
            if (help.art.equals(Statics.rBundle.getString("Funktion"))) {
                String ss = help.definition;
                if (ss.contains("#")) {
                    ss = ss.substring(0, ss.indexOf("#"));
                }
                ss = ss.replace("\n", "".trim());
                fktString = fktString.concat(help.name + "(\u01b6)=" + ss + "; ");
            }
            if (help.art.equals(Statics.rBundle.getString("Tabellenfkt"))) {
                fktString = fktString.concat(help.name + "(x)=" + Statics.rBundle.getString("Tabellenfkt") + "; ");
            }
            // Conditional variables are written in the brace form that modellParsen rewrites to
            // if(...).
            if (help.art.equals(Statics.rBundle.getString("Bedingte_Var"))) {
                String ss = help.positiv;
                if (ss.contains("#")) {
                    ss = ss.substring(0, ss.indexOf("#"));
                }
                ss = ss.replace("\n", "".trim());
                bedString += (help.name + "={" + ss);

                ss = help.bedingung;
                if (ss.contains("#")) {
                    ss = ss.substring(0, ss.indexOf("#"));
                }
                ss = ss.replace("\n", "".trim());
                bedString += (": WENN (" + ss + "): SONST ");

                ss = help.negativ;
                if (ss.contains("#")) {
                    ss = ss.substring(0, ss.indexOf("#"));
                }
                ss = ss.replace("\n", "".trim());
                bedString += (ss + "}; ");
            }
            if (constString.length() > constZeilen * 200) {
                constString += "\n";
                constZeilen++;
            }
            if (fktString.length() > fktZeilen * 150) {
                fktString += "\n     ";
                fktZeilen++;
            }
            if (bedString.length() > bedZeilen * 150) {
                bedString += "\n     ";
                bedZeilen++;
            }
        }

        s += dglString;
        if (constString.length() != 0) {
            s = s + "     " + constString + "\n";
        }
        if (fktString.length() != 0) {
            s = s + "     " + fktString + "\n";
        }
        if (bedString.length() != 0) {
            s = s + "     " + bedString + "\n";
        }

        s = s.concat(Statics.rBundle.getString("Berechnungsdaten") + ":\n     ");
        s = s.concat(Statics.rBundle.getString("Startwerte") + ": " + sWerteField.getText().replace("\n", "; ") + "\n     ");
        s = s.concat(Statics.rBundle.getString("Zeiten") + ": t\u2080=" + t0Field.getText() + "; \u0394t=" + deltatField.getText() + " " + Statics.rBundle.getString("bei_Schrittweite") + " dt=" + dtField.getText() + "\n     ");
        // Shows the number of steps actually taken if a run happened, else the n field's text.
        s = s.concat(((stepNummer != 0) ? (stepNummer) : (nField.getText())) + " Berechnungsschritte durchgef\u00fchrt.\n");

        if (!abbrBedField.getText().isEmpty() || auswahlCB.isSelected() || ersteCB.isSelected()) {
            s = s.concat(Statics.rBundle.getString("Besonderheiten") + ":");
        }
        if (!abbrBedField.getText().isEmpty()) {
            s = s.concat("\n     " + Statics.rBundle.getString("Zusätzliche_Abbruchbedingung") + ": " + abbrBedField.getText());
        }
        if (auswahlCB.isSelected()) {
            s = s.concat("\n     " + Statics.rBundle.getString("Nur_jeder_%1_te_Wert_der_Berechnung_wurde_in_die_Wertetabelle_aufgenommen.").replace("%1", auswahlField.getText()));
        }
        if (ersteCB.isSelected()) {
            s = s.concat("\n     " + Statics.rBundle.getString("Die_ersten_%1_Werte_der_Berechnung_wurden_übersprungen.").replace("%1", ersteField.getText()));
        }
        return s;

    }

    /**
     * Writes the model in a fixed order after the tag 'LAGR': the five formula texts, extra
     * definitions, sliders, start and time fields, the abort text, both options with their counts,
     * genauigkeit, editierbar, then the computed values. readData must read in the same order.
     */
    @Override
    public void writeData(ObjectOutputStream objstr) throws Exception {

        objstr.writeUTF("LAGR");
        objstr.writeUTF(sVarField.getText());
        objstr.writeUTF(vVarField.getText());
        objstr.writeUTF(ekinField.getText());
        objstr.writeUTF(epotField.getText());
        objstr.writeUTF(defField.getText());

        zdefs.writeDefListe(objstr);

        writeSliderList(objstr);

        objstr.writeUTF(sWerteField.getText());
        objstr.writeUTF(t0Field.getText());
        objstr.writeUTF(deltatField.getText());
        objstr.writeUTF(dtField.getText());
        objstr.writeUTF(abbrBedField.getText());
        objstr.writeBoolean(auswahlCB.isSelected());
        objstr.writeUTF(auswahlField.getText());

        objstr.writeBoolean(ersteCB.isSelected());
        objstr.writeUTF(ersteField.getText());

        objstr.writeDouble(genauigkeit);
        objstr.writeBoolean(editierbar);

        writeCalculatedValues(objstr);

        document.setLoadedToVariables();
    }

    /**
     * Restores a saved model; files below version 2.0 go to readDataV1. kennung names the saved
     * model kind: 'LAGR' stores the start-value text directly, while '1D', '2D' and '3D' store
     * separate coordinate strings that become start-value text at the end.
     */
    @Override
    public void readData(ObjectInputStream objstr, float datversion, String kennung) throws Exception {
        String s = "";
        if (datversion < 2.0f) {
            readDataV1(objstr, kennung);
            return;
        }

        s = objstr.readUTF();
        // The text is converted for display but the name keeps the raw saved string, so if the two
        // differ the first key event counts as an edit.
        sVarField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
        sVarField.setName(s);

        s = objstr.readUTF();
        vVarField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
        vVarField.setName(s);

        s = objstr.readUTF();
        ekinField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
        ekinField.setName(s);

        s = objstr.readUTF();
        epotField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
        epotField.setName(s);

        s = objstr.readUTF();
        defField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
        defField.setName(defField.getText());

        if (defField.getLineCount() != defField.getRows()) {
            defField.setRows(defField.getLineCount());
            document.getViewer().validate();
        }

        zdefs.readDefListe(objstr);

        setZusatzDefsButton(zusatzDefsLabel, zusatzDefsButton);

        // Read as a count, then name, value, minimum and maximum for each slider.
        int canz = objstr.readInt();
        for (int i = 0; i < canz; i++) {
            String c1N = GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
            double c1V = objstr.readDouble();
            double c1Min = objstr.readDouble();
            double c1Max = objstr.readDouble();
            konstanteHinzu(c1N, c1V, c1Min, c1Max);
        }

        String x0 = "0";
        String y0 = "0";
        String z0 = "0";
        String vx0 = "0";
        String vy0 = "0";
        String vz0 = "0";

        if (kennung.equals("1D")) {
            x0 = objstr.readUTF();
            vx0 = objstr.readUTF();
        }
        if (kennung.equals("2D")) {
            x0 = objstr.readUTF();
            y0 = objstr.readUTF();
            vx0 = objstr.readUTF();
            vy0 = objstr.readUTF();
        }
        if (kennung.equals("3D")) {
            x0 = objstr.readUTF();
            y0 = objstr.readUTF();
            z0 = objstr.readUTF();
            vx0 = objstr.readUTF();
            vy0 = objstr.readUTF();
            vz0 = objstr.readUTF();
        }
        if (kennung.equals("LAGR")) {
            s = objstr.readUTF();
            sWerteField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
            sWerteField.setName(sWerteField.getText());
            if (sWerteField.getLineCount() != sWerteField.getRows()) {
                sWerteField.setRows(sWerteField.getLineCount());
            }
        }

        s = objstr.readUTF();
        t0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
        t0Field.setName(t0Field.getText());
        s = objstr.readUTF();
        deltatField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
        deltatField.setName(deltatField.getText());
        s = objstr.readUTF();
        dtField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
        dtField.setName(dtField.getText());

        s = objstr.readUTF();
        abbrBedField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
        abbrBedField.setName(s);

        boolean auswCB = objstr.readBoolean();
        auswahlCB.setSelected(auswCB);
        s = objstr.readUTF();
        auswahlField.setText(s);
        auswahlField.setName(s);

        boolean eCB = objstr.readBoolean();
        ersteCB.setSelected(eCB);
        s = objstr.readUTF();
        ersteField.setText(s);
        ersteField.setName(s);

        zOptions.setVisible(auswCB || eCB);
        advOptionButton.setSelected(auswCB || eCB);

        // Rereads with the loaded text before the tables are read, since their row width comes
        // from WERTENVAR.
        werteAuslesen(true);

        // Files before version 2.6 hold an extra int here, which is skipped.
        if (datversion < 2.6f) {
            objstr.readInt();
        }
        genauigkeit = objstr.readDouble();
        boolean edbar = objstr.readBoolean();
        setEditierbar(edbar);

        int extra = 0;
        // Above version 2.1 the custom table's extra column names follow and widen every stored
        // row by their count.
        if (datversion > 2.1) {
            document.getCustomTable().extraSpaltenNamen.clear();
            int extraSpaltenAnz = objstr.readInt();
            for (int i = 0; i < extraSpaltenAnz; i++) {
                s = objstr.readUTF();
                document.getCustomTable().extraSpaltenNamen.add(s);
            }
            extra += extraSpaltenAnz;
        }

        // Old rows, then current rows, each as a count followed by count × (WERTENVAR + extra)
        // doubles.
        int waltanz = objstr.readInt();
        werteAltAnzahl = waltanz;
        double[][] walttab = new double[waltanz][WERTENVAR + extra];
        double wert;
        for (int i = 0; i < waltanz; i++) {
            for (int j = 0; j < WERTENVAR + extra; j++) {
                wert = objstr.readDouble();
                if (j >= WERTENVAR && j < WERTENVAR) {
                    continue;
                }
                walttab[i][j] = wert;
            }
        }
        wertetabelleAlt = walttab;

        int wanz = objstr.readInt();
        werteAnzahl = wanz;
        double[][] wtab = new double[wanz][WERTENVAR + extra];
        for (int i = 0; i < wanz; i++) {
            for (int j = 0; j < WERTENVAR + extra; j++) {
                wert = objstr.readDouble();
                if (j >= WERTENVAR && j < WERTENVAR) {
                    continue;
                }
                wtab[i][j] = wert;
            }
        }
        wertetabelle = wtab;

        // Files before version 2.2 carry four display settings, written straight into the
        // document.
        if (datversion < 2.2f) {
            document.punktGroesse = document.punktGroesse_loaded = objstr.readInt();
            document.linienStaerke = document.linienStaerke_loaded = objstr.readInt();
            document.zeichFarbIndex = document.zeichFarbIndex_loaded = objstr.readInt();
            document.auswFarbIndex = document.auswFarbIndex_loaded = objstr.readInt();
        }

        // Conversion for older model kinds: with kennung '2D' and names [x, y, vx, vy] the text
        // becomes 'x(t_0)=x0; y(t_0)=y0' and 'vx(t_0)=vx0; vy(t_0)=vy0' on two lines. varNames
        // must hold at least as many names as the kind needs.
        if (kennung.equals("1D")) {
            s = varNames[0] + "(t_0)=" + x0 + "; " + varNames[1] + "(t_0)=" + vx0;
        }
        if (kennung.equals("2D")) {
            s = varNames[0] + "(t_0)=" + x0 + "; " + varNames[1] + "(t_0)=" + y0 + "\n";
            s += varNames[2] + "(t_0)=" + vx0 + "; " + varNames[3] + "(t_0)=" + vy0;
        }
        if (kennung.equals("3D")) {
            s = varNames[0] + "(t_0)=" + x0 + "; " + varNames[1] + "(t_0)=" + y0 + "; " + varNames[2] + "(t_0)=" + z0 + "\n";
            s += varNames[3] + "(t_0)=" + vx0 + "; " + varNames[4] + "(t_0)=" + vy0 + "; " + varNames[5] + "(t_0)=" + vz0 + "\n";
        }
        if (!kennung.equals("LAGR")) {
            sWerteField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
            sWerteField.setName(sWerteField.getText());
            if (sWerteField.getLineCount() != sWerteField.getRows()) {
                sWerteField.setRows(sWerteField.getLineCount());
            }
        }
    }

    /**
     * Reads the pre-2.0 layout, where every value comes before any field is set: texts, sliders,
     * kind-specific start values, time and option fields, both tables, precision, edit flag, four
     * display settings and the extra definitions. Only then are the fields filled, werteAuslesen
     * run and the start text built as in readData.
     */
    public void readDataV1(ObjectInputStream objstr, String kennung) throws Exception {
        @SuppressWarnings("unused")
        boolean smal = true;

        String svarname = objstr.readUTF();
        String vvarname = objstr.readUTF();
        String ekinF = objstr.readUTF();
        String epotF = objstr.readUTF();
        String defF = objstr.readUTF();

        // Sliders are cleared first so the loaded ones are not added to existing ones.
        sliderListe.clear();
        int canz = objstr.readInt();
        for (int i = 0; i < canz; i++) {
            String c1N = GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
            double c1V = objstr.readDouble();
            double c1Min = objstr.readDouble();
            double c1Max = objstr.readDouble();
            konstanteHinzu(c1N, c1V, c1Min, c1Max);
        }

        String s = "";
        String x0 = "0";
        String y0 = "0";
        String z0 = "0";
        String vx0 = "0";
        String vy0 = "0";
        String vz0 = "0";

        if (kennung.equals("1D")) {
            x0 = objstr.readUTF();
            vx0 = objstr.readUTF();
        }
        if (kennung.equals("2D")) {
            x0 = objstr.readUTF();
            y0 = objstr.readUTF();
            vx0 = objstr.readUTF();
            vy0 = objstr.readUTF();
        }
        if (kennung.equals("3D")) {
            x0 = objstr.readUTF();
            y0 = objstr.readUTF();
            z0 = objstr.readUTF();
            vx0 = objstr.readUTF();
            vy0 = objstr.readUTF();
            vz0 = objstr.readUTF();
        }
        if (kennung.equals("LAGR")) {
            s = objstr.readUTF();
        }

        String tAF = objstr.readUTF();
        String tEF = objstr.readUTF();
        String dtF = objstr.readUTF();
        boolean auswCB = objstr.readBoolean();
        String auswF = objstr.readUTF();
        boolean eCB = objstr.readBoolean();
        String eF = objstr.readUTF();
        // stored flag that is not used any more
        objstr.readBoolean();
        String abbrF = objstr.readUTF();

        int waltanz = objstr.readInt();
        double[][] walttab = new double[waltanz][WERTENVAR];
        for (int i = 0; i < waltanz; i++) {
            for (int j = 0; j < WERTENVAR; j++) {
                walttab[i][j] = objstr.readDouble();
            }
        }

        int wanz = objstr.readInt();
        double[][] wtab = new double[wanz][WERTENVAR];
        for (int i = 0; i < wanz; i++) {
            for (int j = 0; j < WERTENVAR; j++) {
                wtab[i][j] = objstr.readDouble();
            }
        }

        double gen = objstr.readDouble();
        boolean edbar = objstr.readBoolean();

        document.punktGroesse = document.punktGroesse_loaded = objstr.readInt();
        document.linienStaerke = document.linienStaerke_loaded = objstr.readInt();
        document.zeichFarbIndex = document.zeichFarbIndex_loaded = objstr.readInt();
        document.auswFarbIndex = document.auswFarbIndex_loaded = objstr.readInt();

        zdefs.readDefListe(objstr);

        sVarField.setText(GreekLetterConstPanel.applySmartInputOnLoad(svarname));
        sVarField.setName(sVarField.getText());
        vVarField.setText(GreekLetterConstPanel.applySmartInputOnLoad(vvarname));
        vVarField.setName(vVarField.getText());
        ekinField.setText(GreekLetterConstPanel.applySmartInputOnLoad(ekinF));
        ekinField.setName(ekinField.getText());
        epotField.setText(GreekLetterConstPanel.applySmartInputOnLoad(epotF));
        epotField.setName(epotField.getText());
        defField.setText(GreekLetterConstPanel.applySmartInputOnLoad(defF));
        defField.setName(defField.getText());

        if (sWerteField.getLineCount() != sWerteField.getRows()) {
            sWerteField.setRows(sWerteField.getLineCount());
        }

        t0Field.setText(GreekLetterConstPanel.applySmartInputOnLoad(tAF));
        t0Field.setName(t0Field.getText());
        // The saved end-time text may contain tA, which is replaced by the saved t0 text.
        deltatField.setText(GreekLetterConstPanel.applySmartInputOnLoad(tEF.replaceAll("tA", tAF)));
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

        werteAuslesen(false);

        if (kennung.equals("1D")) {
            s = varNames[0] + "(t_0)=" + x0 + "; " + varNames[1] + "(t_0)=" + vx0;
        }
        if (kennung.equals("2D")) {
            s = varNames[0] + "(t_0)=" + x0 + "; " + varNames[1] + "(t_0)=" + y0 + "\n";
            s += varNames[2] + "(t_0)=" + vx0 + "; " + varNames[3] + "(t_0)=" + vy0;
        }
        if (kennung.equals("3D")) {
            s = varNames[0] + "(t_0)=" + x0 + "; " + varNames[1] + "(t_0)=" + y0 + "; " + varNames[2] + "(t_0)=" + z0 + "\n";
            s += varNames[3] + "(t_0)=" + vx0 + "; " + varNames[4] + "(t_0)=" + vy0 + "; " + varNames[5] + "(t_0)=" + vz0 + "\n";
        }
        sWerteField.setText(GreekLetterConstPanel.applySmartInputOnLoad(s));
        sWerteField.setName(sWerteField.getText());

        werteAltAnzahl = waltanz;
        wertetabelleAlt = walttab;
        werteAnzahl = wanz;
        wertetabelle = wtab;

        genauigkeit = gen;
        setEditierbar(edbar);

        verfahren = 4;
    }

}
