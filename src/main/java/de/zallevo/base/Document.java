/*
 * Holds one open project: its model, extras, diagram, three tables and the panel that shows them,
 * plus a block of presentation settings kept in three parallel copies (working values, defaults,
 * and "_loaded" values that mirror the file). A new document fills the working values from the
 * defaults or from the template document in Statics, while loading reads a versioned binary stream
 * in a fixed order: format tag, project name, presentation settings, model, extras, diagram, then
 * table pane width and table type. Saving writes the same order, so projektSpeichern and
 * speichereMeineVariablen must stay in step with ladeDaten and ladeMeineVariablen. A changed flag
 * drives the window title and the save prompt before a model switch. Text and picture exports
 * share one FileDialog pattern and adjustSuffix.
 */
package de.zallevo.base;

import de.zallevo.guitools.AskSaveChangesDialog;
import de.zallevo.guitools.AutoDialog;

import java.awt.Desktop;
import java.awt.FileDialog;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.pdf.PDFGraphics2D;
import org.freehep.graphicsio.svg.SVGGraphics2D;

public class Document {

    /**
     * Reference to this document that is handed to the panel, prefs, diagram, model and extras
     * built in the int constructor.
     */
    protected final Document me=this;

    /**
     * Localized texts for Statics.locale, looked up once per document; dialog titles, messages and
     * the default project name come from here.
     */
    protected final ResourceBundle rbundle=ResourceBundle.getBundle("de/zallevo/base/resources/Projekt", Statics.locale);

    /**
     * Stays null after the no-arg constructor until setViewer is called; many methods below check
     * for null before touching it, and the loading path skips all window-related reading when it
     * is null.
     */
    private DocumentPanel viewer;

    protected DocumentPrefs documentPrefs;

    protected Model model;
    protected Extras extras;
    protected Diagram diagramm;
    protected JFileChooser fileDialog;

    /**
     * The three tables get the distinct numbers 1, 2 and 3 alongside this document and live as
     * long as the document does; the save and export code reaches them through these fields.
     */
    private final Tabelle modelTable=new Tabelle(this,1);
    private final Tabelle customTable=new Tabelle(this,2);
    private final VergleichsTabelle compValTable=new VergleichsTabelle(this,3);

    /**
     * Base name from the bundle; the int constructor appends a running number when other open
     * documents already use it.
     */
    private String prjName=rbundle.getString("Neues_Projekt");
    /**
     * An empty folder means no location is known yet, which makes projektSpeichern ask for one
     * even on a plain save.
     */
    protected String dateiVerzeichnis="";
    protected String dateiName=Statics.prg_Bundle.getString("PrjDateiName_neu");

    /**
     * Working window bounds; a rectangle of all -1 is the marker for "no fixed bounds", used by
     * the defaults and by setVariablesToLoaded when windows are fitted to the screen.
     */
    protected Rectangle windowBounds;
    /**
     * Passed together with windowBounds to the panel when a file is loaded.
     */
    protected float sidebarDivLocFactor;

    /**
     * Read from the file by ladeMeineVariablen and updated in place, then copied by
     * setVariablesToLoaded, so it is never shared with windowBounds.
     */
    protected Rectangle windowBounds_loaded=new Rectangle(); // when loading the file, the loaded values are stored here
    protected float sidebarDivLocFactor_loaded;
    /**
     * Width of the table pane counted from the right window edge, read near the end of ladeDaten;
     * it stays 0 when the stream ends before it.
     */
    protected int tableViewSize_loaded=0;

    /**
     * Final and never handed out directly: setVariablesToDefault copies it, so edits to
     * windowBounds cannot change it.
     */
    public final Rectangle windowBounds_default=new Rectangle(-1,-1,-1,-1); // for new document with no template
    public final int sidebarMinWidth_default=315;
    protected float sidebarDivLocFactor_default=1.0f;

    /**
     * Each working parameter below has a _default and a _loaded twin, and all of them appear in
     * the same order in every copy, compare, read and write method; adding one means extending
     * each of those methods and the file layout.
     */
    public int punktGroesse;   // main parameters
    public int linienStaerke;    // to be saved and read with document data
    public int zeichFarbIndex;
    public int auswFarbIndex;
    public int fktBreite;
    public int fktStrichelung;
    public int fktFarbIndex;
    public int wertePktGr;
    public int werteFarbIndex;
    public int fontNumber;
    public float fontSize;
    public boolean showMainGrid, showSmallGrid, achsenFaerben, scrollRad, achsenDehnen, showLegend;

    public int punktGroesse_default=7; // presentation parameters of default document
    public int linienStaerke_default=2;
    public int zeichFarbIndex_default=0;
    public int auswFarbIndex_default=160;
    public int fktBreite_default=2;
    public int fktStrichelung_default=5;
    public int fktFarbIndex_default=200;
    public int wertePktGr_default=7;
    public int werteFarbIndex_default=100;

    public int fontNumber_default=4;
    public float fontSize_default=14.0f;

    public boolean showMainGrid_default=true;
    public boolean showSmallGrid_default=true;
    public boolean achsenFaerben_default=true;
    public boolean scrollRad_default=true;
    public boolean achsenDehnen_default=true;
    public boolean showLegend_default=false;

    public int punktGroesse_loaded; // values as they are temporarily when a document is loaded or saved to file
    public int linienStaerke_loaded;
    public int zeichFarbIndex_loaded;
    public int auswFarbIndex_loaded;
    public int fktBreite_loaded;
    public int fktStrichelung_loaded;
    public int fktFarbIndex_loaded;
    public int wertePktGr_loaded;
    public int werteFarbIndex_loaded;
    public int fontNumber_loaded;
    public float fontSize_loaded;
    public boolean showMainGrid_loaded, showSmallGrid_loaded, achsenFaerben_loaded, scrollRad_loaded, achsenDehnen_loaded, showLegend_loaded;

    /**
     * Cleared at the end of construction and after each load or save; after construction only
     * setChanged writes it, which keeps the window title in step.
     */
    private boolean changed=false;
    /**
     * Set by errorMsg when it gets a non-null error text; while set, further non-dialog messages
     * are suppressed until clrError resets it.
     */
    private boolean errorOccured=false;

    public boolean autoCalc=true;  // auto or manual calculation

    /**
     * An empty entry or "#" means "not set"; checkDefaultAuftragungsStrings replaces such entries
     * with model variable names, R and H with four slots each and 3D with three.
     */
    public String[] defaultAuftrStrR={"", "", "", ""};  // variable strings used for the diagram
    public String[] defaultAuftrStrH={"", "", "", ""};
    public String[] defaultAuftrStr3D={"", "", ""};

    //****************************************************************************************************************
    // public methods

    public Document() { // constructor for an empty document
    }

