/*
 * Builds a context menu from the model's variable list. It shows the variables themselves,
 * optionally a submenu of variables not yet in subItems, a submenu for removing each subItems
 * entry, and a final settings item. Items forward their ActionEvent to one of three handlers, and
 * the first and last groups share handlePopupMenu. If the model returns null or fewer than two
 * variables, the menu stays empty.
 */
package de.zallevo.guitools;

import de.zallevo.base.Model;
import de.zallevo.base.Statics;

import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.UIManager;

public class AuftragungsPopupMenu extends JPopupMenu {

	public AuftragungsPopupMenu(Model model, Consumer<ActionEvent> handlePopupMenu, boolean addAddSubmenu, Consumer<ActionEvent> handleAddSubmenu, String[] subItems, Consumer<ActionEvent> handleSubSubmenu) {

		String[] vList;
		vList = model.getVariableArray();
		if (vList == null)
			return;
		if (vList.length < 2)
			return;

		//#######################
		// Erster Teil: Die Aktuellen Einstellungen:
		UIManager.put("MenuItem.font", Statics.mathFont);
		// The math font is placed in UIManager before the items are created so each new JMenuItem
		// picks it up, then cleared afterwards. A SEPARATOR entry becomes a separator, except at
		// the last index, where it is added as an ordinary item.
		for (int i = 0; i < vList.length; i++) {
			if (vList[i].equals("SEPARATOR") && i != vList.length - 1)
				add(new JSeparator());
			else {
				JMenuItem mit = new JMenuItem(vList[i]);
				mit.addActionListener(e -> handlePopupMenu.accept(e));
				add(mit);
			}
		}
		UIManager.put("MenuItem.font", null);
		//#######################
		// Zweite Teil: Die weiteren Auftragungen, die noch nicht gesetzt sind
		if ((addAddSubmenu) && (subItems != null) && (subItems.length > 0) && !subItems[0].equals("#")){
			add(new JSeparator());
			JMenu submenu = new JMenu("Auftragung hinzufügen");
			UIManager.put("MenuItem.font", Statics.mathFont);
			// wasSeparator merges runs of SEPARATOR entries into one separator and suppresses a
			// leading one. This matters because entries already present in subItems are skipped.
			boolean wasSeparator = false;
			for (String vListEl : vList) {
				if (vListEl.equals("SEPARATOR")) {
					if (!wasSeparator && submenu.getItemCount()>0)
						submenu.add(new JSeparator());
					wasSeparator = true;
				} else {
					if (!inStringArray(vListEl, subItems)) {
						JMenuItem mit = new JMenuItem(vListEl);
						mit.addActionListener(e -> handleAddSubmenu.accept(e));
						submenu.add(mit);
						wasSeparator = false;
					}
				}
			}
			// Falls der letzte Eintrag ein equals("SEPARATOR") war
			if (submenu.getItemCount() > 0 && submenu.getItem(submenu.getItemCount() - 1) == null)
				submenu.remove(submenu.getItemCount() - 1);
			UIManager.put("MenuItem.font", null);
			// JMenu.getItem returns null for a separator, which is how the check above detects a
			// trailing one. The submenu is added only if at least one variable is left to add.
			if (submenu.getItemCount() > 0)
				add(submenu);
		}

		//#######################
		// Dritter Teil: Untermenü, um Variablen zu löschen
		// Ein Eintrag für alle Variablen, die in subItem stehen, bzw. für alle Auftragungen
		if (subItems != null && subItems.length>1) {
			// A removal submenu needs at least two subItems entries. The preceding separator is
			// added here only when addAddSubmenu is false.
			if (!addAddSubmenu)
				add(new JSeparator());

			JMenu submenu = new JMenu("Auftragung entfernen");
			UIManager.put("MenuItem.font", Statics.mathFont);
			for (String s : subItems) {
				JMenuItem mit = new JMenuItem(s.trim());
				mit.addActionListener(e -> handleSubSubmenu.accept(e));
				submenu.add(mit);
			}
			// Falls der letzte Eintrag ein equals("SEPARATOR") ist
			if (submenu.getItemCount() > 0 && submenu.getItem(submenu.getItemCount() - 1) == null)
				submenu.remove(submenu.getItemCount() - 1);
			UIManager.put("MenuItem.font", null);
			add(submenu);
		}

		//#######################
		// Vierter Teil: Der Knopf für die Grafik-Einstellungen
		add(new JSeparator());
		JMenuItem mit = new JMenuItem("Weitere Einstellungen");
		mit.addActionListener(e -> handlePopupMenu.accept(e));
		add(mit);
	}

	/**
	 * Both sides are trimmed before comparing, so padded names in subItems still match.
	 */
	private boolean inStringArray(String s, String[] arr) {
		if (arr == null)
			return false;
		for (int i = 0; i < arr.length; i++)
			if (arr[i].trim().equals(s.trim()))
				return true;
		return false;
	}


}
