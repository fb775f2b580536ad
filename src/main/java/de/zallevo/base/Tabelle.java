/*
 * Shows the document model's value table in a scrollable JTable and offers popup menus to copy
 * rows, manage selection, switch number notation and decimal places, and, in a CUSTOM_TABLE, add,
 * replace or remove extra columns from the header. Cell values are read live from the model arrays
 * by the inner table model, so the table mirrors whatever the model holds on each repaint. Older
 * rows come first with a '#' prefix and are drawn grey by the cell renderer. Pressed, released and
 * clicked mouse events all run through mouseClicked, which sets the active column and builds or
 * adjusts the popups. Menu actions are dispatched by comparing each action command with the
 * localized item text.
 */
package de.zallevo.base;

import de.zallevo.guitools.GreekLetterConstPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class Tabelle extends JScrollPane implements MouseListener, ListSelectionListener, ClipboardOwner {

	private static final long serialVersionUID = 1L;

	/**
	 * MODEL_TABLE shows every model column; the other types show t plus the names in
	 * extraSpaltenNamen, and CUSTOM_TABLE also omits the two selection-drawing items and gets the
	 * header popup.
	 */
	public static final int MODEL_TABLE = 1;
	public static final int CUSTOM_TABLE = 2;
	public static final int COMPVAL_TABLE = 3;

	/**
	 * Static, so the format, notation and decimal places chosen in one table apply to every
	 * Tabelle and to every cell formatted afterwards.
	 */
	public static DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Statics.locale);
	public static int nachkStellen = 3;
	private final ResourceBundle rbundle = ResourceBundle.getBundle("de/zallevo/base/resources/Tabelle",
			Statics.locale);

	private final JPopupMenu popup = new JPopupMenu();
	private JPopupMenu headerPopup;
	/**
	 * Holds ten check items "0" to "9" whose index equals the digit count; its position in popup
	 * is used by mouseClicked to find the notation item just before it.
	 */
	private final JMenu nachkStellenMenu = new JMenu(rbundle.getString("Nachkommastellen"));

	private final Tabelle me = this;

	public int type;
	public Document document;
	public JTable tab;
	public static boolean scientificNotation = false;
	/**
	 * When false, selection changes no longer redraw the diagram.
	 */
	private boolean updateViewAllowed = true;

	/**
	 * Column under the last mouse event; column 0 is t, so extra column k sits at
	 * extraSpaltenNamen index k-1.
	 */
	private int aktiveSpalte;
	public ArrayList<String> extraSpaltenNamen = new ArrayList<String>();

	public Tabelle() {
	}

	public Tabelle(Document prj, int t) {
		super();

		document = prj;
		type = t;

		// A single listener serves every item, since the action command defaults to the item's
		// text and handlePopupMenu matches on that text.
		ActionListener al = e -> handlePopupMenu(e.getActionCommand());

		JMenuItem mit = new JMenuItem(rbundle.getString("Alle_Werte_kopieren"));
		mit.addActionListener(al);
		popup.add(mit);
		mit = new JMenuItem(rbundle.getString("Auswahl_kopieren"));
		mit.addActionListener(al);
		popup.add(mit);
		popup.add(new JSeparator());
		mit = new JMenuItem(rbundle.getString("Auswahl_aufheben"));
		mit.addActionListener(al);
		popup.add(mit);

		// Resulting popup indices for a model table: 0 copy all, 1 copy selection, 2 separator, 3
		// deselect, 4 draw selection, 5 adopt start values, 6 separator, 7 notation, 8 decimals
		// submenu; for CUSTOM_TABLE items 4 and 5 are absent, so the notation item is 5 and the
		// submenu 6.
		if (type != CUSTOM_TABLE) {
			mit = new JMenuItem(rbundle.getString("Nur_Auswahl_zeichnen"));
			mit.addActionListener(al);
			popup.add(mit);

			mit = new JMenuItem(rbundle.getString("Als_neue_Startwerte_uebernehmen"));
			mit.addActionListener(al);
			popup.add(mit);
		}
		popup.add(new JSeparator());
		mit = new JMenuItem(rbundle.getString("Wissenschaftliche_Notation"));
		mit.addActionListener(al);
		popup.add(mit);
		popup.add(nachkStellenMenu);

		for (int j = 0; j < 10; j++) {
			mit = new JCheckBoxMenuItem("" + j);
			mit.addActionListener(al);
			nachkStellenMenu.add(mit);
		}

		// A placeholder model with just t until updateTab supplies the real column names.
		String[] spaltenNamen = { "t" };

		tab = new JTable(new myTableModel(spaltenNamen));

		if (type == MODEL_TABLE) {
			tab.setBackground(new Color(255, 255, 235));
			tab.setSelectionBackground(new Color(249, 237, 215));
		} else {
			tab.setBackground(new Color(255, 240, 240));
			tab.setSelectionBackground(new Color(249, 220, 220));
		}

		tab.setDefaultRenderer(String.class, new MyCellRenderer());
		tab.setGridColor(Color.LIGHT_GRAY);
		tab.addMouseListener(me);
		tab.getSelectionModel().addListSelectionListener(me);
		tab.getTableHeader().setReorderingAllowed(false);
		tab.getTableHeader().setResizingAllowed(false);
		tab.getTableHeader().addMouseListener(me);
		tab.getTableHeader().setDefaultRenderer(new MyHeaderCellRenderer());
		if (type == CUSTOM_TABLE) {
			tab.getTableHeader().setToolTipText(rbundle.getString("Def_table_header_TIP"));
		}

		setViewportView(tab);

		this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.setMinimumSize(new Dimension(200, 30));
		// With the five decimals set next, minimum and maximum both become 5, so 1.5 appears as
		// 1.50000 in the locale's notation.
		df.applyPattern("0.###");
		setzeStellenAnz(5);
	}

	/**
	 * Replaces the table model with one built from the current column names; nothing changes while
	 * the document has no model. Non-model tables name column 0 after model variable 0 and convert
	 * each extra name with factorASCIIStr.
	 */
	public void updateTab() {
		Statics.println("Update table...");

		if (document.getModel() == null)
			return;

		String[] modelSpaltenNamen = document.getModel().getSpaltenNamen();
		String[] spaltenNamen;
		if (type == MODEL_TABLE) {
			spaltenNamen = new String[modelSpaltenNamen.length + extraSpaltenNamen.size()];
			System.arraycopy(modelSpaltenNamen, 0, spaltenNamen, 0, modelSpaltenNamen.length);
		} else {
			spaltenNamen = new String[1 + extraSpaltenNamen.size()]; // one for t!
			spaltenNamen[0] = document.getModel().getVarName(0);

			for (int i = 0; i < extraSpaltenNamen.size(); i++) {
				spaltenNamen[1 + i] = GreekLetterConstPanel.factorASCIIStr(extraSpaltenNamen.get(i));
			}
		}

		tab.setModel(new myTableModel(spaltenNamen));

		Statics.println("finished");
	}

	/**
	 * Tests are ordered: fixed command texts first, then the digits 0 to 9, and any other text is
	 * taken as a variable name from the header popup. Such a name replaces extra column
	 * aktiveSpalte-1, e.g. choosing "x" on table column 2 sets extraSpaltenNamen[1] to "x". A
	 * variable named like a digit or a menu text is handled as that command instead.
	 */
	void handlePopupMenu(String cmd) {

		if (cmd.equals(rbundle.getString("Alle_Werte_kopieren"))) {
			toClipboard(true);
			return;
		}
		if (cmd.equals(rbundle.getString("Auswahl_kopieren"))) {
			toClipboard(false);
			return;
		}
		if (cmd.equals(rbundle.getString("Auswahl_aufheben"))) {
			// Clears all rows and resets plotAll so the diagram again draws every row.
			tab.removeRowSelectionInterval(0, tab.getRowCount() - 1);
			document.getDiagramm().plotAll = true;
			tab.repaint();
			return;
		}
		if (cmd.equals(rbundle.getString("Nur_Auswahl_zeichnen"))) {
			document.getDiagramm().plotAll = false;
			document.getDiagramm().updateDiagramPlus();
			return;
		}
		if (cmd.equals(rbundle.getString("Alles_zeichnen"))) {
			document.getDiagramm().plotAll = true;
			document.getDiagramm().updateDiagramPlus();
			return;
		}
		if (cmd.equals(rbundle.getString("Als_neue_Startwerte_uebernehmen"))) {
			// Always reads the model table's first selected row, whichever table the menu was
			// opened on.
			document.getModel().startwerteSetzenAusSelektion(document.getModelTable().tab.getSelectedRow());
			document.getModelTable().tab
					.removeRowSelectionInterval(0, document.getModelTable().tab.getRowCount() - 1);
			document.getDiagramm().updateDiagramPlus();
			return;
		}
		// Both notation commands arrive through one item whose text mouseClicked flips to match
		// the current state.
		if (cmd.equals(rbundle.getString("Wissenschaftliche_Notation"))) {
			toScientificNotation();
			document.getViewer().showHideTable(1.0);
			return;
		}
		if (cmd.equals(rbundle.getString("Dezimale_Notation"))) {
			toDecimalNotation();
			document.getViewer().showHideTable(1.0);
			return;
		}
		if (cmd.equals(rbundle.getString("Spalte_entfernen"))) {
			spalteWeg(aktiveSpalte);
			return;
		}

		for (int j = 0; j < 10; j++)
			if (cmd.equals("" + j)) {
				setzeStellenAnz(j);
				document.getViewer().showHideTable(1.0);
				return;
			}

		// Removing then inserting at the same index replaces the name in place.
		extraSpaltenNamen.remove(aktiveSpalte - 1);
		extraSpaltenNamen.add(aktiveSpalte - 1, cmd);
		document.getModel().startCalculation();
		document.getViewer().showHideTable(1.0);
	}

	/**
	 * Inserts at index aktiveSpalte, which becomes table column aktiveSpalte+1, i.e. right after
	 * the clicked column; clicking t inserts the new column as column 1.
	 */
	void handleHeaderPopupSubMenu(String cmd) {
		extraSpaltenNamen.add(aktiveSpalte, cmd);
		document.getModel().startCalculation();
		document.getViewer().showHideTable(1.0);
	}

	/**
	 * welche is a table column index of 1 or more; the matching extra name sits one lower.
	 */
	private void spalteWeg(int welche) {
		extraSpaltenNamen.remove(welche - 1);
		document.getModel().startCalculation();
		document.getViewer().showHideTable(1.0);
	}

	public int getType() {
		return type;
	}

	public boolean isInArray(int val, int[] arr) {
		for (int j = 0; j < arr.length; j++)
			if (val == arr[j])
				return true;
		return false;
	}