    /**
     * The int argument is ignored; it only selects this fully initializing constructor over the
     * empty one. Naming example: if two open documents have names beginning with the base name, j
     * becomes 2 and this one is called base name plus " 3"; with none, the base name is used
     * unchanged.
     */
    public Document(int dummy) { // constructor with some initialization

        // name of new document:
        int j=0; // j = number of documents whose names start with the same name
        // A prefix test, so numbered names such as the base name plus " 2" also count toward j.
        for (Document prj : Statics.projektListe) {
            if (prj.getPrjName().startsWith(prjName)) j++;
        }
        if (j>0) prjName=prjName+" "+(j+1);

        // Panel and prefs are created before the settings are applied and before the model exists;
        // the panel's full setup waits until viewer.init below.
        viewer=new DocumentPanel(me);
        documentPrefs=new DocumentPrefs(me);

        // Defaults first, then the loaded twins from the template or from the defaults, then
        // adaptToTemplate copies the template into the working values; without a template the
        // working values and loaded twins both equal the defaults, so areVariablesEqToLoadedOnes
        // holds.
        setVariablesToDefault();
        if (Statics.templateDoc!=null)
            setLoadedToTemplate(); // set variables as if a template document had been loaded (without filename etc.)
        else setLoadedToDefault();
        adaptToTemplate();

        // The diagram must exist before the model and extras, because viewer.init below needs all
        // three.
        diagramm=new Diagram(me);

        model=Statics.modelLauncher.newStdModel(me);
        model.neu();

        extras=new Extras(me);

        // Must follow the creation of diagramm, model and extras; scale below in turn relies on
        // the initialized panel.
        viewer.init(); // initialization which requires existing diagramm, model and extras

        scale(Statics.prefsDialog.guiScale);

        // Set directly rather than through setChanged, and before the title update, so the new
        // document starts out unmodified and will not prompt for saving.
        changed=false;
        viewer.updateWindowTitle();
    }

    // methods to control the various document variables (loaded, local, transfered...):

    public void setVariablesToDefault() {
        // Copy of the default rectangle, so later changes to windowBounds leave
        // windowBounds_default untouched.
        windowBounds=new Rectangle(windowBounds_default);
        sidebarDivLocFactor=sidebarDivLocFactor_default;
        punktGroesse=punktGroesse_default;
        linienStaerke=linienStaerke_default;
        zeichFarbIndex=zeichFarbIndex_default;
        auswFarbIndex=auswFarbIndex_default;
        fktBreite=fktBreite_default;
        fktStrichelung=fktStrichelung_default;
        fktFarbIndex=fktFarbIndex_default;
        wertePktGr=wertePktGr_default;
        werteFarbIndex=werteFarbIndex_default;
        fontNumber=fontNumber_default;
        fontSize=fontSize_default;
        showMainGrid=showMainGrid_default;
        showSmallGrid=showSmallGrid_default;
        achsenFaerben=achsenFaerben_default;
        scrollRad=scrollRad_default;
        achsenDehnen=achsenDehnen_default;
        showLegend=showLegend_default;
    }

    /**
     * Does nothing when no template is present, leaving the working values as they were.
     */
    public void adaptToTemplate() { // sets local variables to those as in template document file

        if (Statics.templateDoc!=null) {
            // The window bounds are copied here along with the other working values.
            windowBounds=new Rectangle(Statics.templateDoc.windowBounds);  // copy, so the template's Rectangle is not shared
            sidebarDivLocFactor=Statics.templateDoc.sidebarDivLocFactor;
            punktGroesse=Statics.templateDoc.punktGroesse;
            linienStaerke=Statics.templateDoc.linienStaerke;
            zeichFarbIndex=Statics.templateDoc.zeichFarbIndex;
            auswFarbIndex=Statics.templateDoc.auswFarbIndex;
            fktBreite=Statics.templateDoc.fktBreite;
            fktStrichelung=Statics.templateDoc.fktStrichelung;
            fktFarbIndex=Statics.templateDoc.fktFarbIndex;
            wertePktGr=Statics.templateDoc.wertePktGr;
            werteFarbIndex=Statics.templateDoc.werteFarbIndex;
            fontNumber=Statics.templateDoc.fontNumber;
            fontSize=Statics.templateDoc.fontSize;
            showMainGrid=Statics.templateDoc.showMainGrid;
            showSmallGrid=Statics.templateDoc.showSmallGrid;
            achsenFaerben=Statics.templateDoc.achsenFaerben;
            scrollRad=Statics.templateDoc.scrollRad;
            achsenDehnen=Statics.templateDoc.achsenDehnen;
            showLegend=Statics.templateDoc.showLegend;
        }
    }

    public void setVariablesToLoaded() { // sets the relevant member variables to the "loaded" values
        // With the adjust-to-screen preference set, stored bounds are dropped in favour of the all
        // -1 marker so the panel chooses the size.
        if (Statics.prefsDialog.adjustWindowToScreen) windowBounds=new Rectangle(-1,-1,-1,-1);
        else windowBounds=new Rectangle(windowBounds_loaded);  // copy, so the loaded Rectangle is not shared

        // Copies every presentation field from its loaded twin.
        sidebarDivLocFactor=sidebarDivLocFactor_loaded;
        punktGroesse=punktGroesse_loaded;
        linienStaerke=linienStaerke_loaded;
        zeichFarbIndex=zeichFarbIndex_loaded;
        auswFarbIndex=auswFarbIndex_loaded;
        fktBreite=fktBreite_loaded;
        fktStrichelung=fktStrichelung_loaded;
        fktFarbIndex=fktFarbIndex_loaded;
        wertePktGr=wertePktGr_loaded;
        werteFarbIndex=werteFarbIndex_loaded;
        fontNumber=fontNumber_loaded;
        fontSize=fontSize_loaded;
        showMainGrid=showMainGrid_loaded;
        showSmallGrid=showSmallGrid_loaded;
        achsenFaerben=achsenFaerben_loaded;
        scrollRad=scrollRad_loaded;
        achsenDehnen=achsenDehnen_loaded;
        showLegend=showLegend_loaded;
    }

    /**
     * Copies every presentation field except the window bounds; windowBounds_loaded is not touched
     * here.
     */
    public void setLoadedToVariables() { // sets the loaded variables to the "local" relevant member variable values (to be done before saving)
        sidebarDivLocFactor_loaded=sidebarDivLocFactor;
        punktGroesse_loaded=punktGroesse;
        linienStaerke_loaded=linienStaerke;
        zeichFarbIndex_loaded=zeichFarbIndex;
        auswFarbIndex_loaded=auswFarbIndex;
        fktBreite_loaded=fktBreite;
        fktStrichelung_loaded=fktStrichelung;
        fktFarbIndex_loaded=fktFarbIndex;
        wertePktGr_loaded=wertePktGr;
        werteFarbIndex_loaded=werteFarbIndex;
        fontNumber_loaded=fontNumber;
        fontSize_loaded=fontSize;
        showMainGrid_loaded=showMainGrid;
        showSmallGrid_loaded=showSmallGrid;
        achsenFaerben_loaded=achsenFaerben;
        scrollRad_loaded=scrollRad;
        achsenDehnen_loaded=achsenDehnen;
        showLegend_loaded=showLegend;
    }

