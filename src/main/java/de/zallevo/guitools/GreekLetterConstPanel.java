/*
 * Converts formula text between the display form shown in input fields and an ASCII or parser
 * form. The display form uses Greek letters, subscript digits, a middle dot for multiplication and
 * a decimal comma. All conversions are static and read one shared SmartInput object that decides
 * which automatic replacements apply. Creating an instance replaces that object, loads its stored
 * setting from the user preferences and adds a constants submenu to the letter popup. tfInputHook
 * rewrites a field while the user types, the refactor methods turn display text back into parsable
 * or plain ASCII text, and factorASCIIStr and applySmartInputOnLoad go the other way.
 */
package de.zallevo.guitools;

import de.zallevo.base.Statics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

// Smart-Input: Formelfelder zeigen Unicode (griechische Buchstaben, Indizes, Malpunkt, Konstanten),
// der Parser erhaelt daraus parsebaren Text
public class GreekLetterConstPanel extends GreekLetterPanel {

    /**
     * Shared by every static method; the constructor replaces it.
     */
    private static SmartInput smartInput = new SmartInput();
    /**
     * This class's own popup, built by the inherited letterPopup; the constructor appends the
     * constants menu to it.
     */
    public static JPopupMenu greekLettersPM = letterPopup();

    // Konstanten des Parsers (Model.parserNeu): Anzeige, Text im Feld, ASCII-Ersatz des Zeichens
    private static final String[][] CONSTANTS = {
        {"π = 3,14159", "π", null}, {"\u0207 = 2,71828", "\u0207", "e"}, {"ĉ = 299792458 m/s", "ĉ", "c"},
        {"ĝ = 9,80665 m/s²", "ĝ", "g"}, {"Ĝ = 6,6743·10⁻¹¹ m³/(kg·s²)", "Ĝ", "G"},
        {"μ₀ = 1,25664·10⁻⁶ N/A²", "μ₀", null}, {"ε₀ = 8,85419·10⁻¹² F/m", "ε₀", null},
        {"μ\u0299 = 9,27401·10⁻²⁴ J/T", "μ\u0299", "_B"}, {"qe = 1,60218·10⁻¹⁹ C", "qe", null},
        {"me = 9,10938·10⁻³¹ kg", "me", null}, {"mp = 1,67262·10⁻²⁷ kg", "mp", null},
        {"mn = 1,67493·10⁻²⁷ kg", "mn", null}, {"mα = 6,64466·10⁻²⁷ kg", "mα", null},
        {"mμ = 1,88353·10⁻²⁸ kg", "mμ", null}, {"û = 1,66054·10⁻²⁷ kg", "û", null},
        {"ĥ = 6,62607·10⁻³⁴ Js", "ĥ", "h"}, {"\u0127 = 1,05457·10⁻³⁴ Js", "\u0127", "hbar"},
        {"k\u0299 = 1,38065·10⁻²³ J/K", "k\u0299", null}, {"Ñ = 6,02214·10²³ /mol", "Ñ", null},
        {"ɱ = 9,10938·10⁻³¹ kg", "ɱ", "m_el"}, {"ḿ = 9,10938·10⁻³¹ kg", "ḿ", "m_el"},
        {"ҽ = 2,71828", "ҽ", "e"}};
    /**
     * The position of each character equals its digit value, so indexOf gives the digit and
     * charAt(d - '0') gives back the character.
     */
    private static final String SUB = "₀₁₂₃₄₅₆₇₈₉", SUP = "⁰¹²³⁴⁵⁶⁷⁸⁹";
    private static final String ID = "\\p{L}\\p{N}_";
    /**
     * Backslash plus a name, not followed by a letter: "\alpha2" matches, while "\alphax" does
     * not.
     */
    private static final Pattern ASCII_GREEK = Pattern.compile("\\\\(" + String.join("|", NAMES) + ")(?![\\p{L}])");
    /**
     * The lookbehind blocks names preceded by a letter, digit, underscore or backslash, so the
     * "eta" in "theta" is never replaced.
     */
    private static final String WORD = "(?<![" + ID + "\\\\])(" + String.join("|", NAMES) + ")";
    /**
     * Because a non-letter must follow, "beta" typed at the end of a field stays as it is until
     * the next character, and "betax" is never converted.
     */
    private static final Pattern WORD_GREEK = Pattern.compile(WORD + "(?=\\P{L})");      // beim Tippen: erst wenn ein Zeichen folgt
    private static final Pattern WORD_GREEK_ENDE = Pattern.compile(WORD + "(?!\\p{L})"); // fuer den Parser: auch am Ende
    /**
     * "x_12" gives x₁₂; in "x_1_2" only the final "_2" matches, because "_1" is followed by an
     * underscore.
     */
    private static final Pattern INDEX = Pattern.compile("_(\\d+)(?![_\\d])");

