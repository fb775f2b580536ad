package de.zallevo.guitools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.singularsys.extensions.xjep.XJep;
import de.zallevo.base.ProgrammStart;
import de.zallevo.base.Statics;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class GreekLetterConstPanelTest {

    @Test
    void namenUeberstehenAnzeigeUndRueckweg() {
        for (String p : new String[]{"t_0", "ω_0", "μ_0", "C_12", "a_1_2", "x_ZDEFVAR", "ƶ", "m_el", "vx", "φ"}) {
            assertEquals(p, GreekLetterConstPanel.refactorStr(GreekLetterConstPanel.factorASCIIStr(p)), p);
        }
        assertEquals("x(t) = A·sin(ω₀·t)", GreekLetterConstPanel.factorASCIIStr("x(t) = A*sin(\\omega_0*t)"));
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
        assertEquals(9.0, (Double) jep.evaluate(jep.parse(GreekLetterConstPanel.refactorStr("1/2·m·v²"))), 1e-12);
        assertEquals(2.1, (Double) jep.evaluate(jep.parse(GreekLetterConstPanel.refactorStr("ε₀+0,1"))), 1e-12);
        assertEquals("x(t_0) = 0", GreekLetterConstPanel.refactorStr("x(t₀) = 0"));
        assertEquals("x_1,y_2", GreekLetterConstPanel.refactorStr("x₁,y₂"));
        assertEquals("max(1,2)", GreekLetterConstPanel.refactorStr("max(1,2)"));
    }

    @Test
    void eingabehilfeFolgtDenEinstellungen() throws Exception {
        ProgrammStart.starte();
        SmartInput si = Statics.smartInput;
        int alt = si.getValue();
        try {
            JTextField tf = new JTextField("v_0*alpha");
            si.setValue(0);
            GreekLetterConstPanel.tfInputHook(tf);
            assertEquals("v_0*alpha", tf.getText());
            si.setValue(SmartInput.defaultValue);
            tf.setText("v_0*alpha ");
            GreekLetterConstPanel.tfInputHook(tf);
            GreekLetterConstPanel.tfInputHook(tf);
            assertEquals("v₀·α ", tf.getText());
            tf.setText("beta2*alphabet 0,5");
            GreekLetterConstPanel.tfInputHook(tf);
            assertEquals("beta2·alphabet 0,5", tf.getText());
            si.setValue(SmartInput.defaultValue | SmartInput.SMARTINPUT_BACKSLASHNEEDED);
            tf.setText("alpha+\\beta");
            GreekLetterConstPanel.tfInputHook(tf);
            assertEquals("alpha+β", tf.getText());
            assertTrue(GreekLetterConstPanel.applySmartInputOnLoad("C_1").equals("C₁"));
        } finally {
            si.setValue(alt);
        }
    }
}
