/*
 * Checks additional definitions in the default 1D model. It covers constants and variables entered
 * as ZusatzDef objects, a conditional variable, a self-referencing definition, definitions typed
 * into the definition field with an extra table column, user functions and a cubic-spline table
 * function. Each test fills the model on the EDT, computes with ProgrammStart.rechne and compares
 * table columns, where column 1 is s, 2 is v and 3 is a, with exact values.
 */
package de.zallevo.base;

import static de.zallevo.base.ProgrammStart.edt;
import static de.zallevo.base.ProgrammStart.feld;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ZusatzDefTest {

    /**
     * art is looked up in ZusatzDef.RBUNDLE, so it equals the localized label that the model
     * compares against.
     */
    private static ZusatzDef def(String name, String art, String definition) {
        ZusatzDef zd = new ZusatzDef();
        zd.name = name;
        zd.art = ZusatzDef.RBUNDLE.getString(art);
        zd.definition = definition;
        return zd;
    }

    @Test
    void variableAusZusatzdefinitionErgibtExakteLoesung() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        edt(() -> {
            doc.getModel().zdefs.defListe.add(def("k", "Konstante", "4"));
            // With a = F/m = −k·s = −4s, s(0) = 1 and v(0) = 0, the exact solution is s = cos(2t)
            // and a = −4·cos(2t), which the defaults in the other fields must produce.
            doc.getModel().zdefs.defListe.add(def("F", "Variable", "-k·s"));
            feld(doc.getModel(), "aField").setText("F/m");
            feld(doc.getModel(), "defField").setText("");
            feld(doc.getModel(), "s0Field").setText("1");
            feld(doc.getModel(), "dtField").setText("0,01");
            return null;
        });
        ProgrammStart.rechne(doc);
        assertFalse(doc.errorOccured());
        for (double t : new double[]{0.5, 1.0, 2.0}) {
            assertEquals(Math.cos(2 * t), ProgrammStart.wert(doc, t, 1), 1e-6, "s(" + t + ")");
            assertEquals(-4 * Math.cos(2 * t), ProgrammStart.wert(doc, t, 3), 1e-5, "a(" + t + ")");
        }
        java.util.List<String> popup = java.util.Arrays.asList(doc.getModel().getVariableArray());
        assertTrue(popup.contains("F"), popup.toString());
        // The variable popup must list F but not the constant k or the built-in names pi and e.
        assertFalse(popup.contains("k") || popup.contains("pi") || popup.contains("e"), popup.toString());
        ProgrammStart.schliesse(doc);
    }

    @Test
    void bedingteVariableUndSelbstbezug() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        ZusatzDef bed = def("F", "Bedingte_Var", "");
        // F is 2 while t < 1 and 0 afterwards, so a in column 3 reads 2 at t = 0.5 and 0 at t = 2.
        bed.bedingung = "t<1";
        bed.positiv = "2";
        bed.negativ = "0";
        edt(() -> {
            doc.getModel().zdefs.defListe.add(bed);
            feld(doc.getModel(), "defField").setText("");
            return null;
        });
        ProgrammStart.rechne(doc);
        assertFalse(doc.errorOccured());
        assertEquals(2.0, ProgrammStart.wert(doc, 0.5, 3), 1e-12);
        assertEquals(0.0, ProgrammStart.wert(doc, 2.0, 3), 1e-12);
        edt(() -> {
            // F=2*F refers to itself, so werteAuslesen must mark the document as erroneous without
            // starting a computation.
            feld(doc.getModel(), "defField").setText("F=2*F");
            doc.getModel().zdefs.defListe.clear();
            return doc.getModel().werteAuslesen(false);
        });
        assertTrue(doc.errorOccured());
        ProgrammStart.schliesse(doc);
    }

    @Test
    void beschleunigungUndEigeneSpalteAusDemZustandDerZeile() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        edt(() -> {
            feld(doc.getModel(), "aField").setText("F/m");
            feld(doc.getModel(), "defField").setText("k=4\nF=-k*s\nW=0.5*m*v^2+2*s^2");
            feld(doc.getModel(), "s0Field").setText("1");
            feld(doc.getModel(), "dtField").setText("0,1");
            // Adds W as a custom table column, and WERTENVAR is then its column index in the
            // table.
            doc.getCustomTable().handleHeaderPopupSubMenu("W");
            return null;
        });
        for (int verfahren : new int[]{0, 2, 3}) {
            doc.getModel().verfahren = verfahren;
            ProgrammStart.rechne(doc);
            assertFalse(doc.errorOccured());
            for (double t : new double[]{0.2, 0.5, 1.0}) {
                double s = ProgrammStart.wert(doc, t, 1), v = ProgrammStart.wert(doc, t, 2);
                // a = −4s must hold exactly in every row for each of the three methods.
                assertEquals(-4 * s, ProgrammStart.wert(doc, t, 3), 1e-12, "a(" + t + "), Verfahren " + verfahren);
                assertEquals(0.5 * v * v + 2 * s * s, ProgrammStart.wert(doc, t, doc.getModel().WERTENVAR), 1e-12);
            }
        }
        // W starts at 0.5·v²·m + 2·s² = 0 + 2·1² = 2 and must stay near 2 at t = 1.
        assertEquals(2.0, ProgrammStart.wert(doc, 1.0, doc.getModel().WERTENVAR), 1e-4);
        ProgrammStart.schliesse(doc);
    }

    @Test
    void zweiEigeneFunktionen() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        edt(() -> {
            // F = f(2) + g(3) = 2·2 + (3 + 1) = 8, the value expected in column 3.
            feld(doc.getModel(), "defField").setText("f(x)=2*x\ng(y)=y+1\nF=f(2)+g(3)");
            return null;
        });
        assertEquals(0, ProgrammStart.mitMeldungen(() -> {
            ProgrammStart.rechne(doc);
            return null;
        }));
        assertFalse(doc.errorOccured());
        assertEquals(8.0, ProgrammStart.wert(doc, 1.0, 3), 1e-12);
        ProgrammStart.schliesse(doc);
    }

    @Test
    void kubischeSplinesMitFestenRandsteigungen() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        ZusatzDef f = def("f", "Tabellenfkt", "");
        // Points (x | x²) for x = 0 to 4.
        for (int x = 0; x <= 4; x++) {
            f.xDat.add((double) x);
            f.yDat.add((double) x * x);
        }
        f.interpolation = 2;
        edt(() -> {
            doc.getModel().zdefs.defListe.add(f);
            feld(doc.getModel(), "aField").setText("f(t)");
            feld(doc.getModel(), "defField").setText("");
            feld(doc.getModel(), "dtField").setText("0,1");
            return null;
        });
        ProgrammStart.rechne(doc);
        assertEquals(0.40625, ProgrammStart.wert(doc, 0.5, 3), 1e-9);
        // Removing indices 2 to 4 leaves (0|0) and (1|1), whose interpolant is the line y = x, so
        // f(0.5) = 0.5.
        f.xDat.subList(2, 5).clear(); // zwei Punkte (0|0), (1|1): die Gerade
        f.yDat.subList(2, 5).clear();
        ProgrammStart.rechne(doc);
        assertEquals(0.5, ProgrammStart.wert(doc, 0.5, 3), 1e-9);
        ProgrammStart.schliesse(doc);
    }
}
