package de.zallevo.base;

// this class is called as superclass interface to be extended by
// application specific model launcher
public class ModelLauncher {

    public Model newStdModel(Document prj) {
        return new Model(prj);
    }

    public Model newModel(Document prj, String dim) {
        return new Model(prj);
    }
}
