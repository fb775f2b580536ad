package de.zallevo.base;

import de.zallevo.guitools.AboutBox;
import de.zallevo.guitools.AskSaveChangesDialog;
import de.zallevo.guitools.GUIDevice;
import de.zallevo.guitools.GreekLetterConstPanel;
import de.zallevo.guitools.SmartInput;
import de.zallevo.guitools.SplashScreen;
import de.zallevo.guitools.StartAuswahl;
import de.zallevo.guitools.UsedDocs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JTextField;

public class Statics {

    private static final boolean printing = false;

    // ---- locales und resources ---------------------------------------------
    public static Locale locale;
    public static final ResourceBundle rBundle;
    public static final ResourceBundle prg_Bundle;
    public static final String os;
    public static Boolean macStartupFile = false; // is used later by Mac Start Dialog, if needed
    public static String homePath; // home path of application

    // ---- strings and constants ---------------------------------------------
    public static final String fileExtension;
    public static final String prgName;
    public static final String prgVersion;
    public static String buildDate;        // muss erst formatiert werden
    // Meldungen: ERROR und WARNING
    public static final int ERROR = 1, WARNING = 2;
    // Verfahren: EULER, HEUN, RK
    public static final int EULER = 0, HEUN = 1, RK = 2, RKPLUS = 3, LAGRANGE = 4, ITERATION = 5;
    // Modus: NOTHING, ZOOM_IN, ZOOM_OUT, MOVE
    public static final int NOTHING = 0, ZOOM_IN = 1, ZOOM_OUT = 2,
            MOVE = 3, MOVEKS = 4, ZOOMKSX = 5, ZOOMKSY = 6, ZOOMKS = 7;
    public static final int DOSELECTION = 8;          // modus for document selection; start of any selection process
    public static final int CHOOSEPOINTWIDTH = 10, CHOOSELINEWIDTH = 11;
    public static final int MOVELEGEND = 20;      // modus to move the plot legend;
    // Colors
    public static final Color sidebarBackColor;
    public static final Color sidebarErrorColor;
    public static final Color sidebarWarningColor;
    public static final Color sidebarTextColor;
    public static final Color fieldBackColor;
    public static final Color fieldErrorColor;
    public static final Color transpBGColor;
    public static final Color transpBGColorDark;
    public static final Color GRAYBACKGROUND = new Color(225, 225, 225);
    public static final Color sidebarButtColor;
    public static final Color sidebarBackButtColor_ro;
    // Liste gueltiger Buchstaben
    public static final String validChars = "";

    // Liste weiterer Buchstaben
    public static final String extraChars = "";
    // Array mit gebraeuchlichen Font-Styles
    public static Font[] fonts;
    public static int labelFontSize;
    public static int mathFontSize;
    public static Font mathFont;
    public static final String SEPARATOR = "SEPARATOR";
    public static final String FKT_VARIABLE = "\u01b6";  // default function variable

