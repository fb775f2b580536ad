/*
 * Test helpers that start the application once per JVM and drive it from a test thread. edt runs
 * code on the Swing event thread and rethrows its exceptions. rechne, mitMeldungen and mitDialogen
 * wait for computations or answer modal dialogs from the calling thread. feld and knopf find
 * private input fields and buttons by reflection or by component search. All public entry points
 * call starte, directly or through neuesProjekt, before touching Statics, and must be called from
 * a thread other than the EDT.
 */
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

    /**
     * Set only after main has returned, so a failing start is tried again on the next call. The
     * synchronized method keeps concurrent callers from starting twice.
     */
    private static boolean gestartet;
    static boolean startauswahlNachStart;

    private ProgrammStart() {
    }

    public static synchronized void starte() throws Exception {
        if (gestartet) return;
        // The preferences are written and flushed before main runs, so the started program sees
        // update checks off and PROGSTART at 0.
        Preferences prefs = Preferences.userRoot().node(java.util.ResourceBundle.getBundle("resources/Programm").getString("PROGRAM_PREFERECES"));
        prefs.putBoolean("CHECKUPDATE", false);
        prefs.putInt("PROGSTART", 0);
        prefs.flush();
        NewtonII.main(new String[0]);
        // Recorded right after start, before any test hides or shows the start selection.
        startauswahlNachStart = Statics.startAuswahl.isVisible();
        gestartet = true;
    }

    public static <T> T edt(Callable<T> c) throws Exception {
        AtomicReference<T> r = new AtomicReference<>();
        AtomicReference<Exception> ex = new AtomicReference<>();
        // invokeAndWait throws an Error when called from the EDT, so edt must not be nested inside
        // an edt call. Checked exceptions from c are caught inside and rethrown here on the
        // caller's thread.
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
            for (Document d : new java.util.ArrayList<>(Statics.projektListe)) { // was ein fehlgeschlagener Test offen liess
                // Clearing the changed flag first keeps projektSchliessen from opening a save
                // prompt that would block the EDT.
                d.setChanged(false);
                Statics.projektSchliessen(d);
            }
            Statics.neuesProjekt();
            return Statics.aktProjekt;
        });
    }

    /** schliesst die modalen Meldungsdialoge, die waehrend aktion erscheinen; liefert deren Anzahl */
    public static int mitMeldungen(Callable<?> aktion) throws Exception {
        java.util.concurrent.atomic.AtomicInteger anzahl = new java.util.concurrent.atomic.AtomicInteger();
        // Every 100 ms the watcher hides each showing AutoDialog from the EDT and counts it, so
        // modal messages cannot block the action.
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
        // As a daemon, the watcher cannot keep the JVM alive if the interrupt is missed.
        schliesser.setDaemon(true);
        schliesser.start();
        try {
            aktion.call();
        } finally {
            // The interrupt in finally stops the watcher even when the action throws, and the
            // count is read afterwards.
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
        // Walks up the superclass chain because input fields may be declared in a base model
        // class. The NoSuchFieldException is rethrown once Object's superclass, null, is reached.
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
            // werteAuslesen(false) reads the input fields into the model before the computation
            // starts.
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
            // Times are matched within 1e-9 because they accumulate rounding, for example 10 × 0.1
            // giving 0.9999999999999999 instead of 1.0.
            if (Math.abs(m.wertetabelle[i][0] - t) < 1e-9) return m.wertetabelle[i][spalte];
        }
        throw new AssertionError("keine Zeile fuer t=" + t);
    }

    /** tippt text in das Feld wie an der Tastatur (Zeichen und Loslassen der Taste) */
    public static void tippe(JTextComponent tf, String text) throws Exception {
        for (char c : text.toCharArray()) {
            edt(() -> {
                long jetzt = System.currentTimeMillis();
                // AWT requires KEY_TYPED events to carry VK_UNDEFINED and the character, while the
                // released event carries the key code for that character.
                tf.dispatchEvent(new java.awt.event.KeyEvent(tf, java.awt.event.KeyEvent.KEY_TYPED, jetzt, 0, java.awt.event.KeyEvent.VK_UNDEFINED, c));
                tf.dispatchEvent(new java.awt.event.KeyEvent(tf, java.awt.event.KeyEvent.KEY_RELEASED, jetzt, 0,
                        java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c), c));
                return null;
            });
        }
    }

    /** ein Knopf mit diesem Text im Fenster */
    public static javax.swing.AbstractButton knopf(java.awt.Container c, String text) {
        for (java.awt.Component k : c.getComponents()) {
            // Depth-first search over nested containers, returning the first button with exactly
            // this text, or null.
            if (k instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) k).getText())) return (javax.swing.AbstractButton) k;
            javax.swing.AbstractButton b = k instanceof java.awt.Container ? knopf((java.awt.Container) k, text) : null;
            if (b != null) return b;
        }
        return null;
    }

    /** startet aktion auf dem EDT und beantwortet die folgenden modalen Dialoge der Reihe nach:
     *  eine Datei waehlt sie im Dateidialog, ein Text klickt den Knopf dieses Namens, ein Zeichen drueckt diese Taste
     *  auf dem Standardknopf */
    public static void mitDialogen(Runnable aktion, Object... antworten) throws Exception {
        // Counted down in finally, so the final await also ends when the action throws.
        java.util.concurrent.CountDownLatch fertig = new java.util.concurrent.CountDownLatch(1);
        // invokeLater instead of invokeAndWait, because a modal dialog opened by the action blocks
        // the EDT until this thread answers it.
        SwingUtilities.invokeLater(() -> {
            try {
                aktion.run();
            } finally {
                fertig.countDown();
            }
        });
        for (Object antwort : antworten) {
            Runnable klick = null;
            // Each answer polls the open windows for up to 200 × 50 ms = 10 s. When several
            // windows match, the last one found in getWindows wins.
            for (int i = 0; klick == null && i < 200; i++) {
                Thread.sleep(50);
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    if (!w.isShowing()) continue;
                    if (antwort instanceof java.io.File && w instanceof java.awt.FileDialog) {
                        java.awt.FileDialog fd = (java.awt.FileDialog) w;
                        java.io.File f = (java.io.File) antwort;
                        klick = () -> {
                            fd.setDirectory(f.getParent());
                            fd.setFile(f.getName());
                            java.awt.Button ok = ersterKnopf(fd);   // OK des Dateidialogs
                            // The first java.awt.Button found in the file dialog is taken as its
                            // OK button and fired with an ActionEvent.
                            ok.dispatchEvent(new java.awt.event.ActionEvent(ok, java.awt.event.ActionEvent.ACTION_PERFORMED, ok.getActionCommand()));
                        };
                    } else if (antwort instanceof Character && w instanceof javax.swing.JDialog
                            && ((javax.swing.JDialog) w).getRootPane().getDefaultButton() != null) {
                        javax.swing.JButton k = ((javax.swing.JDialog) w).getRootPane().getDefaultButton();
                        char c = (Character) antwort;
                        klick = () -> k.dispatchEvent(new java.awt.event.KeyEvent(k, java.awt.event.KeyEvent.KEY_PRESSED,
                                System.currentTimeMillis(), 0, java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c), c));
                    } else if (antwort instanceof String && w instanceof java.awt.Dialog && knopf(w, (String) antwort) != null) {
                        klick = knopf(w, (String) antwort)::doClick;
                    }
                }
            }
            if (klick == null) throw new AssertionError("kein Dialog fuer " + antwort);
            // The answer runs on the EDT, and the loop then looks for the window belonging to the
            // next answer.
            SwingUtilities.invokeLater(klick);
        }
        // After the last answer the action must end within 10 s. The empty edt call then flushes
        // pending UI events.
        if (!fertig.await(10, java.util.concurrent.TimeUnit.SECONDS)) throw new AssertionError("Aktion endet nicht");
        edt(() -> null);
    }

    private static java.awt.Button ersterKnopf(java.awt.Container c) {
        for (java.awt.Component k : c.getComponents()) {
            // Depth-first: a direct button is returned, otherwise nested containers are searched
            // in order.
            java.awt.Button b = k instanceof java.awt.Button ? (java.awt.Button) k : k instanceof java.awt.Container ? ersterKnopf((java.awt.Container) k) : null;
            if (b != null) return b;
        }
        return null;
    }
}
