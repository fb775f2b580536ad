package de.zallevo.guitools;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;

// Informationen ueber den Bildschirm, auf dem eine Komponente liegt
public class GUIDevice {

    // Verhaeltnis Geraete-Pixel zu Benutzer-Koordinaten (HiDPI), nie 0
    public static double getDisplayScalingFactor(Component c) {
        // Without a display there is no graphics device to ask, so no scaling is assumed.
        if (GraphicsEnvironment.isHeadless()) {
            return 1.0;
        }
        GraphicsConfiguration gc = (c == null) ? null : c.getGraphicsConfiguration();
        if (gc == null) {
            gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        }
        double sf = gc.getDefaultTransform().getScaleX();
        // A scale of zero or less becomes 1.0, so callers can divide by the result.
        return (sf > 0) ? sf : 1.0;
    }
}
