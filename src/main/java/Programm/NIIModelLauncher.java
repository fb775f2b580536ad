/*
 * Chooses the physics model for a project document. The standard model is 1D, and newModel tests
 * the dimension string for "LAGR", then "2D", then "3D" in that order, with 1D as the fallback.
 */
package Programm;

import de.zallevo.base.Document;
import de.zallevo.base.Model;
import de.zallevo.base.ModelLauncher;

public class NIIModelLauncher extends ModelLauncher {

    @Override
    public Model newStdModel(Document prj) {
        return new NIIModel1D(prj);
    }

    @Override
    public Model newModel(Document prj, String dim) {
        if (dim.contains("LAGR")) {
            return new LagModel(prj);
        } else if (dim.contains("2D")) {
            return new NIIModel2D(prj);
        } else if (dim.contains("3D")) {
            return new NIIModel3D(prj);
        } else {
            return new NIIModel1D(prj);
        }
    }
}
