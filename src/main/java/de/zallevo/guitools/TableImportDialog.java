/*
 * Shows a wizard that splits raw text lines into a table of numbers, with a live preview.
 * showDialog stores the lines, syncs which controls are enabled, builds a first preview with
 * updateTable and shows the dialog; for a modal dialog, setVisible blocks until the import or
 * cancel button hides it, and if import was pressed, the string grid is converted into neueDaten.
 * Every control's listener calls updateTable, which rebuilds the separator regex, strips ignored
 * characters, picks the column titles and fills neueStrDaten. updateTable also writes
 * decimalString and sep1000String, which MyCellRenderer and the final conversion both read, so
 * numbers in the preview parse the same way as on import.
 */
package de.zallevo.guitools;

import de.zallevo.base.Document;
import de.zallevo.base.Statics;
import de.zallevo.base.Tabelle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog zum Importieren von Daten. Es handelt sich um eine JDialog-Klasse, in
 * der ein Import-Assistent dargestellt wird.
 *
 */
public class TableImportDialog extends JDialog {

    /**
     * Localized texts for every label, button and the title, chosen by Statics.locale.
     */
    private final ResourceBundle rbundle = ResourceBundle.getBundle("de/zallevo/guitools/resources/TableImportDialog", Statics.locale);

    /**
     * Its comp value table supplies the column names whenever the titles are not taken from a row
     * of the input.
     */
    private final Document projekt;

    /**
     * Raw input lines, set by showDialog; updateTable reads it, so no preview can be built before
     * showDialog has run.
     */
    private ArrayList<String> inputList;

    /**
     * Foreground used by MyCellRenderer for cells whose text does not parse as a number.
     */
    private final Color redColor = new Color(181, 23, 0);

    /**
     * Set only by the import button; showDialog converts the data and returns true only when it is
     * set.
     */
    private boolean importClicked = false;

    /**
     * Decimal separator, read from decimalCB on each updateTable call and used by the renderer and
     * by the conversion in showDialog.
     */
    private String decimalString;

    /**
     * Thousands separator, read from sep1000CB on each updateTable call; it is removed from cell
     * text before parsing.
     */
    private String sep1000String;

    /**
     * Column titles of the latest preview; their count fixes the column count of neueStrDaten and
     * neueDaten, and callers read them after showDialog returns true.
     */
    public String[] spaltenTitel;

    /**
     * Text grid of the latest preview: one row per line after the skipped and title rows, one
     * column per title; fields missing from short lines stay null.
     */
    private String[][] neueStrDaten;

    /**
     * Numeric result filled by showDialog after import; a cell is null where its text was null or
     * did not parse.
     */
    public Double[][] neueDaten;

    private JButton cancelButton;

    private JCheckBox colTitlesCB;

    private JCheckBox commaCB;

    private JComboBox<String> decimalCB;

    private JCheckBox ignoreCB;

    private JTextField ignoreTF;

    private JButton importButton;

    private JLabel jLabel1;

    private JLabel jLabel10;

    private JLabel jLabel2;

    private JLabel jLabel3;

    private JLabel jLabel4;

    private JLabel jLabel5;

    private JLabel jLabel6;

    private JLabel jLabel7;

    private JLabel jLabel8;

    private JLabel jLabel9;

    private JPanel jPanel1;

    private JPanel numSepPanel;

    private JCheckBox otherCB;

    private JTextField otherTF;

    private JTable prevTable;

    private JCheckBox semicolonCB;

    private JComboBox<String> sep1000CB;

    private JPanel sepPanel;

    private JSpinner skipColsSP;

    private JSpinner skipRowsSP;

    private JCheckBox spaceCB;

    private JCheckBox tabCB;

    private JScrollPane tablePane;

    private JSpinner titleRowSP;

    /**
     * Konstruktor eines neuen Dialoges.
     *
     * @param parent Übergeordnete Komponente
     * @param modal A boolean expression yes or no.
     * @param prj Übergebenes Document
     */
    public TableImportDialog(Frame parent, boolean modal, Document prj) {
        super(parent, modal);
        this.projekt = prj;
        initComponents();
        // Pressing Enter in the dialog triggers the import button.
        this.getRootPane().setDefaultButton(importButton);
        prevTable.setGridColor(Color.LIGHT_GRAY);
        // myTableModel reports every column as String, so every preview cell goes through
        // MyCellRenderer.
        prevTable.setDefaultRenderer(String.class, new MyCellRenderer());
        prevTable.getTableHeader().setDefaultRenderer(new MyHeaderCellRenderer());
        // Replaces the background set in initComponents.
        prevTable.setBackground(new Color(238, 255, 234));
    }

