/*
 * Provides the table of Greek letter names and characters that its subclass also uses for text
 * conversion. It also builds a popup grid with one entry per letter. Each entry, when chosen,
 * climbs from itself through parents and popup invokers to the text component the popup belongs
 * to. It then inserts its text there, fires a "GreekInserted" property change for listeners and
 * returns focus to that field.
 */
package de.zallevo.guitools;

import de.zallevo.base.Statics;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

// Popup mit griechischen Buchstaben fuer Formelfelder
public class GreekLetterPanel {

    // Namen der griechischen Buchstaben (ASCII-Form: Backslash und Name) und ihre Zeichen
    static final String[] NAMES = {
        "alpha", "beta", "gamma", "delta", "epsilon", "zeta", "eta", "theta", "iota", "kappa", "lambda", "mu",
        "nu", "xi", "omicron", "pi", "rho", "sigma", "tau", "upsilon", "phi", "chi", "psi", "omega",
        "Gamma", "Delta", "Theta", "Lambda", "Xi", "Pi", "Sigma", "Upsilon", "Phi", "Psi", "Omega"};
    /**
     * Same order as NAMES, 35 entries each: the character at index i belongs to the name at index
     * i.
     */
    static final String LETTERS = "αβγδεζηθικλμνξοπρστυφχψωΓΔΘΛΞΠΣΥΦΨΩ";

    public static final JPopupMenu greekLettersPM = letterPopup();

    static JPopupMenu letterPopup() {
        JPopupMenu pm = new JPopupMenu();
        // Zero rows and six columns: the 35 letters fill six rows.
        pm.setLayout(new GridLayout(0, 6));
        for (char c : LETTERS.toCharArray()) {
            pm.add(insertItem(String.valueOf(c), String.valueOf(c)));
        }
        return pm;
    }

    // Eintrag, der seinen Text an der Schreibmarke des aufrufenden Feldes einfuegt
    static JMenuItem insertItem(String label, String text) {
        JMenuItem mi = new JMenuItem(label);
        mi.setFont(Statics.mathFont);
        mi.addActionListener(evt -> {
            Component c = mi;
            // A popup's parent chain ends at the popup, so the walk switches to the invoker to
            // reach the field the popup was opened for.
            while (!(c instanceof JTextComponent)) {
                c = (c instanceof JPopupMenu) ? ((JPopupMenu) c).getInvoker() : c.getParent();
            }
            JTextComponent tc = (JTextComponent) c;
            tc.replaceSelection(text);
            // Lets listeners react to the insertion, since replaceSelection does not go through
            // the key handling.
            tc.firePropertyChange("GreekInserted", false, true);
            tc.requestFocusInWindow();
        });
        return mi;
    }
}