// returns needed hor size in pixels in dependence of the number of columns
// and lengths of the data
	public int evalTabWidth() {

		int b = 3;

		try {
			for (int i = 0; i < tab.getRowCount(); i++)
				for (int j = 0; j < tab.getColumnCount(); j++) {
					String s = (String) tab.getValueAt(i, j);
					if (s != null)
						if (s.length() > b)
							b = s.length();
				}

			b = (int) (tab.getColumnCount() * b * 9 * Statics.prefsDialog.guiScale);
			if (b < 250)
				b = 250;
		} catch (Exception e) {
			b = 250;
		}

		return b;
	}

	public void allowUpdateView() {
		updateViewAllowed = true;
	}

	public void disallowUpdateView() {
		updateViewAllowed = false;
	}

	public void updateView() {
		if (updateViewAllowed)
			document.getDiagramm().redrawDiagram();
	}

	@Override
	public void requestFocus() {
		tab.requestFocus();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Set on every mouse event, so later popup actions refer to the column last pointed at.
		aktiveSpalte = tab.columnAtPoint(e.getPoint());

		// Whether press or release is the popup trigger depends on the platform, which is why both
		// are routed here.
		if (e.isPopupTrigger()) {

			if (e.getComponent() instanceof JTableHeader && type == Tabelle.CUSTOM_TABLE) { // HEADER POP UP

				ActionListener al = ae -> handleHeaderPopupSubMenu(ae.getActionCommand());

				headerPopup = new JPopupMenu();
				JMenu spmenu = new JMenu(rbundle.getString("Spalte_hinzuf\u00fcgen"));

				String vList[] = document.getModel().getVariableArray();
				// With no variable list there is no header popup at all.
				if (vList == null)
					return; // = if no model existent
				// Items created while this default is set pick up the math font; it is reset to
				// null afterwards so other menu items keep the normal font.
				UIManager.put("MenuItem.font", de.zallevo.base.Statics.mathFont);
				SwingUtilities.updateComponentTreeUI(spmenu);

				for (String s : vList) // build submenu
					if (s.equals("SEPARATOR"))
						spmenu.add(new JSeparator());
					else {
						JMenuItem mit = new JMenuItem(s);
						mit.addActionListener(al);
						spmenu.add(mit);
					}

				// The first entry is taken to be t and removed, together with a separator directly
				// after it.
				spmenu.remove(0);// t
				if (spmenu.getItemCount() > 0 && spmenu.getMenuComponent(0) instanceof JSeparator)
					spmenu.remove(0);

				// Over t only adding is possible; over an extra column the menu lists variables to
				// replace it, then the add submenu, then a remove item.
				if (aktiveSpalte == 0) {
					headerPopup.add(spmenu);
				}

				if (aktiveSpalte > 0) {

					// Replacement items go to handlePopupMenu, whose fallback replaces the clicked
					// column's name.
					al = ae -> handlePopupMenu(ae.getActionCommand());

					for (String s : vList) {
						if (s.equals("SEPARATOR"))
							headerPopup.add(new JSeparator());
						else {
							JMenuItem mit = new JMenuItem(s);
							mit.addActionListener(al);
							headerPopup.add(mit);
						}
					}

					headerPopup.remove(0);// t

					if (headerPopup.getComponent(0) instanceof JSeparator)
						headerPopup.remove(0);

					headerPopup.add(new JSeparator());
					headerPopup.add(spmenu);
					UIManager.put("MenuItem.font", null);
					// Created after the font reset, so this item uses the normal menu font.
					JMenuItem mit = new JMenuItem(rbundle.getString("Spalte_entfernen"));

					mit.addActionListener(al);
					headerPopup.add(mit);
				}

				UIManager.put("MenuItem.font", null);

				headerPopup.show(e.getComponent(), e.getX(), e.getY());

			}

			else // TABLE POP UP
			{

				// Copy-selection, deselect and item 4 start disabled and are enabled only when
				// rows are selected.
				popup.getComponent(1).setEnabled(false);
				popup.getComponent(3).setEnabled(false);
				popup.getComponent(4).setEnabled(false);

				if (tab.getSelectedRowCount() > 0) {
					popup.getComponent(1).setEnabled(true);
					popup.getComponent(3).setEnabled(true);
					if (type == MODEL_TABLE) {
						// Adopting start values needs exactly one selected row; with several, item
						// 4 toggles between drawing only the selection and drawing everything,
						// according to plotAll.
						popup.getComponent(5).setEnabled(false);

						if (tab.getSelectedRowCount() == 1)
							popup.getComponent(5).setEnabled(true);

						else
						// mehr als eine Zeile gewählt
						{
							String s = rbundle.getString("Alles_zeichnen");

							if (document.getDiagramm().plotAll)
								s = rbundle.getString("Nur_Auswahl_zeichnen");

							((JMenuItem) popup.getComponent(4)).setText(s);
							popup.getComponent(4).setEnabled(true);
						}
					}
				}

				// The item just before the decimals submenu is the notation toggle; its text names
				// the notation to switch to.
				if (scientificNotation == true) {
					((JMenuItem) popup.getComponent(popup.getComponentIndex(nachkStellenMenu) - 1))
							.setText(rbundle.getString("Dezimale_Notation"));
				} else {
					((JMenuItem) popup.getComponent(popup.getComponentIndex(nachkStellenMenu) - 1))
							.setText(rbundle.getString("Wissenschaftliche_Notation"));
				}

				// Only a model table has the decimals submenu at index 8; otherwise index 6 is
				// used, matching the CUSTOM_TABLE layout. The check marks are cleared and the
				// current digit count is rechecked.
				JMenu umenu = (JMenu) popup.getComponent(type == MODEL_TABLE ? 8 : 6);
				for (Component item : umenu.getMenuComponents())
					((JMenuItem) item).setSelected(false);

				((JMenuItem) umenu.getMenuComponent(nachkStellen)).setSelected(true);

				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Both press and release call mouseClicked so the popup trigger is caught on every platform;
	 * release also repaints the table.
	 */
	public void mousePressed(MouseEvent e) {
		mouseClicked(e);
	}

	public void mouseReleased(MouseEvent e) {
		mouseClicked(e);
		tab.repaint();
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Any selection change redraws the diagram unless updates were disallowed.
		updateView();
	}

	public int[] getSelectedRows() {
		return tab.getSelectedRows();
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable transferable) {
	}

// -----------------------------------------------------------------------------------
// toClipboard
//
// kopiert die Tabelle ins Clipboard
// wahlweise ganze Tabelle ([alles] = true) oder nur Selektion [alles] = false
	public void toClipboard(boolean alles) {
		// All: header line plus every row via tabelleToText. Selection: only selected rows in
		// table order, without header, each cell followed by a tab; '#' prefixes of old rows stay
		// in the text. An empty selection leaves the clipboard unchanged.
		String text = "";

		if (alles) {
			Clipboard clip = this.getToolkit().getSystemClipboard();
			StringSelection cont = new StringSelection(tabelleToText());
			clip.setContents(cont, this);
		} else {
			int[] rows = tab.getSelectedRows();
			for (int i = 0; i < tab.getRowCount(); i++)
				if (isInArray(i, rows)) {
					String zeile = "";

					for (int j = 0; j < tab.getColumnCount(); j++) {
						if (tab.getValueAt(i, j) != null)
							zeile = zeile.concat((String) tab.getValueAt(i, j)).concat("\t");
						else
							zeile = zeile.concat("\t");
					}
					text = text.concat(zeile).concat("\n");
				}
			if (text.length() == 0)
				return;

			Clipboard clip = this.getToolkit().getSystemClipboard();
			StringSelection cont = new StringSelection(text);
			clip.setContents(cont, this);
		}
	}

// -----------------------------------------------------------------------------------
// toScientificNotation
//
// schaltet diverse Parameter auf wissenschaftliche Notation um
// -----------------------------------------------------------------------------------
	public void toScientificNotation() {
		scientificNotation = true;
		// applyPattern resets the fraction digits, so the minimum is set again; raising the
		// minimum above the pattern's maximum raises that too, except that with 0 digits the
		// pattern's single fraction digit remains allowed.
		df.applyPattern("#.#E0");
		df.setMinimumFractionDigits(nachkStellen);
	}

// -----------------------------------------------------------------------------------
// toDecimalNotation
//
// schaltet diverse Parameter auf dezimale Notation um
// -----------------------------------------------------------------------------------
	public void toDecimalNotation() {
		scientificNotation = false;
		// As in scientific mode, the pattern's maximum of two fraction digits stays when
		// nachkStellen is below 2.
		df.applyPattern("#.##");
		df.setMinimumFractionDigits(nachkStellen);
	}

// -----------------------------------------------------------------------------------
// setzeStellenAnz
//
// setzt die Anzahl der Nachkommastellen
//
// anz .. Anzahl der Nachkommastellen
// -----------------------------------------------------------------------------------
	public void setzeStellenAnz(int anz) {
		// anz must be an item index of the submenu, i.e. 0 to 9. Minimum and maximum become equal,
		// so with 2 digits 3.14159 shows as 3.14; the current notation pattern is kept.
		JCheckBoxMenuItem item;
		for (int i = 0; i < nachkStellenMenu.getItemCount(); i++) {
			item = (JCheckBoxMenuItem) nachkStellenMenu.getItem(i);
			item.setSelected(false);
		}
		item = (JCheckBoxMenuItem) nachkStellenMenu.getItem(anz);
		item.setSelected(true);
		nachkStellen = anz;
		df.setMinimumFractionDigits(nachkStellen);
		df.setMaximumFractionDigits(nachkStellen);
	}

	// =============================================================================================
	// MyTableModel
	// =============================================================================================
	class myTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final String[] columnNames;

		public myTableModel(String[] colNam) {
			columnNames = colNam;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return document.getModel().werteAltAnzahl + document.getModel().werteAnzahl;
		}

		public Object getValueAt(int row, int col) {

			if (type == MODEL_TABLE) {
				if (document.getModel().werteAltAnzahl > 0 && row < document.getModel().werteAltAnzahl)
					return "#".concat(Tabelle.df.format(document.getModel().wertetabelleAlt[row][col]));
				return Tabelle.df.format(document.getModel().wertetabelle[row - document.getModel().werteAltAnzahl][col]);
			}

			if (col == 0) {
				if (document.getModel().werteAltAnzahl > 0 && row < document.getModel().werteAltAnzahl)
					return "#".concat(Tabelle.df.format(document.getModel().wertetabelleAlt[row][col]));
				return Tabelle.df.format(document.getModel().wertetabelle[row - document.getModel().werteAltAnzahl][col]);
			}

			if (document.getModel().werteAltAnzahl > 0 && row < document.getModel().werteAltAnzahl)
				return "#".concat(Tabelle.df.format(document.getModel().wertetabelleAlt[row][document.getModel().WERTENVAR + col - 1]));

			return Tabelle.df.format(document.getModel().wertetabelle[row - document.getModel().werteAltAnzahl][document.getModel().WERTENVAR
					+ col - 1]);

		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		/**
		 * Every column is String so that MyCellRenderer, registered for String.class, draws every
		 * cell.
		 */
		public Class getColumnClass(int c) {
			return "e".getClass();
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}

		/**
		 * Parses the text and writes it to array column col directly, without the WERTENVAR
		 * mapping used for reading; since no cell is editable, JTable editing never calls this.
		 */
		public void setValueAt(Object value, int row, int col) {

			if (document.getModel().werteAltAnzahl > 0 && row < document.getModel().werteAltAnzahl)
				document.getModel().wertetabelleAlt[row][col] = Statics.stringToDouble((String) value);

			else
				document.getModel().wertetabelle[row - document.getModel().werteAltAnzahl][col] = Statics
						.stringToDouble((String) value);

			fireTableCellUpdated(row, col);
		}
	}

	/**
	 * Rendering a header cell also sets the table's row height and font from guiScale; at scale
	 * 1.5 the font is 19 and rows 23 pixels high.
	 */
	class MyHeaderCellRenderer extends DefaultTableCellRenderer {
		public MyHeaderCellRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.CENTER);
			setHorizontalTextPosition(SwingConstants.LEFT);
			setVerticalAlignment(SwingConstants.CENTER);
			setOpaque(false);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			table.setRowHeight((int) (13 * Statics.prefsDialog.guiScale) + 4);
			table.setFont(new Font("Dialog", Font.PLAIN, (int) (13 * Statics.prefsDialog.guiScale)));

			setFont(Statics.mathFont.deriveFont(Font.BOLD | Font.ITALIC, 13 * Statics.prefsDialog.guiScale));
			setPreferredSize(new Dimension(getWidth(), (int) (16 * Statics.prefsDialog.guiScale)));
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			return this;
		}
	}

	// Werte mit führendem '#' (alte Werte) werden grau dargestellt
	class MyCellRenderer extends DefaultTableCellRenderer {
		/**
		 * A null value becomes a blank so charAt(0) has a character to read; a leading '#' is
		 * stripped and the text drawn grey.
		 */
		String s;

		public MyCellRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		public void setValue(Object value) {

			s = (String) value;

			if (s == null)
				s = " ";

			if (s.charAt(0) == '#') {
				setForeground(Color.GRAY);
				value = s.substring(1);
			} else
				setForeground(Color.BLACK);

			super.setValue(value);

		}
	}

	/**
	 * A header line of column names and then every row, each cell followed by a tab and each line
	 * by a newline; '#' prefixes are kept.
	 */
	private String tabelleToText() {
		String zeile = "";

		for (int j = 0; j < tab.getColumnCount(); j++) {
			zeile += tab.getColumnName(j) + "\t";
		}
		String text = zeile + "\n";

		for (int i = 0; i < tab.getRowCount(); i++) {
			zeile = "";

			for (int j = 0; j < tab.getColumnCount(); j++) {
				if (tab.getValueAt(i, j) != null)
					zeile = zeile + tab.getValueAt(i, j) + "\t";
				else
					zeile += "\t";
			}
			text = text + zeile + "\n";
		}
		return text;
	}

	public void writeDataAsText(RandomAccessFile f) throws Exception {
		// writeBytes keeps only the low eight bits of each char, so non-Latin-1 column names or
		// digits lose information.
		f.writeBytes(tabelleToText());
	}

	public void printDataAsText(PrintWriter f) throws Exception {
		f.print(tabelleToText());
	}

}// end of class
