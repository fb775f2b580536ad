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
        assertTrue(doc.getModel() instanceof NIIModel1D);
        assertTrue(doc.getViewer().getWindow().isShowing());
        edt(() -> {
            feld(doc.getModel(), "aField").setText("-9,81");
            return null;
        });
        ProgrammStart.rechne(doc);
        assertEquals(-4.905, ProgrammStart.wert(doc, 1.0, 1), 1e-6);
        assertEquals("-4,90500", edt(() -> doc.getModelTable().tab.getValueAt(10, 1)));
        ProgrammStart.schliesse(doc);
    }

    @Test
    void undoStelltFeldWiederHer() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        JTextComponent s0 = feld(doc.getModel(), "s0Field");
        edt(() -> {
            String alt = s0.getText();
            s0.setText("5");
            doc.getViewer().addEdit(new de.zallevo.guitools.UndoableTextFieldEdit(s0, alt, "5"));
            doc.getViewer().undoManager.undo();
            return null;
        });
        assertEquals("0", s0.getText());
        ProgrammStart.schliesse(doc);
    }

    @Test
    void schliessenDesLetztenProjektsZeigtStartauswahl() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        edt(() -> {
            for (Document d : new java.util.ArrayList<>(Statics.projektListe)) {
                if (d != doc) Statics.projektSchliessen(d);
            }
            Statics.startAuswahl.setVisible(false);
            return Statics.projektSchliessen(doc);
        });
        assertTrue(Statics.projektListe.isEmpty());
        assertTrue(Statics.startAuswahl.isVisible());
        assertTrue(!doc.getViewer().getWindow().isDisplayable());
    }
}
