/*
 * Builds a project window that holds the menu bar, a row of toolbar buttons and a save popup, and
 * routes menu and button actions to the Document passed in, to its model, viewer, tables and
 * diagram, or to the application-wide Statics. The constructor runs initComponents to create and
 * wire the components. It then loads icons, adapts the menus to the operating system, adds the
 * platform shortcut modifier to top-level accelerators and fills the decimal-places submenu.
 * Enabled states, check marks and labels are recomputed from the document by menu-selected and
 * popup listeners each time a menu opens, and state shared between windows lives in Statics.
 */
package de.zallevo.base;

import de.zallevo.guitools.KSEinstellung;
import de.zallevo.guitools.MyFilenameFilter;
import de.zallevo.guitools.UpdateDialog;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Closing does not dispose the frame directly. initComponents sets DO_NOTHING_ON_CLOSE, and the
 * windowClosing listener hands the document to Statics.projektSchliessen, the same call the close
 * menu item makes, so that method decides what happens to the window.
 */
public class Menus extends javax.swing.JFrame {
    private static final long serialVersionUID = 1L;

    // Der verwendete i18n-ResourceBundle
    private final ResourceBundle rbundle = java.util.ResourceBundle.getBundle("de/zallevo/base/resources/Menus", Statics.locale);
    /**
     * Refers to the very same ResourceBundle object as rbundle, so keys looked up through either
     * name come from the Menus bundle for Statics.locale; there is no second bundle behind this
     * name.
     */
    private final ResourceBundle anzeigeDGL_Strings = rbundle;

    /**
     * The project this window serves. It is assigned in the constructor before initComponents and
     * read by nearly every handler and by the setBounds override, so it must not be null.
     */
    private Document document;

