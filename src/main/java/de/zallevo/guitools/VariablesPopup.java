/*
 * Builds a popup menu from the model's variable names, sending every item's clicks to the one
 * supplied handler; an entry reading SEPARATOR becomes a divider line instead.
 */
package de.zallevo.guitools;

import de.zallevo.base.Model;
import de.zallevo.base.Statics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class VariablesPopup extends JPopupMenu {

    public VariablesPopup(Model m, Consumer<ActionEvent> handlePopupMenu) {
        ActionListener al = e -> handlePopupMenu.accept(e);

        String[] vList = m.getVariableArray();
        // ohne Variablenliste bleibt das Menü leer
        if (vList == null) {
            return;
        }
         
        // The math font is applied through the global defaults only while these items are created,
        // then the override is cleared so later menu items are unaffected.
        UIManager.put("MenuItem.font", Statics.mathFont);
        for (String s : vList) {
        	if(s.equals("SEPARATOR"))
        		add(new JSeparator());
        	else{
        		JMenuItem mit = new JMenuItem(s);
        		mit.addActionListener(al);
        		add(mit);
        	}
        }
        UIManager.put("MenuItem.font", null);
    }
}
