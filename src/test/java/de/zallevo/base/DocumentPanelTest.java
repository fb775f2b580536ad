/*
 * Drives a freshly opened project window through ProgrammStart helpers. Each test creates a
 * project, edits Swing components inside the event thread via edt, and recalculates with rechne.
 * It then checks the model, the tables or the diagram, and ends by closing projects. Dialogs the
 * code opens are answered through mitDialogen with button labels, a typed character or a file.
 * Project list and start selection live in Statics and are shared by all tests.
 */
package de.zallevo.base;

import static de.zallevo.base.ProgrammStart.edt;
import static de.zallevo.base.ProgrammStart.feld;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Programm.NIIModel1D;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class DocumentPanelTest {

    @Test
    void freierFallImNeuenProjekt() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        // A new project starts with the one-dimensional NIIModel1D.
        assertTrue(doc.getModel() instanceof NIIModel1D);
        assertTrue(doc.getViewer().getWindow().isShowing());
        edt(() -> {
            // Fields take a decimal comma, matching the table text checked below.
            feld(doc.getModel(), "aField").setText("-9,81");
            return null;
        });
        ProgrammStart.rechne(doc);
        // -4.905 is half of -9.81, which is what s = a·t²/2 gives at t = 1.
        assertEquals(-4.905, ProgrammStart.wert(doc, 1.0, 1), 1e-6);
        // Row 10 of column 1 is expected to hold that same value, shown with five decimals and a
        // comma.
        assertEquals("-4,90500", edt(() -> doc.getModelTable().tab.getValueAt(10, 1)));
        edt(() -> {
            feld(doc.getModel(), "aField").setText("0,04");
            feld(doc.getModel(), "s0Field").setText("-10");
            // Hiding the axes lets the value range drop below zero instead of reaching down to the
            // origin.
            doc.getDiagramm().koordinatensysteme.get(0).achseSichtbar = false;
            return null;
        });
        ProgrammStart.rechne(doc);
        assertTrue(doc.getDiagramm().koordinatensysteme.get(0).YMax < 0); // s von -10 bis -8, ohne Achsen: die Hochachse endet unter 0
        ProgrammStart.schliesse(doc);
    }

    @Test
    void zeitlupeZeichnetImEreignisThread() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        // The slider is private, so it is read by reflection.
        java.lang.reflect.Field f = DocumentPanel.class.getDeclaredField("calcLengthSlider");
        f.setAccessible(true);
        javax.swing.JSlider slider = (javax.swing.JSlider) f.get(doc.getViewer());
        java.util.List<Boolean> imEdt = new java.util.concurrent.CopyOnWriteArrayList<>();
        edt(() -> {
            // Records, for every slider change, whether it ran on the event thread.
            slider.addChangeListener(e -> imEdt.add(javax.swing.SwingUtilities.isEventDispatchThread()));
            doc.getViewer().slomoButt.doClick();
            return null;
        });
        // Polls at most 300 times 50 ms, about 15 s, until calcSlomo turns false.
        for (int i = 0; i < 300 && doc.getModel().calcSlomo; i++) Thread.sleep(50); // bis SlomoThread.done()
        // An empty task waited for through edt lets changes queued before it run first.
        edt(() -> null);
        assertTrue(imEdt.size() > 2 && !imEdt.contains(false), imEdt.toString()); // der Schieber laeuft mit, nur im Event-Thread
        // After slow motion the slider stands at its end, 100.
        assertEquals(100, slider.getValue());
        ProgrammStart.schliesse(doc);
    }

    @Test
    void undoStelltFeldWiederHer() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        JTextComponent s0 = feld(doc.getModel(), "s0Field");
        edt(() -> {
            // Selecting all makes the typed "5" replace the content.
            s0.selectAll();
            return null;
        });
        ProgrammStart.tippe(s0, "5");
        assertEquals("5", s0.getText());
        MenusTest.klicke(doc, "undoItem");
        // Undo brings back the field's starting text "0".
        assertEquals("0", s0.getText());
        ProgrammStart.schliesse(doc);
    }

    @Test
    void vergleichswerteImportierenUndLoeschen() throws Exception {
        java.io.File csv = java.nio.file.Files.createTempFile("messung", ".csv").toFile();
        // Three points separated by semicolons, with decimal commas.
        java.nio.file.Files.writeString(csv.toPath(), "0;0\n1;0,5\n2;2\n");
        Document doc = ProgrammStart.neuesProjekt();
        ProgrammStart.rechne(doc);
        edt(() -> {
            // Switches comparison values on and shows their table.
            doc.getExtras().werteCBox.doClick();
            doc.getViewer().setAktTableByType(Tabelle.COMPVAL_TABLE);
            return null;
        });
        String fortfahren = Statics.rBundle.getString("Fortfahren");
        java.util.ResourceBundle projekt = java.util.ResourceBundle.getBundle("de/zallevo/base/resources/Projekt");
        javax.swing.AbstractButton importieren = ProgrammStart.knopf(doc.getViewer(), projekt.getString("Vergleichswerte_importieren"));
        // Answers continue, picks the csv file, then confirms with Import.
        ProgrammStart.mitDialogen(importieren::doClick, fortfahren, csv,
                java.util.ResourceBundle.getBundle("de/zallevo/guitools/resources/TableImportDialog").getString("Import"));
        javax.swing.JTable tab = doc.getCompValTable().tab;
        // Row 1 comes from the line "1;0,5".
        assertEquals(0.5, tab.getValueAt(1, 1));
        double[][] punkte = doc.getDiagramm().koordinatensysteme.get(0).wertePlotArray;
        // The third imported point "2;2" reaches the diagram.
        assertEquals(2.0, punkte[2][1]);
        ProgrammStart.mitDialogen(ProgrammStart.knopf(doc.getViewer(), projekt.getString("Vergleichswerte_loeschen"))::doClick, fortfahren);
        // After deleting, the cell holds no value.
        assertEquals(null, tab.getValueAt(1, 1));
        ProgrammStart.schliesse(doc);
    }

    @Test
    void tasteDOhneBefehlstasteVerwirftKeineAenderungen() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        edt(() -> {
            doc.setChanged(true);
            return null;
        });
        String abbrechen = java.util.ResourceBundle.getBundle("de/zallevo/guitools/resources/AskSaveChangesDialog").getString("Abbrechen");
        // A plain 'd' in the save dialog must not discard changes; cancelling keeps the project
        // open.
        ProgrammStart.mitDialogen(() -> Statics.projektSchliessen(doc), 'd', abbrechen);
        assertTrue(Statics.projektListe.contains(doc));
        ProgrammStart.schliesse(doc);
    }

    @Test
    void schliessenDesLetztenProjektsZeigtStartauswahl() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        edt(() -> {
            // Iterates over a copy, because closing a project changes projektListe.
            for (Document d : new java.util.ArrayList<>(Statics.projektListe)) {
                if (d != doc) Statics.projektSchliessen(d);
            }
            // Hidden first, so that showing it again can be observed.
            Statics.startAuswahl.setVisible(false);
            return Statics.projektSchliessen(doc);
        });
        assertTrue(Statics.projektListe.isEmpty());
        assertTrue(Statics.startAuswahl.isVisible());
        // Closing the last project disposes its window.
        assertTrue(!doc.getViewer().getWindow().isDisplayable());
    }
}