    /**
     * Creates new form Menus
     * @param doc
     */
    public Menus(Document doc) {
        // Platform menu shortcut modifier as an extended mask, for example Command on macOS and
        // Control on most other systems. It is added later to each accelerator defined with plain
        // modifiers in initComponents and to the decimal-place shortcuts.
        int shortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        document = doc;
        // Must run before the icon calls and the menu rearranging below, because every button,
        // menu and item is created inside it and is null until then.
        initComponents();
        // Icons come from Statics.splashScreen, each button getting a normal and a rollover image
        // from the same base path with an _ro suffix. The print button's icon, set from a fixed
        // PNG in initComponents, is overwritten here.
        neuButton.setIcon(Statics.splashScreen.getMultiResIcon("/images/NewDoc",1));
        neuButton.setRolloverIcon(Statics.splashScreen.getMultiResIcon("/images/NewDoc_ro",1));
        ladeButton.setIcon(Statics.splashScreen.getMultiResIcon("/images/OpenDoc",1));
        ladeButton.setRolloverIcon(Statics.splashScreen.getMultiResIcon("/images/OpenDoc_ro",1));
        speichernButton.setIcon(Statics.splashScreen.getMultiResIcon("/images/SaveDoc",1));
        speichernButton.setRolloverIcon(Statics.splashScreen.getMultiResIcon("/images/SaveDoc_ro",1));
        druckenButton.setIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/print",1));
        druckenButton.setRolloverIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/print_ro",1));
        undoButton.setIcon(Statics.splashScreen.getMultiResIcon("/images/undo",1));
        undoButton.setRolloverIcon(Statics.splashScreen.getMultiResIcon("/images/undo_ro",1));
        redoButton.setIcon(Statics.splashScreen.getMultiResIcon("/images/redo",1));
        redoButton.setRolloverIcon(Statics.splashScreen.getMultiResIcon("/images/redo_ro",1));
        prefsButton.setIcon(Statics.splashScreen.getMultiResIcon("/images/prefs",1));
        prefsButton.setRolloverIcon(Statics.splashScreen.getMultiResIcon("/images/prefs_ro",1));
        // Menu layout depends on the platform. When Statics.os contains Mac and the Mac specials
        // are loaded, the program menu is dropped from the bar; when Statics.os does not contain
        // Mac, the program menu stays and the file and window menu labels are swapped for other
        // wording.
        if (Statics.os.contains("Mac")) {
            if (Statics.macSpecialsLoaded) { // Mac-Spezial-Menus bereinigen
                // Only the JMenu is detached from the bar; its items keep their listeners, and on
                // this path the update item stays in the help menu.
                menuBar.remove(progMenu);
            }
        } else {
            // im Datei-Menu "Datei" statt "Ablage" schreiben
            fileMenu.setText(rbundle.getString("Datei"));
            // im Fenster-Menu "Maximieren" statt "Zoom" schreiben
            zoomMI.setText(rbundle.getString("Maximieren"));
            // After relabelling, the branch removes help-menu index 5 and inserts checkUpdateItem
            // into the program menu at position 3. Index 5 relies on the order from
            // initComponents: intro 0, manual 1, separator 2, web site 3, e-mail 4, separator 5,
            // update 6, so moving an entry shifts it. Inserting takes the update item out of the
            // help menu, since a Swing component has one parent; position 3 puts it after about 0,
            // separator 1 and settings 2, before the separator above quit.
            minimizeMI.setText(rbundle.getString("Minimieren"));
            // Separator vor dem Update-Eintrag im Hilfemenü löschen
            helpMenu.remove(5);
            // Check_Update-MenuItem in das Programmmenu einfügen
            progMenu.insert(checkUpdateItem,3);
        }
        // Accelerators um die Shortcut-Taste der Plattform ergänzen
        for (int j=0; j<menuBar.getMenuCount();j++) {
            // Visits only the direct items of the menus in menuBar; submenu contents such as the
            // export items, and items in menus outside the bar, keep the accelerators they were
            // given.
            JMenu theMenu = menuBar.getMenu(j);
            for (int i=0; i<theMenu.getItemCount(); i++) {
                JMenuItem theItem = theMenu.getItem(i);
                KeyStroke oldAccel = null;
                // JMenu.getItem returns null for separators, so the accelerator is read only for
                // real items.
                if (theItem!=null) oldAccel = theItem.getAccelerator();
                if (oldAccel != null) {
                    // The shortcut mask is added to the stored modifiers. Example on macOS:
                    // saveAsItem, defined as S with SHIFT_DOWN_MASK, becomes Shift+Command+S, and
                    // quitItem, defined as Q with modifiers 0, becomes Command+Q. Addition acts
                    // like a bitwise OR here because the 0, Shift and Alt masks used in
                    // initComponents do not contain the shortcut bit; running this loop a second
                    // time would add the mask again.
                    theItem.setAccelerator(KeyStroke.getKeyStroke(oldAccel.getKeyCode(), shortcutKeyMask+oldAccel.getModifiers()));
                }
            }
        }
        // Creates ten check items labelled 0 to 9, so the item at submenu index n stands for n
        // places; tableMenuMenuSelected relies on that when it checks the item at index
        // nachkStellen.
        for (int i=0;i<10;i++) { // Untermenü "Nachkommastellen" aufbauen
            JCheckBoxMenuItem mit = new JCheckBoxMenuItem(""+i);
            final ActionListener al = new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Without an explicit action command a menu item's command is its text, so
                    // parseInt yields the digit the item was created with. The count is applied to
                    // getModelTable, getCustomTable and getCompValTable together, not only to the
                    // table currently shown.
                    document.getModelTable().setzeStellenAnz(Integer.parseInt(e.getActionCommand()));
                    document.getCustomTable().setzeStellenAnz(Integer.parseInt(e.getActionCommand()));
                    document.getCompValTable().setzeStellenAnz(Integer.parseInt(e.getActionCommand()));
                }
            };
            // Each item gets its own listener instance; they differ only in the digit read back
            // from the event.
            mit.addActionListener(al);
            // ("" + i).charAt(0) is the character '0' to '9', whose code equals KeyEvent.VK_0 to
            // VK_9, so the int overload of getKeyStroke receives a key code. These items are built
            // after the accelerator loop, so the shortcut mask and Shift are included here
            // directly; for i = 3 the keystroke is shortcut+Shift+3.
            mit.setAccelerator(KeyStroke.getKeyStroke((""+i).charAt(0), shortcutKeyMask+KeyEvent.SHIFT_DOWN_MASK));
            stellenSubMenu.add(mit);
        }
        // Frame treats a null title as an empty string.
        setTitle(null); // zunächst keinen Titel setzen!
    }
    
    /**
     * Initialisiert die Komponenten des Fensters; wird vom Konstruktor aufgerufen.
     */
    @SuppressWarnings("unchecked")
    private void initComponents(){

        // Creates every component up front. The add calls further down fix the item order that
        // index-based code relies on: helpMenu.remove(5), progMenu.insert at 3, the index loops in
        // editMenuMenuSelected and tableMenuMenuSelected, and the last-item test in
        // beispieleInMenu.
        menuBar = new javax.swing.JMenuBar();
        progMenu = new javax.swing.JMenu();
        aboutItem = new javax.swing.JMenuItem();
        jSeparator18 = new javax.swing.JSeparator();
        progPrefsItem = new javax.swing.JMenuItem();
        jSeparator28 = new javax.swing.JSeparator();
        quitItem = new javax.swing.JMenuItem();
        fileMenu = new javax.swing.JMenu();
        neuItem = new javax.swing.JMenuItem();
        openItem = new javax.swing.JMenuItem();
        usedDocsMenu = new javax.swing.JMenu();
        jSeparator7 = new javax.swing.JPopupMenu.Separator();
        infoItem = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JSeparator();
        closeItem = new javax.swing.JMenuItem();
        saveItem = new javax.swing.JMenuItem();
        saveAsItem = new javax.swing.JMenuItem();
        exportSubMenu = new javax.swing.JMenu();
        prjTextMI1 = new javax.swing.JMenuItem();
        tabTextMI1 = new javax.swing.JMenuItem();
        jSeparator22 = new javax.swing.JSeparator();
        diagPDFMI = new javax.swing.JMenuItem();
        diagSVGMI = new javax.swing.JMenuItem();
        diagPNGMI = new javax.swing.JMenuItem();
        diagJPGMI = new javax.swing.JMenuItem();
        jSeparator9 = new javax.swing.JSeparator();
        printItem = new javax.swing.JMenuItem();
        jSeparator14 = new javax.swing.JSeparator();
        prefsItem = new javax.swing.JMenuItem();
        editMenu = new javax.swing.JMenu();
        undoItem = new javax.swing.JMenuItem();
        redoItem = new javax.swing.JMenuItem();
        jSeparator10 = new javax.swing.JSeparator();
        cutItem = new javax.swing.JMenuItem();
        copyItem = new javax.swing.JMenuItem();
        pasteItem = new javax.swing.JMenuItem();
        jSeparator27 = new javax.swing.JSeparator();
        selAllItem = new javax.swing.JMenuItem();
        deselectItem1 = new javax.swing.JMenuItem();
        calcMenu = new javax.swing.JMenu();
        runMI = new javax.swing.JMenuItem();
        stopMI = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        autoCalcMI = new javax.swing.JCheckBoxMenuItem();
        jSeparator31 = new javax.swing.JSeparator();
        del1MI = new javax.swing.JMenuItem();
        del2MI = new javax.swing.JMenuItem();
        diagMenu = new javax.swing.JMenu();
        diagMaxMI = new javax.swing.JMenuItem();
        legendeMI = new javax.swing.JMenuItem();
        jSeparator32 = new javax.swing.JSeparator();
        oneKS = new javax.swing.JRadioButtonMenuItem();
        twoKSv = new javax.swing.JRadioButtonMenuItem();
        twoKSh = new javax.swing.JRadioButtonMenuItem();
        threeKSv = new javax.swing.JRadioButtonMenuItem();
        threeKSh = new javax.swing.JRadioButtonMenuItem();
        fourKS = new javax.swing.JRadioButtonMenuItem();
        jSeparator17 = new javax.swing.JSeparator();
        oneKS3D = new javax.swing.JRadioButtonMenuItem();
        tableMenu = new javax.swing.JMenu();
        tabShowItem = new javax.swing.JMenuItem();
        jSeparator24 = new javax.swing.JSeparator();
        tabCopyItem = new javax.swing.JMenuItem();
        selCopyItem = new javax.swing.JMenuItem();
        jSeparator25 = new javax.swing.JSeparator();
        deselectItem = new javax.swing.JMenuItem();
        selDrawItem = new javax.swing.JMenuItem();
        startValItem = new javax.swing.JMenuItem();
        jSeparator23 = new javax.swing.JSeparator();
        tabNotationItem = new javax.swing.JMenuItem();
        stellenSubMenu = new javax.swing.JMenu();
        windowMenu = new javax.swing.JMenu();
        minimizeMI = new javax.swing.JMenuItem();
        zoomMI = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        toFrontMI = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JPopupMenu.Separator();
        welcomeMI = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JPopupMenu.Separator();
        helpMenu = new javax.swing.JMenu();
        introItem = new javax.swing.JMenuItem();
        stdHelpItem = new javax.swing.JMenuItem();
        jSeparator11 = new javax.swing.JSeparator();
        webSiteItem = new javax.swing.JMenuItem();
        emailItem = new javax.swing.JMenuItem();
        jSeparator8 = new javax.swing.JPopupMenu.Separator();
        checkUpdateItem = new javax.swing.JMenuItem();
        jSeparator12 = new javax.swing.JSeparator();
        examplesSubMenu = new javax.swing.JMenu();
        speichernPopMenu = new javax.swing.JPopupMenu();
        stdFmtMI = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        prjTextMI = new javax.swing.JMenuItem();
        tabTextMI = new javax.swing.JMenuItem();
        jSeparator21 = new javax.swing.JSeparator();
        diagPDFMI1 = new javax.swing.JMenuItem();
        diagSVGMI1 = new javax.swing.JMenuItem();
        diagPNGMI1 = new javax.swing.JMenuItem();
        diagJPGMI1 = new javax.swing.JMenuItem();
        usedDocsMenuClearItem = new javax.swing.JMenuItem();
        unbenutzeItems = new javax.swing.JMenu();
        autoMenu = new javax.swing.JMenu();
        autoRHMI = new javax.swing.JCheckBoxMenuItem();
        autoRMI = new javax.swing.JCheckBoxMenuItem();
        autoHMI = new javax.swing.JCheckBoxMenuItem();
        autoausMI = new javax.swing.JCheckBoxMenuItem();
        hochAnRechtsMI = new javax.swing.JMenuItem();
        rechtsAnHochMI = new javax.swing.JMenuItem();
        achsSichtbMI = new javax.swing.JCheckBoxMenuItem();
        diagrEinstMI = new javax.swing.JMenuItem();
        jSeparator15 = new javax.swing.JPopupMenu.Separator();
        wDarstellungMenu = new javax.swing.JMenu();
        berechnungMI = new javax.swing.JMenuItem();
        vergleichsFktMI = new javax.swing.JMenuItem();
        vergleichsWerteMI = new javax.swing.JMenuItem();
        menuPanel = new javax.swing.JPanel();
        neuButton = new javax.swing.JButton();
        ladeButton = new javax.swing.JButton();
        speichernButton = new javax.swing.JButton();
        druckenButton = new javax.swing.JButton();
        undoButton = new javax.swing.JButton();
        redoButton = new javax.swing.JButton();
        prefsButton = new javax.swing.JButton();

        // Labels come from the bundle loaded for Statics.locale; a key missing from it makes
        // getString throw MissingResourceException while the window is being built.
        progMenu.setText(anzeigeDGL_Strings.getString("Programm")); // NOI18N

        aboutItem.setText(rbundle.getString("ueber")); // NOI18N
        aboutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutItemActionPerformed(evt);
            }
        });
        progMenu.add(aboutItem);
        progMenu.add(jSeparator18);

        // Accelerators in this method carry only the extra modifiers 0, Shift or Alt; the
        // constructor later adds the platform shortcut mask to those whose items sit directly in a
        // menu of menuBar.
        progPrefsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, 0));
        progPrefsItem.setText(rbundle.getString("Programmeinstellungen...")); // NOI18N
        progPrefsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                progPrefsItemActionPerformed(evt);
            }
        });
        progMenu.add(progPrefsItem);
        progMenu.add(jSeparator28);

        quitItem.setAccelerator(KeyStroke.getKeyStroke('Q', 0));
        quitItem.setText(rbundle.getString("beenden")); // NOI18N
        quitItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                quitItemActionPerformed(evt);
            }
        });
        progMenu.add(quitItem);

        menuBar.add(progMenu);

        fileMenu.setText(rbundle.getString("Ablage")); // NOI18N
        // menuSelected fires each time the file menu opens, and fileMenuMenuSelected then rebuilds
        // the recent-documents submenu and sets the info item's enabled state.
        fileMenu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }
            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }
            public void menuSelected(javax.swing.event.MenuEvent evt) {
                fileMenuMenuSelected(evt);
            }
        });

        neuItem.setAccelerator(KeyStroke.getKeyStroke('N', 0));
        neuItem.setText(rbundle.getString("Neues_Projekt")); // NOI18N
        neuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                neuItemActionPerformed(evt);
            }
        });
        fileMenu.add(neuItem);

        openItem.setAccelerator(KeyStroke.getKeyStroke('O', 0));
        openItem.setText(rbundle.getString("oeffnen...")); // NOI18N
        openItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openItemActionPerformed(evt);
            }
        });
        fileMenu.add(openItem);

        // Starts empty; its entries are created anew from Statics.usedDocs on every opening of the
        // file menu.
        usedDocsMenu.setText(rbundle.getString("usedDocItem")); // NOI18N
        fileMenu.add(usedDocsMenu);
        fileMenu.add(jSeparator7);

        infoItem.setAccelerator(KeyStroke.getKeyStroke('I', 0));
        infoItem.setText(rbundle.getString("Info")); // NOI18N
        infoItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                infoItemActionPerformed(evt);
            }
        });
        fileMenu.add(infoItem);
        fileMenu.add(jSeparator6);

        closeItem.setAccelerator(KeyStroke.getKeyStroke('W', 0));
        closeItem.setText(rbundle.getString("Schliessen")); // NOI18N
        closeItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeItemActionPerformed(evt);
            }
        });
        fileMenu.add(closeItem);

        saveItem.setAccelerator(KeyStroke.getKeyStroke('S', 0));
        saveItem.setText(rbundle.getString("Projekt_speichern")); // NOI18N
        saveItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveItemActionPerformed(evt);
            }
        });
        fileMenu.add(saveItem);

        saveAsItem.setAccelerator(KeyStroke.getKeyStroke('S', KeyEvent.SHIFT_DOWN_MASK));
        saveAsItem.setText(rbundle.getString("Speichern_als...")); // NOI18N
        saveAsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveAsItemActionPerformed(evt);
            }
        });
        fileMenu.add(saveAsItem);

        exportSubMenu.setText(rbundle.getString("Exportieren")); // NOI18N
        // Relabels the four diagram export items between singular and plural keys each time the
        // submenu opens, based on the size of the diagram's koordinatensysteme list.
        exportSubMenu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }
            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }
            public void menuSelected(javax.swing.event.MenuEvent evt) {
                exportSubMenuMenuSelected(evt);
            }
        });

        prjTextMI1.setText(rbundle.getString("Projektdaten_als_Text")); // NOI18N
        prjTextMI1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                prjTextMI1prjTextMIActionPerformed(evt);
            }
        });
        exportSubMenu.add(prjTextMI1);

        tabTextMI1.setText(rbundle.getString("Wertetabelle_als_Text")); // NOI18N
        tabTextMI1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tabTextMI1tabTextMIActionPerformed(evt);
            }
        });
        exportSubMenu.add(tabTextMI1);
        exportSubMenu.add(jSeparator22);

        diagPDFMI.setText(rbundle.getString("Diagramm_als_PDF")); // NOI18N
        diagPDFMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                diagPDFMIdiagEPSMIActionPerformed(evt);
            }
        });
        exportSubMenu.add(diagPDFMI);

        diagSVGMI.setText(rbundle.getString("Diagramm_als_SVG")); // NOI18N
        diagSVGMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                diagSVGMIActionPerformed(evt);
            }
        });
        exportSubMenu.add(diagSVGMI);

        diagPNGMI.setText(rbundle.getString("Diagramm_als_PNG")); // NOI18N
        diagPNGMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                diagPNGMIdiagPNGMIActionPerformed(evt);
            }
        });
        exportSubMenu.add(diagPNGMI);

        diagJPGMI.setText(rbundle.getString("Diagramm_als_JPG")); // NOI18N
        diagJPGMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                diagJPGMIActionPerformed(evt);
            }
        });
        exportSubMenu.add(diagJPGMI);

        // The export submenu and the save popup offer the same text and picture exports through
        // separate item objects and handlers, since one Swing item cannot sit in both menus at
        // once.
        fileMenu.add(exportSubMenu);
        fileMenu.add(jSeparator9);

        printItem.setAccelerator(KeyStroke.getKeyStroke('P', 0));
        printItem.setText(rbundle.getString("printItem")); // NOI18N
        printItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printItemActionPerformed(evt);
            }
        });
        fileMenu.add(printItem);
        fileMenu.add(jSeparator14);

        prefsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_NUMBER_SIGN, 0));
        prefsItem.setText(rbundle.getString("Einstellungen...")); // NOI18N
        prefsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                prefsItemActionPerformed(evt);
            }
        });
        fileMenu.add(prefsItem);

        menuBar.add(fileMenu);

        editMenu.setText(anzeigeDGL_Strings.getString("Bearbeiten")); // NOI18N
        // editMenuMenuSelected sets the enablement of cut, copy, paste and select-all from the
        // current focus owner each time the edit menu opens.
        editMenu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }
            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }
            public void menuSelected(javax.swing.event.MenuEvent evt) {
                editMenuMenuSelected(evt);
            }
        });

        undoItem.setAccelerator(KeyStroke.getKeyStroke('Z', 0));
        undoItem.setText(rbundle.getString("Eingabe_zurueck")); // NOI18N
        // Undo and redo start disabled; updateUndoRedoItems switches them according to the
        // viewer's undoManager after each undo or redo done here.
        undoItem.setEnabled(false);
        undoItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                undoItemundoButtonAction(evt);
            }
        });
        editMenu.add(undoItem);

        redoItem.setAccelerator(KeyStroke.getKeyStroke('Z', KeyEvent.SHIFT_DOWN_MASK));
        redoItem.setText(rbundle.getString("Eingabe_wiederherstellen")); // NOI18N
        redoItem.setEnabled(false);
        redoItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                redoItemredoButtonAction(evt);
            }
        });
        editMenu.add(redoItem);
        editMenu.add(jSeparator10);

        cutItem.setAccelerator(KeyStroke.getKeyStroke('X', 0));
        cutItem.setText(rbundle.getString("Ausschneiden")); // NOI18N
        cutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cutItemActionPerformed(evt);
            }
        });
        editMenu.add(cutItem);

        copyItem.setAccelerator(KeyStroke.getKeyStroke('C', 0));
        copyItem.setText(rbundle.getString("Kopieren")); // NOI18N
        copyItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyItemActionPerformed(evt);
            }
        });
        editMenu.add(copyItem);

        pasteItem.setAccelerator(KeyStroke.getKeyStroke('V', 0));
        pasteItem.setText(rbundle.getString("Einfuegen")); // NOI18N
        pasteItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pasteItemActionPerformed(evt);
            }
        });
        editMenu.add(pasteItem);
        editMenu.add(jSeparator27);

        selAllItem.setAccelerator(KeyStroke.getKeyStroke('A', 0));
        selAllItem.setText(rbundle.getString("Alles_Auswaehlen")); // NOI18N
        selAllItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selAllItemActionPerformed(evt);
            }
        });
        editMenu.add(selAllItem);

        deselectItem1.setAccelerator(KeyStroke.getKeyStroke('A', KeyEvent.SHIFT_DOWN_MASK));
        deselectItem1.setText(rbundle.getString("Auswahl_aufheben")); // NOI18N
        deselectItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deselectItem1ActionPerformed(evt);
            }
        });
        editMenu.add(deselectItem1);

        menuBar.add(editMenu);

        calcMenu.setText(rbundle.getString("Berechnung_Menu")); // NOI18N
        calcMenu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }
            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }
            public void menuSelected(javax.swing.event.MenuEvent evt) {
                calcMenuMenuSelected(evt);
            }
        });

        runMI.setAccelerator(KeyStroke.getKeyStroke('R', 0));
        runMI.setText(rbundle.getString("run_MItem")); // NOI18N
        runMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runMIActionPerformed(evt);
            }
        });
        calcMenu.add(runMI);

        stopMI.setAccelerator(KeyStroke.getKeyStroke('.', 0));
        stopMI.setText(rbundle.getString("stop_MItem")); // NOI18N
        stopMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopMIActionPerformed(evt);
            }
        });
        calcMenu.add(stopMI);
        calcMenu.add(jSeparator2);

        // Starts checked; calcMenuMenuSelected overwrites the check with document.autoCalc
        // whenever the calculation menu opens, and autoCalcMIActionPerformed writes a user change
        // back to the document.
        autoCalcMI.setSelected(true);
        autoCalcMI.setText(rbundle.getString("automatische_Berechnung")); // NOI18N
        autoCalcMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoCalcMIActionPerformed(evt);
            }
        });
        calcMenu.add(autoCalcMI);
        calcMenu.add(jSeparator31);

        del1MI.setText(rbundle.getString("del1_MI")); // NOI18N
        del1MI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                del1MIActionPerformed(evt);
            }
        });
        calcMenu.add(del1MI);

        del2MI.setText(rbundle.getString("del2_MI")); // NOI18N
        del2MI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                del2MIActionPerformed(evt);
            }
        });
        calcMenu.add(del2MI);

        menuBar.add(calcMenu);

        diagMenu.setText(rbundle.getString("Diagramm")); // NOI18N
        diagMenu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }
            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }
            public void menuSelected(javax.swing.event.MenuEvent evt) {
                diagMenuMenuSelected(evt);
            }
        });

        diagMaxMI.setAccelerator(KeyStroke.getKeyStroke('D', 0));
        diagMaxMI.setText(rbundle.getString("Diagrammbereich_maximieren")); // NOI18N
        diagMaxMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                diagMaxMIActionPerformed(evt);
            }
        });
        diagMenu.add(diagMaxMI);

        legendeMI.setAccelerator(KeyStroke.getKeyStroke('L', 0));
        legendeMI.setText(rbundle.getString("Legende_einblenden")); // NOI18N
        legendeMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                legendeMIActionPerformed(evt);
            }
        });
        diagMenu.add(legendeMI);
        diagMenu.add(jSeparator32);

        oneKS.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, 0));
        // The layout radio items are not put in a ButtonGroup, so Swing does not deselect the
        // others; diagMenuMenuSelected clears all seven and selects the one matching the diagram
        // each time the menu opens.
        oneKS.setSelected(true);
        oneKS.setText(rbundle.getString("Ein_Koordinatensystem")); // NOI18N
        oneKS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                oneKSActionPerformed(evt);
            }
        });
        diagMenu.add(oneKS);

        twoKSv.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, 0));
        twoKSv.setText(rbundle.getString("Zwei_Systeme_uebereinander")); // NOI18N
        twoKSv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                twoKSvActionPerformed(evt);
            }
        });
        diagMenu.add(twoKSv);

        // Side-by-side variants add Alt to the digit, so after the constructor twoKSh is
        // shortcut+Alt+2 while twoKSv is shortcut+2.
        twoKSh.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, KeyEvent.ALT_DOWN_MASK));
        twoKSh.setText(rbundle.getString("Zwei_Systeme_nebeneinander")); // NOI18N
        twoKSh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                twoKShActionPerformed(evt);
            }
        });
        diagMenu.add(twoKSh);

        threeKSv.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, 0));
        threeKSv.setText(rbundle.getString("Drei_Systeme_uebereinander")); // NOI18N
        threeKSv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                threeKSvActionPerformed(evt);
            }
        });
        diagMenu.add(threeKSv);

        threeKSh.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, KeyEvent.ALT_DOWN_MASK));
        threeKSh.setText(rbundle.getString("Drei_Systeme_nebeneinander")); // NOI18N
        threeKSh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                threeKShActionPerformed(evt);
            }
        });
        diagMenu.add(threeKSh);

        fourKS.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, 0));
        fourKS.setText(rbundle.getString("Vier_Koordinatensysteme")); // NOI18N
        fourKS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fourKSActionPerformed(evt);
            }
        });
        diagMenu.add(fourKS);
        diagMenu.add(jSeparator17);

        // Digit 0 picks the 3D view; diagMenuMenuSelected marks this item when the active system
        // is a Koordinatensystem3D, ahead of any count-based choice.
        oneKS3D.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0, 0));
        oneKS3D.setText(rbundle.getString("3D-Darstellung")); // NOI18N
        oneKS3D.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                oneKS3DActionPerformed(evt);
            }
        });
        diagMenu.add(oneKS3D);

        menuBar.add(diagMenu);

        tableMenu.setText(rbundle.getString("Tabelle")); // NOI18N
        // tableMenuMenuSelected disables every entry but the first and re-enables them according
        // to table visibility, the active table and its selection each time the menu opens.
        tableMenu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }
            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }
            public void menuSelected(javax.swing.event.MenuEvent evt) {
                tableMenuMenuSelected(evt);
            }
        });

        tabShowItem.setAccelerator(KeyStroke.getKeyStroke('T', 0));
        tabShowItem.setText(rbundle.getString("Einblenden")); // NOI18N
        tabShowItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tabShowItemActionPerformed(evt);
            }
        });
        tableMenu.add(tabShowItem);
        tableMenu.add(jSeparator24);

        tabCopyItem.setAccelerator(KeyStroke.getKeyStroke('C', KeyEvent.SHIFT_DOWN_MASK));
        tabCopyItem.setText(rbundle.getString("Alle_Werte_kopieren")); // NOI18N
        tabCopyItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tabCopyItemActionPerformed(evt);
            }
        });
        tableMenu.add(tabCopyItem);

        selCopyItem.setAccelerator(KeyStroke.getKeyStroke('C', KeyEvent.ALT_DOWN_MASK));
        selCopyItem.setText(rbundle.getString("Auswahl_kopieren")); // NOI18N
        selCopyItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selCopyItemActionPerformed(evt);
            }
        });
        tableMenu.add(selCopyItem);
        tableMenu.add(jSeparator25);

        deselectItem.setAccelerator(KeyStroke.getKeyStroke('A', KeyEvent.SHIFT_DOWN_MASK));
        deselectItem.setText(rbundle.getString("Auswahl_aufheben")); // NOI18N
        deselectItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deselectItemActionPerformed(evt);
            }
        });
        tableMenu.add(deselectItem);

        selDrawItem.setText(rbundle.getString("Nur_Auswahl_zeichnen")); // NOI18N
        selDrawItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selDrawItemActionPerformed(evt);
            }
        });
        tableMenu.add(selDrawItem);

        startValItem.setText(rbundle.getString("Als_neue_Startwerte_uebernehmen")); // NOI18N
        startValItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startValItemActionPerformed(evt);
            }
        });
        tableMenu.add(startValItem);
        tableMenu.add(jSeparator23);

        tabNotationItem.setAccelerator(KeyStroke.getKeyStroke('E', 0));
        tabNotationItem.setText(rbundle.getString("Wissenschaftliche_Notation")); // NOI18N
        tabNotationItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tabNotationItemActionPerformed(evt);
            }
        });
        tableMenu.add(tabNotationItem);

        // Empty at this point; the constructor fills it with ten check items after initComponents
        // returns.
        stellenSubMenu.setText(rbundle.getString("Nachkommastellen")); // NOI18N
        tableMenu.add(stellenSubMenu);

        menuBar.add(tableMenu);

        windowMenu.setText(rbundle.getString("Fenster")); // NOI18N
        // windowMenuMenuSelected rebuilds this menu on every opening, re-adding the fixed items in
        // the order used here and then one check item per open project.
        windowMenu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }
            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }
            public void menuSelected(javax.swing.event.MenuEvent evt) {
                windowMenuMenuSelected(evt);
            }
        });

        minimizeMI.setAccelerator(KeyStroke.getKeyStroke('M', 0));
        minimizeMI.setText(rbundle.getString("MinimizeMenuItem")); // NOI18N
        minimizeMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                minimizeMIActionPerformed(evt);
            }
        });
        windowMenu.add(minimizeMI);

        zoomMI.setAccelerator(KeyStroke.getKeyStroke('M', KeyEvent.SHIFT_DOWN_MASK));
        zoomMI.setText(rbundle.getString("ZoomMenuItem")); // NOI18N
        zoomMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomMIActionPerformed(evt);
            }
        });
        windowMenu.add(zoomMI);
        windowMenu.add(jSeparator1);

        toFrontMI.setText(rbundle.getString("toFrontMenuItem")); // NOI18N
        toFrontMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toFrontMIActionPerformed(evt);
            }
        });
        windowMenu.add(toFrontMI);
        windowMenu.add(jSeparator4);

        welcomeMI.setText(rbundle.getString("welcomeMenuItem")); // NOI18N
        welcomeMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                welcomeMIActionPerformed(evt);
            }
        });
        windowMenu.add(welcomeMI);
        windowMenu.add(jSeparator5);

        menuBar.add(windowMenu);

        helpMenu.setText(rbundle.getString("Hilfe")); // NOI18N
        // Each opening of the help menu runs beispieleInMenu, which adds, refreshes or removes the
        // examples submenu according to the examples folder.
        helpMenu.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }
            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }
            public void menuSelected(javax.swing.event.MenuEvent evt) {
                helpMenuMenuSelected(evt);
            }
        });
        helpMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpMenuActionPerformed(evt);
            }
        });

        introItem.setText(rbundle.getString("Einfuehrung")); // NOI18N
        introItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                introItemActionPerformed(evt);
            }
        });
        helpMenu.add(introItem);

        stdHelpItem.setMnemonic('?');
        stdHelpItem.setText(rbundle.getString("Handbuch")); // NOI18N
        stdHelpItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stdHelpItemActionPerformed(evt);
            }
        });
        helpMenu.add(stdHelpItem);
        helpMenu.add(jSeparator11);

        webSiteItem.setText(rbundle.getString("Web_Site_besuchen")); // NOI18N
        webSiteItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                webSiteItemActionPerformed(evt);
            }
        });
        helpMenu.add(webSiteItem);

        emailItem.setText(rbundle.getString("EMail_an_den_Autor")); // NOI18N
        emailItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                emailItemActionPerformed(evt);
            }
        });
        helpMenu.add(emailItem);
        helpMenu.add(jSeparator8);

        checkUpdateItem.setText(rbundle.getString("Check_Update...")); // NOI18N
        checkUpdateItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkUpdateItemActionPerformed(evt);
            }
        });
        // Index 6 of the help menu as built; when Statics.os does not contain Mac the constructor
        // moves it into the program menu and removes the separator before it.
        helpMenu.add(checkUpdateItem);
        helpMenu.add(jSeparator12);

        // The examples submenu is the last help entry; beispieleInMenu tests whether the last item
        // is examplesSubMenu to know whether the submenu and its separator are present.
        examplesSubMenu.setText(rbundle.getString("Beispiele")); // NOI18N
        helpMenu.add(examplesSubMenu);

        menuBar.add(helpMenu);

        // Before the popup shows, its diagram items are relabelled by coordinate-system count;
        // when it is cancelled, the save button's selected look is cleared.
        speichernPopMenu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
                speichernPopMenuPopupMenuWillBecomeVisible(evt);
            }
            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
                speichernPopMenuCanceled(evt);
            }
        });

        // Reuses the save-as label, and its handler passes true to projektSpeichern just like
        // saveAsItem.
        stdFmtMI.setText(rbundle.getString("Speichern_als...")); // NOI18N
        stdFmtMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stdFmtMIActionPerformed(evt);
            }
        });
        speichernPopMenu.add(stdFmtMI);
        speichernPopMenu.add(jSeparator3);

        prjTextMI.setText(rbundle.getString("Projektdaten_als_Text")); // NOI18N
        prjTextMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                prjTextMIActionPerformed(evt);
            }
        });
        speichernPopMenu.add(prjTextMI);

        tabTextMI.setText(rbundle.getString("Wertetabelle_als_Text")); // NOI18N
        tabTextMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tabTextMIActionPerformed(evt);
            }
        });
        speichernPopMenu.add(tabTextMI);
        speichernPopMenu.add(jSeparator21);

        diagPDFMI1.setText(rbundle.getString("Diagramm_als_PDF")); // NOI18N
        diagPDFMI1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                diagPDFMI1diagEPSMIActionPerformed(evt);
            }
        });
        speichernPopMenu.add(diagPDFMI1);

        diagSVGMI1.setText(rbundle.getString("Diagramm_als_SVG")); // NOI18N
        diagSVGMI1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                diagSVGMI1ActionPerformed(evt);
            }
        });
        speichernPopMenu.add(diagSVGMI1);

        diagPNGMI1.setText(rbundle.getString("Diagramm_als_PNG")); // NOI18N
        diagPNGMI1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                diagPNGMI1diagPNGMIActionPerformed(evt);
            }
        });
        speichernPopMenu.add(diagPNGMI1);

        diagJPGMI1.setText(rbundle.getString("Diagramm_als_JPG")); // NOI18N
        diagJPGMI1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                diagJPGMI1ActionPerformed(evt);
            }
        });
        speichernPopMenu.add(diagJPGMI1);

        // Loaded without a locale argument, so this bundle follows the JVM default locale rather
        // than Statics.locale used by rbundle; only the clear-list label is read from it.
        ResourceBundle bundle = java.util.ResourceBundle.getBundle("de/zallevo/base/resources/Menus");
        // The clear item is placed in no menu here; fileMenuMenuSelected appends it to
        // usedDocsMenu after the document entries on every opening.
        usedDocsMenuClearItem.setText(bundle.getString("usedDocsMenuClearItem")); // NOI18N
        usedDocsMenuClearItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                usedDocsMenuClearItemActionPerformed(evt);
            }
        });

        // Groups the axis-automation, axis-settings and overlay items in a menu kept apart from
        // menuBar; diagMenuMenuSelected still updates the check marks of its items from the active
        // coordinate system.
        unbenutzeItems.setText("jMenu1"); // NOI18N

        autoMenu.setText(rbundle.getString("automatische_Achsen")); // NOI18N

        autoRHMI.setText(rbundle.getString("beide_Achsen")); // NOI18N
        autoRHMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoRHMIActionPerformed(evt);
            }
        });
        autoMenu.add(autoRHMI);

        autoRMI.setText(rbundle.getString("nur_Rechtsachse")); // NOI18N
        autoRMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoRMIActionPerformed(evt);
            }
        });
        autoMenu.add(autoRMI);

        autoHMI.setText(rbundle.getString("nur_Hochachse")); // NOI18N
        autoHMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoHMIActionPerformed(evt);
            }
        });
        autoMenu.add(autoHMI);

        autoausMI.setText(rbundle.getString("ausgeschaltet")); // NOI18N
        autoausMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoausMIActionPerformed(evt);
            }
        });
        autoMenu.add(autoausMI);

        unbenutzeItems.add(autoMenu);

        hochAnRechtsMI.setText(rbundle.getString("Hoch-_an_Rechtsachse_anpassen")); // NOI18N
        hochAnRechtsMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hochAnRechtsMIActionPerformed(evt);
            }
        });
        unbenutzeItems.add(hochAnRechtsMI);

        rechtsAnHochMI.setText(rbundle.getString("Rechts-_an_Hochachse_anpassen")); // NOI18N
        rechtsAnHochMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rechtsAnHochMIActionPerformed(evt);
            }
        });
        unbenutzeItems.add(rechtsAnHochMI);

        achsSichtbMI.setSelected(true);
        achsSichtbMI.setText(rbundle.getString("Achsen_immer_sichtbar")); // NOI18N
        achsSichtbMI.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                achsSichtbMIStateChanged(evt);
            }
        });
        unbenutzeItems.add(achsSichtbMI);

        // Because unbenutzeItems is not one of menuBar's menus when the constructor rewrites
        // accelerators, this K keystroke keeps no platform shortcut modifier.
        diagrEinstMI.setAccelerator(KeyStroke.getKeyStroke('K', 0));
        diagrEinstMI.setText(rbundle.getString("Achsen_einstellen...")); // NOI18N
        diagrEinstMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                diagrEinstMIActionPerformed(evt);
            }
        });
        unbenutzeItems.add(diagrEinstMI);
        unbenutzeItems.add(jSeparator15);

        wDarstellungMenu.setText(rbundle.getString("Darstellung")); // NOI18N
        unbenutzeItems.add(wDarstellungMenu);

        berechnungMI.setText(rbundle.getString("Berechnung")); // NOI18N
        berechnungMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                berechnungMIActionPerformed(evt);
            }
        });
        unbenutzeItems.add(berechnungMI);

        vergleichsFktMI.setText(rbundle.getString("Vergleichsfunktion")); // NOI18N
        vergleichsFktMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                vergleichsFktMIActionPerformed(evt);
            }
        });
        unbenutzeItems.add(vergleichsFktMI);

        vergleichsWerteMI.setText(rbundle.getString("Vergleichswerte")); // NOI18N
        vergleichsWerteMI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                vergleichsWerteMIActionPerformed(evt);
            }
        });
        unbenutzeItems.add(vergleichsWerteMI);

        // The close button alone does nothing; formWindowClosing passes the document to
        // Statics.projektSchliessen.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // pack() below enlarges the window to at least this minimum, so a fresh window starts at
        // no less than 800 by 600.
        setMinimumSize(new java.awt.Dimension(800, 600));
        // Every resize asks the viewer to recompute the sidebar's maximum divider position.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            // Activation makes this window's document the global Statics.aktProjekt and rechecks
            // the info file, so application-wide actions follow the window being used.
            public void windowActivated(java.awt.event.WindowEvent evt) {
                formWindowActivated(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        menuPanel.setOpaque(false);
        // Each button gets weightx 5.0; with equal weights GridBagLayout shares extra horizontal
        // space evenly, spreading the seven buttons across the panel width.
        menuPanel.setLayout(new java.awt.GridBagLayout());

        neuButton.setToolTipText(anzeigeDGL_Strings.getString("Neues_Projekt_erstellen.")); // NOI18N
        neuButton.setBorderPainted(false);
        neuButton.setContentAreaFilled(false);
        neuButton.setMargin(new java.awt.Insets(8, 7, 8, 7));
        neuButton.setMinimumSize(new java.awt.Dimension(28, 28));
        neuButton.setPreferredSize(new java.awt.Dimension(28, 28));
        neuButton.setRolloverEnabled(true);
        neuButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                neuButtonAction(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 5.0;
        menuPanel.add(neuButton, gridBagConstraints);

        ladeButton.setToolTipText(anzeigeDGL_Strings.getString("oeffnen_eines_gespeicherten_Projekts.")); // NOI18N
        ladeButton.setBorderPainted(false);
        ladeButton.setContentAreaFilled(false);
        ladeButton.setMargin(new java.awt.Insets(8, 7, 8, 7));
        ladeButton.setMinimumSize(new java.awt.Dimension(28, 28));
        ladeButton.setPreferredSize(new java.awt.Dimension(28, 28));
        ladeButton.setRolloverEnabled(true);
        ladeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ladeButtonAction(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 5.0;
        menuPanel.add(ladeButton, gridBagConstraints);

        speichernButton.setToolTipText(anzeigeDGL_Strings.getString("Speichern_des_aktuellen_Projekts.")); // NOI18N
        speichernButton.setBorderPainted(false);
        // Besides the platform popup trigger, a drag on the button opens the same popup through
        // the mouse-motion listener below.
        speichernButton.setComponentPopupMenu(speichernPopMenu);
        speichernButton.setContentAreaFilled(false);
        speichernButton.setMargin(new java.awt.Insets(8, 7, 8, 7));
        speichernButton.setMinimumSize(new java.awt.Dimension(28, 28));
        speichernButton.setPreferredSize(new java.awt.Dimension(28, 28));
        speichernButton.setRolloverEnabled(true);
        speichernButton.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                // The drag handler marks the button selected and shows the popup beneath it; each
                // popup choice and a cancel clear that selection again.
                speichernButtonspeichernButtMouseDragged(evt);
            }
        });
        speichernButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                speichernButtonAction(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 5.0;
        menuPanel.add(speichernButton, gridBagConstraints);

        // Initial print icon only; the constructor replaces it with the icon from getMultiResIcon
        // and adds a rollover image.
        druckenButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/print.png"))); // NOI18N
        druckenButton.setToolTipText(anzeigeDGL_Strings.getString("Drucken_des_aktuellen_Projekts.")); // NOI18N
        druckenButton.setBorderPainted(false);
        druckenButton.setContentAreaFilled(false);
        druckenButton.setMinimumSize(new java.awt.Dimension(32, 32));
        druckenButton.setRolloverEnabled(true);
        druckenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                druckenButtonAction(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 5.0;
        menuPanel.add(druckenButton, gridBagConstraints);

        undoButton.setToolTipText(anzeigeDGL_Strings.getString("Ruecknahme_der_letzten_Eingabe.")); // NOI18N
        undoButton.setBorderPainted(false);
        undoButton.setContentAreaFilled(false);
        // Disabled until updateUndoRedoItems finds something the viewer's undoManager can undo.
        undoButton.setEnabled(false);
        undoButton.setMargin(new java.awt.Insets(8, 7, 8, 7));
        undoButton.setMinimumSize(new java.awt.Dimension(28, 28));
        undoButton.setPreferredSize(new java.awt.Dimension(32, 28));
        undoButton.setRolloverEnabled(true);
        undoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                undoButtonAction(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 5.0;
        menuPanel.add(undoButton, gridBagConstraints);

        redoButton.setToolTipText(anzeigeDGL_Strings.getString("Wiederherstellen_der_zurueckgenommenen_Eingabe.")); // NOI18N
        redoButton.setBorderPainted(false);
        redoButton.setContentAreaFilled(false);
        redoButton.setEnabled(false);
        redoButton.setMargin(new java.awt.Insets(8, 7, 8, 7));
        redoButton.setMinimumSize(new java.awt.Dimension(28, 28));
        redoButton.setPreferredSize(new java.awt.Dimension(32, 28));
        redoButton.setRolloverEnabled(true);
        redoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                redoButtonAction(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 5.0;
        menuPanel.add(redoButton, gridBagConstraints);

        prefsButton.setToolTipText(anzeigeDGL_Strings.getString("Anzeige_der_Einstellungen_fuer_das_aktuelle_Projekt.")); // NOI18N
        prefsButton.setBorderPainted(false);
        prefsButton.setContentAreaFilled(false);
        prefsButton.setPreferredSize(new java.awt.Dimension(28, 28));
        prefsButton.setRolloverEnabled(true);
        prefsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                prefsButtonAction(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 5.0;
        menuPanel.add(prefsButton, gridBagConstraints);

        // The toolbar panel fills the centre of the content pane; getMenuPanel hands out this same
        // panel object.
        getContentPane().add(menuPanel, java.awt.BorderLayout.CENTER);

        // Sizes the frame to its content's preferred size, enlarged to the 800 by 600 minimum set
        // above.
        pack();
    }//GEN-END:initComponents

    private void aboutItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_aboutItemActionPerformed
        // Shows the about box held in Statics, one instance for all project windows.
        Statics.aboutBox.setVisible(true);
    }//GEN-LAST:event_aboutItemActionPerformed

    private void progPrefsItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_progPrefsItemActionPerformed
        // toFront after setVisible raises the dialog when it was already open behind other
        // windows.
        Statics.prefsDialog.setVisible(true);
        Statics.prefsDialog.toFront();
    }//GEN-LAST:event_progPrefsItemActionPerformed

    private void quitItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_quitItemActionPerformed
        Statics.quit();
    }//GEN-LAST:event_quitItemActionPerformed

    private void neuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_neuItemActionPerformed
        // Project creation and loading go through Statics rather than this window's document; the
        // toolbar's new and open buttons call the same two methods.
        Statics.neuesProjekt();
    }//GEN-LAST:event_neuItemActionPerformed

    private void openItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openItemActionPerformed
        Statics.projektLadenMitDialog();
    }//GEN-LAST:event_openItemActionPerformed

    private void saveItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveItemActionPerformed
        // The plain save item and the toolbar save button pass false; the save-as item and the
        // popup's save-as entry pass true.
        document.projektSpeichern(false);
    }//GEN-LAST:event_saveItemActionPerformed

    private void saveAsItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveAsItemActionPerformed
        document.projektSpeichern(true);
    }//GEN-LAST:event_saveAsItemActionPerformed

    private void prjTextMI1prjTextMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_prjTextMI1prjTextMIActionPerformed
        // Clears the selected look the save button gets when its popup is opened by dragging; the
        // file-menu export items do this too, with no visible effect when the button was not
        // selected.
        speichernButton.setSelected(false);
        document.projektDatenAlsTextExportieren();
    }//GEN-LAST:event_prjTextMI1prjTextMIActionPerformed

    private void tabTextMI1tabTextMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tabTextMI1tabTextMIActionPerformed
        speichernButton.setSelected(false);
        document.tabelleAlsTextExportieren();
    }//GEN-LAST:event_tabTextMI1tabTextMIActionPerformed

    private void diagPDFMIdiagEPSMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_diagPDFMIdiagEPSMIActionPerformed
        speichernButton.setSelected(false);
        // The format goes in as a lowercase extension string; the other picture exports pass svg,
        // png and jpg the same way.
        document.exportDiagramAsPicture("pdf");
    }//GEN-LAST:event_diagPDFMIdiagEPSMIActionPerformed

    private void diagPNGMIdiagPNGMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_diagPNGMIdiagPNGMIActionPerformed
        speichernButton.setSelected(false);
        document.exportDiagramAsPicture("png");
    }//GEN-LAST:event_diagPNGMIdiagPNGMIActionPerformed

    private void prefsItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_prefsItemActionPerformed
        // Opens the settings of this window's document; the toolbar prefs button calls the same
        // method, while progPrefsItem shows the program-wide Statics.prefsDialog instead.
        document.showPrefs();
    }//GEN-LAST:event_prefsItemActionPerformed

    private void undoItemundoButtonAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_undoItemundoButtonAction
        // Undo is attempted only when canUndo reports an edit. Either way both toolbar buttons and
        // both menu items are refreshed afterwards, and with autoCalc on the model recalculates.
        if (document.getViewer().undoManager.canUndo()) {
            document.getViewer().undoManager.undo();
        }
        updateUndoRedoItems();
        // Unlike undoButtonAction, this menu path does not call werteAuslesen(false) before
        // starting the calculation.
        if (document.autoCalc) document.getModel().startCalculation();
    }//GEN-LAST:event_undoItemundoButtonAction

    private void redoItemredoButtonAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_redoItemredoButtonAction
        // Redo counterpart of the undo item: redo only when canRedo, refresh the controls,
        // recalculate if autoCalc is set, again without werteAuslesen.
        if (document.getViewer().undoManager.canRedo()) {
            document.getViewer().undoManager.redo();
        }
        updateUndoRedoItems();
        if (document.autoCalc) document.getModel().startCalculation();
    }//GEN-LAST:event_redoItemredoButtonAction

    private void cutItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cutItemActionPerformed
        // Reads the permanent focus owner, which temporary focus changes such as menu activation
        // leave unchanged, so the field or table that had focus before the menu opened is the one
        // acted on.
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // Text components cut through their own method; among tables only the one from
        // getCompValTable supports cutting, via cutCells. A focus owner matching neither leaves
        // the action without effect.
        if (focusOwner instanceof JTextComponent) {
            ((JTextComponent)focusOwner).cut();
        }
        if (focusOwner == document.getCompValTable().tab) {
            document.getCompValTable().cutCells();
        }
    }//GEN-LAST:event_cutItemActionPerformed

    private void copyItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_copyItemActionPerformed
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // Text is copied by the component itself; each of the three tables copies with
        // toClipboard(false), the flag selCopyItem uses, whereas tabCopyItem passes true.
        if (focusOwner instanceof JTextComponent) {
            ((JTextComponent)focusOwner).copy();
        }
        if (focusOwner == document.getModelTable().tab) {
            document.getModelTable().toClipboard(false);
        }
        if (focusOwner == document.getCustomTable().tab) {
            document.getCustomTable().toClipboard(false);
        }
        if (focusOwner == document.getCompValTable().tab) {
            document.getCompValTable().toClipboard(false);
        }
    }//GEN-LAST:event_copyItemActionPerformed

    private void pasteItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pasteItemActionPerformed
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // Only text components and the getCompValTable table accept a paste; the model and custom
        // tables are left untouched.
        if (focusOwner instanceof JTextComponent) {
            ((JTextComponent)focusOwner).paste();
        }
        if (focusOwner == document.getCompValTable().tab) {
            document.getCompValTable().fromClipboard();
        }
    }//GEN-LAST:event_pasteItemActionPerformed

    private void selAllItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selAllItemActionPerformed
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        // Select-all covers text components and all three tables, but only a selection in the
        // getCompValTable table is followed by updateDiagramPlus, redrawing the diagram.
        if (focusOwner instanceof JTextComponent) {
            ((JTextComponent)focusOwner).selectAll();
        }
        if (focusOwner == document.getModelTable().tab) {
            document.getModelTable().tab.selectAll();
        }
        if (focusOwner == document.getCustomTable().tab) {
            document.getCustomTable().tab.selectAll();
        }
        if (focusOwner == document.getCompValTable().tab) {
            document.getCompValTable().tab.selectAll();
            document.getDiagramm().updateDiagramPlus();
        }
    }//GEN-LAST:event_selAllItemActionPerformed

    private void editMenuMenuSelected(javax.swing.event.MenuEvent evt) {//GEN-FIRST:event_editMenuMenuSelected
        // Starts at index 3, leaving undo and redo to updateUndoRedoItems. Exceptions from
        // getItem, such as the null returned for a separator, are swallowed, so the loop disables
        // the real items it reaches and the rules below re-enable what the focus owner allows.
        for (int i = 3; i < tableMenu.getItemCount(); i++) {
            try {
                editMenu.getItem(i).setEnabled(false);
            } catch (Exception e) {}
        }
        // Here the plain focus owner is read, while the cut, copy, paste and select-all handlers
        // use the permanent focus owner.
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focusOwner instanceof JTextComponent) {
            // Cut and copy need a non-empty text selection, start before end; paste and select-all
            // are offered for any focused text component.
            if (((JTextComponent)focusOwner).getSelectionStart()<((JTextComponent)focusOwner).getSelectionEnd()) {
                cutItem.setEnabled(true);
                copyItem.setEnabled(true);
            }
            pasteItem.setEnabled(true);
            selAllItem.setEnabled(true);
        }
        // The model table allows copy when rows are selected, plus select-all; the custom table
        // only copy; the getCompValTable table allows cut, copy and paste once a row is selected
        // and select-all at any time. Any other focus owner leaves the four items disabled.
        if (focusOwner == document.getModelTable().tab) {
            if (document.getModelTable().tab.getSelectedRowCount()!=0) copyItem.setEnabled(true);
            selAllItem.setEnabled(true);
        }
        if (focusOwner == document.getCustomTable().tab) {
            if (document.getCustomTable().tab.getSelectedRowCount()!=0) copyItem.setEnabled(true);
        }
        if (focusOwner == document.getCompValTable().tab) {
            if (document.getCompValTable().tab.getSelectedRowCount()!=0) {
                cutItem.setEnabled(true);
                copyItem.setEnabled(true);
                pasteItem.setEnabled(true);
            }
            selAllItem.setEnabled(true);
        }
    }//GEN-LAST:event_editMenuMenuSelected

    private void diagMaxMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_diagMaxMIActionPerformed
        // Passes 0 to showHideTable, where the table menu's show item passes -1, and then sets the
        // viewer's generalPane divider location to -1.
        document.getViewer().showHideTable(0);
        document.getViewer().generalPane.setDividerLocation(-1);
    }//GEN-LAST:event_diagMaxMIActionPerformed

    private void legendeMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_legendeMIActionPerformed
        // Only flips the flag and repaints; the item's label is chosen from showLegend the next
        // time the diagram menu opens.
        document.showLegend = !document.showLegend;
        document.getDiagramm().repaint();
    }//GEN-LAST:event_legendeMIActionPerformed

    private void autoRHMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_autoRHMIActionPerformed
    }//GEN-LAST:event_autoRHMIActionPerformed

    private void autoRMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_autoRMIActionPerformed
    }//GEN-LAST:event_autoRMIActionPerformed

    private void autoHMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_autoHMIActionPerformed
    }//GEN-LAST:event_autoHMIActionPerformed

    private void autoausMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_autoausMIActionPerformed
    }//GEN-LAST:event_autoausMIActionPerformed

    private void hochAnRechtsMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_hochAnRechtsMIActionPerformed
    }//GEN-LAST:event_hochAnRechtsMIActionPerformed

    private void rechtsAnHochMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rechtsAnHochMIActionPerformed
    }//GEN-LAST:event_rechtsAnHochMIActionPerformed

    private void achsSichtbMIStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_achsSichtbMIStateChanged
    }//GEN-LAST:event_achsSichtbMIStateChanged

    private void diagrEinstMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_diagrEinstMIActionPerformed
        // Opens a new KSEinstellung for the diagram's active system aktKS on every call.
        KSEinstellung einst = new KSEinstellung(document.getDiagramm().aktKS,document);
        einst.activate(-1, -1);
    }//GEN-LAST:event_diagrEinstMIActionPerformed

    private void diagMenuMenuSelected(javax.swing.event.MenuEvent evt) {//GEN-FIRST:event_diagMenuMenuSelected
        if (!document.showLegend) {
            legendeMI.setText(anzeigeDGL_Strings.getString("Legende_einblenden"));
        } else {
            legendeMI.setText(anzeigeDGL_Strings.getString("Legende_ausblenden"));
        }
        // All seven layout items are cleared first because they share no ButtonGroup; at most one
        // is selected afterwards.
        oneKS.setSelected(false); twoKSv.setSelected(false); twoKSh.setSelected(false);
        threeKSv.setSelected(false); threeKSh.setSelected(false); fourKS.setSelected(false);
        oneKS3D.setSelected(false);
        // A 3D active system wins over the count; otherwise the size of koordinatensysteme picks
        // the item, with nebeneinander choosing the side-by-side variant for two or three.
        // Example: three systems with nebeneinander false select threeKSv; a size outside 1 to 4
        // leaves no layout item selected.
        if (document.getDiagramm().aktKS instanceof Koordinatensystem3D) {
          oneKS3D.setSelected(true);
        } else {
          if (document.getDiagramm().koordinatensysteme.size()==1) oneKS.setSelected(true);
          if (document.getDiagramm().koordinatensysteme.size()==2) {
              if (document.getDiagramm().nebeneinander) twoKSh.setSelected(true); else twoKSv.setSelected(true);
          }
          if (document.getDiagramm().koordinatensysteme.size()==3) {
              if (document.getDiagramm().nebeneinander) threeKSh.setSelected(true); else threeKSv.setSelected(true);
          }
          if (document.getDiagramm().koordinatensysteme.size()==4) fourKS.setSelected(true);
        }
        // The check items in unbenutzeItems mirror the active system. The four auto items encode
        // the pair rechtsAnp and hochAnp so exactly one is selected: true/true gives autoRHMI,
        // true/false autoRMI, false/true autoHMI, false/false autoausMI.
        achsSichtbMI.setSelected(document.getDiagramm().aktKS.achseSichtbar);
        autoRHMI.setSelected(document.getDiagramm().aktKS.rechtsAnp & document.getDiagramm().aktKS.hochAnp);
        autoRMI.setSelected(document.getDiagramm().aktKS.rechtsAnp & !document.getDiagramm().aktKS.hochAnp);
        autoHMI.setSelected(!document.getDiagramm().aktKS.rechtsAnp & document.getDiagramm().aktKS.hochAnp);
        autoausMI.setSelected(!document.getDiagramm().aktKS.rechtsAnp & !document.getDiagramm().aktKS.hochAnp);
    }//GEN-LAST:event_diagMenuMenuSelected

    private void tabShowItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tabShowItemActionPerformed
        // Passes -1 to showHideTable; this item's label is switched between the Einblenden and
        // Ausblenden texts by tableMenuMenuSelected, judged from the divider position.
        document.getViewer().showHideTable(-1);
    }//GEN-LAST:event_tabShowItemActionPerformed

    private void tabCopyItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tabCopyItemActionPerformed
        // Acts on whichever table the viewer reports as active, with toClipboard(true);
        // selCopyItem passes false instead.
        document.getViewer().getAktTable().toClipboard(true);
    }//GEN-LAST:event_tabCopyItemActionPerformed

    private void selCopyItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selCopyItemActionPerformed
        document.getViewer().getAktTable().toClipboard(false);
    }//GEN-LAST:event_selCopyItemActionPerformed

    private void deselectItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deselectItemActionPerformed
        // After the active table's selection is cleared, plotAll is set to true and the diagram is
        // redrawn through updateDiagramPlus.
        document.getViewer().getAktTable().tab.clearSelection();
        if (document.getViewer().getAktTable() == document.getViewer().getAktTable()) {
            document.getDiagramm().plotAll = true;
        }
        document.getDiagramm().updateDiagramPlus();
    }//GEN-LAST:event_deselectItemActionPerformed

    private void selDrawItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selDrawItemActionPerformed
        // Only redraws through updateDiagramPlus; the label offered for this item is chosen from
        // plotAll in tableMenuMenuSelected.
        document.getDiagramm().updateDiagramPlus();
    }//GEN-LAST:event_selDrawItemActionPerformed

    private void startValItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_startValItemActionPerformed
        // tableMenuMenuSelected enables this item only when the model table is active with exactly
        // one selected row, so getSelectedRow returns that row; it goes to
        // startwerteSetzenAusSelektion, then the diagram is redrawn.
        document.getModel().startwerteSetzenAusSelektion(document.getModelTable().tab.getSelectedRow());
        document.getDiagramm().updateDiagramPlus();
    }//GEN-LAST:event_startValItemActionPerformed

    private void tabNotationItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tabNotationItemActionPerformed
        // Does nothing when no table is active. Tabelle.scientificNotation is read through the
        // class, so it is a static flag shared by all Tabelle objects, and the active table is
        // switched to the other notation from that flag.
        if (document.getViewer().getAktTable() != null) {
            if (Tabelle.scientificNotation == false) {
                document.getViewer().getAktTable().toScientificNotation();
            } else document.getViewer().getAktTable().toDecimalNotation();
        }
    }//GEN-LAST:event_tabNotationItemActionPerformed

    private void tableMenuMenuSelected(javax.swing.event.MenuEvent evt) {//GEN-FIRST:event_tableMenuMenuSelected
        // Starts at 1 so the show/hide item stays enabled. Separators make getItem return null and
        // the resulting exception is swallowed; stellenSubMenu is itself a JMenuItem and is
        // disabled here as well.
        for (int i = 1; i < tableMenu.getItemCount(); i++) {
            try {
                tableMenu.getItem(i).setEnabled(false); // alle Einträge außer dem ersten zunächst deaktivieren
            } catch (Exception e) {}
        }
        // The table counts as hidden when the anzeigePane divider lies beyond 99% of the pane
        // width. Example: width 1000 and divider 995 exceed 990, so only the show item stays
        // usable and the method returns.
        if (document.getViewer().anzeigePane.getDividerLocation() > 0.99*document.getViewer().anzeigePane.getWidth()) {
            tabShowItem.setText(anzeigeDGL_Strings.getString("Einblenden"));
            return;
        }
        tabShowItem.setText(anzeigeDGL_Strings.getString("Ausblenden"));
        // With the table shown but no active table, everything after the first item stays
        // disabled.
        if (document.getViewer().getAktTable() == null) return; // derzeit keine Tabelle ausgewählt
        // Start values need the model table with exactly one selected row; selected-copy needs any
        // selection; deselect and partial drawing need more than one selected row, partial drawing
        // only in the model table. Example: model table with one row selected enables start values
        // and selected-copy, but not deselect or partial drawing.
        startValItem.setEnabled((document.getViewer().getAktTable() == document.getModelTable())&&(document.getModelTable().tab.getSelectedRowCount()==1));
        tabCopyItem.setEnabled(true);
        selCopyItem.setEnabled(document.getViewer().getAktTable().tab.getSelectedRowCount()>0);
        deselectItem.setEnabled(document.getViewer().getAktTable().tab.getSelectedRowCount()>1);
        selDrawItem.setEnabled((document.getViewer().getAktTable() == document.getModelTable())&&(document.getModelTable().tab.getSelectedRowCount()>1));
        // The selDrawItem label is switched from plotAll only for the model table; for other
        // tables it keeps whatever text it last had.
        if (document.getViewer().getAktTable() == document.getModelTable()) { // nur bei der Modelltabelle ist das Zeichnen von Teilen möglich
            if (document.getDiagramm().plotAll) selDrawItem.setText(anzeigeDGL_Strings.getString("Nur_Auswahl_zeichnen"));
            else selDrawItem.setText(anzeigeDGL_Strings.getString("Alles_zeichnen"));
        }
        // Returns early, leaving notation and decimal places disabled, when the current show-item
        // text starts with the bundle's Ein string; this check depends on the bundle texts rather
        // than on the divider.
        if (tabShowItem.getText().startsWith(anzeigeDGL_Strings.getString("Ein"))) return; // Tabelle ist nicht sichtbar
        tabNotationItem.setEnabled(true);
        // Offers the notation opposite to the current flag, the same static field
        // tabNotationItemActionPerformed tests.
        if (document.getViewer().getAktTable().scientificNotation==true) {
            tabNotationItem.setText(anzeigeDGL_Strings.getString("Dezimale_Notation"));
        } else tabNotationItem.setText(anzeigeDGL_Strings.getString("Wissenschaftliche_Notation"));
        stellenSubMenu.setEnabled(true);
        // The ten decimal-place items are unchecked first because check items are independent;
        // then the item at index nachkStellen is checked, which needs nachkStellen between 0 and
        // 9. Example: nachkStellen 3 checks the item labelled 3.
        for (int i=0;i<stellenSubMenu.getItemCount(); i++) {
            JCheckBoxMenuItem item = (JCheckBoxMenuItem) stellenSubMenu.getItem(i);
            item.setSelected(false);
        }
        JMenu stellenSubMenu = this.stellenSubMenu;
        // The local variable refers to the same submenu as the field; the cast holds because the
        // constructor adds only JCheckBoxMenuItem objects to this submenu.
        JCheckBoxMenuItem item = (JCheckBoxMenuItem)stellenSubMenu.getItem(document.getViewer().getAktTable().nachkStellen);
        item.setSelected(true);
    }//GEN-LAST:event_tableMenuMenuSelected

    private void introItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_introItemActionPerformed
        try {
            // Opens the address stored under the Tutorialadresse key of Statics.prg_Bundle in the
            // default browser; any exception, such as an unsupported Desktop action or an
            // unparsable URI, is discarded without a message.
            Desktop.getDesktop().browse(new URI(Statics.prg_Bundle.getString("Tutorialadresse")));
        } catch(Exception e) {}
    }//GEN-LAST:event_introItemActionPerformed

    private void webSiteItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_webSiteItemActionPerformed
        try {
            // Same pattern with the Webadresse key; failures are dropped silently.
            Desktop.getDesktop().browse(new URI(Statics.prg_Bundle.getString("Webadresse")));
        } catch(Exception e) {}
    }//GEN-LAST:event_webSiteItemActionPerformed

    private void emailItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_emailItemActionPerformed
        try {
            // Desktop.mail opens the mail client with the URI from the Mailadresse key; exceptions
            // are swallowed as for the browser items.
            Desktop.getDesktop().mail(new URI(Statics.prg_Bundle.getString("Mailadresse")));
        } catch(Exception e) {}
    }//GEN-LAST:event_emailItemActionPerformed

    private void helpMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_helpMenuActionPerformed
    }//GEN-LAST:event_helpMenuActionPerformed

    private void helpMenuMenuSelected(javax.swing.event.MenuEvent evt) {//GEN-FIRST:event_helpMenuMenuSelected
        // The examples list is read from disk again on every opening of the help menu, so files
        // added to the folder appear without a restart.
        beispieleInMenu();
    }//GEN-LAST:event_helpMenuMenuSelected

    private void neuButtonAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_neuButtonAction
        // Toolbar new button; same action as neuItem.
        Statics.neuesProjekt();
    }//GEN-LAST:event_neuButtonAction

    private void ladeButtonAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ladeButtonAction
        Statics.projektLadenMitDialog();
    }//GEN-LAST:event_ladeButtonAction

    private void speichernButtonAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_speichernButtonAction
        document.projektSpeichern(false);
    }//GEN-LAST:event_speichernButtonAction

    private void speichernButtonspeichernButtMouseDragged(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_speichernButtonspeichernButtMouseDragged
        // Marks the button selected and shows the popup at (2, 28) relative to it, just below the
        // 28-pixel-high button; popup choices and cancel clear the selection.
        speichernButton.setSelected(true);
        speichernPopMenu.show(speichernButton, 2, 28);
    }//GEN-LAST:event_speichernButtonspeichernButtMouseDragged

    private void druckenButtonAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_druckenButtonAction
        druckeAktDarstellung();
    }//GEN-LAST:event_druckenButtonAction

    private void undoButtonAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_undoButtonAction
        // Same flow as the undo menu item, plus werteAuslesen(false) on the model after the undo
        // and before any automatic recalculation.
        if (document.getViewer().undoManager.canUndo()) {
            document.getViewer().undoManager.undo();
        }
        updateUndoRedoItems();
        document.getModel().werteAuslesen(false);
        if (document.autoCalc) document.getModel().startCalculation();
    }//GEN-LAST:event_undoButtonAction

    private void redoButtonAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_redoButtonAction
        // Redo counterpart of undoButtonAction, likewise calling werteAuslesen(false) before
        // recalculating.
        if (document.getViewer().undoManager.canRedo()) {
            document.getViewer().undoManager.redo();
        }
        updateUndoRedoItems();
        document.getModel().werteAuslesen(false);
        if (document.autoCalc) document.getModel().startCalculation();
    }//GEN-LAST:event_redoButtonAction

    private void prefsButtonAction(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_prefsButtonAction
        document.showPrefs();
    }//GEN-LAST:event_prefsButtonAction

    private void stdFmtMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_stdFmtMIActionPerformed
        speichernButton.setSelected(false);
        document.projektSpeichern(true);
    }//GEN-LAST:event_stdFmtMIActionPerformed

    private void prjTextMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_prjTextMIActionPerformed
        // Popup twin of the file menu's project text export; both clear the save button's
        // selection and call projektDatenAlsTextExportieren.
        speichernButton.setSelected(false);
        document.projektDatenAlsTextExportieren();
    }//GEN-LAST:event_prjTextMIActionPerformed

    private void tabTextMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tabTextMIActionPerformed
        speichernButton.setSelected(false);
        document.tabelleAlsTextExportieren();
    }//GEN-LAST:event_tabTextMIActionPerformed

    private void speichernPopMenuCanceled(javax.swing.event.PopupMenuEvent evt) {//GEN-FIRST:event_speichernPopMenuCanceled
        // Cancelling the popup, for example by clicking elsewhere, still clears the selected look
        // set when it was opened by dragging.
        speichernButton.setSelected(false);
    }//GEN-LAST:event_speichernPopMenuCanceled

    private void runMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_runMIActionPerformed
        // Starts the calculation regardless of autoCalc; calcMenuMenuSelected disables this item
        // while isCalculating is true.
        document.getModel().startCalculation();
    }//GEN-LAST:event_runMIActionPerformed

    private void del1MIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_del1MIActionPerformed
        // del1MI is enabled only while werteAnzahl exceeds 1 and calls clearData(1); del2MI needs
        // werteAltAnzahl above 0 and calls clearData(2).
        document.getModel().clearData(1);
    }//GEN-LAST:event_del1MIActionPerformed

    private void del2MIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_del2MIActionPerformed
        document.getModel().clearData(2);
    }//GEN-LAST:event_del2MIActionPerformed

    private void calcMenuMenuSelected(javax.swing.event.MenuEvent evt) {//GEN-FIRST:event_calcMenuMenuSelected
        // Run and stop are enabled as opposites of isCalculating, so exactly one of them is usable
        // when the menu opens.
        runMI.setEnabled(!document.getModel().isCalculating());
        stopMI.setEnabled(document.getModel().isCalculating());
        autoCalcMI.setSelected(document.autoCalc);
        del1MI.setEnabled(document.getModel().werteAnzahl>1);
        del2MI.setEnabled(document.getModel().werteAltAnzahl>0);
    }//GEN-LAST:event_calcMenuMenuSelected

    private void twoKShActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_twoKShActionPerformed
        // The second argument is true for the side-by-side variants and for the one- and
        // four-system layouts, false for the stacked two- and three-system ones; every layout item
        // passes true as the third.
        document.getDiagramm().createKSysteme(2,true, true);
    }//GEN-LAST:event_twoKShActionPerformed

    private void twoKSvActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_twoKSvActionPerformed
        document.getDiagramm().createKSysteme(2,false, true);
    }//GEN-LAST:event_twoKSvActionPerformed

    private void oneKSActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_oneKSActionPerformed
        document.getDiagramm().createKSysteme(1,true, true);
    }//GEN-LAST:event_oneKSActionPerformed

    private void threeKShActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_threeKShActionPerformed
        document.getDiagramm().createKSysteme(3,true, true);
    }//GEN-LAST:event_threeKShActionPerformed

    private void threeKSvActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_threeKSvActionPerformed
        document.getDiagramm().createKSysteme(3,false, true);
    }//GEN-LAST:event_threeKSvActionPerformed

    private void fourKSActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fourKSActionPerformed
        document.getDiagramm().createKSysteme(4,true, true);
    }//GEN-LAST:event_fourKSActionPerformed

    private void stdHelpItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_stdHelpItemActionPerformed
        {
            // folder is declared outside the try so the error message can show the path that was
            // tried.
            String folder = "";
            try {
                folder = Statics.homePath;
                // When Statics.os contains Mac, the manual is looked up inside the application
                // bundle: homePath + prgName + ".app/Contents/Resources/" + the file name from the
                // Handbuchadresse key; otherwise directly under homePath.
                if (Statics.os.contains("Mac")) folder += Statics.prgName + ".app/Contents/Resources/";
                Desktop.getDesktop().open(new File(folder+Statics.prg_Bundle.getString("Handbuchadresse")));
            } catch (Exception ex) {
                // Any failure, including a missing file or no Desktop support, is reported through
                // document.errorMsg with the exception text and the folder.
                document.errorMsg(rbundle.getString("File_error"), rbundle.getString("Could_not_open_manual")+"\n"+ex.toString()+"\n"+folder , null, true);
            }
        }
    }//GEN-LAST:event_stdHelpItemActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Reached because the default close operation is DO_NOTHING_ON_CLOSE; this is the same
        // call the close menu item makes.
        Statics.projektSchliessen(document);
    }//GEN-LAST:event_formWindowClosing

    private void printItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_printItemActionPerformed
        druckeAktDarstellung();
    }//GEN-LAST:event_printItemActionPerformed

    private void deselectItem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deselectItem1ActionPerformed
        
    }//GEN-LAST:event_deselectItem1ActionPerformed

    private void toFrontMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_toFrontMIActionPerformed
        // Raises every project window in the order of Statics.projektListe, so the last project in
        // the list ends up in front.
        for (Document prj : Statics.projektListe) {
            if (Statics.os.contains("Win")) {
                prj.getViewer().getWindow().setState(Frame.NORMAL);
            } // damit wird ein Minimalisierung aufgehoben, wenn etwas angesprungen wird, das minimalisiert ist
            prj.getViewer().getWindow().toFront();
        }
    }//GEN-LAST:event_toFrontMIActionPerformed

    private void closeItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeItemActionPerformed
        Statics.projektSchliessen(document);
    }//GEN-LAST:event_closeItemActionPerformed

    private void fileMenuMenuSelected(javax.swing.event.MenuEvent evt) {//GEN-FIRST:event_fileMenuMenuSelected
        // Rebuilds the recent-documents submenu from scratch on every opening, listing only
        // entries for which check returns true, each bound to its index through UsedDocsAL.
        usedDocsMenu.removeAll();
        for (int i=0;i<Statics.usedDocs.size();i++) {
            if (Statics.usedDocs.check(i)) {
                // getDisplayName supplies the label, while UsedDocsAL reads file and path names
                // for the same index.
                JMenuItem item = new JMenuItem(Statics.usedDocs.getDisplayName(i));
                item.addActionListener(new UsedDocsAL(i));
                usedDocsMenu.add(item);
            }
        }
        // The separator and the clear item's enabled state depend on the list size, not on how
        // many entries passed check. Example: two stored entries that both fail check give no
        // document items, then a separator and an enabled clear item.
        if (Statics.usedDocs.size()!=0) usedDocsMenu.addSeparator();
        usedDocsMenuClearItem.setEnabled(Statics.usedDocs.size()!=0);
        usedDocsMenu.add(usedDocsMenuClearItem);
        // The info item is enabled only when the viewer's checkInfoFile returns true.
        infoItem.setEnabled(document.getViewer().checkInfoFile());
    }//GEN-LAST:event_fileMenuMenuSelected

    private void usedDocsMenuClearItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_usedDocsMenuClearItemActionPerformed
        // Clears the shared list; the submenu reflects this the next time the file menu opens.
        Statics.usedDocs.clear();
    }//GEN-LAST:event_usedDocsMenuClearItemActionPerformed

    private void formWindowActivated(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowActivated
        // Sets the active project before calling checkInfoFile; the boolean result is not used
        // here.
        Statics.aktProjekt = document;
        document.getViewer().checkInfoFile();
    }//GEN-LAST:event_formWindowActivated

    private void minimizeMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_minimizeMIActionPerformed
        // Iconifies the viewer's window as returned by getWindow, not this frame by direct call.
        document.getViewer().getWindow().setState(Frame.ICONIFIED);
    }//GEN-LAST:event_minimizeMIActionPerformed

    private void windowMenuMenuSelected(javax.swing.event.MenuEvent evt) {//GEN-FIRST:event_windowMenuMenuSelected
            // Fenster-Menü neu aufbauen: feste Einträge, danach ein Eintrag je Projekt
            windowMenu.removeAll();
            // Order matches initComponents, so the fixed items keep their positions and project
            // entries follow welcomeMI and its separator.
            windowMenu.add(minimizeMI);
            windowMenu.add(zoomMI);
            windowMenu.add(jSeparator1);
            windowMenu.add(toFrontMI);
            windowMenu.add(jSeparator4);
            windowMenu.add(welcomeMI);
            windowMenu.add(jSeparator5);
            
            // i counts projects in list order; entry n is bound to index n, and the project at
            // that index is looked up only when the entry is chosen.
            int i=0;
            for (Document prj:Statics.projektListe) {
                // Entries are labelled by getPrjName, so two projects with the same name appear as
                // identical entries told apart only by position.
                JCheckBoxMenuItem mi = new JCheckBoxMenuItem(prj.getPrjName());
                // The check mark only shows which project window was active when the menu opened.
                if (prj.getViewer().getWindow().isActive()) mi.setSelected(true);
                
                MyActionListener4Window al = new MyActionListener4Window();
                al.nummer = i;
                mi.addActionListener(al);
                windowMenu.add(mi);
                i++;
            }
    }//GEN-LAST:event_windowMenuMenuSelected

    private void zoomMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_zoomMIActionPerformed
        JFrame win = document.getViewer().getWindow();
        // Chooses by the viewer window's extended state: exactly NORMAL leads to MAXIMIZED_BOTH,
        // any other value, including iconified or partly maximized states, leads to NORMAL; the
        // new state is set on this frame.
        if (win.getExtendedState() == Frame.NORMAL) {
            setExtendedState(JFrame.MAXIMIZED_BOTH);
            setExtendedState(JFrame.MAXIMIZED_BOTH);
            setExtendedState(JFrame.MAXIMIZED_BOTH);
        } else {
            setExtendedState(JFrame.NORMAL);
            setExtendedState(JFrame.NORMAL);
            setExtendedState(JFrame.NORMAL);
        }
    }//GEN-LAST:event_zoomMIActionPerformed

    private void welcomeMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_welcomeMIActionPerformed
        Statics.startAuswahl.setVisible(true);
    }//GEN-LAST:event_welcomeMIActionPerformed

    private void oneKS3DActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_oneKS3DActionPerformed
        document.getDiagramm().createKSystem3D();
    }//GEN-LAST:event_oneKS3DActionPerformed

    private void vergleichsWerteMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_vergleichsWerteMIActionPerformed
        // Each overlay item passes a fixed number to showOverlay: 7 here, 1 for berechnungMI and 5
        // for vergleichsFktMI.
        document.getDiagramm().showOverlay(7);
    }//GEN-LAST:event_vergleichsWerteMIActionPerformed

    private void berechnungMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_berechnungMIActionPerformed
        document.getDiagramm().showOverlay(1);
    }//GEN-LAST:event_berechnungMIActionPerformed

    private void vergleichsFktMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_vergleichsFktMIActionPerformed
        document.getDiagramm().showOverlay(5);
    }//GEN-LAST:event_vergleichsFktMIActionPerformed

    private void autoCalcMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_autoCalcMIActionPerformed
        // For a check item getState equals isSelected; by action time Swing has already toggled
        // it, so the document receives the new setting.
        document.autoCalc = autoCalcMI.getState();
    }//GEN-LAST:event_autoCalcMIActionPerformed

    private void stopMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_stopMIActionPerformed
        // stopMI is enabled only while isCalculating is true; the stop request passes true.
        document.getModel().stopCalculation(true);
    }//GEN-LAST:event_stopMIActionPerformed

    private void infoItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_infoItemActionPerformed
        // infoItem is enabled by fileMenuMenuSelected only when checkInfoFile returned true at
        // menu opening.
        document.getViewer().showInfoPDF();
    }//GEN-LAST:event_infoItemActionPerformed

    private void formComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        document.getViewer().setSidebarMaxDivPos();
    }//GEN-LAST:event_formComponentResized

    private void diagSVGMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_diagSVGMIActionPerformed
        speichernButton.setSelected(false);
        document.exportDiagramAsPicture("svg");
    }//GEN-LAST:event_diagSVGMIActionPerformed

    private void diagJPGMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_diagJPGMIActionPerformed
        speichernButton.setSelected(false);
        document.exportDiagramAsPicture("jpg");
    }//GEN-LAST:event_diagJPGMIActionPerformed

    private void exportSubMenuMenuSelected(javax.swing.event.MenuEvent evt) {//GEN-FIRST:event_exportSubMenuMenuSelected
        // More than one entry in koordinatensysteme switches the four labels to the plural keys;
        // one or none keeps the singular keys.
        if (document.getDiagramm().koordinatensysteme.size()>1) {
            diagPDFMI.setText(rbundle.getString("Diagramme_als_PDF"));
            diagSVGMI.setText(rbundle.getString("Diagramme_als_SVG"));
            diagPNGMI.setText(rbundle.getString("Diagramme_als_PNG"));
            diagJPGMI.setText(rbundle.getString("Diagramme_als_JPG"));
        } else {
            diagPDFMI.setText(rbundle.getString("Diagramm_als_PDF"));
            diagSVGMI.setText(rbundle.getString("Diagramm_als_SVG"));
            diagPNGMI.setText(rbundle.getString("Diagramm_als_PNG"));
            diagJPGMI.setText(rbundle.getString("Diagramm_als_JPG"));
        }
    }//GEN-LAST:event_exportSubMenuMenuSelected

    private void diagPDFMI1diagEPSMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_diagPDFMI1diagEPSMIActionPerformed
        // Popup twin of the file menu's PDF export, passing the same pdf format string.
        speichernButton.setSelected(false);
        document.exportDiagramAsPicture("pdf");
    }//GEN-LAST:event_diagPDFMI1diagEPSMIActionPerformed

    private void diagSVGMI1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_diagSVGMI1ActionPerformed
        speichernButton.setSelected(false);
        document.exportDiagramAsPicture("svg");
    }//GEN-LAST:event_diagSVGMI1ActionPerformed

    private void diagPNGMI1diagPNGMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_diagPNGMI1diagPNGMIActionPerformed
        speichernButton.setSelected(false);
        document.exportDiagramAsPicture("png");
    }//GEN-LAST:event_diagPNGMI1diagPNGMIActionPerformed

    private void diagJPGMI1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_diagJPGMI1ActionPerformed
        speichernButton.setSelected(false);
        document.exportDiagramAsPicture("jpg");
    }//GEN-LAST:event_diagJPGMI1ActionPerformed

    private void speichernPopMenuPopupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {//GEN-FIRST:event_speichernPopMenuPopupMenuWillBecomeVisible
        // Same plural-or-singular rule as the export submenu, applied to the popup's own item
        // objects before it appears.
        if (document.getDiagramm().koordinatensysteme.size()>1) {
            diagPDFMI1.setText(rbundle.getString("Diagramme_als_PDF"));
            diagSVGMI1.setText(rbundle.getString("Diagramme_als_SVG"));
            diagPNGMI1.setText(rbundle.getString("Diagramme_als_PNG"));
            diagJPGMI1.setText(rbundle.getString("Diagramme_als_JPG"));
        } else {
            diagPDFMI1.setText(rbundle.getString("Diagramm_als_PDF"));
            diagSVGMI1.setText(rbundle.getString("Diagramm_als_SVG"));
            diagPNGMI1.setText(rbundle.getString("Diagramm_als_PNG"));
            diagJPGMI1.setText(rbundle.getString("Diagramm_als_JPG"));
        }
    }//GEN-LAST:event_speichernPopMenuPopupMenuWillBecomeVisible

    private void checkUpdateItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkUpdateItemActionPerformed
        // An update dialog without owner frame is built on every click and asked to check with
        // true.
        new UpdateDialog((JFrame) null, true).checkUpdate(true);
    }//GEN-LAST:event_checkUpdateItemActionPerformed

    /**
     * Druckt die aktuelle Darstellung, und zwar je nach dem, ob zwei oder mehr
     * KS nebeneinander angeordnet sind oder nur eines bzw. untereinander
     */
    public void druckeAktDarstellung() {
        // Mode 20 follows the diagram's nebeneinander flag; stacked and single layouts both use
        // 21.
        if (document.getDiagramm().nebeneinander)
            druckFensterOeffnen(20);
        else druckFensterOeffnen(21);
    }
    
    /**
     * Zeigt das Druckfenster an
     * @param mod Druckmodus (20: Systeme nebeneinander, 21: sonst)
     */
    private void druckFensterOeffnen(int mod) {
        // A new preview window is built for every print request and given the project name from
        // prjNameField, the mode, the model and the diagram.
        PrintPreviewWindow druckFenster = new PrintPreviewWindow(document);
        druckFenster.setParameter(document.getViewer().prjNameField.getText(),mod,
                document.getModel(),document.getDiagramm());
        // Places the preview right of the sidebar. Example: window x 100 and sidebar width 250
        // give left 370.
        int left = document.getViewer().getWindowBounds().x + document.getViewer().sidebar.getWidth() + 20; // 20 ist ein Zusatzabstand
        // The top is the viewer window's y plus the top inset of Statics.winBorder.
        druckFenster.setLocation(new Point(left, (int)document.getViewer().getWindow().getY()+Statics.winBorder.top));
        int height = document.getViewer().getHeight();
        // Width is two thirds of the viewer height in integer division; example: height 900 gives
        // 600 by 900, height 1000 gives 666 by 1000.
        druckFenster.setSize(height*2/3, height);
        druckFenster.setVisible(true);
        // Clears the print button's selected look; blattAnpassen is called only after the window
        // has been sized and shown.
        druckenButton.setSelected(false);
        druckFenster.blattAnpassen();
    }
    
    /**
     * Syncs both toolbar buttons and both edit menu items with the viewer's undoManager; the undo
     * and redo handlers here call it after each step, and it is public so callers outside can
     * refresh the controls too.
     */
    public void updateUndoRedoItems() {
        undoButton.setEnabled(document.getViewer().undoManager.canUndo());
        redoButton.setEnabled(document.getViewer().undoManager.canRedo());
        undoItem.setEnabled(document.getViewer().undoManager.canUndo());
        redoItem.setEnabled(document.getViewer().undoManager.canRedo());
    }
    
    /**
     * Action for one example entry: fn is the raw file name from the folder listing, including any
     * # prefix, and the examples folder path is read from Statics.prefsDialog when the item is
     * chosen, not when the menu was built.
     */
    class MyAL implements ActionListener {
        String fn;
        public MyAL(String s) {
            fn = s;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            String folder = Statics.prefsDialog.examplesFolder_absolutePath;
            // projektLaden gets the folder and the raw file name separately, including any #
            // prefix stripped only for the label.
            Statics.projektLaden(folder, fn);
        }
    }
    
    class UsedDocsAL implements ActionListener {
        String filename, pathname;
        /**
         * File and path names are copied when the recent-documents menu is built, so later changes
         * to Statics.usedDocs do not alter what this item opens.
         */
        public UsedDocsAL(int i) {
            filename = Statics.usedDocs.getFileName(i);
            pathname = Statics.usedDocs.getPathName(i);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // Opens the stored path and file name through the same Statics.projektLaden used for
            // examples.
            Statics.projektLaden(pathname, filename);
        }
    }
    
    class MyActionListener4Window implements java.awt.event.ActionListener {
        /**
         * Index into Statics.projektListe, set by windowMenuMenuSelected.
         */
        int nummer;
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // Raises the project's window at that list position without the Windows restore step
            // toFrontMIActionPerformed performs.
            Statics.projektListe.get(nummer).getViewer().getWindow().toFront();
        }
    }
    
    private void beispieleInMenu() {
        String folder = Statics.prefsDialog.examplesFolder_absolutePath;
        File dir = new File(folder);
        // File.list returns null when the folder does not exist, is not a directory or cannot be
        // read; an existing folder with no matching files yields an empty array instead.
        String[] liste = dir.list(new MyFilenameFilter());
        if (liste == null) {
            // The submenu counts as present when it is the last help entry; then it and the
            // separator now last are removed.
            if (helpMenu.getItem(helpMenu.getItemCount()-1) == examplesSubMenu) {
                helpMenu.remove(examplesSubMenu); // wenn es Beispiele gab, muss jetzt noch der Separator vor dem Menu gelöscht werden
                helpMenu.remove(helpMenu.getItemCount()-1);
            }
            return; // keine Beispiele, also auch kein Submenu nötig
        } else {
            // Re-adds a separator and the submenu at the end when an earlier opening removed them.
            if (helpMenu.getItem(helpMenu.getItemCount()-1) != examplesSubMenu) {
                helpMenu.addSeparator();
                helpMenu.add(examplesSubMenu);
            }
        }
        // Entries from the previous opening are dropped so the submenu matches the folder's
        // current contents; an empty listing leaves an empty submenu.
        examplesSubMenu.removeAll(); // vorherige Beispiele entfernen
        // Plain string order decides menu order; with # number prefixes "#10_" sorts before "#2_",
        // so numbers of equal width keep numeric order.
        Arrays.sort(liste);
        for (String liste1 : liste) {
            String s;
            // A leading # is cut up to and including the first underscore for display only;
            // example: "#02_Demo." plus fileExtension shows as Demo. Without an underscore indexOf
            // gives -1 and substring(0) keeps the whole name, # included.
            if (liste1.startsWith("#")) { // ggf. Nummern der Namen ignorieren
                s = liste1.substring(liste1.indexOf('_')+1);
            } else s = liste1;
            // Any name containing --- becomes a separator whatever else it contains, so such files
            // never appear as loadable items.
            if (liste1.contains("---")) { // Einträge mit "---" als Trennlinie darstellen
                // A fresh JSeparator is added each time, since one component cannot appear at two
                // positions.
                examplesSubMenu.add(new JSeparator());
            } else {
                // The label is the display name cut before "." plus fileExtension; every listed
                // name must contain that suffix, since a missing one makes indexOf return -1 and
                // substring throw. The action keeps the unstripped file name.
                JMenuItem bspitem = new JMenuItem(s.substring(0, s.indexOf("."+Statics.fileExtension)));
                ActionListener al = new MyAL(liste1);
                bspitem.addActionListener(al);
                examplesSubMenu.add(bspitem);
            }
        }
    }
    
    /**
     * Stellt das Darstellungsuntermenu so ein, wie es dem aktuellen Diagramm
     * entspricht
     * @param ksanzahl
     * @param neben
     */
    public void adjustDarstSubMenu(int ksanzahl, boolean neben) {
        // Selects the item for the count without clearing the others, since the layout items share
        // no ButtonGroup; diagMenuMenuSelected resets them on the next opening. Counts other than
        // 1 to 4 change nothing, and the 3D item is not handled here.
        switch (ksanzahl) {
            case 1: oneKS.setSelected(true); break;
            case 2: if (neben) twoKSh.setSelected(true); else twoKSv.setSelected(true); break;
            case 3: if (neben) threeKSh.setSelected(true); else threeKSv.setSelected(true); break;
            case 4: fourKS.setSelected(true); break;
        }
    }
    
    public JPanel getMenuPanel() {
        // Returns the toolbar panel built in initComponents, its seven buttons already wired to
        // this window's document.
        return menuPanel;
    }

    @Override
    public void setBounds(Rectangle rect) {
        // Only the Rectangle overload is overridden; Component.setBounds(Rectangle) forwards to
        // the four-int version, not the reverse, so setBounds(x, y, w, h), setSize and setLocation
        // leave document.windowBounds unchanged. The rectangle object passed in is stored as is.
        super.setBounds(rect);
        document.windowBounds = rect;
    }

    private JMenuItem aboutItem;
    private JCheckBoxMenuItem achsSichtbMI;
    private JCheckBoxMenuItem autoCalcMI;
    private JCheckBoxMenuItem autoHMI;
    private JMenu autoMenu;
    private JCheckBoxMenuItem autoRHMI;
    private JCheckBoxMenuItem autoRMI;
    private JCheckBoxMenuItem autoausMI;
    private JMenuItem berechnungMI;
    private JMenu calcMenu;
    private JMenuItem checkUpdateItem;
    private JMenuItem closeItem;
    private JMenuItem copyItem;
    private JMenuItem cutItem;
    private JMenuItem del1MI;
    private JMenuItem del2MI;
    private JMenuItem deselectItem;
    private JMenuItem deselectItem1;
    private JMenuItem diagJPGMI;
    private JMenuItem diagJPGMI1;
    protected JMenuItem diagMaxMI;
    private JMenu diagMenu;
    private JMenuItem diagPDFMI;
    private JMenuItem diagPDFMI1;
    private JMenuItem diagPNGMI;
    private JMenuItem diagPNGMI1;
    private JMenuItem diagSVGMI;
    private JMenuItem diagSVGMI1;
    private JMenuItem diagrEinstMI;
    private JButton druckenButton;
    private JMenu editMenu;
    private JMenuItem emailItem;
    private JMenu examplesSubMenu;
    private JMenu exportSubMenu;
    public JMenu fileMenu;
    private JRadioButtonMenuItem fourKS;
    private JMenu helpMenu;
    private JMenuItem hochAnRechtsMI;
    private JMenuItem infoItem;
    private JMenuItem introItem;
    private JPopupMenu.Separator jSeparator1;
    private JSeparator jSeparator10;
    private JSeparator jSeparator11;
    private JSeparator jSeparator12;
    private JSeparator jSeparator14;
    private JPopupMenu.Separator jSeparator15;
    private JSeparator jSeparator17;
    private JSeparator jSeparator18;
    private JSeparator jSeparator2;
    private JSeparator jSeparator21;
    private JSeparator jSeparator22;
    private JSeparator jSeparator23;
    private JSeparator jSeparator24;
    private JSeparator jSeparator25;
    private JSeparator jSeparator27;
    private JSeparator jSeparator28;
    private JSeparator jSeparator3;
    private JSeparator jSeparator31;
    private JSeparator jSeparator32;
    private JPopupMenu.Separator jSeparator4;
    private JPopupMenu.Separator jSeparator5;
    private JSeparator jSeparator6;
    private JPopupMenu.Separator jSeparator7;
    private JPopupMenu.Separator jSeparator8;
    private JSeparator jSeparator9;
    private JButton ladeButton;
    private JMenuItem legendeMI;
    /**
     * Filled with the program, file, edit, calc, diag, table, window and help menus; this class
     * does not install it with setJMenuBar, and the constructor's accelerator rewrite walks only
     * its menus.
     */
    public JMenuBar menuBar;
    protected JPanel menuPanel;
    private JMenuItem minimizeMI;
    private JButton neuButton;
    private JMenuItem neuItem;
    private JRadioButtonMenuItem oneKS;
    private JRadioButtonMenuItem oneKS3D;
    private JMenuItem openItem;
    private JMenuItem pasteItem;
    private JButton prefsButton;
    private JMenuItem prefsItem;
    private JMenuItem printItem;
    private JMenuItem prjTextMI;
    private JMenuItem prjTextMI1;
    private JMenu progMenu;
    private JMenuItem progPrefsItem;
    private JMenuItem quitItem;
    private JMenuItem rechtsAnHochMI;
    private JButton redoButton;
    private JMenuItem redoItem;
    private JMenuItem runMI;
    private JMenuItem saveAsItem;
    private JMenuItem saveItem;
    private JMenuItem selAllItem;
    private JMenuItem selCopyItem;
    private JMenuItem selDrawItem;
    private JButton speichernButton;
    private JPopupMenu speichernPopMenu;
    private JMenuItem startValItem;
    private JMenuItem stdFmtMI;
    private JMenuItem stdHelpItem;
    /**
     * Holds the ten check items added by the constructor, each at the index equal to its digit.
     */
    private JMenu stellenSubMenu;
    private JMenuItem stopMI;
    private JMenuItem tabCopyItem;
    private JMenuItem tabNotationItem;
    protected JMenuItem tabShowItem;
    private JMenuItem tabTextMI;
    private JMenuItem tabTextMI1;
    private JMenu tableMenu;
    private JRadioButtonMenuItem threeKSh;
    private JRadioButtonMenuItem threeKSv;
    private JMenuItem toFrontMI;
    private JRadioButtonMenuItem twoKSh;
    private JRadioButtonMenuItem twoKSv;
    private JMenu unbenutzeItems;
    private JButton undoButton;
    private JMenuItem undoItem;
    private JMenu usedDocsMenu;
    private JMenuItem usedDocsMenuClearItem;
    private JMenuItem vergleichsFktMI;
    private JMenuItem vergleichsWerteMI;
    private JMenu wDarstellungMenu;
    private JMenuItem webSiteItem;
    private JMenuItem welcomeMI;
    private JMenu windowMenu;
    private JMenuItem zoomMI;
}
