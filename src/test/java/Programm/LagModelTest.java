/*
 * Checks the Lagrange model by loading the bundled pendulum example, overwriting its input fields
 * with a custom system and computing it. lagrangeProjekt yields the loaded document. planet builds
 * on it with a Sun–Earth setup in SI units and asserts that the computation ends without message
 * dialogs and without an error flag. Each test closes its documents through
 * ProgrammStart.schliesse, so later tests start from a short project list.
 */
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

    // oeffnet das Beispiel wie Hilfe → Beispiele und traegt ein eigenes System ein (Felder in der Reihenfolge
    // Koordinaten, Geschwindigkeiten, Ekin, Epot, Definitionen, Startwerte, Δt, dt)
    private static Document lagrangeProjekt(String... felder) throws Exception {
        ProgrammStart.starte();
        String ordner = Statics.prefsDialog.examplesFolder_absolutePath;
        // projektLaden runs on the EDT and appends to Statics.projektListe, so the document just
        // loaded is taken as the last entry.
        assertTrue(edt(() -> Statics.projektLaden(ordner, "Lagrange Pendel." + Statics.fileExtension)));
        Document doc = Statics.projektListe.get(Statics.projektListe.size() - 1);
        String[] namen = {"sVarField", "vVarField", "ekinField", "epotField", "defField", "sWerteField", "deltatField", "dtField"};
        edt(() -> {
            // Only the first felder.length names are filled, so callers pass at most eight values.
            // A caller passing six keeps the example's Δt and dt.
            for (int i = 0; i < felder.length; i++) feld(doc.getModel(), namen[i]).setText(felder[i]);
            return null;
        });
        return doc;
    }

    private static Document planet(String omega0) throws Exception {
        Document doc = lagrangeProjekt("r; φ", "vr; ω", "1/2·m·(vr²+r²·ω²)", "-Ĝ·M·m/r", "M=1,989e30\nm=5,97e24",
                "r(t₀) = 1,496e11\nvr(t₀) = 0\nφ(t₀) = 0\nω(t₀) = " + omega0, "3,156e7", "3,156e7/101");
        assertTrue(doc.getModel() instanceof LagModel);
        // mitMeldungen counts the AutoDialogs that appear during the computation, so zero means no
        // message was shown.
        assertEquals(0, ProgrammStart.mitMeldungen(() -> {
            ProgrammStart.rechne(doc);
            return null;
        }));
        assertFalse(doc.errorOccured());
        return doc;
    }

    @Test
    void planetenbahnInSIEinheiten() throws Exception {
        // 1.991e-7 rad/s is about 2π/3.156e7, one revolution over the computed time span.
        Document doc = planet("1,991e-7");          // Kreisbahn: r bleibt
        Model m = doc.getModel();
        // The last row's time equals the Δt entered above, within 1 s.
        assertEquals(3.156e7, m.wertetabelle[m.werteAnzahl - 1][0], 1);
        // Column 1 holds r, which may deviate from its start value by at most 0.1 %.
        for (int i = 0; i < m.werteAnzahl; i++) assertEquals(1.496e11, m.wertetabelle[i][1], 1.496e11 * 1e-3, "t=" + m.wertetabelle[i][0]);
        Model kreis = m;
        edt(() -> {
            // startwerteSetzenAusSelektion rewrites the start-value field from table row 3, and
            // the assertion below requires the ω(t₀) line to survive that rewrite.
            kreis.startwerteSetzenAusSelektion(3);       // Tabellenzeile als neue Startwerte
            return null;
        });
        assertTrue(feld(m, "sWerteField").getText().contains("ω(t₀)"), feld(m, "sWerteField").getText());
        ProgrammStart.schliesse(doc);

        doc = planet("1,5e-7");                      // Ellipse: r > 0, Drehimpuls m·r²·ω bleibt
        m = doc.getModel();
        // z[1] is r and z[4] is ω, so r²·ω per unit mass must stay at its start value
        // (1.496e11)²·1.5e-7 within a relative 1e-4.
        double drehimpuls = 1.496e11 * 1.496e11 * 1.5e-7;
        double rMin = 1.496e11;
        for (int i = 0; i < m.werteAnzahl; i++) {
            double[] z = m.wertetabelle[i];
            rMin = Math.min(rMin, z[1]);
            assertEquals(drehimpuls, z[1] * z[1] * z[4], drehimpuls * 1e-4, "t=" + z[0]);
        }
        // Starting slower than the circular speed makes the start the farthest point, so r must
        // dip below 1e11 m while staying positive.
        assertTrue(rMin > 0 && rMin < 1e11, "rMin=" + rMin);
        ProgrammStart.schliesse(doc);
    }

    @Test
    void leereKinetischeEnergieIstFehlerIhresFeldes() throws Exception {
        // Only six fields are given, so Δt and dt come from the example, and the kinetic energy is
        // left empty.
        Document doc = lagrangeProjekt("x", "v", "", "1/2·k·x²", "k=1", "x(t₀) = 1\nv(t₀) = 0");
        assertEquals(0, ProgrammStart.mitMeldungen(() -> {
            ProgrammStart.rechne(doc);
            return null;
        }));
        assertTrue(doc.errorOccured());
        // The empty field is reported by coloring it with fieldErrorColor, not by a dialog, since
        // the message count above is zero.
        assertEquals(Statics.fieldErrorColor, feld(doc.getModel(), "ekinField").getBackground());
        ProgrammStart.schliesse(doc);
    }

    @Test
    void nichtBerechenbareEnergieWirdGemeldet() throws Exception {
        // sqrt(-1-x²) has a negative argument for every x, so the energy cannot be evaluated.
        Document doc = lagrangeProjekt("x", "v", "1/2·m·v²", "sqrt(-1-x²)", "m=1", "x(t₀) = 1\nv(t₀) = 0");
        assertTrue(ProgrammStart.mitMeldungen(() -> {
            ProgrammStart.rechne(doc);
            return null;
        }) > 0);
        ProgrammStart.schliesse(doc);
    }
}
