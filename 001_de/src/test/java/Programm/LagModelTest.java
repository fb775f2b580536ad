package Programm;

import static de.zallevo.base.ProgrammStart.edt;
import static de.zallevo.base.ProgrammStart.feld;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zallevo.base.Document;
import de.zallevo.base.Model;
import de.zallevo.base.ProgrammStart;
import de.zallevo.base.Statics;

import org.junit.jupiter.api.Test;

class LagModelTest {

    private static Document lagrangeProjekt(String ekin, String epot, String def, String start) throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        edt(() -> {
            doc.switchModel("LAGR");
            Model m = doc.getModel();
            feld(m, "sVarField").setText("x");
            feld(m, "vVarField").setText("v");
            feld(m, "ekinField").setText(ekin);
            feld(m, "epotField").setText(epot);
            feld(m, "defField").setText(def);
            feld(m, "sWerteField").setText(start);
            feld(m, "deltatField").setText("π");
            feld(m, "dtField").setText("π/100");
            return null;
        });
        return doc;
    }

    @Test
    void harmonischerOszillator() throws Exception {
        Document doc = lagrangeProjekt("1/2·m·v²", "1/2·k·x²", "m=1\nk=1", "x(t₀) = 1\nv(t₀) = 0");
        assertTrue(doc.getModel() instanceof LagModel);
        ProgrammStart.rechne(doc);
        assertFalse(doc.errorOccured());
        Model m = doc.getModel();
        double[] letzte = m.wertetabelle[m.werteAnzahl - 1];
        assertEquals(Math.PI, letzte[0], 1e-9);
        assertEquals(-1.0, letzte[1], 1e-3);
        assertEquals(0.0, letzte[2], 1e-3);
        ProgrammStart.schliesse(doc);
    }

    @Test
    void leereKinetischeEnergieIstFehlerIhresFeldes() throws Exception {
        Document doc = lagrangeProjekt("", "1/2·k·x²", "k=1", "x(t₀) = 1\nv(t₀) = 0");
        assertEquals(0, ProgrammStart.mitMeldungen(() -> {
            ProgrammStart.rechne(doc);
            return null;
        }));
        assertTrue(doc.errorOccured());
        assertEquals(Statics.fieldErrorColor, feld(doc.getModel(), "ekinField").getBackground());
        ProgrammStart.schliesse(doc);
    }

    @Test
    void nichtBerechenbareEnergieWirdGemeldet() throws Exception {
        Document doc = lagrangeProjekt("1/2·m·v²", "sqrt(-1-x²)", "m=1", "x(t₀) = 1\nv(t₀) = 0");
        assertTrue(ProgrammStart.mitMeldungen(() -> {
            ProgrammStart.rechne(doc);
            return null;
        }) > 0);
        ProgrammStart.schliesse(doc);
    }
}