    /**
     * Returns false at the first mismatch; window bounds are not compared, and the float fields
     * are compared exactly with !=.
     */
    public boolean areVariablesDefault() { // checks whether all presentation variables are set to the default values
        if (sidebarDivLocFactor!=sidebarDivLocFactor_default) return false;
        if (punktGroesse!=punktGroesse_default) return false;
        if (linienStaerke!=linienStaerke_default) return false;
        if (zeichFarbIndex!=zeichFarbIndex_default) return false;
        if (auswFarbIndex!=auswFarbIndex_default) return false;
        if (fktBreite!=fktBreite_default) return false;
        if (fktStrichelung!=fktStrichelung_default) return false;
        if (fktFarbIndex!=fktFarbIndex_default) return false;
        if (wertePktGr!=wertePktGr_default) return false;
        if (werteFarbIndex!=werteFarbIndex_default) return false;
        if (fontNumber!=fontNumber_default) return false;
        if (fontSize!=fontSize_default) return false;
        if (showMainGrid!=showMainGrid_default) return false;
        if (showSmallGrid!=showSmallGrid_default) return false;
        if (achsenFaerben!=achsenFaerben_default) return false;
        if (scrollRad!=scrollRad_default) return false;
        if (achsenDehnen!=achsenDehnen_default) return false;
        if (showLegend!=showLegend_default) return false;
        return true;
    }

    /**
     * Dereferences Statics.templateDoc without a check, so callers must only use it while a
     * template exists.
     */
    public boolean areVariablesEqToTemplate() {
        if (sidebarDivLocFactor!=Statics.templateDoc.sidebarDivLocFactor) return false;
        if (punktGroesse!=Statics.templateDoc.punktGroesse) return false;
        if (linienStaerke!=Statics.templateDoc.linienStaerke) return false;
        if (zeichFarbIndex!=Statics.templateDoc.zeichFarbIndex) return false;
        if (auswFarbIndex!=Statics.templateDoc.auswFarbIndex) return false;
        if (fktBreite!=Statics.templateDoc.fktBreite) return false;
        if (fktStrichelung!=Statics.templateDoc.fktStrichelung) return false;
        if (fktFarbIndex!=Statics.templateDoc.fktFarbIndex) return false;
        if (wertePktGr!=Statics.templateDoc.wertePktGr) return false;
        if (werteFarbIndex!=Statics.templateDoc.werteFarbIndex) return false;
        if (fontNumber!=Statics.templateDoc.fontNumber) return false;
        if (fontSize!=Statics.templateDoc.fontSize) return false;
        if (showMainGrid!=Statics.templateDoc.showMainGrid) return false;
        if (showSmallGrid!=Statics.templateDoc.showSmallGrid) return false;
        if (achsenFaerben!=Statics.templateDoc.achsenFaerben) return false;
        if (scrollRad!=Statics.templateDoc.scrollRad) return false;
        if (achsenDehnen!=Statics.templateDoc.achsenDehnen) return false;
        if (showLegend!=Statics.templateDoc.showLegend) return false;
        return true;
    }

    /**
     * Same field list and order as areVariablesDefault, compared against the values last read from
     * or prepared for the file.
     */
    public boolean areVariablesEqToLoadedOnes() {
        if (sidebarDivLocFactor!=sidebarDivLocFactor_loaded) return false;
        if (punktGroesse!=punktGroesse_loaded) return false;
        if (linienStaerke!=linienStaerke_loaded) return false;
        if (zeichFarbIndex!=zeichFarbIndex_loaded) return false;
        if (auswFarbIndex!=auswFarbIndex_loaded) return false;
        if (fktBreite!=fktBreite_loaded) return false;
        if (fktStrichelung!=fktStrichelung_loaded) return false;
        if (fktFarbIndex!=fktFarbIndex_loaded) return false;
        if (wertePktGr!=wertePktGr_loaded) return false;
        if (werteFarbIndex!=werteFarbIndex_loaded) return false;
        if (fontNumber!=fontNumber_loaded) return false;
        if (fontSize!=fontSize_loaded) return false;
        if (showMainGrid!=showMainGrid_loaded) return false;
        if (showSmallGrid!=showSmallGrid_loaded) return false;
        if (achsenFaerben!=achsenFaerben_loaded) return false;
        if (scrollRad!=scrollRad_loaded) return false;
        if (achsenDehnen!=achsenDehnen_loaded) return false;
        if (showLegend!=showLegend_loaded) return false;
        return true;
    }
    // end: methods to control document variables

    public String getPrjName() {
        return prjName;
    }

    public String getFileName() {
        return dateiName;
    }

    /**
     * Example: a folder "/data" gives "/data/" on a system using "/"; an empty folder yields just
     * the separator.
     */
    public String getPath() { // returns path with File.separator at the end
        if (!dateiVerzeichnis.endsWith(File.separator)) return dateiVerzeichnis+File.separator;
        return dateiVerzeichnis;
    }

    public Model getModel() {
        return model;
    }

    public Extras getExtras() {
        return extras;
    }

    public Diagram getDiagramm() {
        return diagramm;
    }

    public DocumentPanel getViewer() {
        return viewer;
    }

    public Tabelle getModelTable() {
        return modelTable;
    }

    public Tabelle getCustomTable() {
        return customTable;
    }

    public VergleichsTabelle getCompValTable() {
        return compValTable;
    }

    /**
     * Needs an existing viewer; raises the window after making it visible.
     */
    public void show() {
        viewer.getWindow().setVisible(true);
        viewer.getWindow().toFront();
    }

    /**
     * False when no model exists yet, as after the no-arg constructor.
     */
    public boolean isEditierbar() {
        if (model!=null) return model.editierbar;
        else return false;
    }

    public void setPrjName(String name) {
        prjName=name;
        // The catch lets the name be set while viewer is still null, for example on a document
        // built with the no-arg constructor.
        try {
            viewer.updateWindowTitle();
            viewer.setPrjNameFieldText(prjName); // works also if DocumentPanel has not been initialized so far
        }
        catch (NullPointerException npe) {}
    }

    public void setViewer(DocumentPanel panel) {
        viewer=panel;
    }

    public void setDiagramm(Diagram diag) {
        diagramm=diag;
    }

    public boolean hasChanged() {
        return changed;
    }

    public void setErrorOccured(boolean error) {
        errorOccured=error;
    }

    public boolean errorOccured() { // indicates whether error msg is present at the screen
        return errorOccured;
    }