    /**
     * Initialisierung aller GUI Elemente.
     */
    private void initComponents() {

        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        skipRowsSP = new JSpinner();
        jLabel3 = new JLabel();
        jLabel9 = new JLabel();
        skipColsSP = new JSpinner();
        jLabel10 = new JLabel();
        colTitlesCB = new JCheckBox();
        titleRowSP = new JSpinner();
        jLabel4 = new JLabel();
        sepPanel = new JPanel();
        tabCB = new JCheckBox();
        semicolonCB = new JCheckBox();
        commaCB = new JCheckBox();
        spaceCB = new JCheckBox();
        otherCB = new JCheckBox();
        otherTF = new JTextField();
        jLabel6 = new JLabel();
        numSepPanel = new JPanel();
        jLabel7 = new JLabel();
        decimalCB = new JComboBox<String>();
        jLabel8 = new JLabel();
        sep1000CB = new JComboBox<String>();
        jPanel1 = new JPanel();
        ignoreCB = new JCheckBox();
        ignoreTF = new JTextField();
        jLabel5 = new JLabel();
        tablePane = new JScrollPane();
        prevTable = new JTable();
        cancelButton = new JButton();
        importButton = new JButton();

        // Closing by the window frame disposes the dialog without setting importClicked.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(rbundle.getString("Text_import"));
        setResizable(false);
        // Columns 0 to 3 of this grid hold the import settings; columns 4 to 6 hold the preview
        // and the two buttons.
        getContentPane().setLayout(new GridBagLayout());

        jLabel1.setFont(new Font("Lucida Grande", 1, 13)); // NOI18N
        jLabel1.setText(rbundle.getString("Import_specifications"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 0);
        getContentPane().add(jLabel1, gridBagConstraints);

        jLabel2.setText(rbundle.getString("Skip"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 11, 0, 0);
        getContentPane().add(jLabel2, gridBagConstraints);

        // Rows to skip start at 0, may not go below 0, have no upper bound and step by 1; the
        // Integer values are cast back in updateTable.
        skipRowsSP.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));
        skipRowsSP.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                skipRowsSPStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        getContentPane().add(skipRowsSP, gridBagConstraints);

        jLabel3.setText(rbundle.getString("lines"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        getContentPane().add(jLabel3, gridBagConstraints);

        jLabel9.setText(rbundle.getString("Skip"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 11, 0, 0);
        getContentPane().add(jLabel9, gridBagConstraints);

        // Same range rules as the row spinner, applied to leading columns.
        skipColsSP.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));
        skipColsSP.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                skipColsSPStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 3, 0, 0);
        getContentPane().add(skipColsSP, gridBagConstraints);

        jLabel10.setText(rbundle.getString("columns"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 5, 0, 0);
        getContentPane().add(jLabel10, gridBagConstraints);

        // Shares checkBoxAction with the separator boxes, which also enables titleRowSP only while
        // this box is checked.
        colTitlesCB.setText(rbundle.getString("Use_column_titles"));
        colTitlesCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkBoxAction(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 11, 0, 0);
        getContentPane().add(colTitlesCB, gridBagConstraints);

        // The title row is counted from 1 with a minimum of 1, so updateTable's index of value
        // minus one never goes negative.
        titleRowSP.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        titleRowSP.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                titleRowSPStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        getContentPane().add(titleRowSP, gridBagConstraints);

        jLabel4.setText(rbundle.getString("Separation_symbols"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(9, 11, 3, 0);
        getContentPane().add(jLabel4, gridBagConstraints);

        // The separator boxes get their own grid; the gridx and gridy values below are positions
        // inside this panel.
        sepPanel.setLayout(new GridBagLayout());

        // Tab, semicolon and space start checked and comma does not; these defaults decide how the
        // first preview is split.
        tabCB.setSelected(true);
        tabCB.setText(rbundle.getString("Tabstop"));
        tabCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkBoxAction(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        sepPanel.add(tabCB, gridBagConstraints);

        semicolonCB.setSelected(true);
        semicolonCB.setText(rbundle.getString("Semicolon"));
        semicolonCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkBoxAction(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 11, 0, 0);
        sepPanel.add(semicolonCB, gridBagConstraints);

        commaCB.setText(rbundle.getString("Comma"));
        commaCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkBoxAction(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        sepPanel.add(commaCB, gridBagConstraints);

        spaceCB.setSelected(true);
        spaceCB.setText(rbundle.getString("Space"));
        spaceCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkBoxAction(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        sepPanel.add(spaceCB, gridBagConstraints);

        // Has its own handler so that otherTF is enabled only while this box is checked.
        otherCB.setText(rbundle.getString("Other"));
        otherCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                otherCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        sepPanel.add(otherCB, gridBagConstraints);

        // Every typed key replaces the whole field, so it always holds the single character used
        // as an extra separator.
        otherTF.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                otherTFKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.ipadx = 30;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        sepPanel.add(otherTF, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 11, 0, 0);
        getContentPane().add(sepPanel, gridBagConstraints);

        jLabel6.setText(rbundle.getString("Numerical_separators"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(9, 11, 3, 0);
        getContentPane().add(jLabel6, gridBagConstraints);

        numSepPanel.setLayout(new GridBagLayout());

        jLabel7.setText(rbundle.getString("Decimal_point"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        numSepPanel.add(jLabel7, gridBagConstraints);

        // Editable so any separator text can be typed; index 1 makes the comma the default decimal
        // separator.
        decimalCB.setEditable(true);
        decimalCB.setMaximumRowCount(2);
        decimalCB.setModel(new DefaultComboBoxModel<String>(new String[]{".", ","}));
        decimalCB.setSelectedIndex(1);
        decimalCB.setMaximumSize(new Dimension(50, 32767));
        decimalCB.setPreferredSize(new Dimension(50, 26));
        decimalCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                decimalCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        numSepPanel.add(decimalCB, gridBagConstraints);

        jLabel8.setText(rbundle.getString("1000_separator"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        numSepPanel.add(jLabel8, gridBagConstraints);

        // Editable like decimalCB; a DefaultComboBoxModel built from an array starts with its
        // first entry, the space, selected.
        sep1000CB.setEditable(true);
        sep1000CB.setMaximumRowCount(2);
        sep1000CB.setModel(new DefaultComboBoxModel<String>(new String[]{" ", ".", ","}));
        sep1000CB.setMaximumSize(new Dimension(50, 32767));
        sep1000CB.setPreferredSize(new Dimension(50, 26));
        sep1000CB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sep1000CBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(1, 5, 0, 0);
        numSepPanel.add(sep1000CB, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 17, 0, 0);
        getContentPane().add(numSepPanel, gridBagConstraints);

        jPanel1.setLayout(new GridBagLayout());

        ignoreCB.setText(rbundle.getString("Ignore_characters"));
        ignoreCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ignoreCBActionPerformed(evt);
            }
        });
        jPanel1.add(ignoreCB, new GridBagConstraints());

        // The preview is rebuilt on key release, when the typed character is already part of the
        // field's text; the key-typed handler does nothing.
        ignoreTF.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                ignoreTFKeyReleased(evt);
            }

            public void keyTyped(KeyEvent evt) {
                ignoreTFKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.ipadx = 75;
        jPanel1.add(ignoreTF, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(9, 11, 0, 0);
        getContentPane().add(jPanel1, gridBagConstraints);

        jLabel5.setFont(new Font("Lucida Grande", 1, 13)); // NOI18N
        jLabel5.setText(rbundle.getString("Table_preview"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 0);
        getContentPane().add(jLabel5, gridBagConstraints);

        tablePane.setPreferredSize(new Dimension(300, 292));

        prevTable.setBackground(new Color(218, 235, 214));
        // This empty four by four model only shows until showDialog's first updateTable call
        // installs a myTableModel.
        prevTable.setModel(new DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }));
        // The preview is display only: it neither takes focus on click nor highlights rows.
        prevTable.setRequestFocusEnabled(false);
        prevTable.setRowSelectionAllowed(false);
        tablePane.setViewportView(prevTable);

        // The preview spans grid rows 1 to 11 beside all settings and takes all extra vertical
        // space through weighty.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 11;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 5, 10);
        getContentPane().add(tablePane, gridBagConstraints);

        cancelButton.setText(rbundle.getString("Cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        getContentPane().add(cancelButton, gridBagConstraints);

        importButton.setText(rbundle.getString("Import"));
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                importButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 10, 10);
        getContentPane().add(importButton, gridBagConstraints);

        // pack fixes the dialog size that showDialog uses to center the dialog over its parent.
        pack();
    }

    /**
     * Wird ausgelöst wenn eine Checkbox gedrückt wird.
     *
     * @param evt Action zum Auslösen.
     */
    private void checkBoxAction(ActionEvent evt) {
        // Any separator or title change rebuilds the preview before the title row spinner's
        // enabled state follows colTitlesCB.
        this.updateTable();
        titleRowSP.setEnabled(this.colTitlesCB.isSelected());
    }

    /**
     * Wird ausgelöst wenn die Checkbox other gedrückt wird.
     *
     * @param evt Action zum Auslösen.
     */
    private void otherCBActionPerformed(ActionEvent evt) {
        // Enables the extra separator field only while "other" is checked, then re-splits with or
        // without it.
        otherTF.setEnabled(otherCB.isSelected());
        this.updateTable();
    }

    /**
     * Wird ausgelöst wenn sich SkipRowsSP ändert.
     *
     * @param evt Action zum Auslösen.
     */
    private void skipRowsSPStateChanged(ChangeEvent evt) {
        this.updateTable();
    }

    /**
     * Wird ausgelöst wenn sich die Combo Box was das decimalString ändert.
     *
     * @param evt Action zum Auslösen.
     */
    private void decimalCBActionPerformed(ActionEvent evt) {
        this.updateTable();
    }

    /**
     * Wird ausgelöst wenn sich die Combo Box was das sep1000String ändert.
     *
     * @param evt Action zum Auslösen.
     */
    private void sep1000CBActionPerformed(ActionEvent evt) {
        this.updateTable();
    }

    /**
     * Wird ausgelöst, wenn der Abbrechen Button gedrückt wird.
     *
     * @param evt Action zum Auslösen.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Hides without setting importClicked, so showDialog skips the conversion and returns
        // false.
        this.setVisible(false);
        this.updateTable();
    }

    /**
     * Wird ausgelöst, wenn der Importiere Button gedrückt wird.
     *
     * @param evt Action zum Auslösen.
     */
    private void importButtonActionPerformed(ActionEvent evt) {
        // The flag must be set before hiding, because hiding a modal dialog lets showDialog
        // continue and read it at once.
        this.importClicked = true;
        this.setVisible(false);
        this.updateTable();
    }

    /**
     * Wird ausgelöst, wenn sich SkipColsSP ändert.
     *
     * @param evt Action zum Auslösen.
     */
    private void skipColsSPStateChanged(ChangeEvent evt) {
        this.updateTable();
    }

    /**
     * Wird ausgelöst, wenn sich TitleRowSP ändert.
     *
     * @param evt Action zum Auslösen.
     */
    private void titleRowSPStateChanged(ChangeEvent evt) {
        this.updateTable();
    }

    /**
     * Wird ausgelöst, wenn im otherTf etwas eingegeben wird.
     *
     * @param evt Action zum Auslösen.
     */
    private void otherTFKeyTyped(KeyEvent evt) {
        // consume stops the normal insertion, so the field holds exactly the last typed character;
        // typing "|" then ":" leaves ":".
        this.otherTF.setText("" + evt.getKeyChar());
        evt.consume();
        this.updateTable();
    }

    /**
     * Wird ausgelöst, wenn die checkbox für IgnoredCharacters gedrückt wird.
     *
     * @param evt Action zum Auslösen.
     */
    private void ignoreCBActionPerformed(ActionEvent evt) {
        // Enables the ignore field only while its box is checked, then rebuilds with or without
        // removal.
        ignoreTF.setEnabled(ignoreCB.isSelected());
        this.updateTable();
    }

    /**
     * Wird ausgelöst, wenn im ignoreTF etwas eingegeben wird.
     *
     * @param evt Action zum Auslösen.
     */
    private void ignoreTFKeyTyped(KeyEvent evt) {
    }

    /**
     * Wird ausgelöst, wenn im ignoreTF etwas gedrückt wird.
     *
     * @param evt Action zum Auslösen.
     */
    private void ignoreTFKeyReleased(KeyEvent evt) {
        this.updateTable();
    }

    /**
     * Update der Tabelle.
     */
    private void updateTable() {
        // Reads every setting afresh, so the preview always matches the current state of all
        // controls.
        int cols = 0;
        int skipColumns = (Integer) skipColsSP.getValue();
        decimalString = (String) decimalCB.getSelectedItem();
        sep1000String = (String) sep1000CB.getSelectedItem();
        // Rows counts all input lines; skip later grows by one when a title row is used.
        int rows = inputList.size();
        int skip = (Integer) skipRowsSP.getValue();

        // The character class always contains '#', so '#' splits fields whatever boxes are
        // checked; with tab and semicolon checked the regex is "[#\t;]".
        String regex = "[#";
        if (this.tabCB.isSelected()) {
            regex = regex + "\t";
        }
        if (this.semicolonCB.isSelected()) {
            regex = regex + ";";
        }
        if (this.commaCB.isSelected()) {
            regex = regex + ",";
        }
        if (this.spaceCB.isSelected()) {
            regex = regex + " ";
        }
        if (this.otherCB.isSelected()) {
            // The other character is inserted as it stands, so it acts as one more member of the
            // character class.
            regex = regex + this.otherTF.getText();
        }
        regex = regex + "]";

        ArrayList<String> outputList;
        // Each ignored character is removed everywhere in each line; ignoring "$%" turns "12$;3%"
        // into "12;3".
        if (this.ignoreCB.isSelected()) {
            outputList = new ArrayList<String>();
            char[] ignoredCharacters = this.ignoreTF.getText().toCharArray();
            for (int i = 0; i < inputList.size(); i++) {
                String zeile = inputList.get(i);
                for (char c : ignoredCharacters) {
                    zeile = zeile.replace("" + c, "");
                }
                outputList.add(zeile);
            }
        } else {
            // Without removal the input list itself is used, not a copy.
            outputList = inputList;
        }

        if (colTitlesCB.isSelected()) {
            // The title row is an absolute line index, not counted after skipped rows; its leading
            // skipColumns fields are dropped like in the data, so it needs at least skipColumns
            // fields.
            String sp[] = outputList.get((Integer) titleRowSP.getValue() - 1).split(regex);
            spaltenTitel = new String[sp.length - skipColumns];
            for (int i = 0; i < sp.length - skipColumns; i++) {
                spaltenTitel[i] = sp[i + skipColumns];
            }
            skip++;
        } else {
            // Without titles from the input, the document's table decides both the names and the
            // number of columns shown.
            spaltenTitel = projekt.getCompValTable().getSpaltenNamen();
        }

        // Fields beyond this count are not shown; lines with fewer fields leave the rest null.
        cols = spaltenTitel.length;

        neueStrDaten = new String[rows - skip][cols];

        // split turns two separators in a row, such as a space after a tab, into an empty field
        // and drops trailing empty fields.
        for (int i = skip; i < rows; i++) {
            String[] zeilenTeile = outputList.get(i).split(regex);
            // j indexes the split fields, shifted by skipColumns; with 3 columns, skipColumns 1
            // and line "a;1;2" the row becomes 1, 2, null.
            for (int j = skipColumns; j < cols + skipColumns; j++) {
                if (j < zeilenTeile.length) {
                    neueStrDaten[i - skip][j - skipColumns] = zeilenTeile[j];
                }
            }
        }
        // A new model on each call makes the table take over the new titles and row count; the
        // renderer uses the separators read above.
        prevTable.setModel(new myTableModel(spaltenTitel, neueStrDaten));
    }

    /**
     * Zeigt diesen Dialog an.
     *
     * @param inputList Original Daten.
     * @return true, wenn der Import Button gedrückt wurde
     */
    public boolean showDialog(ArrayList<String> inputList) {

        // The list is kept by reference and read again on every preview rebuild.
        this.inputList = inputList;

        // Enabled states must match the checkboxes before the dialog appears, because only their
        // listeners update them later.
        otherTF.setEnabled(otherCB.isSelected());
        titleRowSP.setEnabled(colTitlesCB.isSelected());
        ignoreTF.setEnabled(ignoreCB.isSelected());

        // Building the preview here also fills spaltenTitel and neueStrDaten for an import without
        // any change of settings.
        this.updateTable();
        Point p = this.getParent().getLocationOnScreen();
        // Centers horizontally and places the dialog a third of the free height down; a 1000 by
        // 800 parent and a 600 by 400 dialog give an offset of 200 and 133.
        p.translate((this.getParent().getWidth() - this.getWidth()) / 2, (this.getParent().getHeight() - this.getHeight()) / 3);
        this.setLocation(p);
        this.setVisible(true);

        if (importClicked) {

            // Sized from the latest preview, which both import and cancel rebuild after hiding the
            // dialog.
            neueDaten = new Double[neueStrDaten.length][spaltenTitel.length];

            for (int i = 0; i < neueDaten.length; i++) {
                // The inner bound reads row 0, which exists whenever the outer loop runs.
                for (int j = 0; j < neueDaten[0].length; j++) {
                    try {
                        // The decimal separator is masked as "§" before the thousands separator is
                        // removed; with "," and ".", "1.234,5" becomes "1.234§5", then "1234§5",
                        // then "1234.5".
                        neueDaten[i][j] = Double.valueOf(neueStrDaten[i][j].replace(decimalString, "§").replace(sep1000String, "").replace("§", "."));
                    } catch (Exception ex) {
                        // Null cells from short lines and text that does not parse both end here
                        // as null.
                        neueDaten[i][j] = null;
                    }
                }
            }
        }

        return importClicked;
    }

    // Das dem JTable zugrunde liegende TableModel
    class myTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        private final String[] columnNames;

        private final Object[][] data;

        /**
         * Keeps the given arrays themselves, so the model shows the same String grid that
         * updateTable built.
         */
        public myTableModel(String[] colNam, Object[][] dat) {
            columnNames = colNam;
            data = dat;
        }

        @Override
        public int getColumnCount() {
            // Column count comes from the titles, which updateTable also used for the row width.
            return columnNames.length;
        }

        @Override
        public int getRowCount() {
            return data.length;
        }

        @Override
        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public Class getColumnClass(int c) {
            // Declaring String for every column makes the table use the String renderer set in the
            // constructor.
            return String.class;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // The data array is a String[][], so a non-String value or an index out of range
            // returns here without firing an update.
            try {
                data[row][col] = value;
            } catch (Exception e) {
                return;
            }
            fireTableCellUpdated(row, col);
        }
    }

    // Renderer für die Spaltenindizierung
    class MyHeaderCellRenderer extends DefaultTableCellRenderer {

        /**
         * Header text sits centered; not opaque, so the table header's own background shows
         * through.
         */
        public MyHeaderCellRenderer() {
            super();
            setHorizontalAlignment(SwingConstants.CENTER);
            setHorizontalTextPosition(SwingConstants.LEFT);
            setVerticalAlignment(SwingConstants.CENTER);
            setOpaque(false);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // The superclass call sets the title text before the font and size below are applied.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Row height and cell font are set on the table each time a header cell is drawn.
            table.setRowHeight(17);
            table.setFont(new Font("Dialog", 0, 13));
            // Titles are drawn in Statics.mathFont, bold italic at 13 points, with the look and
            // feel's header cell border.
            this.setFont(Statics.mathFont.deriveFont(Font.BOLD | Font.ITALIC, 13.0F));
            this.setPreferredSize(new Dimension(this.getWidth(), 16));
            this.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            return this;
        }
    }

    // Renderer für die Tabellendaten
    class MyCellRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public void setValue(Object value) {
            // Right alignment lines up numbers by their last digit.
            setHorizontalAlignment(SwingConstants.RIGHT);
            try {
                // Parses with the same masking as showDialog, so a cell shown in black as a number
                // converts on import; Tabelle.df formats the shown value.
                super.setValue(Tabelle.df.format(Double.valueOf(((String) value).replace(decimalString, "§").replace(sep1000String, "").replace("§", "."))));
                setForeground(Color.BLACK);
            } catch (Exception ex) {
                // Unparsable text is shown as it stands in red; a null cell fails on replace and
                // ends here, shown empty.
                super.setValue(value);
                setForeground(redColor);
            }
        }
    }
}
