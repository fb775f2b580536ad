package de.zallevo.guitools;

import static de.zallevo.base.ProgrammStart.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zallevo.base.Document;
import de.zallevo.base.Koordinatensystem;
import de.zallevo.base.ProgrammStart;
import de.zallevo.base.Statics;

import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class KSEinstellungTest {

    /**
     * Reads a private field by reflection. getDeclaredField finds only fields declared on the
     * object's own class, not inherited ones, and otherwise throws NoSuchFieldException.
     */
    private static Object feld(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void eingabe(KSEinstellung dlg, String feld, String text) throws Exception {
        eingabe(dlg, feld, 0, text);
    }

    /**
     * The axis index is 0 for x and 1 for y, as the XMin and YMin assertions show. setText alone
     * fires no ActionEvent, so postActionEvent acts as pressing Enter and lets the dialog take the
     * value.
     */
    private static void eingabe(KSEinstellung dlg, String feld, int achse, String text) throws Exception {
        JTextField tf = ((JTextField[]) feld(dlg, feld))[achse];
        tf.setText(text);
        tf.postActionEvent();
    }

    @Test
    void eingegebenerBereichUndAutomatik() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        edt(() -> {
            doc.setChanged(false);
            doc.switchModel("2D");
            ProgrammStart.feld(doc.getModel(), "vx0Field").setText("2");
            return null;
        });
        ProgrammStart.rechne(doc);
        Koordinatensystem ks = doc.getDiagramm().koordinatensysteme.get(0);
        KSEinstellung dlg = (KSEinstellung) feld(ks, "ksEinstellung");
        // Kept so the last assertion can show that turning the automatic range back on restores
        // this value.
        double xMaxAuto = ks.XMax;
        edt(() -> {
            dlg.activate(-1, -1);
            eingabe(dlg, "anfTF", "0");
            eingabe(dlg, "endTF", "5");
            ((JCheckBox[]) feld(dlg, "autoEintCB"))[0].doClick();
            eingabe(dlg, "eintBrTF", "1");
            // Not a number. XMin stays 0 below, so an invalid entry leaves the previous value.
            eingabe(dlg, "anfTF", "x");
            return null;
        });
        assertTrue(dlg.isVisible());
        assertEquals(0.0, ks.XMin);
        assertEquals(5.0, ks.XMax);
        assertFalse(ks.rechtsAnp);
        assertFalse(ks.autoGitterX);
        assertEquals(1.0, ks.XBigTickDist);
        edt(() -> {
            ((JCheckBox[]) feld(dlg, "autoCB"))[0].doClick();
            dlg.setVisible(false);
            doc.setChanged(false);
            return Statics.projektSchliessen(doc);
        });
        assertTrue(ks.rechtsAnp);
        assertEquals(xMaxAuto, ks.XMax, 1e-9);
    }

    private static Koordinatensystem feder(Document doc) throws Exception {
        edt(() -> {
            ProgrammStart.feld(doc.getModel(), "aField").setText("-4*s");
            ProgrammStart.feld(doc.getModel(), "s0Field").setText("2");
            return null;
        });
        ProgrammStart.rechne(doc);
        return doc.getDiagramm().koordinatensysteme.get(0);
    }

    @Test
    void anfangHinterDemEndeWirdAbgelehnt() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        Koordinatensystem ks = feder(doc);
        KSEinstellung dlg = (KSEinstellung) feld(ks, "ksEinstellung");
        double yMin = ks.YMin, yMax = ks.YMax;
        edt(() -> {
            dlg.activate(-1, -1);
            // The end -3 lies below the current start, so it is refused: YMax stays unchanged and
            // the field is marked.
            eingabe(dlg, "endTF", 1, "-3");
            return null;
        });
        assertEquals(yMax, ks.YMax);
        assertEquals(Statics.fieldErrorColor, ((JTextField[]) feld(dlg, "endTF"))[1].getBackground());
        edt(() -> {
            eingabe(dlg, "anfTF", 1, "0");
            // A start of 5 would lie behind the end, so it is refused and YMin keeps the 0 from
            // the line before.
            eingabe(dlg, "anfTF", 1, "5");
            dlg.setVisible(false);
            return null;
        });
        assertEquals(0.0, ks.YMin);
        assertEquals(yMax, ks.YMax);
        // Shows that the accepted 0 really changed YMin.
        assertTrue(yMin < 0);
        ProgrammStart.schliesse(doc);
    }

    @Test
    void automatikNimmtDenBereichDerDaten() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        Koordinatensystem ks = feder(doc);
        KSEinstellung dlg = (KSEinstellung) feld(ks, "ksEinstellung");
        double xMax = ks.XMax;
        edt(() -> {
            dlg.activate(-1, -1);
            // End first, because a start of 20 entered before it would lie behind the old end and
            // be refused.
            eingabe(dlg, "endTF", 1, "40");
            eingabe(dlg, "anfTF", 1, "20");
            JCheckBox achseSichtbar = (JCheckBox) feld(dlg, "achsenSichtbCB");
            achseSichtbar.doClick();    // zeichnet neu: keine Daten im Bereich
            achseSichtbar.doClick();
            ((JCheckBox[]) feld(dlg, "autoCB"))[1].doClick();
            dlg.setVisible(false);
            return null;
        });
        assertEquals(xMax, ks.XMax, 1e-9);
        assertTrue(ks.YMax < 20);
        ProgrammStart.schliesse(doc);
    }
}