    /**
     * Color the field first, then either show a modal dialog (needs a viewer) or write the text to
     * the panel's error label with level 1; warningMsg uses level 2 and clrError level 0.
     */
    public void errorMsg(String errText, String descrText, JComponent comp, boolean showDialog) {
        // if errText==null, the error flag is not set

        if (errorOccured()&&!showDialog) return; // avoid that several error messages are displayed one after the other

        // The early return above also skips this coloring, so only the first of several pending
        // errors marks its field.
        if (comp!=null) comp.setBackground(Statics.fieldErrorColor);

        if (showDialog) {
            new AutoDialog(getViewer().getWindow()).display(errText, Statics.translateErrMsg(descrText), Statics.rBundle.getString("OK")); // modal dialog
        }
        else {
            if (getViewer()!=null) getViewer().setErrorLabel(errText+"\n"+Statics.translateErrMsg(descrText), 1);
        }

        // A null errText still shows the description but leaves the flag clear, so later messages
        // are not suppressed.
        if (errText!=null) setErrorOccured(true);
    }

    public void clrError() {
        if (getViewer()!=null) getViewer().setErrorLabel("", 0);
        setErrorOccured(false);
    }

    public void warningMsg(String errText, String descrText) {
        getViewer().setErrorLabel(errText+"\n"+descrText, 2);
    }

    public void clrErrColor(JComponent comp) {
        if (comp!=null) comp.setBackground(Statics.fieldBackColor);
    }

    /**
     * Returns at once when the value does not change, so the window title is only redrawn on an
     * actual transition.
     */
    public void setChanged(boolean ch) {
        if (changed==ch) return;
        changed=ch;
        if (viewer!=null) viewer.updateWindowTitle();
    }

    public void showPrefs() { // opens frame with document-specific settings
        documentPrefs.showPrefs();
    }

    public void aktivieren() {  // selects document frame
        viewer.getWindow().toFront();
    }

    /**
     * Scales the sidebar, then refreshes the whole panel so the graphics pick up the new scale;
     * requires an initialized viewer.
     */
    public void scale(float newscale) {  // scales the fonts, fields, icons etc. of the sidebar and of the graphics
        viewer.scaleSidebar(newscale);
        viewer.updateAll();
    }

    /**
     * All four R entries fall back to variable 0, while H entry i falls back to variable i+1 (1 to
     * 4) and 3D entry i to variable i+1 (1 to 3). Example: after clearDefaultAuftragungsStrings,
     * H[2] becomes getVarName(3). Requires a model.
     */
    public void checkDefaultAuftragungsStrings() { // replaces empty or unset Auftragungsstrings by model variable names
        for (int i=0; i<4; i++) {
            if (defaultAuftrStrR[i].isEmpty()||defaultAuftrStrR[i].equals("#")) defaultAuftrStrR[i]=getModel().getVarName(0);
            if (defaultAuftrStrH[i].isEmpty()||defaultAuftrStrH[i].equals("#")) defaultAuftrStrH[i]=getModel().getVarName(i+1);
        }
        for (int i=0; i<3; i++) {
            if (defaultAuftrStr3D[i].isEmpty()||defaultAuftrStr3D[i].equals("#")) defaultAuftrStr3D[i]=getModel().getVarName(i+1);
        }
    }

    /**
     * Writes "#" into every slot so the next checkDefaultAuftragungsStrings fills them from the
     * new model's variable names.
     */
    public void clearDefaultAuftragungsStrings() { // used when a model is switched
        for (int i=0; i<4; i++) {
            defaultAuftrStrR[i]="#";
            defaultAuftrStrH[i]="#";
        }
        for (int i=0; i<3; i++) {
            defaultAuftrStr3D[i]="#";
        }
    }

    /**
     * With unsaved changes and a visible window the user is asked first: result 1 aborts, result 2
     * saves via the dialog and aborts if saving fails or is cancelled, any other result goes on
     * and discards the changes.
     */
    public void switchModel(String dimension) { // switches to a new model with save request if the document has changed

        if (hasChanged()&&viewer!=null) {
            AskSaveChangesDialog ascd=new AskSaveChangesDialog(this);
            int result=ascd.display();
            if (result==1) return; // nothing should happen
            if (result==2) {
                if (!projektSpeichern(true)) return; // user has cancelled dialog or there was an error during saving
            }
        }

        // Cleared before the new model is built, so the old model's names cannot survive the
        // switch.
        clearDefaultAuftragungsStrings();

        model=Statics.modelLauncher.newModel(me, dimension);
        model.neu();
        extras.neu();
        // Without a viewer only the model and extras are reset; the panel, diagram and table
        // updates are skipped.
        if (viewer!=null) { // during loading (in projektLaden), the Model is switched very early
            viewer.setModelPanel(model);
            viewer.validateSidebar();
            viewer.scaleSidebar(Statics.prefsDialog.guiScale);
            viewer.showHideTable(0.0);
            // The coordinate system list is emptied and rebuilt before the model's values are read
            // back into the panel.
            diagramm.clearKSListe();
            diagramm.createKSysteme(1, true, true);
            model.werteAuslesen(false);
        }
        // A freshly switched model counts as unmodified.
        setChanged(false);

    }

    //***************************************************************************************************************

    public void speichereMeineVariablen(ObjectOutputStream ostr) throws Exception {  // saves document-specific variables

        // Taken from the live window just before writing, so the file holds the current size and
        // position.
        windowBounds=viewer.getWindowBounds();
        // Layout: four ints for the bounds, the divider float, ten ints, the font size float, then
        // six booleans; ladeMeineVariablen reads exactly this order.
        ostr.writeInt(windowBounds.x);
        ostr.writeInt(windowBounds.y);
        ostr.writeInt(windowBounds.width);
        ostr.writeInt(windowBounds.height);

        ostr.writeFloat(sidebarDivLocFactor);
        ostr.writeInt(punktGroesse);
        ostr.writeInt(linienStaerke);
        ostr.writeInt(zeichFarbIndex);
        ostr.writeInt(auswFarbIndex);
        ostr.writeInt(fktBreite);
        ostr.writeInt(fktStrichelung);
        ostr.writeInt(fktFarbIndex);
        ostr.writeInt(wertePktGr);
        ostr.writeInt(werteFarbIndex);
        ostr.writeInt(fontNumber);
        ostr.writeFloat(fontSize);
        ostr.writeBoolean(showMainGrid);
        ostr.writeBoolean(showSmallGrid);
        ostr.writeBoolean(achsenFaerben);
        ostr.writeBoolean(scrollRad);
        ostr.writeBoolean(achsenDehnen);
        ostr.writeBoolean(showLegend);
    }

