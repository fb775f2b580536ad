package Programm;

import static de.zallevo.base.ProgrammStart.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zallevo.base.Document;
import de.zallevo.base.ProgrammStart;
import de.zallevo.base.Statics;

import org.junit.jupiter.api.Test;

class NIIModelLauncherTest {

    @Test
    void modellArtNachKennung() throws Exception {
        Document doc = ProgrammStart.neuesProjekt();
        NIIModelLauncher launcher = new NIIModelLauncher();
        assertEquals(NIIModel1D.class, launcher.newModel(doc, "1D").getClass());
        assertEquals(NIIModel2D.class, launcher.newModel(doc, "2D").getClass());
        assertEquals(NIIModel3D.class, launcher.newModel(doc, "3D").getClass());
        assertEquals(LagModel.class, launcher.newModel(doc, "LAGR").getClass());
        for (String dim : new String[]{"3D", "2D", "1D"}) {
            edt(() -> {
                doc.setChanged(false);
                doc.switchModel(dim);
                return null;
            });
            assertEquals("NIIModel" + dim, doc.getModel().getClass().getSimpleName());
        }
        ProgrammStart.schliesse(doc);
    }
}