    // ---- sonstiges ---------------------------------------------------------
    static {
        String newlang = Preferences.userRoot().node(ResourceBundle.getBundle("resources/Programm").getString("PROGRAM_PREFERECES")).get("LANGUAGE", "");
        if (newlang.isEmpty()) {
            Statics.locale = Locale.getDefault();
        } else {
            Statics.locale = new Locale(newlang);
        }

        rBundle = ResourceBundle.getBundle("de/zallevo/base/resources/Statics", locale);
        prg_Bundle = ResourceBundle.getBundle("resources/Programm", locale);
        os = System.getProperty("os.name"); 		    // selektiert das Betriebssystem
        macStartupFile=false; // is used later by Mac Start Dialog, if needed

        // ---- strings and constants -----------------------------------------
        fileExtension = prg_Bundle.getString("prj_suffix");
        prgName = prg_Bundle.getString("PROGRAM_NAME");
        prgVersion = prg_Bundle.getString("VERSION_NR");

        // ---- Colors --------------------------------------------------------
        sidebarBackColor = new Color(245, 245, 245);
        sidebarErrorColor = new Color(100, 0, 0);
        sidebarWarningColor = new Color(180, 90, 0);
        sidebarTextColor = new Color(40, 40, 40);
        fieldBackColor = new Color(255, 255, 255);    //Color.WHITE
        fieldErrorColor = new Color(255, 230, 230);
        transpBGColor = new Color(160, 160, 160, 160);
        transpBGColorDark = new Color(70, 70, 70, 80);
        sidebarButtColor = new Color(251, 251, 251); // background moving buttons sidebar
        sidebarBackButtColor_ro = new Color(235, 235, 235);// background read only input sidebar

        // build font sets
        fonts = new Font[]{ // einige Bausteine
            new Font("Serif", Font.PLAIN, 13),
            new Font("Serif", Font.BOLD, 13),
            new Font("Serif", Font.ITALIC, 13),
            new Font("Serif", Font.BOLD + Font.ITALIC, 13),
            new Font("SansSerif", Font.PLAIN, 12),
            new Font("SansSerif", Font.BOLD, 12),
            new Font("SansSerif", Font.ITALIC, 12),
            new Font("SansSerif", Font.BOLD + Font.ITALIC, 12),
            new Font("Monospaced", Font.PLAIN, 12),
            new Font("Monospaced", Font.BOLD, 12),
            new Font("Monospaced", Font.ITALIC, 12),
            new Font("Monospaced", Font.BOLD + Font.ITALIC, 12)
        };
        labelFontSize = 13; // Default Schriftgroesse fuer Labels
        mathFontSize = (os.contains("Mac") || os.contains("Win")) ? 15 : 13; // Default Schriftgroesse fuer Mathematik
        mathFont = new Font("Serif", Font.ITALIC, mathFontSize); // Default Font fuer Mathematik
    }
    public static Insets winBorder;
    public static ModelLauncher modelLauncher;
    public static ArrayList<Document> projektListe = new ArrayList<>(); // Liste der geoeffneten Projekte
    public static Document aktProjekt;
    public static UsedDocs usedDocs;
    public static TemplateDoc templateDoc;
    public static boolean launchReady = false;
    public static SmartInput smartInput;
    public static AboutBox aboutBox;
    public static SplashScreen splashScreen;
    public static PrefsDialog prefsDialog;
    public static StartAuswahl startAuswahl;
    public static boolean macSpecialsLoaded = false;

    // ---- statische methoden ------------------------------------------------
    // konvertiere Double in String, je nach Betrag mit unterschiedlichem Format
    public static String doubleToString(double d) {
        NumberFormat df = NumberFormat.getInstance(locale);
        double betrag = Math.abs(d);
        if (betrag >= 10000 || (betrag < 0.001 && betrag > Double.MIN_VALUE)) {
            ((DecimalFormat) df).applyPattern("0.0########E0");
        } else {
            ((DecimalFormat) df).applyPattern("0.######");
        }
        String s = df.format(d);
        if (locale.getLanguage().equals("de")) {
            s = s.replace(".", ",");
        }

        return s;
    }

    public static double stringToDouble(String s) {
        s = s.replace(',', '.');    // Hack: im deutschen gibts Komma statt Dezimalpunkt
        return Double.parseDouble(s);
    }

    // I/O-Hilfsfunktion: lese Zahlenwert aus Textfeld
    // fehlernachricht in einem Dialog
    public static double textFieldToDouble(JTextField tf, boolean verbose) {
        double d = Double.NaN;
        try {
            d = stringToDouble(tf.getText());
            tf.setBackground(fieldBackColor);
        } catch (Exception e) {
            aktProjekt.errorMsg(rBundle.getString("Fehler_im_Eingabefeld!"),
                    rBundle.getString("Das_Eingabefeld_beschreibt_keine_Dezimalzahl."), tf, verbose);
        }
        return d;
    }

    // Hilfsfunktion, um ueber die vertikale Position den Versatz zu bekommen, an dem
    // der naechste String geschrieben werden muss:
    // erkennt und stellt Zeilenumbruch bei \n dar, Rueckgabe: y-Pos fuer naechsten Zeilenumbruch
    public static int drawText(Graphics g, String s, int x, int y) {
        String[] ss = s.split("\n");
        for (int i = 0; i < ss.length; i++) {
            g.drawString(ss[i], x, y);
            y += g.getFontMetrics().getHeight();
        }
        return y;
    }

    public static Rectangle getRealScreenBounds(Window window) {
        Rectangle scrBounds = window.getGraphicsConfiguration().getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(window.getGraphicsConfiguration());
        double sf = GUIDevice.getDisplayScalingFactor(window); // Scaling factor of mainScreen which is targeted
        if (os.contains("Win")) {
            insets.set((int) (insets.top / sf), (int) (insets.left / sf), (int) (insets.bottom / sf), (int) (insets.right / sf));
        }
        scrBounds.x += insets.left;
        scrBounds.y += insets.top;
        scrBounds.width = scrBounds.width - insets.left - insets.right;
        scrBounds.height = scrBounds.height - insets.top - insets.bottom;
        return scrBounds;
    }

