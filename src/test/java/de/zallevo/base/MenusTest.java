/*
 * Exercises the menu bar of a document window by clicking private Menus items through reflection,
 * as a user would. It covers switching between one, four and 3D coordinate systems, showing,
 * hiding and copying the table, and a save and reload round trip that keeps the model kind, a
 * field formula and an added slider constant. It also covers Edit-menu copy and paste for text
 * fields and table rows. Clipboard checks read the system clipboard directly, so these tests need
 * a real desktop toolkit.
 */
package de.zallevo.base;

import static de.zallevo.base.ProgrammStart.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zallevo.guitools.SuperSlider;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

class MenusTest {

    /**
     * The item name must match a declared field of Menus; it is read by reflection and clicked on
     * the EDT.
     */
    static void klicke(Document doc, String item) throws Exception {
        Field f = Menus.class.getDeclaredField(item);
        f.setAccessible(true);
        edt(() -> {
            ((AbstractButton) f.get(doc.getViewer().getMenus())).doClick();
            return null;
        });
    }

    // wie Menus: die Tabelle ist ausgeblendet, wenn der Teiler am rechten Rand steht
    private static boolean tabelleSichtbar(Document doc) throws Exception {
        return edt(() -> {
            javax.swing.JSplitPane pane = doc.getViewer().getAnzeigePane();
            // validate lays the split pane out first, so the divider location and width reflect
            // the latest toggle.
            pane.validate();
            return pane.getDividerLocation() <= 0.99 * pane.getWidth();
        });
    }

    @Test
    void diagrammAufteilungUnd3D() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        // Each click replaces the diagram's coordinate systems, so the size and class checks
        // follow each click directly.
        klicke(doc, "fourKS");
        assertEquals(4, doc.getDiagramm().koordinatensysteme.size());
        klicke(doc, "oneKS3D");
        assertEquals(1, doc.getDiagramm().koordinatensysteme.size());
        assertTrue(doc.getDiagramm().koordinatensysteme.get(0) instanceof Koordinatensystem3D);
        klicke(doc, "oneKS");
        assertEquals(Koordinatensystem.class, doc.getDiagramm().koordinatensysteme.get(0).getClass());
        ProgrammStart.schliesse(doc);
    }

    @Test
    void tabelleEinAusblendenUndKopieren() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        ProgrammStart.rechne(doc);
        edt(() -> {
            // The table state is set directly first, so the two menu toggles below run from a
            // known start: the first shows the table and the second hides it.
            doc.getViewer().showHideTable(0);
            doc.getViewer().getAnzeigePane().validate();
            return null;
        });
        klicke(doc, "tabShowItem");
        assertTrue(tabelleSichtbar(doc));
        klicke(doc, "tabShowItem");
        assertFalse(tabelleSichtbar(doc));
        klicke(doc, "tabCopyItem");
        String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals(102, text.split("\n").length, text);
        ProgrammStart.schliesse(doc);
    }

    @Test
    void speichernUndLadenBehaeltModellUndRegler() throws Exception {
        File ordner = Files.createTempDirectory("newton2").toFile();
        Document doc = ProgrammStart.neuesProjekt();
        edt(() -> {
            doc.switchModel("3D");
            // Adds the slider constant b_1 with value 1 and range 0 to 20000. The az formula
            // refers to it as b₁, and saving must keep both.
            doc.getModel().konstanteHinzu("b_1", 1.0, 0.0, 20000.0);
            ProgrammStart.feld(doc.getModel(), "azField").setText("-b₁/1000");
            doc.dateiVerzeichnis = ordner.getPath() + File.separator;
            doc.dateiName = "Test";
            // The temp folder and name make projektSpeichern write without asking for a file.
            return doc.projektSpeichern(false);
        });
        ProgrammStart.schliesse(doc);
        assertTrue(edt(() -> Statics.projektLaden(ordner.getPath() + File.separator, "Test." + Statics.fileExtension)));
        Document geladen = Statics.projektListe.get(Statics.projektListe.size() - 1);
        assertEquals("NIIModel3D", geladen.getModel().getClass().getSimpleName());
        assertEquals("-b₁/1000", ProgrammStart.feld(geladen.getModel(), "azField").getText());
        // The constant added last is expected as the last slider after loading.
        SuperSlider b = geladen.getModel().sliderListe.get(geladen.getModel().sliderListe.size() - 1);
        assertEquals("b_1", b.getName());
        assertEquals(20000.0, b.getMax());
        ProgrammStart.schliesse(geladen);
    }

    // setzt den Fokus, oeffnet Bearbeiten wie mit der Maus und waehlt den Menuepunkt
    private static void bearbeiten(Document doc, java.awt.Component fokus, String item) throws Exception {
        edt(() -> fokus.requestFocusInWindow());
        // Polls at most 100 × 20 ms = 2 s until the component holds the permanent focus, since the
        // Edit actions act on the focus owner.
        for (int i = 0; i < 100 && java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() != fokus; i++) Thread.sleep(20);
        klicke(doc, "editMenu");
        // The pause lets the menu open before its item is clicked, as it would with the mouse.
        Thread.sleep(200);
        klicke(doc, item);
    }

    private static String zwischenablage() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void bearbeitenMitDerMausKopiertUndFuegtEin() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        ProgrammStart.rechne(doc);
        javax.swing.text.JTextComponent a = ProgrammStart.feld(doc.getModel(), "aField");
        javax.swing.text.JTextComponent abbruch = ProgrammStart.feld(doc.getModel(), "abbrBedField");
        edt(() -> {
            a.selectAll();
            return null;
        });
        bearbeiten(doc, a, "copyItem");
        assertEquals(a.getText(), zwischenablage());
        bearbeiten(doc, abbruch, "pasteItem");
        // Pasting into the abort-condition field must give the exact text copied from the
        // acceleration field.
        assertEquals(a.getText(), abbruch.getText());
        javax.swing.JTable tab = doc.getModelTable().tab;
        edt(() -> {
            // Rows 1 and 2 are selected, so copying must put exactly two lines on the clipboard.
            tab.setRowSelectionInterval(1, 2);
            return null;
        });
        bearbeiten(doc, tab, "copyItem");
        assertEquals(2, zwischenablage().trim().split("\n").length, zwischenablage());
        ProgrammStart.schliesse(doc);
    }
}
