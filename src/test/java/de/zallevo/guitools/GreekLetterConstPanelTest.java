/*
 * Checks how GreekLetterConstPanel converts between ASCII input (backslash Greek names, underscore
 * indices, `*`) and display form (Greek letters, subscript digits, middle dot). It also checks
 * that converting the display form back yields text XJep can evaluate, and that the text-field
 * hook obeys the global SmartInput bits. The last two tests drive a whole new project through
 * ProgrammStart helpers: typing into the definition field, computing, and loading templates.
 */
package de.zallevo.guitools;

import static de.zallevo.base.ProgrammStart.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.singularsys.extensions.xjep.XJep;
import de.zallevo.base.Document;
import de.zallevo.base.Extras;
import de.zallevo.base.ProgrammStart;
import de.zallevo.base.Statics;

import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class GreekLetterConstPanelTest {

    @Test
    void namenUeberstehenAnzeigeUndRueckweg() {
        // Each name must survive the trip to display form and back unchanged, whether it has a
        // multi-part index, a letter index, a non-ASCII letter or no Greek part at all.
        for (String p : new String[]{"t_0", "ω_0", "μ_0", "C_12", "a_1_2", "x_ZDEFVAR", "ƶ", "m_el", "vx", "φ"}) {
            assertEquals(p, GreekLetterConstPanel.refactorStr(GreekLetterConstPanel.factorASCIIStr(p)), p);
        }
        assertEquals("x(t) = A·sin(ω₀·t)", GreekLetterConstPanel.factorASCIIStr("x(t) = A*sin(\\omega_0*t)"));
        // On the way back, a Greek letter gets its backslash name, while the decimal comma and the
        // umlaut stay as they are.
        assertEquals("\\phi_0*x = 0,5 ü", GreekLetterConstPanel.refactorASCIIStr("φ₀·x = 0,5 ü"));
        assertEquals("a·b·c", GreekLetterConstPanel.repairCDot("a⋅b∙c"));
    }

    @Test
    void anzeigeformWirdParsebar() throws Exception {
        XJep jep = new XJep();
        jep.setImplicitMul(true);
        jep.addVariable("ε_0", 2.0);
        jep.addVariable("m", 2.0);
        jep.addVariable("v", 3.0);
        assertEquals("1/2*m*v^2", GreekLetterConstPanel.refactorStr("1/2·m·v²"));
        // Worked number: with m=2 and v=3, 1/2*2*3^2 gives 9.
        assertEquals(9.0, (Double) jep.evaluate(jep.parse(GreekLetterConstPanel.refactorStr("1/2·m·v²"))), 1e-12);
        // ε₀ becomes ε_0 (value 2.0), and the expected 2.1 only holds if 0,1 is read as a decimal
        // number, while the next lines keep commas that separate names or arguments.
        assertEquals(2.1, (Double) jep.evaluate(jep.parse(GreekLetterConstPanel.refactorStr("ε₀+0,1"))), 1e-12);
        assertEquals("x(t_0) = 0", GreekLetterConstPanel.refactorStr("x(t₀) = 0"));
        assertEquals("x_1,y_2", GreekLetterConstPanel.refactorStr("x₁,y₂"));
        assertEquals("max(1,2)", GreekLetterConstPanel.refactorStr("max(1,2)"));
    }

    @Test
    void eingabehilfeFolgtDenEinstellungen() throws Exception {
        ProgrammStart.starte();
        SmartInput si = Statics.smartInput;
        // The SmartInput value is global, so it is restored in finally for the tests that follow.
        int alt = si.getValue();
        try {
            JTextField tf = new JTextField("v_0*alpha");
            si.setValue(0);
            GreekLetterConstPanel.tfInputHook(tf);
            assertEquals("v_0*alpha", tf.getText());
            si.setValue(SmartInput.defaultValue);
            tf.setText("v_0*alpha ");
            GreekLetterConstPanel.tfInputHook(tf);
            // A second call must leave the text as the first call made it.
            GreekLetterConstPanel.tfInputHook(tf);
            assertEquals("v₀·α ", tf.getText());
            // A digit without an underscore stays a plain digit, and alphabet is not touched
            // because only a whole Greek name is converted.
            tf.setText("beta2*alphabet 0,5");
            GreekLetterConstPanel.tfInputHook(tf);
            assertEquals("β2·alphabet 0,5", tf.getText());
            // With the backslash bit set, only the name written with a backslash is converted.
            si.setValue(SmartInput.defaultValue | SmartInput.SMARTINPUT_BACKSLASHNEEDED);
            tf.setText("alpha+\\beta");
            GreekLetterConstPanel.tfInputHook(tf);
            assertEquals("alpha+β", tf.getText());
            assertTrue(GreekLetterConstPanel.applySmartInputOnLoad("C_1").equals("C₁"));
        } finally {
            si.setValue(alt);
        }
    }

    @Test
    void griechischerNameAlsWortAmEndeUndVorEinemIndex() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        JTextComponent def = ProgrammStart.feld(doc.getModel(), "defField");
        edt(() -> {
            // The typed alpha goes at the end, after the `*`, and must stay ASCII there, while the
            // earlier lines are converted.
            def.setText("alpha=3\nbeta_12=2\nF=β₁₂*");
            return null;
        });
        ProgrammStart.tippe(def, "alpha");
        assertEquals("α=3\nβ₁₂=2\nF=β₁₂·alpha", def.getText());
        ProgrammStart.rechne(doc);
        assertFalse(doc.errorOccured());
        // 6 comes from β₁₂=2 times alpha=3, so α and alpha name the same variable.
        assertEquals(6.0, ProgrammStart.wert(doc, 1.0, 3), 1e-12);
        ProgrammStart.schliesse(doc);
    }

    /**
     * Clicks the template button held in the Extras field named item, read by reflection and
     * clicked on the EDT.
     */
    private static void vorlage(Document doc, String item) throws Exception {
        Field f = Extras.class.getDeclaredField(item);
        f.setAccessible(true);
        edt(() -> {
            ((AbstractButton) f.get(doc.getExtras())).doClick();
            return null;
        });
    }

    @Test
    void vorlagenTeilenIhreRegler() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        edt(() -> {
            doc.getExtras().fktCBox.doClick();
            return null;
        });
        vorlage(doc, "cosFMI");
        SuperSlider omega = doc.getExtras().sliderListe.stream().filter(r -> r.getName().equals("ω_0")).findFirst().get();
        edt(() -> {
            omega.getValueField().selectAll();
            return null;
        });
        // The typed value uses a decimal comma.
        ProgrammStart.tippe(omega.getValueField(), "1,41421");
        vorlage(doc, "sinFMI");
        vorlage(doc, "sinAMI");
        // Loading two more templates that use ω_0 must reuse the one slider and keep its typed
        // value.
        assertEquals(1, doc.getExtras().sliderListe.stream().filter(r -> r.getName().equals("ω_0")).count());
        assertEquals(1.41421, omega.getValue(), 1e-9);
        ProgrammStart.schliesse(doc);
    }
}