    // Ueberarbeitung der Fehlermeldungen fuer Nicht-Programmierer
    // Methode untersucht die Fehlermeldungen auf Vorkommen bestimmter Schluesselwoerter
    // und ersetzt diese durch freundlichere Formulierungen
    public static String translateErrMsg(String msg) {
        // Fehlermeldungen etwas benutzerfreundlicher formulieren
        if (msg == null) {
            msg = "";
        }
        if (msg.contains("util.Vector") && msg.contains("util.Double")) {
            msg = rBundle.getString("A_single_value_can_not_be_assigned_to_a_vector_ and_vice_versa.");
        }
        if (!locale.getCountry().equals("US")) {
            if (msg.contains("No expression entered")) { // Eingabe leer
                msg = rBundle.getString("Kein_gültiger_Ausdruck_angegeben.");
            }
            if (msg.contains("Cannot find value of")) { // Variable unbekannt
                msg = msg.replace("Cannot find value of ", rBundle.getString("Die_Variable_'"));
                msg = msg.replace(": no equation", rBundle.getString("'_ist_nicht_definiert"));
                msg = msg.replace(" and no value set", "");
            }
            if (msg.contains("Encountered")) { // unpassende Funktions-Argumente oder anderer Syntax-Fehler
                // wenn in Java-Fehlermeldung beim " das spitze Klammer '<' folgt, liegt unerwartetes
                // Ende des Ausdrucks vor
                if (msg.charAt(msg.indexOf('"') + 1) == '<') {
                    msg = rBundle.getString("Unerwartetes_Ende_des_Audrucks");
                } else {
                    msg = rBundle.getString("Unerwartet_aufgetretenes_Zeichen_'") + msg.substring(msg.indexOf('"') + 1, msg.indexOf('"') + 2) + "'";
                }
            }
            if ((msg.contains("Function")) && (msg.contains("requires"))) { // zu wenige Fkt-Argumente
                msg = msg.replace("Function", rBundle.getString("Function"));
                msg = msg.replace("requires", rBundle.getString("requires"));
                msg = msg.replace("arguments.", rBundle.getString("arguments"));
            }
        }
        return GreekLetterConstPanel.refactorASCIIStr(msg); // am schluss immer die unicode-zeichen ersetzen
    }

    public static void print(String s) {
    }

    public static void println(String s) {
    }

    public static void neuesProjekt() {
        Document prj = new Document(0);
        aktProjekt = prj;
        projektListe.add(prj);
        winBorder = prj.getViewer().getWindow().getInsets();
        adjustPrjWindow(prj);
        prj.show();
        prj.getViewer().prjNameField.requestFocus();
    }

    public static Boolean projektLadenMitDialog() {
        Document prj = new Document(0);
        if (prj.projektLadenMitDialog() != 2) {
            prj.getViewer().getWindow().dispose();
            return false;
        }
        projektListe.add(prj);
        usedDocs.insertNewElement(prj.dateiName, prj.dateiVerzeichnis);
        winBorder = prj.getViewer().getWindow().getInsets();
        adjustPrjWindow(prj);
        prj.show();
        if (prj.tableViewSize_loaded > 100 && prj.tableViewSize_loaded < prj.getViewer().getAnzeigePane().getWidth()) {
            prj.getViewer().getAnzeigePane().setRightComponent(prj.getViewer().tablePane);
            prj.getViewer().getAnzeigePane().setDividerLocation(prj.getViewer().getAnzeigePane().getWidth() - prj.tableViewSize_loaded);
        } else {
            prj.getViewer().showHideTable(0.0);
        }
        prj.getViewer().getAnzeigePane().doLayout();
        return true;
    }

    public static Boolean projektLaden(String folder, String filename) {
        // pruefen, ob das Dokument schon geoeffnet ist
        Document prj = lookupProjekt(folder, filename);
        if (prj != null) {
            prj.aktivieren(); // bereits geoeffnetes Projekt nach vorn holen
            return true;
        }

        prj = new Document(0); // new Document
        // wenn das Laden des Projekts gecanceled wird, kein neues Doc anlegen
        if (!prj.projektLaden(folder, filename)) {
            prj.getViewer().getWindow().dispose();
            return false;
        }
        projektListe.add(prj);
        usedDocs.insertNewElement(filename, folder);
        winBorder = prj.getViewer().getWindow().getInsets();
        adjustPrjWindow(prj);
        prj.show();
        if (prj.tableViewSize_loaded > 100 && prj.tableViewSize_loaded < prj.getViewer().getAnzeigePane().getWidth()) {
            prj.getViewer().getAnzeigePane().setRightComponent(prj.getViewer().tablePane);
            prj.getViewer().getAnzeigePane().setDividerLocation(prj.getViewer().getAnzeigePane().getWidth() - prj.tableViewSize_loaded);
        } else {
            prj.getViewer().showHideTable(0.0);
        }
        return true;
    }