    public GreekLetterConstPanel(SmartInput si) {
        smartInput = si;
        // Reads the stored integer under the program's preference node and keeps the current value
        // when nothing is stored.
        si.setValue(java.util.prefs.Preferences.userRoot().node(Statics.prg_Bundle.getString("PROGRAM_PREFERECES"))
                .getInt("SMART_INPUT", si.getValue()));
        JMenu konstanten = new JMenu("Konstanten");
        for (String[] k : CONSTANTS) {
            konstanten.add(insertItem(k[0], k[1]));
        }
        greekLettersPM.add(konstanten);
    }

    // Anzeige -> Parser-Form: Indizes, Exponenten, Malpunkt, Dezimalkomma
    public static String refactorStr(String s) {
        s = refactor(s, true);
        // With smart input on and no backslash required, bare names such as "alpha" also become
        // Greek letters, including at the end of the text.
        return smartInput.isOn() && !smartInput.backslashNeeded() ? greek(s, WORD_GREEK_ENDE) : s;
    }

    private static String refactor(String s, boolean dezimalkomma) {
        StringBuilder sb = new StringBuilder();
        // One entry per open bracket: true when the bracket directly follows a letter, digit or
        // underscore, i.e. a function call.
        java.util.ArrayDeque<Boolean> fktKlammern = new java.util.ArrayDeque<>();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int sub = SUB.indexOf(c), sup = SUP.indexOf(c);
            if (sub >= 0 || sup >= 0) {
                char prev = (i > 0) ? s.charAt(i - 1) : ' ';
                // Only the first digit of a run gets the marker: "x₁₂" becomes "x_12" and "x²"
                // becomes "x^2".
                if ((sub >= 0 ? SUB : SUP).indexOf(prev) < 0) {
                    sb.append(sub >= 0 ? '_' : '^');
                }
                sb.append(sub >= 0 ? sub : sup);
            } else if (c == '·' || c == '⋅' || c == '∙') {
                sb.append('*');
            } else if (dezimalkomma && c == ',' && i > 0 && i + 1 < s.length() && Character.isDigit(s.charAt(i - 1))
                    && Character.isDigit(s.charAt(i + 1)) && !Boolean.TRUE.equals(fktKlammern.peek())
                    && !isIndex(s, i)) {
                // A comma between digits becomes a point: "1,5" and "(1,5)" give "1.5" and
                // "(1.5)", but in "f(1,5)" the comma stays as an argument separator.
                sb.append('.');
            } else {
                if (c == '(') {
                    fktKlammern.push(i > 0 && (Character.isLetterOrDigit(s.charAt(i - 1)) || s.charAt(i - 1) == '_'));
                } else if (c == ')' && !fktKlammern.isEmpty()) {
                    // A closing bracket with no open entry is copied without touching the stack.
                    fktKlammern.pop();
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // Ziffern vor dem Komma gehoeren zu einem Namen (z.B. x_1,y_2)
    private static boolean isIndex(String s, int i) {
        // Skips back over the digits before the comma; "x_1,2" and "x1,2" end on '_' and 'x', so
        // their commas are kept.
        int j = i - 1;
        while (j >= 0 && Character.isDigit(s.charAt(j))) {
            j--;
        }
        return j >= 0 && (Character.isLetter(s.charAt(j)) || s.charAt(j) == '_' || SUB.indexOf(s.charAt(j)) >= 0);
    }

    public static String refactorTF(JTextComponent tf) {
        return refactorStr(tf.getText());
    }

    // ASCII- bzw. Parser-Form -> Anzeige
    public static String factorASCIIStr(String s) {
        // Works whatever the smart-input settings are: "\alpha*x_1" gives "α·x₁".
        return subscripts(greek(s, ASCII_GREEK)).replace('*', '·');
    }

    // Anzeige -> ASCII (fuer Textdateien und Fehlermeldungen)
    public static String refactorASCIIStr(String s) {
        // The decimal comma is left unchanged here.
        s = refactor(s, false);
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            int g = LETTERS.indexOf(c);
            String k = null;
            for (String[] kon : CONSTANTS) {
                // When several constants end in the same character, the last one in the array
                // wins, because the loop does not stop at a match.
                if (kon[2] != null && kon[1].charAt(kon[1].length() - 1) == c) {
                    k = kon[2];
                }
            }
            // Greek letters become a backslash plus their name, such as "α" to "\alpha"; combining
            // diacritical marks (U+0300 to U+036F) are dropped.
            sb.append(g >= 0 ? "\\" + NAMES[g] : (k != null ? k : (c >= '\u0300' && c < '\u0370' ? "" : String.valueOf(c))));
        }
        return sb.toString();
    }

    // Text aus Dateien oder erzeugte Namen gemaess den Einstellungen anzeigen
    public static String applySmartInputOnLoad(String s) {
        if (!smartInput.isOn()) {
            return s;
        }
        s = greek(s, ASCII_GREEK);
        // Subscripts and the middle dot are applied only when their own options are on.
        if (smartInput.numIndOn()) {
            s = subscripts(s);
        }
        return smartInput.multOn() ? s.replace('*', '·') : s;
    }

    // andere Malpunkte durch '·' ersetzen
    public static String repairCDot(String s) {
        return s.replace('⋅', '·').replace('∙', '·');
    }

    // Eingabehilfe, bei jedem Tastendruck in den Formelfeldern aufgerufen
    public static void tfInputHook(JTextComponent tf) {
        if (!smartInput.isOn()) {
            return;
        }
        String alt = tf.getText();
        String s = alt;
        if (smartInput.numIndOn()) {
            s = subscripts(s);
            // Turns a digit typed right after a subscript digit into a subscript too: "x₁"
            // followed by "2" gives "x₁₂".
            Matcher m = Pattern.compile("(?<=[" + SUB + "])\\d").matcher(s);
            while (m.find()) {
                s = s.substring(0, m.start()) + SUB.charAt(s.charAt(m.start()) - '0') + s.substring(m.end());
                // The matcher is reset on the rebuilt string after every replacement, so it starts
                // again from the beginning.
                m = m.reset(s);
            }
        }
        if (smartInput.multOn()) {
            s = s.replace('*', '·');
        }
        s = greek(s, ASCII_GREEK);
        if (!smartInput.backslashNeeded()) {
            s = greek(s, WORD_GREEK);
        }
        if (!s.equals(alt)) {
            // The caret moves by the change in length: "\alpha " with the caret at 7 becomes "α "
            // with the caret at 2.
            int caret = tf.getCaretPosition() + s.length() - alt.length();
            tf.setText(s);
            // Clamped to the new text; the text is set only when it changed, so unchanged input
            // keeps its caret and selection.
            tf.setCaretPosition(Math.max(0, Math.min(s.length(), caret)));
        }
    }

    private static String greek(String s, Pattern p) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // NAMES and LETTERS share indices, so the position of the matched name selects its
            // letter.
            m.appendReplacement(sb, String.valueOf(LETTERS.charAt(java.util.Arrays.asList(NAMES).indexOf(m.group(1)))));
        }
        return m.appendTail(sb).toString();
    }

    private static String subscripts(String s) {
        Matcher m = INDEX.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            StringBuilder idx = new StringBuilder();
            for (char d : m.group(1).toCharArray()) {
                // Each digit of the group maps to the subscript character at the same index.
                idx.append(SUB.charAt(d - '0'));
            }
            m.appendReplacement(sb, idx.toString());
        }
        return m.appendTail(sb).toString();
    }
}
