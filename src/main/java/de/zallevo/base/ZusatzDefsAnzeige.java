/*
 * Provides a Swing window for editing a list of extra definitions (ZusatzDef): constants and
 * variables, functions of one placeholder variable, table functions and conditional variables. The
 * left table shows name and kind for each entry of defListe. Selecting a row sets aktDef, and
 * updateView swaps the right-hand detail panel to match the definition's kind. Key and button
 * handlers write the edited text straight into aktDef and call model.werteAuslesen(false) so the
 * model re-reads all definitions. MiniKS panels then plot the current definition by having
 * model.parser evaluate name(x_ZDEFVAR). writeDefListe and readDefListe store the list as a count
 * followed by each definition.
 */
package de.zallevo.base;

import com.singularsys.jep.parser.Node;

import de.zallevo.guitools.GreekLetterConstPanel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * Fenster zur Definition von Zusatzdefinitionen
 *
 */
public class ZusatzDefsAnzeige extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Bundle loaded with Statics.locale; the kind stored in ZusatzDef.art is one of its localized
	 * strings, and updateView picks the panel by comparing against the same strings, so kind
	 * matching depends on this locale.
	 */
	public final static ResourceBundle rbundle = 
		ResourceBundle.getBundle("de/zallevo/base/resources/ZusatzDefs",Statics.locale);

	
	/**
	 * Supplies the editierbar flag, the shared parser used by MiniKS, and werteAuslesen, which
	 * each edit handler calls after changing a definition.
	 */
	private Model model;
	/**
	 * Row order of defsTable always mirrors this list, because setListView rebuilds the table from
	 * it and handlers use a selected row index directly as a list index.
	 */
	public List<ZusatzDef> defListe = new ArrayList<ZusatzDef>();
	/**
	 * Definition whose detail panel is shown; null shows an empty header. The detail panels' key
	 * and button handlers write into it, so they rely on a definition being selected while their
	 * panel is visible.
	 */
	public ZusatzDef aktDef;
	/**
	 * Set while the table listener in setTabTable reorders rows with setValueAt, so the change
	 * events it triggers return at once instead of re-entering the reordering.
	 */
	private boolean tabUpdating = false;
	
	private JButton addDefButton;
	private JLabel bedLabel1;
	private JLabel bedLabel2;
	private JPanel bedPanel;
	private JTextArea bedingungField;
	private JScrollPane bedingungScrollPane;
	private JLabel contentHeaderLabel;
	private JPanel contentPanel;
	private JScrollPane defsScrollPane;
	private JTable defsTable;
	private JTextArea fktField;
	private JLabel fktLabel;
	private JPanel fktPanel;
	private JPanel fktPreviewPanel;
	private JScrollPane fktScrollPane;
	private JButton insertVarButt;
	private JComboBox<String> interpolCBox;
	private JLabel jLabel1;
	private JLabel jLabel10;
	private JLabel jLabel11;
	private JLabel jLabel12;
	private JLabel jLabel13;
	private JLabel jLabel14;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel6;
	private JLabel jLabel8;
	private JLabel jLabel9;
	private JSeparator jSeparator2;
	private JTextArea konstField;
	private JLabel konstLabel;
	private JPanel konstPanel;
	private JScrollPane konstScrollPane;
	private JTextArea negativField;
	private JScrollPane negativScrollPane;
	private JTextArea positivField;
	private JScrollPane positivScrollPane;
	private JScrollPane previewScrollPane;
	private JScrollPane previewScrollPane1;
	private JButton subDefButton;
	private JPanel tabFktPanel;
	private JPanel tabFktPreviewPanel;
	private JLabel tabLabel;
	private JPanel tabPanel;
	private JTable tabTable;
	private JScrollPane tableScrollPane;
	private JTextField xmaxField;
	private JTextField xminField;
	private JTextField ymaxField;
	private JTextField yminField;


	/**
	 * Constructor of ZusatzDefsAnzeige
	 * @param mod Referenz auf das Model
	 */
	public ZusatzDefsAnzeige(Model mod) {
		model = mod;
		initComponents();
		// Replaces the plain PNG icons set in initComponents with icons from Statics.splashScreen
		// at scale 1f.
		addDefButton.setIcon(
				Statics.splashScreen.getMultiResIcon( "/de/zallevo/images/plus", 1f));
		subDefButton.setIcon(
				Statics.splashScreen.getMultiResIcon( "/de/zallevo/images/minus", 1f));
		// The bundle texts use '#' where the placeholder character goes; it is the same character
		// insertVarButtActionPerformed inserts and updateView shows in the function label.
		insertVarButt.setText(rbundle.getString("insertVarButt_TIP").replace("#", "\u01b6"));
		fktField.setToolTipText(rbundle.getString("Funktionsterm").replace("#", "\u01b6"));
		
		//Miniplotter einsetzen
		fktPreviewPanel.add(new MiniKS());
		tabFktPreviewPanel.add(new MiniKS());
		
		//Für Übernahme der Änderungen durch Klick außerhalb der Zelle
		TableCellEditor cellEditor = new VarNameCellEditor();
		// Both callbacks copy column 0 of the selected row into the matching list entry and
		// refresh the panel; they rely on a row being selected, since that index goes straight
		// into defListe.
		cellEditor.addCellEditorListener(new CellEditorListener() {
			public void editingCanceled(ChangeEvent e) {
				//Nameneintrag übernehmen
				int welche = defsTable.getSelectedRow();
				ZusatzDef zd = defListe.get(welche);
				zd.name = (String) defsTable.getValueAt(welche, 0);
				updateView();
			}

			public void editingStopped(ChangeEvent e) {
				//Nameneintrag übernehmen
				int welche = defsTable.getSelectedRow();
				ZusatzDef zd = defListe.get(welche);
				zd.name = (String) defsTable.getValueAt(welche, 0);
				updateView();
			}
		});
		// Both defsTable columns declare String, so this editor applies to the name column;
		// setListView sets its own combo editor for the kind column.
		defsTable.setDefaultEditor(String.class, cellEditor);
		
		//bei Auswahl eines anderen Eintrags Ansicht updaten
        defsTable.getSelectionModel().addListSelectionListener(e -> {
			// Rebuilding the table model clears the selection and reports row -1, which is ignored
			// so aktDef keeps its value.
			int welche = defsTable.getSelectedRow();
			if(welche<0) return;
			aktDef = defListe.get(welche);
			updateView();
		});
		// defListe is empty here, so this replaces the placeholder demo row from initComponents
		// with an empty table.
		setListView();
		// setTabTable's model reports Double for every column, so this editor handles all value
		// table cells.
		tabTable.setDefaultEditor(Double.class, new DoubleCellEditor());		
	}
	
	/**
	 * Zeige Formular an.
	 */
	public void zeige() {
		// Defaults to the first definition when none is chosen yet.
		if (aktDef==null && defListe.size()>0) aktDef = defListe.get(0);
		// Table and panel are rebuilt from defListe before showing. When the viewer has a window,
		// the frame is centered horizontally on the middle of anzeigePane and vertically at 30 %
		// of the viewer window's height: for window x 100, pane width 800 and frame width 550, x =
		// 100 + 400 - 275 = 225.
		setListView();
		updateView();
		//positionieren
		if (model.getProjekt().getViewer().getWindow()!=null)
		setLocation(					
		model.getProjekt().getViewer().getWindow().getX()
			+ model.getProjekt().getViewer().anzeigePane.getWidth()/2
			- getWidth()/2,
		model.getProjekt().getViewer().getWindow().getY()
		+ (int)(model.getProjekt().getViewer().getWindow().getHeight()*0.3)
		- getHeight()/2
		);	
		// These run after updateView, so here subDefButton follows editierbar alone, without the
		// list-size check that updateView applies.
		addDefButton.setEnabled(model.editierbar);
		subDefButton.setEnabled(model.editierbar);
		setVisible(true);
	}
	
	/**
	 * Lösche Anzeigeliste
	 */
	public void loeschen() {
		// Only the list and table are reset; the detail panel keeps its content until updateView
		// runs again.
		defListe.clear(); aktDef = null;
		setListView();
	}
	
	/**
	 * Schreibe Defliste in einen Stream
	 * @param objstr Stream
	 */
	public void writeDefListe(ObjectOutputStream objstr) throws Exception{
		// Stream layout is an int count followed by each definition's own writeDef data;
		// readDefListe reads in the same order.
		objstr.writeInt(defListe.size());
		for (Iterator i = defListe.iterator(); i.hasNext();) {
			ZusatzDef def = (ZusatzDef) i.next();
			def.writeDef(objstr);
		}
	}	

	/**
	 * Lese Defliste aus einem Stream
	 * @param objstr Stream
	 */	
	public void readDefListe(ObjectInputStream objstr) throws Exception {
		// Clearing first makes a read replace the list rather than append to it.
		defListe.clear();
		int size = objstr.readInt();
		for (int i=0; i<size; i++) {
			ZusatzDef def = ZusatzDef.readDef(objstr);
			defListe.add(def);
		}	
		// The previous aktDef is no longer in the list, so it is dropped and setListView then
		// selects no row.
		aktDef = null;
		setListView();
	}
	
	/**
	 * Builds all four detail panels (constant, function, table function, condition) and the main
	 * layout: list in column 0, separator in column 1, header and contentPanel in column 2. Only
	 * konstPanel is placed into contentPanel here; updateView swaps the others in. The "demo"
	 * texts are placeholders overwritten per definition.
	 */
	private void initComponents() {
		fktPanel = new JPanel();
		fktScrollPane = new JScrollPane();
		fktField = new JTextArea();
		jLabel6 = new JLabel();
		insertVarButt = new JButton();
		fktLabel = new JLabel();
		jLabel8 = new JLabel();
		xminField = new JTextField();
		jLabel9 = new JLabel();
		xmaxField = new JTextField();
		jLabel3 = new JLabel();
		jLabel10 = new JLabel();
		jLabel14 = new JLabel();
		yminField = new JTextField();
		ymaxField = new JTextField();
		previewScrollPane1 = new JScrollPane();
		fktPreviewPanel = new JPanel();
		tabFktPanel = new JPanel();
		tableScrollPane = new JScrollPane();
		tabTable = new JTable();
		jLabel4 = new JLabel();
		previewScrollPane = new JScrollPane();
		tabFktPreviewPanel = new JPanel();
		jLabel1 = new JLabel();
		interpolCBox = new JComboBox<>();
		bedPanel = new JPanel();
		bedLabel1 = new JLabel();
		bedingungScrollPane = new JScrollPane();
		bedingungField = new JTextArea();
		positivScrollPane = new JScrollPane();
		positivField = new JTextArea();
		negativScrollPane = new JScrollPane();
		negativField = new JTextArea();
		jLabel11 = new JLabel();
		jLabel12 = new JLabel();
		jLabel13 = new JLabel();
		bedLabel2 = new JLabel();
		tabLabel = new JLabel();
		tabPanel = new JPanel();
		defsScrollPane = new JScrollPane();
		defsTable = new JTable();
		addDefButton = new JButton();
		subDefButton = new JButton();
		jSeparator2 = new JSeparator();
		contentHeaderLabel = new JLabel();
		contentPanel = new JPanel();
		konstPanel = new JPanel();
		konstLabel = new JLabel();
		konstScrollPane = new JScrollPane();
		konstField = new JTextArea();

		fktPanel.setLayout(new GridBagLayout());

		fktScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		fktScrollPane.setMinimumSize(new Dimension(200, 104));
		fktScrollPane.setPreferredSize(new Dimension(200, 104));

		fktField.setColumns(11);
		fktField.setFont(new Font("Serif", Font.ITALIC, 16)); // NOI18N
		fktField.setRows(5);
		// Sample term replaced by updateView whenever a function is shown.
		fktField.setText("\u1e6f^2+\u1e6f+3");
		fktField.setToolTipText(ZusatzDefsAnzeige.rbundle.getString("Funktionsterm")); // NOI18N
		// One popup menu from GreekLetterConstPanel is shared by every formula field in this
		// window.
		fktField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
		// Handled on key release so the text read in fktFieldKeyEvt already contains the typed
		// character.
		fktField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				fktFieldKeyEvt(evt);
			}
		});
		fktScrollPane.setViewportView(fktField);

		// The term field sits in row 1 spanning columns 0 and 1; the preview occupies column 3
		// from row 1 down across nine rows.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(3, 3, 0, 0);
		fktPanel.add(fktScrollPane, gridBagConstraints);

		jLabel6.setText(ZusatzDefsAnzeige.rbundle.getString("Vorschau")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 8, 0, 0);
		fktPanel.add(jLabel6, gridBagConstraints);

		insertVarButt.setText("Ƕ");
		// This bundle is loaded without Statics.locale; the button's text set here is overwritten
		// in the constructor.
		ResourceBundle bundle = ResourceBundle.getBundle("de/zallevo/base/resources/ZusatzDefs"); // NOI18N
		insertVarButt.setToolTipText(bundle.getString("InsertVariable_TIP")); // NOI18N
		insertVarButt.setContentAreaFilled(false);
		insertVarButt.setPreferredSize(new Dimension(19, 19));
		insertVarButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				insertVarButtActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		fktPanel.add(insertVarButt, gridBagConstraints);

		fktLabel.setFont(new Font("Serif", Font.ITALIC, 15)); // NOI18N
		fktLabel.setText("demo(\u1e6f) =");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 3, 0, 0);
		fktPanel.add(fktLabel, gridBagConstraints);

		jLabel8.setText("var min:"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(11, 2, 0, 0);
		fktPanel.add(jLabel8, gridBagConstraints);

		xminField.setMinimumSize(new Dimension(45, 22));
		xminField.setOpaque(true);
		xminField.setPreferredSize(new Dimension(90, 22));
		// All three key phases re-read the range, so the preview follows every keystroke; values
		// that fail to parse are ignored in xFieldKeyEvt.
		xminField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				xFieldKeyEvt(evt);
			}
			@Override
			public void keyPressed(KeyEvent evt) {
				xFieldKeyEvt(evt);
			}
			@Override
			public void keyReleased(KeyEvent evt) {
				xFieldKeyEvt(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(11, 2, 0, 0);
		fktPanel.add(xminField, gridBagConstraints);

		jLabel9.setText("var max:"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(6, 2, 0, 0);
		fktPanel.add(jLabel9, gridBagConstraints);

		xmaxField.setMinimumSize(new Dimension(45, 22));
		xmaxField.setOpaque(true);
		xmaxField.setPreferredSize(new Dimension(90, 22));
		xmaxField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				xFieldKeyEvt(evt);
			}
			@Override
			public void keyPressed(KeyEvent evt) {
				xFieldKeyEvt(evt);
			}
			@Override
			public void keyReleased(KeyEvent evt) {
				xFieldKeyEvt(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(6, 2, 0, 0);
		fktPanel.add(xmaxField, gridBagConstraints);

		jLabel3.setText(ZusatzDefsAnzeige.rbundle.getString("Darstellungsbereich")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(10, 2, 0, 0);
		fktPanel.add(jLabel3, gridBagConstraints);

		jLabel10.setText("y max:"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(6, 2, 6, 0);
		fktPanel.add(jLabel10, gridBagConstraints);

		jLabel14.setText("y min:"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(9, 2, 0, 0);
		fktPanel.add(jLabel14, gridBagConstraints);

		// The y range fields are read-only and grey; MiniKS.paint fills them with the range it
		// computes, so "asdad" only shows until the first paint.
		yminField.setEditable(false);
		yminField.setBackground(new Color(224, 224, 224));
		yminField.setForeground(new Color(102, 102, 102));
		yminField.setText("asdad");
		yminField.setToolTipText("");
		yminField.setBorder(null);
		yminField.setMinimumSize(new Dimension(45, 22));
		yminField.setOpaque(true);
		yminField.setPreferredSize(new Dimension(90, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(9, 2, 0, 0);
		fktPanel.add(yminField, gridBagConstraints);

		ymaxField.setEditable(false);
		ymaxField.setBackground(new Color(224, 224, 224));
		ymaxField.setForeground(new Color(102, 102, 102));
		ymaxField.setText("asdad");
		ymaxField.setToolTipText("");
		ymaxField.setBorder(null);
		ymaxField.setMinimumSize(new Dimension(45, 22));
		ymaxField.setOpaque(true);
		ymaxField.setPreferredSize(new Dimension(90, 22));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(6, 2, 6, 0);
		fktPanel.add(ymaxField, gridBagConstraints);

		previewScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		previewScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		fktPreviewPanel.setBackground(new Color(255, 255, 255));
		fktPreviewPanel.setLayout(new BorderLayout());
		previewScrollPane1.setViewportView(fktPreviewPanel);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 9;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		// A weight of 1000 against 1 for the term column gives nearly all extra width to the
		// preview.
		gridBagConstraints.weightx = 1000.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(4, 7, 5, 0);
		fktPanel.add(previewScrollPane1, gridBagConstraints);

		tabFktPanel.setMinimumSize(new Dimension(415, 310));
		tabFktPanel.setPreferredSize(new Dimension(415, 310));
		tabFktPanel.setLayout(new GridBagLayout());

		tableScrollPane.setAutoscrolls(true);
		tableScrollPane.setMinimumSize(new Dimension(150, 200));
		tableScrollPane.setPreferredSize(new Dimension(150, 200));

		tabTable.setToolTipText(ZusatzDefsAnzeige.rbundle.getString("Wertetabelle_fuer_die_zu_definierende_Tabellenfunktion")); // NOI18N
		tabTable.setGridColor(new Color(204, 204, 204));
		tableScrollPane.setViewportView(tabTable);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(3, 3, 0, 0);
		tabFktPanel.add(tableScrollPane, gridBagConstraints);

		jLabel4.setText(ZusatzDefsAnzeige.rbundle.getString("Vorschau")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 8, 0, 0);
		tabFktPanel.add(jLabel4, gridBagConstraints);

		previewScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		previewScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		tabFktPreviewPanel.setBackground(new Color(255, 255, 255));
		tabFktPreviewPanel.setLayout(new BorderLayout());
		previewScrollPane.setViewportView(tabFktPreviewPanel);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(2, 7, 0, 0);
		tabFktPanel.add(previewScrollPane, gridBagConstraints);

		jLabel1.setText(ZusatzDefsAnzeige.rbundle.getString("Interpolation")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(6, 9, 0, 0);
		tabFktPanel.add(jLabel1, gridBagConstraints);

		// Item order matters: index 0 linear, 1 polynomial, 2 cubic splines. The index is stored
		// in aktDef.interpolation and restored by updateView with setSelectedIndex.
		interpolCBox.setModel(new DefaultComboBoxModel<>(new String[] { ZusatzDefsAnzeige.rbundle.getString("linear"), 
			ZusatzDefsAnzeige.rbundle.getString("Polynom"), ZusatzDefsAnzeige.rbundle.getString("kubische_Splines") 
		}));
		interpolCBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				interpolCBoxActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 3, 0, 0);
		tabFktPanel.add(interpolCBox, gridBagConstraints);

		bedPanel.setLayout(new GridBagLayout());

		// Placeholder; updateView writes the definition name into both result labels.
		bedLabel1.setText("demo"+" =");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 191;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(21, 3, 0, 0);
		bedPanel.add(bedLabel1, gridBagConstraints);

		bedingungScrollPane.setPreferredSize(new Dimension(244, 36));

		// Pale yellow, green and red backgrounds mark condition, then-term and else-term; all
		// three share bedFieldKeyEvt, which writes all three back on any keystroke.
		bedingungField.setBackground(new Color(255, 255, 230));
		bedingungField.setColumns(20);
		bedingungField.setRows(2);
		bedingungField.setToolTipText(ZusatzDefsAnzeige.rbundle.getString("Eingabe_der_Bedingung_(z.B._t>10).")); // NOI18N
		bedingungField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
		bedingungField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				bedFieldKeyEvt(evt);
			}
		});
		bedingungScrollPane.setViewportView(bedingungField);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(4, 3, 0, 0);
		bedPanel.add(bedingungScrollPane, gridBagConstraints);

		positivField.setBackground(new Color(236, 255, 236));
		positivField.setColumns(20);
		positivField.setRows(2);
		positivField.setToolTipText(ZusatzDefsAnzeige.rbundle.getString("Bedingung_erfuellt")); // NOI18N
		positivField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
		positivField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				bedFieldKeyEvt(evt);
			}
		});
		positivScrollPane.setViewportView(positivField);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(0, 3, 0, 0);
		bedPanel.add(positivScrollPane, gridBagConstraints);

		negativField.setBackground(new Color(255, 230, 230));
		negativField.setColumns(20);
		negativField.setRows(2);
		negativField.setToolTipText(ZusatzDefsAnzeige.rbundle.getString("Bedingung_nicht_erfuellt")); // NOI18N
		negativField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
		negativField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				bedFieldKeyEvt(evt);
			}
		});
		negativScrollPane.setViewportView(negativField);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(0, 3, 0, 0);
		bedPanel.add(negativScrollPane, gridBagConstraints);

		jLabel11.setFont(new Font("Lucida Grande", 1, 13)); // NOI18N
		jLabel11.setText(ZusatzDefsAnzeige.rbundle.getString("sonst")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(7, 3, 0, 0);
		bedPanel.add(jLabel11, gridBagConstraints);

		jLabel12.setFont(new Font("Lucida Grande", 1, 13)); // NOI18N
		jLabel12.setText(ZusatzDefsAnzeige.rbundle.getString("wenn")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 3, 0, 0);
		bedPanel.add(jLabel12, gridBagConstraints);

		jLabel13.setFont(new Font("Lucida Grande", 1, 13)); // NOI18N
		jLabel13.setText(ZusatzDefsAnzeige.rbundle.getString("dann")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(6, 3, 0, 0);
		bedPanel.add(jLabel13, gridBagConstraints);

		bedLabel2.setText("demo"+" =");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.ipadx = 191;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(22, 3, 0, 0);
		bedPanel.add(bedLabel2, gridBagConstraints);

		// Closing disposes the frame; formWindowClosing first re-reads the model and redraws the
		// diagram.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(ZusatzDefsAnzeige.rbundle.getString("Zusatzdefinitionen_festlegen")); // NOI18N
		setMinimumSize(new Dimension(400, 300));
		setPreferredSize(new Dimension(550, 400));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});
		getContentPane().setLayout(new GridBagLayout());

		tabLabel.setText(ZusatzDefsAnzeige.rbundle.getString("Definitionsliste")); // NOI18N
		tabLabel.setToolTipText(""); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 10, 0, 0);
		getContentPane().add(tabLabel, gridBagConstraints);

		tabPanel.setMinimumSize(new Dimension(200, 100));
		tabPanel.setPreferredSize(new Dimension(200, 100));
		tabPanel.setLayout(new GridBagLayout());

		defsScrollPane.setToolTipText(ZusatzDefsAnzeige.rbundle.getString("Name_und_Art_der_Zusatzdefinitionen.")); // NOI18N
		defsScrollPane.setAutoscrolls(true);
		defsScrollPane.setMinimumSize(new Dimension(200, 200));
		defsScrollPane.setPreferredSize(new Dimension(200, 300));

		// Demo model used only until the constructor calls setListView.
		defsTable.setModel(new DefaultTableModel(
			new Object[][] {
				{"demo", "TF"}
			},
			new String [] {
				"Name", "Art"
			}
		) {
			// Both columns report String, so JTable applies the String editor registered in the
			// constructor.
			Class[] types = new Class [] {
				String.class, String.class
			};

			@Override
			public Class getColumnClass(int columnIndex) {
				return types [columnIndex];
			}

		});
		defsTable.setGridColor(new Color(204, 204, 204));
		defsTable.setIntercellSpacing(new Dimension(3, 1));
		defsScrollPane.setViewportView(defsTable);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 10.0;
		gridBagConstraints.weighty = 10.0;
		tabPanel.add(defsScrollPane, gridBagConstraints);

		addDefButton.setIcon(new ImageIcon(getClass().getResource("/de/zallevo/images/plus.png"))); // NOI18N
		addDefButton.setToolTipText(ZusatzDefsAnzeige.rbundle.getString("Neue_Definition_hinzu")); // NOI18N
		addDefButton.setBorderPainted(false);
		addDefButton.setContentAreaFilled(false);
		addDefButton.setMargin(new Insets(0, 0, 0, 0));
		addDefButton.setPreferredSize(new Dimension(16, 16));
		addDefButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addDefButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 0, 0, 0);
		tabPanel.add(addDefButton, gridBagConstraints);

		subDefButton.setIcon(new ImageIcon(getClass().getResource("/de/zallevo/images/minus.png"))); // NOI18N
		subDefButton.setToolTipText(ZusatzDefsAnzeige.rbundle.getString("Definition_loeschen")); // NOI18N
		subDefButton.setBorderPainted(false);
		subDefButton.setContentAreaFilled(false);
		subDefButton.setMargin(new Insets(0, 0, 0, 0));
		subDefButton.setPreferredSize(new Dimension(16, 16));
		subDefButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				subDefButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 0, 0, 0);
		tabPanel.add(subDefButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(4, 10, 5, 0);
		getContentPane().add(tabPanel, gridBagConstraints);

		// Vertical separator between list and detail area, spanning both rows.
		jSeparator2.setOrientation(SwingConstants.VERTICAL);
		jSeparator2.setMinimumSize(new Dimension(12, 0));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(10, 3, 10, 0);
		getContentPane().add(jSeparator2, gridBagConstraints);

		// Placeholder; updateView sets it to the definition name plus the localized suffix.
		contentHeaderLabel.setText("demo ist festgelegt durch:"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 3, 0, 0);
		getContentPane().add(contentHeaderLabel, gridBagConstraints);

		// konstPanel goes to NORTH; updateView adds the other panels without a constraint, which
		// BorderLayout places in CENTER.
		contentPanel.setMinimumSize(new Dimension(100, 100));
		contentPanel.setLayout(new BorderLayout());

		konstPanel.setLayout(new GridBagLayout());
		
		konstLabel.setText("demo"+" =");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 0, 0);
		konstPanel.add(konstLabel, gridBagConstraints);

		konstScrollPane.setMinimumSize(new Dimension(200, 80));
		konstScrollPane.setPreferredSize(new Dimension(284, 90));

		konstField.setColumns(20);
		konstField.setRows(5);
		konstField.setToolTipText(ZusatzDefsAnzeige.rbundle.getString("Konstantenterm")); // NOI18N
		konstField.setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
		konstField.setMinimumSize(new Dimension(80, 80));
		konstField.setPreferredSize(new Dimension(80, 80));
		konstField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				konstFieldKeyEvt(evt);
			}
		});
		konstScrollPane.setViewportView(konstField);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 4, 0, 0);
		konstPanel.add(konstScrollPane, gridBagConstraints);

		contentPanel.add(konstPanel, BorderLayout.NORTH);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 10.0;
		gridBagConstraints.insets = new Insets(5, 0, 5, 5);
		getContentPane().add(contentPanel, gridBagConstraints);

		// Packing uses the preferred sizes above; updateView later resizes the width to 550 or 700
		// while keeping the height.
		pack();
	}
	
	/**
	 * Stores the chosen method's index and rebuilds the view so the preview redraws with it.
	 */
	private void interpolCBoxActionPerformed(ActionEvent evt) {
		if (aktDef!= null) {
			aktDef.interpolation = interpolCBox.getSelectedIndex();
			updateView();
		}
	}
	
	/**
	 * Re-reads all definitions and redraws the project diagram so edits made here show there once
	 * the window closes.
	 */
	private void formWindowClosing(WindowEvent evt) {
		model.werteAuslesen(false);
		model.getProjekt().getDiagramm().repaint();
	}

	/**
	 * Passes the edited field through GreekLetterConstPanel.tfInputHook, then copies all three
	 * condition texts, not only the changed one, and lets the model re-read.
	 */
	private void bedFieldKeyEvt(KeyEvent evt) {
		JTextComponent tf = (JTextComponent) evt.getSource();
		GreekLetterConstPanel.tfInputHook(tf);
		aktDef.bedingung = bedingungField.getText();
		aktDef.positiv = positivField.getText();
		aktDef.negativ = negativField.getText();
		model.werteAuslesen(false);
	}
	
	/**
	 * Both bounds are re-parsed on every key event. Equal bounds are pushed apart because the plot
	 * needs a non-empty range: xmin 5 and xmax 5 give xmax 5.5. A parse failure ends the method
	 * quietly; if only xmax fails, xmin has already been updated.
	 */
	private void xFieldKeyEvt(KeyEvent evt) {
		try {
			aktDef.xmin  = Statics.textFieldToDouble(xminField, false);
			aktDef.xmax  = Statics.textFieldToDouble(xmaxField, false);
			if (aktDef.xmax == aktDef.xmin) //x-Achse darf niemals zusammenfallen, sonst wird kein Plot durchgeführt
				aktDef.xmax = aktDef.xmin*1.1;
			fktPreviewPanel.repaint();
		} catch (Exception e) {
		}
	}
	
	/**
	 * The model re-reads before the repaint, so MiniKS evaluates the new term.
	 */
	private void fktFieldKeyEvt(KeyEvent evt) {
		JTextComponent tf = (JTextComponent) evt.getSource();
		GreekLetterConstPanel.tfInputHook(tf);
		aktDef.definition = tf.getText();
		model.werteAuslesen(false);
		fktPreviewPanel.repaint();
	}

	/**
	 * Constants and variables both keep their term in definition, shown in konstField.
	 */
	private void konstFieldKeyEvt(KeyEvent evt) {
		JTextComponent tf = (JTextComponent) evt.getSource();
		GreekLetterConstPanel.tfInputHook(tf);
		aktDef.definition = konstField.getText();
		model.werteAuslesen(false);
	}
	
	private void subDefButtonActionPerformed(ActionEvent evt) {
		entferneZusatzDef();
	}
	
	private void addDefButtonActionPerformed(ActionEvent evt) {
		neueZusatzDef();
	}
	
	/**
	 * Inserts the placeholder character at the caret and moves the caret after it, then follows
	 * the same update path as typing. Focus returns to the field because the button click took it.
	 */
	private void insertVarButtActionPerformed(ActionEvent evt) {
		int pos = fktField.getCaretPosition();
		fktField.insert("\u01b6",pos);
		fktField.setCaretPosition(pos+1);
		aktDef.definition = fktField.getText();
		model.werteAuslesen(false); 
		fktPreviewPanel.repaint();
		fktField.requestFocus();
	}

	/**
	 * Rebuilds the defsTable model from defListe with every cell editable, and finds the row of
	 * aktDef by identity (==), not equals, so it can be selected again afterwards.
	 */
	@SuppressWarnings("serial")
	private void setListView() {
		int size = defListe.size();
		int merke=-1;
		Object[][] eintraege = new Object[size][2];
		for (int i=0; i<size; i++) {
			eintraege[i][0] = defListe.get(i).name;
			eintraege[i][1] = defListe.get(i).art;		
			if (aktDef == defListe.get(i))
				merke = i;
		}
		defsTable.setModel(new DefaultTableModel(eintraege, 
			new String[]{rbundle.getString("Name"), rbundle.getString("Art")} ) {
			Class[] types = new Class [] {
				String.class, String.class
			};

			@Override
			public Class getColumnClass(int columnIndex) {
				return types [columnIndex];
			}

			@Override
			public boolean isCellEditable(int row, int column) {
					return true;
			}
		});
		
		//Editierzelle für die Art der Zusatzdefinition
		JComboBox<String> cbox = new JComboBox<>();
		cbox.addItem(rbundle.getString("Konstante"));
		// Disabled when the model is not editable, so the kind cannot be changed.
		cbox.setEnabled(model.editierbar);
		cbox.addItem(rbundle.getString("Variable"));
		cbox.addItem(rbundle.getString("Funktion"));
		cbox.addItem(rbundle.getString("Tabellenfkt"));
		cbox.addItem(rbundle.getString("Bedingte_Var"));
		// Editing starts on a double click; picking an item from the open popup stops editing, and
		// the listener below stores the chosen kind and refreshes the panel.
		MenuCellEditor celled = new MenuCellEditor(cbox);  
		celled.addCellEditorListener(new CellEditorListener() {
			public void editingCanceled(ChangeEvent e) {
			}
			public void editingStopped(ChangeEvent e) {
				int welche = defsTable.getSelectedRow();
				aktDef = defListe.get(welche);
				aktDef.art = (String) defsTable.getValueAt(welche, 1);
				updateView();
			}
		});
		defsTable.getColumnModel().getColumn(1).setCellEditor(celled);		
		// Setting the selection fires the selection listener, which calls updateView; when aktDef
		// is null or absent no row is selected.
		if (merke!=-1)
			defsTable.getSelectionModel().setSelectionInterval(merke, merke);
	}
	
	/*
	 * Neue Zusatzdefinition hinzufügen
	 */
	private void neueZusatzDef() {
		// aktDef is assigned only after setListView, so that call selects nothing and the
		// selection here does it instead, firing the listener that shows the new entry.
		ZusatzDef zd = new ZusatzDef();
		defListe.add(zd);
		setListView();
		aktDef = zd;
		int i=defListe.indexOf(zd);
		defsTable.getSelectionModel().setSelectionInterval(i, i);
		//sichtbar machen (scrollen)
		defsTable.scrollRectToVisible(new Rectangle(10,(i+1)*defsTable.getRowHeight(),1,1));
		// Tells the model the number of definitions changed.
		model.setZusatzDefsButton();
	}
	
	/**
	 * Appends a definition with the given name and term without touching the table or selection;
	 * it appears when setListView next runs, for example in zeige.
	 */
	public void neueVariable(String name, String term) {
		ZusatzDef zd = new ZusatzDef();
		zd.name = name;
		zd.definition = term;
		defListe.add(zd);
	}
	
	/*
	 * Zusatzdefinition entfernen
	 */
	private void entferneZusatzDef() {
		// The selected row doubles as list index; with no selection nothing happens.
		int welche = defsTable.getSelectedRow();
		if(welche<0) return;
		defListe.remove(welche);	
		// The removed entry may have been aktDef, so the selection is reset and the rebuilt table
		// has no row selected.
		aktDef = null;
		setListView();
		model.setZusatzDefsButton();
	}
			
	/**
	 * Removes all four detail panels, then adds the one matching aktDef.art. The kind checks are
	 * separate ifs, so an art equal to none of the bundle strings leaves the detail area empty.
	 * Each branch sets the width (550 or 700) and keeps the current height.
	 */
	private void updateView() {
		String s = " "+rbundle.getString("ist_festgelegt_durch");

		addDefButton.setEnabled(model.editierbar);
		// Non-short-circuit & evaluates both booleans; the result is the same as with &&.
		subDefButton.setEnabled(defListe.size()>0 & model.editierbar);
		contentPanel.remove(konstPanel);
		contentPanel.remove(fktPanel);
		contentPanel.remove(tabFktPanel);
		contentPanel.remove(bedPanel);
		if (aktDef==null) {
			contentHeaderLabel.setText("");
			repaint();
			setVisible(true);
			return;
		}
		
		// Constants and variables share the same single-field panel.
		if(aktDef.art.equals(rbundle.getString("Konstante"))
		|| aktDef.art.equals(rbundle.getString("Variable"))) {
			contentPanel.add(konstPanel,BorderLayout.NORTH);
			setSize(550,getHeight());
			contentHeaderLabel.setText(aktDef.name+s);
			konstLabel.setText(aktDef.name+" =");
			konstField.setText(aktDef.definition);
			repaint();
			setVisible(true);
 		}
		
		if(aktDef.art.equals(rbundle.getString("Funktion"))) {
 			contentHeaderLabel.setText(aktDef.name+s);
 			fktLabel.setText(aktDef.name+"(\u01b6) =");
			// An empty function term is given the default "placeholder + 1" so the preview has
			// something to plot.
			if (aktDef.definition.length()==0) aktDef.definition = "\u01b6+1";
 			fktField.setText(aktDef.definition);
			// The range fields are reset to -10 and 10 on each display; aktDef.xmin and xmax are
			// only read from them on the next key event in those fields.
			xminField.setText("-10"); xmaxField.setText("10");
 			contentPanel.add(fktPanel);
			setSize(700,getHeight());
 			repaint();
			// The model must know the current term before the preview evaluates it.
			model.werteAuslesen(false);
			fktPreviewPanel.repaint();
 			setVisible(true);
 		}
		
		if(aktDef.art.equals(rbundle.getString("Tabellenfkt"))) {
 			contentHeaderLabel.setText(aktDef.name+s);
			//Tabelle aktualisieren
			contentPanel.add(tabFktPanel);
			setSize(700,getHeight());
			// The table is rebuilt first, then the stored interpolation index is shown.
			setTabTable(); interpolCBox.setSelectedIndex(aktDef.interpolation);
			repaint();
			// The plot range runs from the first to the last support point, which the table
			// listener keeps sorted; with no points get(0) throws, the error is ignored and the
			// old range stays.
			try {
				aktDef.xmin = aktDef.xDat.get(0);
				aktDef.xmax = aktDef.xDat.get(aktDef.xDat.size()-1);
				tabFktPreviewPanel.repaint();
			} catch (Exception e) {	}
 			setVisible(true);
 		}
		
		if(aktDef.art.equals(rbundle.getString("Bedingte_Var"))) {
 			contentHeaderLabel.setText(aktDef.name+s);
			bedLabel1.setText(aktDef.name+" =");
			bedLabel2.setText(aktDef.name+" =");
			bedingungField.setText(aktDef.bedingung);
			positivField.setText(aktDef.positiv);
			negativField.setText(aktDef.negativ);
			contentPanel.add(bedPanel);
			setSize(550,getHeight());
 			repaint();
			setVisible(true);
 		}
		
		// Final re-read of all definitions for every kind, including when no panel matched.
		model.werteAuslesen(false);
	}

	/**
	 * Builds the value table from xDat and yDat with one extra empty row at the end for typing a
	 * new point. Every column is Double and every cell editable. Each rebuild attaches a fresh
	 * listener to the new model.
	 */
	@SuppressWarnings("serial")
	private void setTabTable() {
		int size = aktDef.xDat.size();
		Object[][] eintraege = new Object[size+1][2];
		for (int i=0; i<size; i++) {
			eintraege[i][0] = aktDef.xDat.get(i);
			eintraege[i][1] = aktDef.yDat.get(i);
		}
		tabTable.setModel(new DefaultTableModel(eintraege, 
			new String[]{rbundle.getString("Variable") , rbundle.getString("Wert")} ) {
			@Override
			public Class getColumnClass(int columnIndex) {
				return Double.class;
			}
			@Override
			public boolean isCellEditable(int row, int column) {
				return true;
			}
		});
		// After an edit, moves the edited row so x values stay ascending, writes the table back
		// into aktDef, rebuilds the table and reselects the moved row.
		tabTable.getModel().addTableModelListener(e -> {
			if (tabUpdating) return;
			int si=tabTable.getSelectedRow();
			Double xx = (Double) tabTable.getValueAt(tabTable.getSelectedRow(), 0);
			Double yy = (Double) tabTable.getValueAt(tabTable.getSelectedRow(), 1);
			tabUpdating = true;
			//nach vorne kopieren
			for (int i=0; i<tabTable.getSelectedRow(); i++) {
				Double xxx =  (Double) tabTable.getValueAt(i, 0);
				try {
					if (xx < xxx) {
						for (int j=tabTable.getSelectedRow(); j>i; j--) {
							tabTable.setValueAt(tabTable.getValueAt(j-1, 0), j, 0);
							tabTable.setValueAt(tabTable.getValueAt(j-1, 1), j, 1);
						}
						tabTable.setValueAt(xx, i, 0);
						tabTable.setValueAt(yy, i, 1);
						si=i; break;
					}
				} catch (Exception e1) { }
			}
			//nach hinten kopieren
			for (int i=tabTable.getRowCount()-1; i>tabTable.getSelectedRow(); i--) {
				Double xxx =  (Double) tabTable.getValueAt(i, 0);
				try {
					if (xx > xxx) {
						for (int j=tabTable.getSelectedRow(); j<i; j++) {
							tabTable.setValueAt(tabTable.getValueAt(j+1, 0), j, 0);
							tabTable.setValueAt(tabTable.getValueAt(j+1, 1), j, 1);
						}
						tabTable.setValueAt(xx, i, 0);
						tabTable.setValueAt(yy, i, 1);
						si=i; break;
					}
				} catch (Exception e1) { }
			}
			// Rows whose x is null, such as the empty last row or a cleared cell, are left out
			// when copying back into xDat and yDat.
			tabUpdating = false;
			//zusatzdef aktualisieren
			aktDef.xDat.clear(); aktDef.yDat.clear();
			for (int i=0; i<tabTable.getRowCount(); i++)
				if (tabTable.getValueAt(i, 0)!=null) {
					aktDef.xDat.add((Double) tabTable.getValueAt(i, 0));
					aktDef.yDat.add((Double) tabTable.getValueAt(i, 1));	
				}
			//und wieder anzeigen, wobei akt. Zeile markieren
			setTabTable();
			tabTable.getSelectionModel().setSelectionInterval(si, si);
			repaint();
			//Darstellungsbereich berechnen
			try {
				aktDef.xmin = aktDef.xDat.get(0);
				aktDef.xmax = aktDef.xDat.get(aktDef.xDat.size()-1);
				tabFktPreviewPanel.repaint();
			} catch (Exception e1) { }
		});
	}

	
	/**
	 * Editierzelle für die Namen der Zusatzdefinitionen
	 */
	class VarNameCellEditor extends DefaultCellEditor {
		/**
		 * Converts the text by calling the column class's constructor that takes one String.
		 */
		Class[] argTypes = new Class[] { String.class };
		Constructor constructor;
		Object value;
		
		public VarNameCellEditor() {
			super(new JTextField());
			((JTextField)getComponent()).addKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent evt) {
					textFieldKeyTyped(evt);
				}
				@Override
				public void keyReleased(KeyEvent evt) {
					textFieldKeyTyped(evt);
				}
			});
			((JTextField)getComponent()).setComponentPopupMenu(GreekLetterConstPanel.greekLettersPM);
		}

		@Override
		public boolean stopCellEditing() {
			String s = (String) super.getCellEditorValue();
			try {
				if ("".equals(s))
					value = null;
				else {
					Object[] obj = {s.replace(',', '.')};
					value = constructor.newInstance(obj);
					//wurde schon gehabt?
					if (tabTable.getSelectedColumn()==0) { //bei x-Werten
						for (int i=0; i<tabTable.getRowCount(); i++) 
							if (((Double) value).equals(tabTable.getValueAt(i, 0))) 
								throw new Exception("gibt's schon");
					}
				}
			} catch (Exception e) {
				((JComponent) getComponent()).setBorder(new LineBorder(Color.red));
				return false;
			}
			return super.stopCellEditing();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			this.value = null;
			((JComponent) getComponent()).setBorder(new LineBorder(Color.black));
			try {
				Class type = table.getColumnClass(column);
				// Since our obligation is to produce a value which is
				// assignable for the required type it is OK to use the
				// String constructor for columns which are declared
				// to contain Objects. A String is an Object.
				if (type == Object.class) {
					type = String.class;
				}
				constructor = type.getConstructor(argTypes);
			}
			catch (NoSuchMethodException e) {
				return null; 
			}
			catch (SecurityException e) {
				return null;
			}
			return super.getTableCellEditorComponent(table, value, isSelected,
					row, column);
		}

		@Override
		public Object getCellEditorValue() {
			return value;
		}

		
		/**
		 * Runs on both typed and released keys so the name also picks up changes from tfInputHook.
		 */
		private void textFieldKeyTyped(KeyEvent evt) {
			JTextComponent tf = (JTextComponent) evt.getSource();
			GreekLetterConstPanel.tfInputHook(tf);
			aktDef.name = tf.getText();
			updateView();
		}
		
	}

	
	/**
	 * Editierzelle für die Tabellenwerte der Tabellenfunktionen
	 */
	class DoubleCellEditor extends DefaultCellEditor {

		Class[] argTypes = new Class[] { String.class };
		Constructor constructor;
		Object value;

		public DoubleCellEditor() {
			super(new JTextField());
			// The component name "Table.editor" is the one Swing's own table editors use.
			getComponent().setName("Table.editor");
			((JTextField) getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
		}

		/**
		 * Parses with the Double(String) constructor after turning commas into dots, so "2,5"
		 * becomes 2.5. In the x column a value equal to another row's x (the edited row excepted)
		 * is rejected, which keeps x values unique for sorting: with x 1, 2, 3, typing 2 into
		 * another row turns the border red.
		 */
		@Override
		public boolean stopCellEditing() {
			String s = (String) super.getCellEditorValue();
			try {
				if ("".equals(s))
					value = null;
				else {
					Object[] obj = {s.replace(',', '.')};
					value = constructor.newInstance(obj);
					//wurde schon gehabt?
					if (tabTable.getSelectedColumn()==0) { //bei x-Werten
						for (int i=0; i<tabTable.getRowCount(); i++) 
							if (i != tabTable.getEditingRow() && ((Double) value).equals(tabTable.getValueAt(i, 0))) 
								throw new Exception("gibt's schon");
					}
				}
			} catch (Exception e) {
				((JComponent) getComponent()).setBorder(new LineBorder(Color.red));
				return false;
			}
			return super.stopCellEditing();
		}

		/**
		 * Existing numbers are shown formatted by Statics.doubleToString instead of
		 * Double.toString.
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			this.value = null;
			((JComponent) getComponent()).setBorder(new LineBorder(Color.black));
			try {
				Class type = table.getColumnClass(column);
				// Since our obligation is to produce a value which is
				// assignable for the required type it is OK to use the
				// String constructor for columns which are declared
				// to contain Objects. A String is an Object.
				if (type == Object.class) {
					type = String.class;
				}
				constructor = type.getConstructor(argTypes);
			}
			catch (Exception e) {
				// Any failure to find a String constructor yields no editor.
				return null;
			}
			//Wert als formatierten Text ins Textfeld übernehmen
			if (value != null){
				return super.getTableCellEditorComponent(table, Statics.doubleToString((Double) value), isSelected,
						row, column);
			}
			else			
				return super.getTableCellEditorComponent(table, value, isSelected,
					row, column);
		}

		@Override
		public Object getCellEditorValue() {
			return value;
		}

	}

	/**
	 * Komboboxzelll- Editor
	 *
	 */
	class MenuCellEditor extends AbstractCellEditor implements TableCellEditor,
	ActionListener {
		JComboBox comboBox;

		public MenuCellEditor(JComboBox cb) {
			comboBox=cb;
			comboBox.addActionListener(this);
		}

		@Override
		public Object getCellEditorValue() {
			return comboBox.getSelectedItem();
		}

		/**
		 * Only a mouse double click starts editing; single clicks and key events never do.
		 */
		@Override
		public boolean isCellEditable(EventObject e) {
			// Click number of two minimum to be edited
			if (e instanceof MouseEvent && ((MouseEvent) e).getClickCount() > 1) {
				return true;
			} else {
				return false;
			}
		}

		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			// Preselects the cell's current kind before the combo is shown.
			comboBox.setSelectedItem((String)value);
			return comboBox;
		}

		/**
		 * Commits only while the popup is open, so the programmatic setSelectedItem in
		 * getTableCellEditorComponent, made with the popup closed, does not end editing at once.
		 */
		public void actionPerformed(ActionEvent e) {
			// Stop cell editing and commit the value
			if (((JComboBox)e.getSource()).isPopupVisible())
				fireEditingStopped();
		}
	}

	
	/**
	 * Panel für die graphische Darstellung der einzugebenden Funktion
	 *
	 */
	class MiniKS extends JPanel {
		/**
		 * Scale and offset between plot and screen coordinates, recomputed on each paint.
		 */
		double XFaktor, YFaktor, XVersch, YVersch;
		double XMin, XMax, YMin, YMax;
		
		/**
		 * Keeps a 3 px margin on each side. For XMin -10, XMax 10 and width 206, XFaktor = 20 /
		 * 200 = 0.1. YFaktor is negative so larger y values appear higher on screen.
		 */
		protected void calcFakVersch() {
			XFaktor = (XMax - XMin) / (getWidth() - 6);
			YFaktor = -(YMax - YMin) / (getHeight() - 6);
			XVersch = XMin; YVersch = YMax;
		}
		
		/**
		 * With the numbers above, x = 0 maps to (0 + 10) / 0.1 + 3 = 103. NaN coordinates map to
		 * Integer.MAX_VALUE, far outside the panel.
		 */
		protected Point XyToScreen(double x, double y){
			Point point=new Point();
			point.x = (int)((x - XVersch) / XFaktor) + 3;
			point.y = (int)((y - YVersch) / YFaktor) + 3;
			if (Double.isNaN(x) || Double.isNaN(y))
				point.setLocation(Integer.MAX_VALUE, Integer.MAX_VALUE);
			return point;
		}

		/**
		 * Samples about one point per pixel from XMin while below XMax; failed evaluations are
		 * skipped. If none succeeds the result is -1.
		 */
		private double findeYMin(Node n) {
			double x=XMin,y;
			double min=Double.MAX_VALUE;
			for (; x<XMax; x+=(XMax-XMin)/getWidth())
				try {
					model.parser.addVariable("x_ZDEFVAR", x);
					y = ((Double) model.parser.evaluate(n)).doubleValue();
					if (y < min) min=y;
				} catch (Exception e) {	}
			if (min== Double.MAX_VALUE)	min=-1;	
			return min;
		}
		
		/**
		 * Same sampling as findeYMin; if no evaluation succeeds the result is 1.
		 */
		private double findeYMax(Node n) {
			double x=XMin,y;	
			double max=-Double.MAX_VALUE;
			for (; x<XMax; x+=(XMax-XMin)/getWidth())
				try {
					model.parser.addVariable("x_ZDEFVAR", x);
					y = ((Double) model.parser.evaluate(n)).doubleValue();
					if (y > max) max=y;
				} catch (Exception e) {	}	
			if (max==-Double.MAX_VALUE) max=1;
			return max;
		}
		
		@Override
		public void paint(Graphics g) {
			Node node=null; 
			double x,y = 0;
			// Re-reads the model so the parser knows the current definitions before the expression
			// is built.
			model.werteAuslesen(false);
			try {
				// Builds name(x_ZDEFVAR), so the plot evaluates the definition through the model's
				// own function of that name. If parsing fails node stays null, the evaluations
				// below then fail and are caught.
				node = model.parser.parse(GreekLetterConstPanel.refactorStr(aktDef.name)+"(x_ZDEFVAR)");
				model.parser.preprocess(node);
			} catch (Exception e) { }
			XMin = aktDef.xmin; XMax = aktDef.xmax;
			// An empty x range returns before anything is drawn.
			if (XMin==XMax) return;
			//YMin, YMax ermitteln
			YMin = findeYMin(node); YMax = findeYMax(node);
			// A flat curve gets a non-empty range that includes zero: constant 4 gives YMin 0 and
			// YMax 4.4, constant -2 gives YMin -2.2 and YMax 0.
			if ((YMax-YMin) == 0 && YMax>0) {YMin=0; YMax*=1.1;}
			if ((YMax-YMin) == 0 && YMax<0) {YMin*=1.1; YMax=0;}
			// The computed range goes into the read-only y fields of the function panel, also when
			// the table preview is painting.
			yminField.setText(Statics.doubleToString(YMin));
			ymaxField.setText(Statics.doubleToString(YMax));
			calcFakVersch();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
			//Achsen
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D)g).setStroke(new BasicStroke(1.5f));
			g.setColor(Color.BLACK);
			// x axis along y = 0 and y axis along x = 0; when zero is outside a range that axis is
			// drawn outside the visible area.
			Point point1 = XyToScreen(XMin,0);
			Point point2 = XyToScreen(XMax,0);
			g.drawLine(point1.x, point1.y, point2.x, point2.y);
			point1 = XyToScreen(0,YMin);
			point2 = XyToScreen(0,YMax);
			g.drawLine(point1.x, point1.y, point2.x, point2.y);
			//Funktionsdarstellung
			g.setColor(Color.BLUE);
			// Joins successive samples with lines. A NaN value draws no segment but still moves
			// the start point; the first exception ends the whole curve.
			try {
				model.parser.addVariable("x_ZDEFVAR", XMin);
				y = ((Double) model.parser.evaluate(node)).doubleValue();
				point1 = XyToScreen(XMin, y);
				for (x=XMin; x<=XMax; x+=(XMax-XMin)/getWidth()) {
					model.parser.addVariable("x_ZDEFVAR", x);
					y = ((Double) model.parser.evaluate(node)).doubleValue();
					point2 = XyToScreen(x,y);
					if (!Double.isNaN(y))
						g.drawLine(point1.x, point1.y, point2.x, point2.y);
					point1.x = point2.x; point1.y = point2.y;
				}
			} catch (Exception e) { }
			//bei Tabellenfunktionen zusätzlich die Stützstellen zeigen
			if (aktDef.art.equals(rbundle.getString("Tabellenfkt")))
				for (int i=0; i < aktDef.xDat.size(); i++)
					try {
						point1 = XyToScreen(aktDef.xDat.get(i).doubleValue(), aktDef.yDat.get(i).doubleValue());
						g.fillOval(point1.x-3, point1.y-3, 6, 6);
					} catch (Exception e) {	}
		}

  }
}