    public void ladeMeineVariablen(ObjectInputStream ostr) throws Exception {  // reads document-specific variables
        // Fills the loaded twins in the same order as speichereMeineVariablen writes them, then
        // copies them into the working values.
        windowBounds_loaded.x=ostr.readInt();
        windowBounds_loaded.y=ostr.readInt();
        windowBounds_loaded.width=ostr.readInt();
        windowBounds_loaded.height=ostr.readInt();

        sidebarDivLocFactor_loaded=ostr.readFloat();
        punktGroesse_loaded=ostr.readInt();
        linienStaerke_loaded=ostr.readInt();
        zeichFarbIndex_loaded=ostr.readInt();
        auswFarbIndex_loaded=ostr.readInt();
        fktBreite_loaded=ostr.readInt();
        fktStrichelung_loaded=ostr.readInt();
        fktFarbIndex_loaded=ostr.readInt();
        wertePktGr_loaded=ostr.readInt();
        werteFarbIndex_loaded=ostr.readInt();
        fontNumber_loaded=ostr.readInt();
        fontSize_loaded=ostr.readFloat();
        showMainGrid_loaded=ostr.readBoolean();
        showSmallGrid_loaded=ostr.readBoolean();
        achsenFaerben_loaded=ostr.readBoolean();
        scrollRad_loaded=ostr.readBoolean();
        achsenDehnen_loaded=ostr.readBoolean();
        showLegend_loaded=ostr.readBoolean();

        setVariablesToLoaded();
    }

    /**
     * Window bounds are left as they are; only the loaded twins of the other fields change.
     */
    public void setLoadedToDefault() { // sets variables as if a default document had been loaded (independent of whether a default document exists)
        sidebarDivLocFactor_loaded=sidebarDivLocFactor_default;
        punktGroesse_loaded=punktGroesse_default;
        linienStaerke_loaded=linienStaerke_default;
        zeichFarbIndex_loaded=zeichFarbIndex_default;
        auswFarbIndex_loaded=auswFarbIndex_default;
        fktBreite_loaded=fktBreite_default;
        fktStrichelung_loaded=fktStrichelung_default;
        fktFarbIndex_loaded=fktFarbIndex_default;
        wertePktGr_loaded=wertePktGr_default;
        werteFarbIndex_loaded=werteFarbIndex_default;
        fontNumber_loaded=fontNumber_default;
        fontSize_loaded=fontSize_default;
        showMainGrid_loaded=showMainGrid_default;
        showSmallGrid_loaded=showSmallGrid_default;
        achsenFaerben_loaded=achsenFaerben_default;
        scrollRad_loaded=scrollRad_default;
        achsenDehnen_loaded=achsenDehnen_default;
        showLegend_loaded=showLegend_default;
    }

    /**
     * Unlike the other fields, the window bounds go straight into windowBounds rather than into
     * windowBounds_loaded. Does nothing without a template.
     */
    public void setLoadedToTemplate() { // sets variables as if the template document had been loaded

        if (Statics.templateDoc!=null) {
            windowBounds=new Rectangle(Statics.templateDoc.windowBounds);  // copy, so the template's Rectangle is not shared
            sidebarDivLocFactor_loaded=Statics.templateDoc.sidebarDivLocFactor;
            punktGroesse_loaded=Statics.templateDoc.punktGroesse;
            linienStaerke_loaded=Statics.templateDoc.linienStaerke;
            zeichFarbIndex_loaded=Statics.templateDoc.zeichFarbIndex;
            auswFarbIndex_loaded=Statics.templateDoc.auswFarbIndex;
            fktBreite_loaded=Statics.templateDoc.fktBreite;
            fktStrichelung_loaded=Statics.templateDoc.fktStrichelung;
            fktFarbIndex_loaded=Statics.templateDoc.fktFarbIndex;
            wertePktGr_loaded=Statics.templateDoc.wertePktGr;
            werteFarbIndex_loaded=Statics.templateDoc.werteFarbIndex;
            fontNumber_loaded=Statics.templateDoc.fontNumber;
            fontSize_loaded=Statics.templateDoc.fontSize;
            showMainGrid_loaded=Statics.templateDoc.showMainGrid;
            showSmallGrid_loaded=Statics.templateDoc.showSmallGrid;
            achsenFaerben_loaded=Statics.templateDoc.achsenFaerben;
            scrollRad_loaded=Statics.templateDoc.scrollRad;
            achsenDehnen_loaded=Statics.templateDoc.achsenDehnen;
            showLegend_loaded=Statics.templateDoc.showLegend;
        }
    }

