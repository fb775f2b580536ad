/*
 * Checks the program start itself: that starting shows the start selection and installs the
 * examples folder and the manual under homePath. It also checks that each bundled example loads
 * into its matching model class with computed values and no error.
 */
package de.zallevo.base;

import static de.zallevo.base.ProgrammStart.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ProgrammStartTest {

    @Test
    void startZeigtStartauswahl() throws Exception {
        ProgrammStart.starte();
        // launchReady must be set once NewtonII.main has returned.
        assertTrue(Statics.launchReady);
        assertTrue(ProgrammStart.startauswahlNachStart);
        assertTrue(new File(Statics.homePath, "Beispiele").isDirectory(), Statics.homePath);
        assertTrue(new File(Statics.homePath, Statics.prg_Bundle.getString("Handbuchadresse")).isFile());
    }

    @Test
    void beispieleLadenInIhreModellart() throws Exception {
        ProgrammStart.starte();
        String ordner = Statics.prefsDialog.examplesFolder_absolutePath;
        String[] dateien = new File(ordner).list((d, n) -> n.endsWith("." + Statics.fileExtension));
        Arrays.sort(dateien);
        // The sorted names must be exactly these four files, so index i lines up with modelle[i].
        assertEquals(Arrays.asList("1D Federpendel.newton2", "2D Schiefer Wurf.newton2", "3D Schraubenbahn.newton2",
                "Lagrange Pendel.newton2"), Arrays.asList(dateien));
        String[] modelle = {"NIIModel1D", "NIIModel2D", "NIIModel3D", "LagModel"};
        for (int i = 0; i < dateien.length; i++) {
            String datei = dateien[i];
            assertTrue(edt(() -> Statics.projektLaden(ordner, datei)), datei);
            Document doc = Statics.projektListe.get(Statics.projektListe.size() - 1);
            assertEquals(modelle[i], doc.getModel().getClass().getSimpleName());
            // A loaded example is computed, so its table holds more than one row.
            assertTrue(doc.getModel().werteAnzahl > 1, datei);
            assertFalse(doc.errorOccured(), datei);
            ProgrammStart.schliesse(doc);
        }
    }
}
