/*
 * Builds the content of a project window. The constructor creates the Menus frame, which is the
 * window, and places this panel in its content pane. init must be called later, once the document
 * has its diagram, model and extras. Until then generalPane, anzeigePane and tablePane stay null,
 * and the methods that touch them check for that. The sidebar divider position is stored in the
 * document as a factor of sidebarBreite, so it can be restored whatever the sidebar's content
 * width is. Calculation, slow motion and the busy cursor are driven through the buttons, sliders
 * and a one-shot timer.
 */
package de.zallevo.base;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

// Fensterinhalt eines Projekts: Sidebar (Projektname, Modell, Extras, Meldungen, Berechnung),
// Diagramm und Tabellen; das Fenster selbst ist der Menus-Frame
public class DocumentPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Localized texts, looked up with the program locale in Statics.
     */
    private final ResourceBundle rbundle = ResourceBundle.getBundle("de/zallevo/base/resources/Projekt", Statics.locale);
    private final Document document;
    private final Menus menus;

    /**
     * The next four fields stay null until init has run.
     */
    public JSplitPane generalPane;
    public JSplitPane anzeigePane;
    public Component sidebar;
    public Component tablePane;
    public JTextField prjNameField = new JTextField();
    /**
     * The button's name carries its state: "slomorunning" pauses, "slomopaused" resumes, and any
     * other name starts a slow-motion calculation.
     */
    public JButton slomoButt = new JButton();
    public UndoManager undoManager = new UndoManager();

    private final JPanel sidebarPanel = new JPanel(new GridBagLayout());
    private final JPanel modelHolder = new JPanel(new BorderLayout());
    private final JTextArea errorLabel = new JTextArea();
    private final JButton calcButt = new JButton();
    /**
     * Range 0 to 100, starting at 100; user changes redraw the diagram up to the slider value.
     */
    private final JSlider calcLengthSlider = new JSlider(0, 100, 100);
    private final JSlider speedSlider = new JSlider(0, 14, 7);
    private final JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Fires once after its delay and switches to busy; if stopBusyTimer runs before the delay
     * ends, the wait cursor never appears.
     */
    private final Timer busyTimer = new Timer(300, e -> setBusy(true));
    /**
     * While true, the length slider's listener does not redraw; setCalcLengthSlider sets it only
     * for the duration of its setValue call.
     */
    private boolean sliderSetByProgram = false;
    /**
     * Volatile so that isUpdating sees the flag from any thread; it is true only while updateAll
     * runs.
     */
    private volatile boolean updating = false;

    public DocumentPanel(Document doc) {
        document = doc;
        menus = new Menus(doc);
        menus.setJMenuBar(menus.menuBar);
        setLayout(new BorderLayout());
        add(menus.getMenuPanel(), BorderLayout.NORTH);
        // The menu panel sits NORTH inside this panel, and this panel fills the frame's centre.
        menus.getContentPane().add(this, BorderLayout.CENTER);
        showHideProgBar(Statics.prefsDialog.showProgBar);

        prjNameField.setText(doc.getPrjName());
        prjNameField.setFont(Statics.fonts[5]);
        // Renaming happens both on Enter and on focus loss; renameProject ignores unchanged text,
        // so firing both does no harm.
        prjNameField.addActionListener(e -> renameProject());
        prjNameField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                renameProject();
            }
        });
        errorLabel.setEditable(false);
        errorLabel.setLineWrap(true);
        errorLabel.setWrapStyleWord(true);
        errorLabel.setOpaque(false);
        errorLabel.setVisible(false);

        calcButt.setText(rbundle.getString("Berechnen"));
        calcButt.addActionListener(e -> document.getModel().startCalculation());
        slomoButt.setName("nothing");
        slomoButt.setToolTipText(rbundle.getString("Zeitlupe"));
        slomoButt.setIcon(new ImageIcon(getClass().getResource("/de/zallevo/images/SlomoIcon.png")));
        slomoButt.setBorder(null);
        slomoButt.addActionListener(e -> slomoAction());
        calcLengthSlider.addChangeListener(e -> {
            // The diagram can still be null before init.
            if (!sliderSetByProgram && document.getDiagramm() != null) {
                document.getDiagramm().redrawDiagramBisSlider(calcLengthSlider.getValue());
            }
        });
        speedSlider.setToolTipText(rbundle.getString("Geschwindigkeit"));
        // Without this the timer would keep calling setBusy(true) every 300 ms.
        busyTimer.setRepeats(false);
    }

    // Aufbau, sobald Diagramm, Modell und Extras existieren
    public void init() {
        // calcButt, slomoButt and the length slider fill row 0 in columns 0 to 2; the speed slider
        // goes into row 1, column 2, directly under the length slider.
        JPanel calcPanel = new JPanel(new GridBagLayout());
        calcPanel.setOpaque(false);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        calcPanel.add(calcButt, c);
        calcPanel.add(slomoButt, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        calcPanel.add(calcLengthSlider, c);
        c.gridy = 1;
        c.gridx = 2;
        calcPanel.add(speedSlider, c);

        sidebarPanel.setBackground(Statics.sidebarBackColor);
        modelHolder.setOpaque(false);
        setModelPanel(document.getModel());
        c = new GridBagConstraints();
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.insets = new Insets(4, 4, 4, 4);
        // With gridx fixed at 0 and gridy left relative, each component goes into a new row, in
        // this order from top to bottom.
        for (Component comp : new Component[]{prjNameField, modelHolder, document.getExtras(), errorLabel, calcPanel}) {
            sidebarPanel.add(comp, c);
        }
        // The empty label takes all extra height, which keeps the sidebar content at the top.
        c.weighty = 1;
        sidebarPanel.add(new JLabel(), c);
        // With no horizontal scroll bar the sidebar content has to fit the width set by the
        // divider.
        JScrollPane sidebarScroll = new JScrollPane(sidebarPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sidebarScroll.setBorder(null);
        sidebar = sidebarScroll;

        tabbedPane.addTab(rbundle.getString("Wertetabelle"), document.getModelTable());
        tabbedPane.addTab(rbundle.getString("Selbst_definierte_Tabelle"), document.getCustomTable());
        JPanel vglKnoepfe = new JPanel();      // Vergleichswerte aus einer Datei laden oder loeschen
        JButton importButt = new JButton(rbundle.getString("Vergleichswerte_importieren"));
        importButt.addActionListener(e -> document.getCompValTable().importTable());
        JButton loeschButt = new JButton(rbundle.getString("Vergleichswerte_loeschen"));
        loeschButt.addActionListener(e -> document.getCompValTable().clearAll());
        vglKnoepfe.add(importButt);
        vglKnoepfe.add(loeschButt);
        JPanel vglPanel = new JPanel(new BorderLayout());
        vglPanel.add(document.getCompValTable(), BorderLayout.CENTER);
        vglPanel.add(vglKnoepfe, BorderLayout.SOUTH);
        tabbedPane.addTab(rbundle.getString("Vergleichswerte"), vglPanel);
        // The third tab holds a panel rather than a Tabelle, so getAktTable falls back to the
        // comparison-value table for it.
        tabbedPane.addChangeListener(e -> getAktTable().updateTab());
        tablePane = tabbedPane;

        anzeigePane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, document.getDiagramm(), tablePane) {
            private static final long serialVersionUID = 1L;

            @Override
            public void setRightComponent(Component comp) {   // ohne Tabelle auch kein Teiler
                super.setRightComponent(comp);
                setDividerSize(comp == null ? 0 : javax.swing.UIManager.getInt("SplitPane.dividerSize"));
            }
        };
        // Weight 1 gives all extra width to the diagram, and the table keeps its width when the
        // window is resized.
        anzeigePane.setResizeWeight(1.0);
        anzeigePane.setOneTouchExpandable(true);
        generalPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sidebar, anzeigePane);
        generalPane.setOneTouchExpandable(true);
        // Example: factor 1.2 and a sidebar width of 250 put the divider at 300.
        generalPane.setDividerLocation((int) (document.sidebarDivLocFactor * sidebarBreite()));
        generalPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, e -> {
            // The factor is stored only while the window is shown and the divider is above 0, so
            // layout before showing and a divider collapsed to 0 do not overwrite it.
            if (getWindow().isShowing() && generalPane.getDividerLocation() > 0) {
                document.sidebarDivLocFactor = generalPane.getDividerLocation() / (float) sidebarBreite();
            }
        });
        add(generalPane, BorderLayout.CENTER);
        menus.pack();
    }

    // Breite der Sidebar beim Faktor 1: ihr Inhalt, mindestens die Mindestbreite des Projekts
    private int sidebarBreite() {
        // Example: a preferred width of 180 gives 200, but if the project minimum is 230 the
        // result is 230.
        return Math.max(document.sidebarMinWidth_default, sidebarPanel.getPreferredSize().width + 20);
    }

    private void renameProject() {
        // Only a real change renames the project and marks it as changed.
        if (!prjNameField.getText().equals(document.getPrjName())) {
            document.setPrjName(prjNameField.getText());
            document.setChanged(true);
        }
    }

    private void slomoAction() {
        // See the comment on slomoButt for how its name selects the action.
        switch (slomoButt.getName()) {
            case "slomorunning":
                document.getDiagramm().pauseSlomoAnimation();
                break;
            case "slomopaused":
                document.getDiagramm().resumeSlomoAnimation();
                break;
            default:
                document.getModel().startCalculationSlomo();
        }
    }

    public JFrame getWindow() {
        return menus;
    }

    public Menus getMenus() {
        return menus;
    }

    public void updateWindowTitle() {
        // Title form: name, then " *" when there are unsaved changes, then an en dash and the
        // program name.
        menus.setTitle(document.getPrjName() + (document.hasChanged() ? " *" : "") + " \u2013 " + Statics.prgName);
        // This client property is read by the macOS look and feel to show the window as modified.
        menus.getRootPane().putClientProperty("Window.documentModified", document.hasChanged());
    }

    public void setPrjNameFieldText(String name) {
        prjNameField.setText(name);
    }

    public Rectangle getWindowBounds() {
        return menus.getBounds();
    }

    public void setWindowBoundsAndDividerLocation(Rectangle r, float divLocFactor) {
        // A -1 in any component means the bounds are not set; the window then keeps its current
        // bounds.
        if (r.x != -1 && r.y != -1 && r.width != -1 && r.height != -1) {
            menus.setBounds(new Rectangle(r));
        }
        if (generalPane != null) {
            // Before init there is no split pane, and only the bounds are applied.
            generalPane.setDividerLocation((int) (divLocFactor * sidebarBreite()));
        }
    }

    // die Sidebar soll hoechstens die Haelfte des Fensters einnehmen
    public void setSidebarMaxDivPos() {
        // Example: in a window 1000 wide, a divider at 600 is moved back to 500.
        if (generalPane != null && generalPane.getDividerLocation() > menus.getWidth() / 2) {
            generalPane.setDividerLocation(menus.getWidth() / 2);
        }
    }

    public void showHideProgBar(boolean show) {
        menus.getMenuPanel().setVisible(show);
    }

    public void updateAll() {
        // The tables are updated only after init has created them.
        updating = true;
        try {
            if (tablePane != null) {
                document.getModelTable().updateTab();
                document.getCustomTable().updateTab();
            }
            updateView();
        } finally {
            // Reset in finally so that an exception during updating cannot leave the flag set.
            updating = false;
        }
    }

    public void updateView() {
        if (anzeigePane != null) {
            document.getDiagramm().updateDiagramPlus();
        }
        repaint();
    }

    public void scaleSidebar(float scale) {
        // Model and extras are notified only when they exist; the sidebar is laid out again in
        // every case.
        if (document.getModel() != null) {
            document.getModel().panelResized();
        }
        if (document.getExtras() != null) {
            document.getExtras().panelResized();
        }
        validateSidebar();
    }

    public void validateSidebar() {
        sidebarPanel.revalidate();
        sidebarPanel.repaint();
    }

    public void setModelPanel(Model model) {
        // The holder shows exactly one model panel: the old one is removed before the new one is
        // added.
        modelHolder.removeAll();
        modelHolder.add(model, BorderLayout.CENTER);
        validateSidebar();
    }

    public void setErrorLabel(String text, int level) {
        errorLabel.setText(text);
        // WARNING gets the warning colour, and every other level the error colour.
        errorLabel.setForeground(level == Statics.WARNING ? Statics.sidebarWarningColor : Statics.sidebarErrorColor);
        // Level 0 hides the label, so a message can be cleared by passing 0.
        errorLabel.setVisible(level != 0);
        validateSidebar();
    }

    public boolean checkInfoFile() {
        return infoFile().exists();
    }

    public void showInfoPDF() {
        try {
            Desktop.getDesktop().open(infoFile());
        } catch (Exception ex) {
            // Any failure, such as a missing file or an unsupported desktop action, is reported to
            // the user instead of being thrown.
            document.errorMsg(rbundle.getString("Datei_fehlerhaft!"), ex.toString(), null, true);
        }
    }

    // Infodatei: Projektdatei mit Endung .pdf, daneben
    private File infoFile() {
        String name = document.getFileName();
        // Only the part after the last dot is cut: "a.b.c" becomes "a.b", and a name without a dot
        // is kept whole.
        if (name.contains(".")) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        // The path is joined to the name without inserting a separator.
        return new File(document.getPath() + name + ".pdf");
    }

    // ---- Tabellen ----------------------------------------------------------
    public Tabelle getAktTable() {
        if (tablePane == null) return null;
        Component tab = tabbedPane.getSelectedComponent();
        // The comparison-value tab holds a panel, not a Tabelle, so that tab maps to the
        // comparison table.
        return tab instanceof Tabelle ? (Tabelle) tab : document.getCompValTable();
    }

    public void setAktTableByType(int type) {
        // Types 1 to 3 select tabs 0 to 2; a type of 1 or less selects the first tab.
        tabbedPane.setSelectedIndex(Math.max(type, 1) - 1);
    }

    // die Tabelle wird ausgeblendet, indem sie aus der Anzeige genommen wird
    public void showHideTable(double how) {
        if (anzeigePane == null) {
            return;
        }
        // how == 0 always hides, a negative value toggles, and a positive value always shows.
        if (how == 0 || (how < 0 && anzeigePane.getRightComponent() != null)) {
            anzeigePane.setRightComponent(null);
            anzeigePane.setDividerLocation(anzeigePane.getWidth());
        } else {
            anzeigePane.setRightComponent(tablePane);
            int width = getAktTable().evalTabWidth() + 10;
            // Example: pane width 900, table width 200 + 10 and divider size 10 put the divider at
            // 680; the result is never below 0.
            anzeigePane.setDividerLocation(Math.max(0, anzeigePane.getWidth() - width - anzeigePane.getDividerSize()));
        }
    }

    public void showVWerteTab() {
        // Type 3 is the comparison-value tab.
        setAktTableByType(3);
        showHideTable(1.0);
    }

    public JSplitPane getAnzeigePane() {
        return anzeigePane;
    }

    // ---- Berechnung, Zeitlupe ----------------------------------------------
    public int getCalcLengthSliderValue() {
        return calcLengthSlider.getValue();
    }

    public void setCalcLengthSlider(int value, boolean notify) {
        // With notify false the listener skips the redraw for this one setValue; the flag is
        // cleared right afterwards.
        sliderSetByProgram = !notify;
        calcLengthSlider.setValue(value);
        sliderSetByProgram = false;
    }

    public void calcLengthSliderSetEndabled(boolean enabled) {
        calcLengthSlider.setEnabled(enabled);
    }

    public int getAnimationSpeed() {
        return speedSlider.getValue();
    }

    public void startBusyTimer(boolean immediateButtonFeedback) {
        // A delay of 0 makes the busy state appear at the next timer event; restart also cancels a
        // pending run.
        busyTimer.setInitialDelay(immediateButtonFeedback ? 0 : 300);
        busyTimer.restart();
    }

    public void stopBusyTimer() {
        // Cancels a pending busy switch and always turns the busy state off.
        busyTimer.stop();
        setBusy(false);
    }

    private void setBusy(boolean busy) {
        // The calculate button is disabled while busy, so a second calculation cannot be started
        // from it.
        calcButt.setEnabled(!busy);
        menus.setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    public boolean isUpdating() {
        return updating;
    }

    public void addEdit(UndoableEdit edit) {
        // The menus are refreshed after each edit so that Undo and Redo reflect the manager's new
        // state.
        undoManager.addEdit(edit);
        menus.updateUndoRedoItems();
    }
}