    /**
     * A false return means loading was cancelled after a message was shown; a malformed stream
     * throws instead. The order of reads mirrors projektSpeichern.
     */
    protected boolean ladeDaten(ObjectInputStream ostr) throws Exception { // loads the data of the document from file
        // returns whether the file could be read without serious errors.
        // loads version info and relevant content of model, extras and Diagramm
        // sets viewers, window size etc.

        String kennung, prjname;
        // Version as a float, derived from the tag text after "_V" with underscores turned into
        // dots.
        float datversion; // numbers in data format string, e.g. 2_1, translated as 2.1

        // read data format version:
        String datformat=ostr.readUTF();
        // Tags containing "DataFormat" are treated as version 1.0 without further parsing.
        if (datformat.contains("DataFormat")) datversion=1.0f; // old file format
        else {
            // Example: a tag ending in "_V2_1" gives "2_1", then "2.1", then 2.1; the trailing
            // newline that projektSpeichern appends is accepted because Float.valueOf trims
            // surrounding whitespace.
            datversion=Float.valueOf(datformat.substring(datformat.indexOf("_V")+2).replace('_','.')); // e.g. 2.1
            // The highest readable version comes from the program's own DataFormat string, parsed
            // the same way.
            float max_datVersion=Float.valueOf(
              (Statics.prg_Bundle.getString("DataFormat")).substring(Statics.prg_Bundle.getString("DataFormat").indexOf("_V")+2)
            );
            // The limit is raised by 1.0 here and the Newton version is lowered by 1.0 below.
            // Example: a Newton file at 3.1 in Fluxion with its own limit at 2.2 passes against
            // 3.2 and is then read as 2.1.
            if (Statics.prgName.contains("Fluxion")&&datformat.contains("Newton")) max_datVersion+=1.0f; // +1.0 for Fluxion with Newton files
            if (datversion>max_datVersion) { // file version too new for this program
                AutoDialog autodial=new AutoDialog((JFrame)null); // without parent
                boolean result=autodial.display(rbundle.getString("Fehler_beim_Oeffnen_der_Projektdatei"),
                  rbundle.getString("Zu_neue_Dateiversion"), rbundle.getString("OK"),
                  rbundle.getString("Download_Website"));
                // When display returns false the system browser opens the download link from the
                // program bundle.
                if (!result) {
                    Desktop.getDesktop().browse(new URI(Statics.prg_Bundle.getString("Download_link")));
                }
                return false;  // relevant error messages have been shown to user in AutoDialog. Abort loading the file
            }
            if (datformat.contains("Newton"))
                datversion=datversion-1.0f; // -1.0 for Newton files
        }
        prjname=ostr.readUTF();
        setPrjName(prjname);  // displays the name in viewer and title
        // Presentation settings are only stored in files above version 2.1; older files keep the
        // values set before loading.
        if (datversion>2.1) ladeMeineVariablen(ostr);

        // read model data:
        kennung=ostr.readUTF(); // "ModelData" or "DGLData"
        // Tags are matched with contains, so the newlines around the tags written by
        // projektSpeichern (such as "\nModelData\n") still match.
        if (!kennung.contains("DGLData")&&!kennung.contains("ModelData"))
            throw new Exception(rbundle.getString("Datei_fehlerhaft!"));
        kennung=ostr.readUTF(); // model kind

        // Only these programs use the second tag to pick the model via switchModel, which may
        // itself ask to save a changed document; other programs keep their existing model and only
        // pass the tag on.
        if (Statics.prgName.contains("Newton")||Statics.prgName.contains("Lagrange")) { // it's not a "constant" model
            switchModel(kennung);  // kennung stands here for the model dimension
        }
        // The model gets the version and the tag so it can read older layouts; marking the
        // calculation finished follows the read.
        model.readData(ostr, datversion, kennung);
        model.calculationHasFinished(true);

        Statics.println("Model properly read.");

        // read Extras data:
        kennung=ostr.readUTF(); // "ExtrasData"
        if (!kennung.contains("ExtrasData")) throw new Exception(rbundle.getString("Datei_fehlerhaft!"));
        extras.readData(ostr, datversion, kennung);
        Statics.println("Extras properly read.");

        // read diagram data:
        kennung=ostr.readUTF(); // "DiagrammData"
        if (!kennung.contains("DiagrammData")&&!kennung.contains("KSData"))
            throw new Exception(rbundle.getString("Datei_fehlerhaft!"));
        // Without a viewer the diagram and all later data are not read, and the method still
        // reports success.
        if (viewer!=null) {  // do not read other viewer content if document is not visible

            diagramm.readDiagramm(ostr, datversion, kennung);
            Statics.println("Diagramm properly read.");

            // Files before version 2.2 carry the window bounds inside an InfoData string instead
            // of ladeMeineVariablen.
            if (datversion<2.2) {
                kennung=ostr.readUTF(); // "InfoData"
                // Fields after the split: tag, x, y, width, height; a short or unparsable string
                // leaves xpos at -1 and the bounds unchanged.
                String[] split=kennung.split("\u2666\uFE0E");  // Info, position x, position y, width, height
                kennung=split[0]; // "InfoData"
                if (!kennung.contains("InfoData")) throw new Exception(rbundle.getString("Datei_fehlerhaft!"));
                // parse window bounds; if succeeded, the values are transferred to windowBounds, set later
                int width=-1, height=-1, ypos=-1, xpos=-1;
                try {
                    xpos=Integer.parseInt(split[1]);
                    ypos=Integer.parseInt(split[2]);
                    width=Integer.parseInt(split[3]);
                    height=Integer.parseInt(split[4]);
                }
                catch (Exception ignored) {
                }
                if (xpos!=-1) { // info contained window bounds
                    // Parsed bounds are only applied when the adjust-to-screen preference is off.
                    if (!Statics.prefsDialog.adjustWindowToScreen) windowBounds.setBounds(xpos, ypos, width, height);
                }
            }
            viewer.checkInfoFile();

            // windowBounds at this point comes from ladeMeineVariablen or from the InfoData string
            // parsed above.
            viewer.setWindowBoundsAndDividerLocation(windowBounds, sidebarDivLocFactor);
            try {
                // The last two ints are optional: a stream that ends early keeps the defaults
                // instead of failing the load.
                tableViewSize_loaded=ostr.readInt();  // width of table pane, beginning from the right side of the window
            }
            catch (Exception ignored) {
            }

            int tabellenart=0; // default: Werte tabelle
            try {
                tabellenart=ostr.readInt();
            }
            catch (Exception ignored) {
            }
            // Any type outside 0 to 3 falls back to 0, the value table.
            if (tabellenart<0||tabellenart>3) tabellenart=0;
            getViewer().setAktTableByType(tabellenart);
            modelTable.updateTab();
            customTable.updateTab();
        }

        return true;
    }

    //***********************************************************************************************************
    // file-related methods

    public int projektLadenMitDialog() { // prompts for projektdatei and loads it.
        // returns 0 if file has not been loaded, 1 if window has been cancelled, 2 if file has been loaded
        String text, folder="", filename="";
        boolean success;
        JFrame frame=(getViewer()!=null) ? getViewer().getWindow() : null;

        // Running calculation is stopped before the modal dialog opens.
        model.stopCalculation(false);

        text=rbundle.getString("Waehlen_Sie_eine_Projekt-Datei_aus");  // liest Datei mit Dialog
        FileDialog fileOpenDialog=new FileDialog(frame, text, FileDialog.LOAD);
        // The preferred default folder is only used when this document has no folder yet.
        if (Statics.prefsDialog.defaultFolder.length()!=0&&dateiVerzeichnis.length()==0) dateiVerzeichnis=Statics.prefsDialog.defaultFolder;
        fileOpenDialog.setDirectory(dateiVerzeichnis);
        fileOpenDialog.setFile(dateiName);
        fileOpenDialog.setFilenameFilter(new MyFilenameFilter(Statics.fileExtension));
        fileOpenDialog.setVisible(true);

        // An AWT FileDialog returns null for the file when the user cancels.
        if (fileOpenDialog.getFile()==null) return 1;

        folder=fileOpenDialog.getDirectory();
        filename=fileOpenDialog.getFile();
        success=projektLaden(folder, filename);

        if (success) return 2;
        else return 0;
    }

    /**
     * Returns true also when the file is already open, in which case that document is brought to
     * front and nothing is read.
     */
    public boolean projektLaden(String folder, String filename) { // liest Projekt anhand der im Parameter vorgegebenen Pfads/Datei
        // returns whether the file has been loaded successfully

        boolean success=false;

        Document prj=Statics.lookupProjekt(folder, filename); //keine 2 Prj mit gleichen Namen laden
        if (prj!=null) {
            prj.aktivieren();
            return true;
        }
        else { // last case: try to open the file
            // Folder and name are stored before reading, so ladeDaten and later saves use the new
            // location.
            dateiVerzeichnis=folder;
            dateiName=filename;
            aktivieren();

            try {
                ObjectInputStream objstr=new ObjectInputStream(new FileInputStream(new File(folder, filename)));
                success=ladeDaten(objstr);
                objstr.close();
                if (!success) return false; // file could not be loaded,
            }
            catch (Exception e) {
                // Any exception while reading shows its text in a dialog and returns false; this
                // path needs a viewer.
                AutoDialog d=new AutoDialog(viewer.getWindow());
                d.display(rbundle.getString("Fehler_beim_Oeffnen_der_Projektdatei"), e.toString(), rbundle.getString("OK")); // modal dialog
                e.printStackTrace();
                return false;
            }
        }
        // Loading is not a user edit, so the flag is cleared after the data are in place.
        setChanged(false);

        if (getViewer()!=null) getViewer().scaleSidebar(Statics.prefsDialog.guiScale);

        // Recorded in the recent documents list only after a successful load.
        Statics.usedDocs.insertNewElement(filename, folder);

        return true;  // project has been loaded successfully
    }