    public static boolean projektSchliessen(Document prj) {
        // current Document has changed
        if (prj.hasChanged()) {
            switch (new AskSaveChangesDialog(prj).display()) {
                case 1:
                    return false;
                case 2:
                    if (!prj.projektSpeichern(true)) {
                        return false; // evtl. verworfen oder speichern fehlgeschlagen
                    }
                    break;
                default:
                    break;
            }
        }
        // Projekt darstellung schliessen
        prj.getViewer().getWindow().dispose();
        // Projekt aus Liste entfernen
        projektListe.remove(prj);
        // falls Liste leer ist, Startauswahl-Dialog anzeigen, ansonsten letztes
        // Elemt der Liste anzeigen
        if (projektListe.isEmpty()) {
            startAuswahl.setVisible(true);
        } else {
            // das letztgeoeffnete Projekt wird zum aktiven Projekt und angezeigt
            aktProjekt = projektListe.get(projektListe.size() - 1);
            aktProjekt.show();
        }
        return true;

    }

    public static Document lookupProjekt(String pathname, String filename) {
        Document prj = null;
        for (Document projekt : projektListe) {
            prj = projekt;
            if (prj.getPath().equals(pathname) && prj.getFileName().equals(filename)) {
                return prj;
            } else {
                prj = null;
            }
        }
        return prj;
    }

    public static void scaleAllOpenDocuments(float newscale) {
        for (Document projekt : projektListe) {
            Document doc = projekt;
            doc.scale(newscale);
        }
    }

    // positioniere und dimensioniere das neu geoeffnete Projektfenster 'prj'
    public static void adjustPrjWindow(Document prj) {
        // Bildschirmkoordinaten holen
        Dimension sdim = Toolkit.getDefaultToolkit().getScreenSize();
        int top = prj.windowBounds.y;
        int left = prj.windowBounds.x;
        int width = prj.windowBounds.width;
        int height = prj.windowBounds.height;
        int swidth = sdim.width;
        int sheight = sdim.height - prj.getViewer().getWindow().getInsets().top; // kompensiere fuer Menubar
        // Fenster soll Bildschirmbreite besser nutzen?
        if (prefsDialog.adjustWindowToScreen) {
            width = swidth - 10;
            if (swidth > 1024) {
                width = (int) (0.95 * swidth);
            }
            if (swidth > 1450) {
                width = (int) (0.85 * swidth);
            }
            if (swidth > 1920) {
                width = (int) (0.75 * swidth);
            }
            height = (int) (sdim.height * 0.9);
            left = (swidth - width) / 2;
            top = (sheight - height) / 2 + prj.getViewer().getWindow().getInsets().top / 2;
            // Fensterstapel: gibt es schon ein geoeffnetes Projekt,
            // wird die Position verschoben, so dass der Titelbalken sichtbar ist
            left += (projektListe.size() - 1) * 15;
            top += (projektListe.size() - 1) * 10;
        } else { // Window soll auf gespeicherter Position geoeffnet werden
            if (top == -1) {
                width = (int) (swidth * 0.8f);
                height = (int) (sheight * .9f);
                top = (int) ((sheight - height) / 2f * 0.9f);
                left = (swidth - width) / 2;
            }
        }
        //Korrektur zu gross gewaehlter dimensionen
        if (width > swidth) {
            width = swidth;
        }
        if (height > sheight) {
            height = sheight;
        }
        // Korrektur der position, wenn groessere Fenster als der Monitor
        if (left + width > swidth) {
            left = swidth - width;
        }
        if (top + height > sheight) {
            top = sheight - height;
        }
        // Korrektur zu kleiner positionen (oberer linker Eckpunkt soll sichtbar sein)
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        prj.getViewer().getWindow().setBounds(left, top, width, height);
    }

    public static boolean quit() {
        // Kopie der Projektliste anlegen
        ArrayList<Document> plist = new ArrayList<>();
        for (int i = 0; i < projektListe.size(); i++) {
            plist.add(projektListe.get(i));
        }
        // Projektdokumente von oben nach unten schrittweise schliessen, bis keine Projekte mehr geoeffnet sind
        for (int i = plist.size() - 1; i >= 0; i--) {
            Document p = plist.get(i);
            if (!projektSchliessen(p)) {
                return false;
            }
        }
        if (usedDocs != null) {
            usedDocs.writeListToPrefs();    // Liste der geoeffneten Dokumente speichern
            prefsDialog.savePrefs();
        }
        System.exit(0);
        return true;
    }

} //Statics
