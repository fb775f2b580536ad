/*
 * Starts the program. It formats the build date, shows a splash screen and derives the
 * installation folder from the location of this class file. It then stores the model launcher and
 * the shared dialogs in Statics fields, advancing the splash bar between steps. After the splash
 * closes, it opens the file given as the first argument or follows the start preference. Any Error
 * or Exception ends in a message dialog and exit code 1.
 */
package Programm;

import de.zallevo.base.PrefsDialog;
import de.zallevo.base.Statics;
import de.zallevo.guitools.AboutBox;
import de.zallevo.guitools.AutoDialog;
import de.zallevo.guitools.GreekLetterConstPanel;
import de.zallevo.guitools.MacSpecials;
import de.zallevo.guitools.SmartInput;
import de.zallevo.guitools.SplashScreenHiRes;
import de.zallevo.guitools.SplashScreenLoRes;
import de.zallevo.guitools.StartAuswahl;
import de.zallevo.guitools.UsedDocs;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JFrame;

public class NewtonII {

    public static void main(String[] args) {
        try {
            // das splash screen kann erst angezeigt werden, wenn der build-
            // date String formatiert ist
            if (Statics.locale.getLanguage().equals("de")) {
                Statics.buildDate = Statics.prg_Bundle.getString("BUILD_DATE");
            } else {
                // BUILD_DATE is read in the dd.MM.yyyy pattern and rewritten as a long date for
                // the current locale. A parse failure falls through to the Exception handler and
                // ends the program.
                DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Statics.locale);
                Statics.buildDate = df.format(new SimpleDateFormat("dd.MM.yyyy").parse(Statics.prg_Bundle.getString("BUILD_DATE")));
            }
            // Java 8 and older report versions such as "1.8", while later releases start with
            // their major number, so only old runtimes get the low-resolution splash.
            if (System.getProperty("java.version").startsWith("1.")) {
                Statics.splashScreen = new SplashScreenLoRes();
            } else {
                Statics.splashScreen = new SplashScreenHiRes();
            }
            Statics.splashScreen.setVisible(true);
            // The incrBar steps add up to 100 (5, six times 15, then 5), so a new step needs the
            // others adjusted.
            Statics.splashScreen.incrBar(5);
            // When run from a jar, getFile gives
            // "file:/.../Newton-II.jar!/Programm/NewtonII.class", which is why the "file:" prefix
            // is removed further down.
            String mypath = NewtonII.class.getResource("NewtonII.class").getFile();
            // kodierte Zeichen (%20 fuer Leerzeichen, Umlaute) im Pfad zuruecksetzen
            mypath = java.net.URLDecoder.decode(mypath.replace("+", "%2B"), java.nio.charset.StandardCharsets.UTF_8);
            if (Statics.os.contains("Win")) {
                // Pfad auf Window-Systemen analysieren
                mypath = mypath.replace("file:/", "");
                // Backslashes here are also what lets the File.separator search below match on
                // Windows.
                mypath = mypath.replace("/", "\\");
            }
            // verbleibendes "file:"-Praefix entfernen
            mypath = mypath.replace("file:", "");
            // If the expected name is absent, indexOf returns -1 and substring throws. The
            // exception is swallowed and the untrimmed path becomes homePath.
            try {
                if (Statics.os.contains("Mac")) {
                    // Unterscheidung, ob laufendes Programm .jar oder .app ist
                    if (mypath.contains("Newton-II.app")) {
                        // Keeps the folder that holds the bundle, including its trailing
                        // separator: "/Apps/Newton-II.app/Contents/..." becomes "/Apps/".
                        mypath = mypath.substring(0, mypath.indexOf("Newton-II.app"));
                    } else {
                        mypath = mypath.substring(0, mypath.indexOf("Newton-II.jar"));
                    }
                } else if (mypath.contains("Newton-II.jar")) {
                    mypath = mypath.substring(0, mypath.indexOf("Newton-II.jar"));
                } else {
                    // Run from a class folder rather than a jar, the path is cut back to the
                    // classes root.
                    mypath = mypath.substring(0, mypath.indexOf("Programm" + File.separator + "NewtonII.class"));
                }
            } catch (Exception ignore) {
            }
            Statics.homePath = mypath;
            //load physics modells:
            Statics.splashScreen.incrBar(15);
            Statics.modelLauncher = new NIIModelLauncher();
            //setup SmartInput Dialog
            Statics.splashScreen.incrBar(15);
            Statics.smartInput = new SmartInput();
            // setup preferences dialog
            Statics.splashScreen.incrBar(15);
            // Construction order matters here: PrefsDialog takes the SmartInput made just before,
            // and UsedDocs later takes this PrefsDialog.
            Statics.prefsDialog = new PrefsDialog(Statics.smartInput);
            //setup start auswahl dialog
            Statics.splashScreen.incrBar(15);
            Statics.startAuswahl = new StartAuswahl();
            if (Statics.os.contains("Mac")) {
                // The instance is not kept, since only its construction is needed.
                new MacSpecials();
            }
            Statics.aboutBox = new AboutBox();
            Statics.splashScreen.incrBar(15);
            new GreekLetterConstPanel(Statics.smartInput);
            Statics.splashScreen.incrBar(15);
            Statics.usedDocs = new UsedDocs(Statics.prefsDialog);
            Statics.splashScreen.incrBar(5);
            Statics.splashScreen.cleanup();

            // Start-Verhalten nur ausfuehren, wenn keine Mac-Startdatei vorliegt
            if (!Statics.macStartupFile) {
                // check ob eine Datei uebergeben wurde
                if (args.length > 0) {
                    // Only the first argument is used. Making it absolute guarantees a parent
                    // folder, which is passed with a trailing "/".
                    File file = new File(args[0]).getAbsoluteFile();// projektLaden(dir,fnam)
                    Statics.projektLaden(file.getParent() + "/", file.getName());
                } else {
                    // If the start choice is not 0 to 3, no window is opened. For choices 2 and 3,
                    // a failed load falls back to the start dialog.
                    switch (Statics.prefsDialog.progStart) {
                        case 0: // start_auswahl
                            Statics.startAuswahl.setVisible(true);
                            break;
                        case 1: // new_project
                            Statics.neuesProjekt();
                            break;
                        case 2: // last_project
                            if (!Statics.prefsDialog.checkLastProject(true)) {
                                Statics.startAuswahl.setVisible(true);
                            } else {
                                if (!Statics.projektLaden(Statics.prefsDialog.lastProjectPath, Statics.prefsDialog.lastProjectFName)) {
                                    Statics.startAuswahl.setVisible(true);
                                }
                            }
                            break;
                        case 3: // load_project
                            if (!Statics.projektLadenMitDialog()) {
                                Statics.startAuswahl.setVisible(true);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Set only once the whole sequence has succeeded, because both error paths exit before
            // reaching it.
            Statics.launchReady = true;
        } catch (Error err) {
            err.printStackTrace();
            (new AutoDialog((JFrame) null)).display("Fatal Error:", err.getMessage());
            System.exit(1);
        } catch (Exception ex) {
            ex.printStackTrace();
            (new AutoDialog((JFrame) null)).display("Java Exception:", ex.getMessage());
            System.exit(1);
        }
    }

} //NewtonII