    /**
     * Returns true only when the whole file was written; false on cancel, on a refused protected
     * folder or on any write error.
     */
    public boolean projektSpeichern(boolean fragen) { // saves project
        // fragen==true -> asks for name and location of the file (also when no folder is known yet)
        //   (fragen==true bei Projekt->Speichern als;  fragen==false bei Projekt->Speichern;)

        String text;
        FileDialog fileOpenDialog;

        File file;
        if (fragen||dateiVerzeichnis.equals("")) {
            text=rbundle.getString("Geben_Sie_Name_und_Ort_der_Projekt-Datei_an");
            fileOpenDialog=new FileDialog(viewer.getWindow(), text, FileDialog.SAVE);
            // Whenever the dialog is shown, a set default folder replaces the document's own
            // folder.
            if (Statics.prefsDialog.defaultFolder.length()!=0) dateiVerzeichnis=Statics.prefsDialog.defaultFolder;
            fileOpenDialog.setDirectory(dateiVerzeichnis);
            fileOpenDialog.setFile(adjustSuffix(dateiName, Statics.fileExtension));
            fileOpenDialog.setFilenameFilter(new MyFilenameFilter(Statics.fileExtension));
            fileOpenDialog.setVisible(true);
            // Cancelling the dialog leaves the file untouched and reports failure to the caller.
            if (fileOpenDialog.getFile()==null) return false;
            dateiVerzeichnis=fileOpenDialog.getDirectory();
            dateiName=fileOpenDialog.getFile();
        }

        // The suffix is enforced even without a dialog. Example: "messung.alt" becomes "messung."
        // followed by the program's file extension.
        dateiName=adjustSuffix(dateiName, Statics.fileExtension);
        file=new File(dateiVerzeichnis, dateiName);

        // Existing files in the examples or templates folder are never overwritten; the folders
        // are compared as plain strings.
        if (file.exists()) {
            if (dateiVerzeichnis.equals(Statics.prefsDialog.examplesFolder_absolutePath)) {
                (new AutoDialog(viewer.getWindow())).display("Sie versuchen eine Beispieldatei zu ver\u00e4ndern!", "Bitte die Datei unter einem anderen Namen oder an einem anderen Ort speichern.");
                return false;
            }
            if (dateiVerzeichnis.equals(Statics.prefsDialog.stdTemplatesFolder_absolutePath)) {
                (new AutoDialog(viewer.getWindow())).display("Sie versuchen eine Vorlagendatei zu ver\u00e4ndern!", "Bitte die Datei unter einem anderen Namen oder an einem anderen Ort speichern.");
                return false;
            }
        }

        try (ObjectOutputStream objstr=new ObjectOutputStream(new FileOutputStream(file))) {

            // The trailing newline is tolerated when ladeDaten parses the version.
            objstr.writeUTF(Statics.prg_Bundle.getString("DataFormat")+"\n");  // write DataFormat version
            objstr.writeUTF(prjName);  // immer mit prjName, nicht get..

            speichereMeineVariablen(objstr);

            objstr.writeUTF("\nModelData\n");
            model.writeData(objstr);

            objstr.writeUTF("\nExtrasData\n");
            extras.writeData(objstr);

            // ladeDaten expects the next string after the extras to contain "DiagrammData" or
            // "KSData", so the diagram writer must start with such a tag.
            diagramm.writeDiagramm(objstr);

            // Width of the right-hand pane: total width minus divider location, e.g. 1200 minus
            // 800 gives 400; it comes back as tableViewSize_loaded.
            int infoWidth=getViewer().getAnzeigePane().getWidth()-getViewer().getAnzeigePane().getDividerLocation();
            objstr.writeInt(infoWidth);

            // A failure to get the table type is ignored, so the save still succeeds and loading
            // later falls back to type 0.
            try {
                objstr.writeInt(getViewer().getAktTable().getType());
            }
            catch (Exception e) {
            }

            // The flag is cleared and the recent list updated only after every write succeeded,
            // inside the try.
            setChanged(false);
            Statics.usedDocs.insertNewElement(getFileName(), getPath());

        }
        catch (Exception e) {
            (new AutoDialog(viewer.getWindow())).display(rbundle.getString("Fehler_beim_Speichern_der_Projektdatei"), e.toString());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Writes the project name with the document kind, then the model's and the extras' text
     * output, into a UTF-8 file.
     */
    public void projektDatenAlsTextExportieren() { // exports model and extras data as text file

        String text;
        FileDialog fileOpenDialog;

        text=rbundle.getString("Geben_Sie_Name_und_Ort_der_Text-Datei_(.txt)_an");
        fileOpenDialog=new FileDialog(viewer.getWindow(), text, FileDialog.SAVE);
        // Besides presetting the dialog, this also overwrites the document's stored folder with
        // the default folder.
        if (Statics.prefsDialog.defaultFolder.length()!=0) dateiVerzeichnis=Statics.prefsDialog.defaultFolder;
        fileOpenDialog.setDirectory(dateiVerzeichnis);
        fileOpenDialog.setFile(adjustSuffix(dateiName, "txt"));
        fileOpenDialog.setFilenameFilter(new MyFilenameFilter(("txt")));
        fileOpenDialog.setVisible(true);
        if (fileOpenDialog.getFile()==null) return;

        // The chosen name is forced to end in ".txt", replacing any other suffix.
        String fname=adjustSuffix(fileOpenDialog.getFile(), "txt");
        File file=new File(fileOpenDialog.getDirectory(), fname);

        // try-with-resources closes the writer on both the normal and the failing path; errors end
        // in a dialog, not an exception.
        try (PrintWriter pwfile=new PrintWriter(file, "UTF-8")) {

            text=prjName; // prjName ist name des Documents, ggf. ohne Dateiendung
            text=text+"("+Statics.prg_Bundle.getString("DOKUMENT_ART")+")";
            pwfile.print(text+"\n");

            model.printTextData(pwfile);
            extras.printTextData(pwfile);

            pwfile.flush();

        }
        catch (Exception e) {
            (new AutoDialog(viewer.getWindow())).display(rbundle.getString("Fehler_beim_Speichern_der_Textdatei"),
              e.toString(), Statics.rBundle.getString("OK"));
        }
    }

    /**
     * Writes the model text, the value table and, when present, the user table into one UTF-8 text
     * file.
     */
    public void tabelleAlsTextExportieren() { // exports values table data as text file

        String text;
        FileDialog fileOpenDialog;

        text=rbundle.getString("Geben_Sie_Name_und_Ort_der_Tabellen-Datei_(.txt)_an");
        fileOpenDialog=new FileDialog(viewer.getWindow(), text, FileDialog.SAVE);
        if (Statics.prefsDialog.defaultFolder.length()!=0) dateiVerzeichnis=Statics.prefsDialog.defaultFolder;
        fileOpenDialog.setDirectory(dateiVerzeichnis);
        fileOpenDialog.setFile(adjustSuffix(dateiName, "txt"));
        fileOpenDialog.setFilenameFilter(new MyFilenameFilter("txt"));
        fileOpenDialog.setVisible(true);
        if (fileOpenDialog.getFile()==null) return;

        String fname=adjustSuffix(fileOpenDialog.getFile(), "txt");
        File file=new File(fileOpenDialog.getDirectory(), fname);

        try (PrintWriter pwfile=new PrintWriter(file, "UTF-8")) {
            text=prjName; // prjName ist name des Documents, ggf. ohne Dateiendung
            pwfile.print(text.concat(" ("+Statics.prg_Bundle.getString("DOKUMENT_ART")+")\n"));

            model.printTextData(pwfile);

            pwfile.print("\n"+rbundle.getString("Wertetabelle")+":\n");
            modelTable.printDataAsText(pwfile);

            // The user table is only written when its header has more than one column.
            if (customTable.tab.getTableHeader().getColumnModel().getColumnCount()>1) {
                // has user modified the table?
                pwfile.print("\n"+rbundle.getString("Selbst_definierte_Tabelle")+":\n");
                customTable.printDataAsText(pwfile);
            }
            pwfile.flush();

        }
        catch (Exception e) {
            (new AutoDialog(viewer.getWindow())).display(rbundle.getString("Fehler_beim_Speichern_der_Textdatei"),
              e.toString(), Statics.rBundle.getString("OK"));
        }
    }

    /**
     * Writes one file per coordinate system: png and jpg as raster images through ImageIO, pdf and
     * svg through FreeHEP vector graphics; other format strings produce no file.
     */
    public void exportDiagramAsPicture(String format) {

        String text;
        FileDialog fileOpenDialog;

        text=rbundle.getString("Geben_Sie_Name_und_Ort_der_Datei_an").replace("#", "."+format);
        fileOpenDialog=new FileDialog(viewer.getWindow(), text, FileDialog.SAVE);
        if (Statics.prefsDialog.defaultFolder.length()!=0) dateiVerzeichnis=Statics.prefsDialog.defaultFolder;
        fileOpenDialog.setDirectory(dateiVerzeichnis);
        fileOpenDialog.setFile(adjustSuffix(dateiName, format));
        fileOpenDialog.setFilenameFilter(new MyFilenameFilter(format));
        fileOpenDialog.setVisible(true);
        if (fileOpenDialog.getFile()==null) return;

        // With a single system the chosen name is used; with more, each gets "_1", "_2" and so on
        // before the suffix. Example: "bild.png" with three systems gives "bild_1.png",
        // "bild_2.png" and "bild_3.png".
        for (int i=0; i<diagramm.koordinatensysteme.size(); i++) { // write out all coordinate systems of the diagram

            Koordinatensystem ks=diagramm.koordinatensysteme.get(i);
            try {
                String fname;
                if (diagramm.koordinatensysteme.size()==1) fname=adjustSuffix(fileOpenDialog.getFile(), format);
                else {
                    String s=fileOpenDialog.getFile();
                    try {
                        // A name without a dot makes substring throw; the catch keeps the whole
                        // name, so "bild" still becomes "bild_1" plus the suffix.
                        s=s.substring(0, fileOpenDialog.getFile().lastIndexOf('.'));
                    }
                    catch (Exception e1) {
                    }
                    fname=adjustSuffix(s+"_"+(i+1), format);
                }
                File file=new File(fileOpenDialog.getDirectory(), fname);

                VectorGraphics graphics=null;

                if (format.equals("png")) ImageIO.write(ks.getImage(), "png", file);
                if (format.equals("jpg")) ImageIO.write(ks.getImage(), "jpg", file);

                graphics=null;
                if (format.equals("pdf")) graphics=new PDFGraphics2D(file, ks);
                if (format.equals("svg")) graphics=new SVGGraphics2D(file, ks);

                // Vector export needs the start, draw and end steps in this order to produce a
                // complete file.
                if (graphics!=null) {
                    graphics.startExport();
                    ks.export(graphics);
                    graphics.endExport();
                }

            }
            catch (Exception e) {
                (new AutoDialog(viewer.getWindow())).display(rbundle.getString("Fehler_beim_Speichern_der_Bilddatei"),
                  dateiName+"_"+i, Statics.rBundle.getString("OK"));
                // The first failure shows a dialog and stops, so later coordinate systems are not
                // written.
                return;
            }
        }
    }

    /**
     * Replaces the text after the last dot, or appends when there is none. Examples: ("daten.alt",
     * "txt") gives "daten.txt", ("daten", "txt") gives "daten.txt"; since pindex must be above 0,
     * ".cfg" keeps its leading dot and becomes ".cfg.txt".
     */
    public String adjustSuffix(String fname, String suffix) { // returns filename with suffix: filename.suffix
        int pindex=fname.lastIndexOf('.');
        if (pindex>0) fname=fname.substring(0, pindex); // remove old suffix
        return fname+"."+suffix;
    }

    /**
     * Filters dialog entries by the exact, case-sensitive text after the last dot; in addition,
     * "newton2" files pass when the extension is "fluxion".
     */
    public class MyFilenameFilter implements FilenameFilter {

        public String extension;

        public MyFilenameFilter(String ext) {
            extension=ext;
        }

        /**
         * Returns the lower-cased text after the last dot, or null when the name has no dot,
         * starts with it or ends with it.
         */
        public String getExtension(File f) {
            String ext=null;
            String s=f.getName();
            int i=s.lastIndexOf('.');

            if (i>0&&i<s.length()-1) {
                ext=s.substring(i+1).toLowerCase();
            }
            return ext;
        }

        @Override
        public boolean accept(File f, String s) {
            // Names without any dot are rejected.
            if (s.lastIndexOf(".")>-1) {
                String fextension=s.substring(s.lastIndexOf(".")+1);
                if (fextension==null) return false;
                if (fextension.equals(extension)) return true;
                if (extension.equals("fluxion")&&fextension.equals("newton2")) return true;
            }
            return false;
        }
    }

} // end of class Document
