package de.zallevo.base;

import Programm.NewtonII;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Startet das Programm einmal wie NewtonII.main (Einstellungen unter target/test-prefs). */
public final class ProgrammStart {

    private static boolean gestartet;
    static boolean startauswahlNachStart;

    private ProgrammStart() {
    }

    public static synchronized void starte() throws Exception {
        if (gestartet) return;
        Preferences prefs = Preferences.userRoot().node(java.util.ResourceBundle.getBundle("resources/Programm").getString("PROGRAM_PREFERECES"));
        prefs.putBoolean("CHECKUPDATE", false);
        prefs.putInt("PROGSTART", 0);
        prefs.flush();
        NewtonII.main(new String[0]);
        startauswahlNachStart = Statics.startAuswahl.isVisible();
        gestartet = true;
    }

    public static <T> T edt(Callable<T> c) throws Exception {
        AtomicReference<T> r = new AtomicReference<>();
        AtomicReference<Exception> ex = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.set(c.call());
            } catch (Exception e) {
                ex.set(e);
            }
        });
        if (ex.get() != null) throw ex.get();
        return r.get();
    }

    public static Document neuesProjekt() throws Exception {
        starte();
        return edt(() -> {
            Statics.neuesProjekt();
            return Statics.aktProjekt;
        });
    }

    /** schliesst die modalen Meldungsdialoge, die waehrend aktion erscheinen; liefert deren Anzahl */
    public static int mitMeldungen(Callable<?> aktion) throws Exception {
        java.util.concurrent.atomic.AtomicInteger anzahl = new java.util.concurrent.atomic.AtomicInteger();
        Thread schliesser = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (w instanceof de.zallevo.guitools.AutoDialog && w.isShowing()) {
                        anzahl.incrementAndGet();
                        SwingUtilities.invokeLater(() -> w.setVisible(false));
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        schliesser.setDaemon(true);
        schliesser.start();
        try {
            aktion.call();
        } finally {
            schliesser.interrupt();
        }
        return anzahl.get();
    }

    /** schliesst das Projekt ohne Rueckfrage */
    public static void schliesse(Document doc) throws Exception {
        edt(() -> {
            doc.setChanged(false);
            return Statics.projektSchliessen(doc);
        });
    }

    /** ein Eingabefeld des Modells (privates Feld) */
    public static JTextComponent feld(Object model, String name) throws Exception {
        Class<?> c = model.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (JTextComponent) f.get(model);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) throw e;
            }
        }
    }

    /** rechnet das Modell wie der Berechnen-Knopf und wartet auf das Ende */
    public static void rechne(Document doc) throws Exception {
        edt(() -> {
            doc.getModel().werteAuslesen(false);
            doc.getModel().startCalculation();
            return null;
        });
        while (doc.getModel().isCalculating()) Thread.sleep(20);
        edt(() -> null);
    }

    /** Wert der Wertetabelle in der Zeile zur Zeit t */
    public static double wert(Document doc, double t, int spalte) {
        Model m = doc.getModel();
        for (int i = 0; i < m.werteAnzahl; i++) {
            if (Math.abs(m.wertetabelle[i][0] - t) < 1e-9) return m.wertetabelle[i][spalte];
        }
        throw new AssertionError("keine Zeile fuer t=" + t);
    }
}
