/*
 * Holds a user-defined model of a differential equation system as a Swing panel. It reads the
 * user's constants, extra definitions, times and options into a fresh XJep expression parser,
 * steps the system forward with the rk integrator, and records the results in a value table that
 * it can draw and write to streams. werteAuslesen runs the parsing stages in a fixed order and
 * stops at the first failure. initBerechnung calls it, sizes the table and seeds PhaseVector from
 * row 0, and calcStep then advances one output time per call. Many model-specific methods here do
 * nothing or return false, null or an empty string, so with this class alone werteAuslesen stops
 * at modellParsen. Rows of an earlier run can be kept in wertetabelleAlt, and drawing and row
 * selection both index the old rows first and the new rows after them.
 */
package de.zallevo.base;

import com.singularsys.extensions.xjep.XEvaluator;
import com.singularsys.extensions.xjep.XJep;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.JepException;
import com.singularsys.jep.Variable;
import com.singularsys.jep.functions.NaryFunction;
import com.singularsys.jep.functions.UnaryFunction;
import com.singularsys.jep.parser.Node;
import com.singularsys.jep.parser.TokenMgrError;

import de.zallevo.calculation.CalcThread;
import de.zallevo.calculation.RungeKutta;
import de.zallevo.guitools.GreekLetterConstPanel;
import de.zallevo.guitools.SuperSlider;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//----------------------------------------------
public class Model extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Return codes of calcStep: CALC_DONE when the end time or the stop condition is reached,
     * CALC_ERROR on any failure, STEP_DONE when another step is due; startCalcThread loops while
     * calcStep returns STEP_DONE.
     */
    public static final int CALC_DONE = 1;
    public static final int CALC_ERROR = -1;
    public static final int STEP_DONE = 0;
    /**
     * Loaded once, when the class is initialised, with the locale in Statics.locale; all error and
     * warning texts of this class come from it.
     */
    public static final ResourceBundle rBundle = ResourceBundle.getBundle("de/zallevo/base/resources/Model", Statics.locale);
    /**
     * Matches one or more underscores, ASCII letters or characters of the escaped code range, then
     * any run of digits and underscores, so "x_1" and "ab12" match while "1a" does not.
     */
    public static final String varNamePattern = "[_a-zA-Z" + "\u0391" + "-" + "\u03D5" + "]+" + "[_0-9]*";
    /**
     * Zero or more whitespace or printable characters, ASCII letters, characters of the escaped
     * range or the extra escaped characters listed on the next line.
     */
    public static final String termPattern = "[\\s\\p{Print}" + "a-zA-Z" + "\u0391" + "-" + "\u03D5"
                                             + "\u0207\u0109\u011d\u011c\u0299\u00fb\u0125\u0127\u00d1\u04bd\u00ea\u00e9\u0271\u1e3f" + "]*";

    /**
     * Created together with the model and reused for every run: initBerechnung configures it
     * through rkinit, and calcStep uses its step and interpolation methods.
     */
    public final RungeKutta rk = new RungeKutta();

    public Document document;
    public int dimension = 1;
    /**
     * PhaseVector has DGLNVAR + 1 entries, because the time is stored at index DGLNVAR; a value of
     * 0 makes calcStep skip integration and record only the time and the extra columns.
     */
    public int DGLNVAR;                     // Dimension (gleich Ordnung) des DGL-Systems
    /**
     * Fixed table columns; extra columns computed from expressions start at index WERTENVAR, so a
     * row is WERTENVAR plus the number of extra column names wide.
     */
    public int WERTENVAR;                   // Anzahl der Modell-Variablen, schließt ggf. die unabhängige Variable ein
    /**
     * Selects the step method in calcStep: 0, 1, 2, 5 advance PhaseVector by one call each, 3
     * integrates past tstern and then interpolates, and any other value leaves PhaseVectorStern as
     * it was.
     */
    public int verfahren;
    /**
     * Passed to rk.rkinit in initBerechnung.
     */
    public double genauigkeit;
    /**
     * Read by setZusatzDefsButton to choose between edit texts and read-only texts.
     */
    public boolean editierbar;
    /**
     * Its defListe is read by both parsing passes for extra definitions and by
     * setZusatzDefsButton.
     */
    public ZusatzDefsAnzeige zdefs;

    /**
     * Null until the first long or slow-motion run; isCalculating and stopCalculation treat null
     * as "nothing running".
     */
    public CalcThread berechnung;
    /**
     * Replaced by a fresh parser on every werteAuslesen, so values defined in an earlier pass
     * never carry over; calcStep sets it to null when the integrator time becomes NaN.
     */
    public XJep parser;
    /**
     * Emptied at the start of every werteAuslesen.
     */
    public ArrayList<Node> parserNodeList = new ArrayList<>();
    
    /**
     * Order of this list is the row order in the parameter panel and the order used by
     * writeSliderList.
     */
    public ArrayList<SuperSlider> sliderListe = new ArrayList<>();
    /**
     * Argument names of every user function added to the current parser; parserNeu clears it
     * together with fktVarsGeprueft.
     */
    public ArrayList<String> fktVariableNames = new ArrayList<>();                 // zum Vergleich mit parser.variableTab
    private boolean fktVarsGeprueft = false;                                       // Vergleich für den aktuellen Parser bereits erfolgt
    /**
     * tEnde is an absolute time: zeitenParsen stores the start time plus the duration field, not
     * the duration itself.
     */
    public double tAnfang;
    public double tEnde;
    /**
     * Output step; its default of 0.2 is used until zeitenParsen reads the step field.
     */
    public double delta_t = 0.2;
    /**
     * Time of the next row that calcStep computes; it starts one delta_t after tAnfang and grows
     * by delta_t on every step, recorded or not.
     */
    public double tstern;
    /**
     * Display names of the time variable, used in the error messages of zeitenParsen.
     */
    public String varName = "t";
    public String var0Name = "t₀";
    public String dVarName = "dt";
    public String deltaVarName = "Δt";
    /**
     * Counts the calcStep calls that got past the end-time check; row recording compares it with
     * auswahlStep and werteAuslassenAnz.
     */
    public int stepNummer;
    /**
     * Only every auswahlStep-th step is written to the table; zusatzParsen keeps it at least 1.
     */
    public int auswahlStep;                 // Zeilen in der Wertetabelle überspringen
    public int werteAuslassenAnz;           // die ersten Zeilen in der Wertetabelle überspringen
    public boolean ersteWerteAuslassen;     // die ersten Zeilen in der Wertetabelle überspringen
    public Node abbruchBedingung;
    public boolean calcSlomo;               // wenn True, dann Berechnung in Zeitlupe + Animation
    public boolean calcFromSlider;
    public boolean hasFinishedCorrectly;
    /**
     * Integrator state: entries 0 to DGLNVAR - 1 hold the state and entry DGLNVAR holds its time.
     */
    public double[] PhaseVector;            // Lösungsfunktionen und ggf. Geschwindigkeiten, aktuelle Werte
    public double[] PhaseVectorNeu;         // neue Lösungs- und Geschwindigkeitswerte nach einem Rungeschritt
    public double[] PhaseVectorStern;       // Lösungsfunktionen und ggf. Geschwindigkeiten, zwischen zwei Rungeschritten
    /**
     * Rows kept from earlier runs; plotting and row selection index them before the rows of
     * wertetabelle.
     */
    public double[][] wertetabelleAlt;
    /**
     * Row 0 holds the start values, column 0 the time, columns 1 to DGLNVAR the state and columns
     * from WERTENVAR the extra expressions; calcStep reads row werteAnzahl - 1, so at least one
     * row must be filled before stepping.
     */
    public double[][] wertetabelle;
    /**
     * Number of rows in wertetabelleAlt; sichereWertetabelle and clearData keep it in step with
     * that array.
     */
    public int werteAltAnzahl;
    /**
     * Number of filled rows of wertetabelle, which can be fewer than its length;
     * writeCalculatedValues writes only these rows.
     */
    public int werteAnzahl;
    
    // --------------------------------------------------------
    public Model(Document prj) {
        // Only stores the document; the parser, the tables and the state vectors stay unset until
        // werteAuslesen and initBerechnung run.
        document = prj;
    }

    // --------------------------------------------------------
    public void setEditierbar(boolean bool) {}

    /**
     * Returns null here; updateParamPanel calls setEnabled on the button it gets, so any model
     * that adds or removes constants must return a real button.
     */
    public JButton getAddKonstButton() {
        return null;
    }

    /**
     * createWertetabelle passes this field to errorMsg as the field to mark; null here.
     */
    public JTextField getErsteField() {
        return null;
    }

    /**
     * Receives a whole table row, either from wertetabelleAlt or from wertetabelle, when a
     * selected row or the first old row becomes the new start.
     */
    public void startwerteSetzen(double[] werte) {}

    // --------------------------------------------------------
    public void konstanteHinzu(String n, double v, double mi, double ma) {
        // The name goes through factorASCIIStr before the slider is built, the slider is sized by
        // the GUI scale, appended at the end of the list, and the whole panel is rebuilt, which
        // also marks the document as changed.
        SuperSlider slider = new SuperSlider(GreekLetterConstPanel.factorASCIIStr(n), v, mi, ma, document.getViewer());
        slider.resize(Statics.prefsDialog.guiScale);
        sliderListe.add(slider);
        updateParamPanel(getParamPanel(), getAddKonstButton());
    }

    // --------------------------------------------------------
    public void konstanteWeg(SuperSlider slider) {
        // Removes by equality and rebuilds the panel from the remaining sliders.
        sliderListe.remove(slider);
        updateParamPanel(getParamPanel(), getAddKonstButton());
    }
    
    // --------------------------------------------------------
    public void setZusatzDefsButton() {
    }
    
    /**
     * Four states: with no definitions the label has no check mark and the button offers "add"
     * when editable or shows "---" disabled, since there is nothing to show; with definitions the
     * label gets a check mark and the button stays enabled as edit or show.
     */
    public void setZusatzDefsButton(JLabel zusatzDefsLabel, JButton zusatzDefsButton) {
        if (zdefs.defListe.isEmpty()) {
            zusatzDefsLabel.setText(Statics.prg_Bundle.getString("Zusätzliche_Definitionen"));
            if (editierbar) {
                zusatzDefsButton.setText(Statics.prg_Bundle.getString("hinzufügen..."));
                zusatzDefsButton.setEnabled(true);
            } else {
                zusatzDefsButton.setText("---");
                zusatzDefsButton.setEnabled(false);
            }
        } else {
            zusatzDefsLabel.setText(Statics.prg_Bundle.getString("Zusätzliche_Definitionen") + "  ✔");
            if (editierbar) {
                zusatzDefsButton.setText(Statics.prg_Bundle.getString("bearbeiten..."));
                zusatzDefsButton.setEnabled(true);
            } else {
                zusatzDefsButton.setText(Statics.prg_Bundle.getString("anzeigen..."));
                zusatzDefsButton.setEnabled(true);
            }
        }
    }

    // --------------------------------------------------------
    public int checkSlidersForChange() {
        // Returns the index of the first slider whose checkSlider reports true, or -1; it stops
        // there, so later sliders are not checked in that call. With three sliders and only the
        // second changed, the result is 1.
        int i = 0;
        for (SuperSlider s : sliderListe) {
            if (s.checkSlider()) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    // --------------------------------------------------------
    public JPanel getParamPanel() {
        // Returns null here; updateParamPanel calls removeAll on whatever panel it gets.
        return null;
        // wird überschrieben
    }
        
    // --------------------------------------------------------
    public void panelResized() {
    }        

    // --------------------------------------------------------
    public void parameterPanelPropertyChanged(PropertyChangeEvent evt) {
        // The branches are separate if statements matched by prefix, so one property name can
        // trigger more than one of them; a changed name re-reads all inputs without messages.
        if ((evt.getPropertyName().startsWith("NameChanged"))) {
            werteAuslesen(false);
            document.setChanged(true);
        }
        
        // A plain action starts a full calculation, with immediate button feedback, only when
        // automatic calculation is on and a slider changed.
        if ((evt.getPropertyName().startsWith("ActionEvent"))) {
            if (checkSlidersForChange() >= 0) {
                // slider wurde verändert
                document.setChanged(true);
                if (document.autoCalc) {
                    startCalculation();
                }
            }
        }

        // While a slider moves, recalculation uses the slider path, which gives no immediate
        // button feedback.
        if ((evt.getPropertyName().startsWith("SuperSliderValueChanged"))) {        
            if (checkSlidersForChange() >= 0) {
                // Slider wurde verändert
                document.setChanged(true);
                if (document.autoCalc) {
                    startCalculationSlider();
                }
            }
        }
        
        // Releasing the slider always recalculates, even without automatic calculation, and goes
        // through the document's model.
        if ((evt.getPropertyName().startsWith("MouseReleasedSuperSliderValueChanged"))) {        
            // Beenden des dragging am Slider
            document.setChanged(true);
            document.getModel().startCalculationSlider(); // immer, nicht nur wenn autoCalc = true
        }

        // substring(8) drops "Deleted" plus one separator character, so "Deleted:k" yields "k";
        // the loop ends at the first match because konstanteWeg changes sliderListe, and iterating
        // further would throw a ConcurrentModificationException.
        if ((evt.getPropertyName().startsWith("Deleted"))) {
            String deletedName = evt.getPropertyName().substring(8);
            for (SuperSlider sliderToDelete : sliderListe) {
                if (sliderToDelete.getName().equals(deletedName)) {
                    konstanteWeg(sliderToDelete);
                    werteAuslesen(false);
                    break;
                }
            }
        }
    }
    
    // --------------------------------------------------------
    public void updateParamPanel(JPanel paramPanel, JButton addKonstButton) {
        // One constraints object serves every add; GridBagLayout stores a copy at each add, so
        // changing gridy and fill afterwards does not move components added earlier.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Still holds the last slider after the loop, or null when the list is empty; this decides
        // where the add button goes.
        SuperSlider slider = null;

        // Clears the panel first, so repeated rebuilds do not add the same slider twice.
        paramPanel.removeAll();
        for (int i = 0; i < sliderListe.size(); i++) {
            slider = sliderListe.get(i);
            gridBagConstraints.gridy = i;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            paramPanel.add(slider, gridBagConstraints);
        }

        // den AddKonstButton platzieren
        if (document.isEditierbar()) {
            // The add button keeps its own size instead of stretching across the column.
            gridBagConstraints.fill = GridBagConstraints.NONE;
            // With no slider the button takes row 0 with small insets; otherwise the last slider
            // positions it through adjustAddKonstButton.
            if (slider == null) {
                // es gibt keinen Slider
                gridBagConstraints.gridy = 0;
                gridBagConstraints.insets = new Insets(2, 2, 0, 0);
                paramPanel.add(addKonstButton, gridBagConstraints);
            } else {
                // ... es gibt mind. 1 Slider
                slider.adjustAddKonstButton(addKonstButton);
            }
        }       
        // The button is enabled only for an editable document, whether or not it was placed above.
        addKonstButton.setEnabled(document.isEditierbar());

        // The viewer can be null, so the sidebar is revalidated only when it exists.
        if (document.getViewer() != null) {
            document.getViewer().validateSidebar();
        }
        // Every rebuild marks the document as changed, including those caused by adding or
        // removing a constant.
        document.setChanged(true);
    }

    // ------------------------------------------------------------------
    public void dgl(double t, double[] y, double[] ys) throws Exception {}

    // ------------------------------------------------------------------
    public void neu() {}
    // ------------------------------------------------------------------

    public boolean createWertetabelle() {
        // After an earlier error the table becomes empty but keeps the full column count, and the
        // caller gets false.
        if (document.errorOccured()) {
            werteAnzahl = 0;
            wertetabelle = new double[0][WERTENVAR + document.getCustomTable().extraSpaltenNamen.size()];
            return false;
        }
        // Rows = ceil((steps - skipped first values) / auswahlStep) + 1 for the start row.
        // Example: tAnfang 0, tEnde 10, delta_t 0.2 gives 50 steps; with no skip and auswahlStep 1
        // that is 51 rows, with auswahlStep 5 it is 11, and with 10 skipped and auswahlStep 5 it
        // is 9.
        int len = (int) Math.ceil((((tEnde - tAnfang) / delta_t) - werteAuslassenAnz) / auswahlStep) + 1;
        // Fewer than two rows reports an error on the first-values field but goes on with a single
        // row and still returns true.
        if (len < 2) {
            document.errorMsg(rBundle.getString("Die_Wertetabelle_kann_nicht_angelegt_werden!"),
                    rBundle.getString("Fehler_im_Feld_fuer_die_Angabe_der_zu_ueberspringenden_ersten_Werte!"), getErsteField(), true);
            len = 1;
        }
        // A new array is allocated only when the row count or the column width differs; otherwise
        // the old array and its contents are reused. The length check guards the row 0 access on
        // an empty table.
        if (wertetabelle == null || wertetabelle.length != len ||
                ((wertetabelle.length > 0) && (wertetabelle[0].length != WERTENVAR + document.getCustomTable().extraSpaltenNamen.size()))) {
            try {
                // An out-of-memory error while allocating leaves an empty table with the right
                // width and returns false.
                wertetabelle = new double[len][WERTENVAR + document.getCustomTable().extraSpaltenNamen.size()];
            } catch (OutOfMemoryError err) {
                document.errorMsg(rBundle.getString("Java_Speicherfehler!"), rBundle.getString("Anzahl_verringern"), null, true);
                werteAnzahl = 0;
                wertetabelle = new double[0][WERTENVAR + document.getCustomTable().extraSpaltenNamen.size()];
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------
    public boolean initWertetabelle() { return false; }

    // --------------------------------------------------------
    private XJep parserNeu() {
        // A fresh parser with undeclared variables allowed, assignments in expressions allowed and
        // implicit multiplication, so "2x" means 2 * x.
        XJep p = new XJep();
        ((XEvaluator) p.getEvaluator()).setForce(true);
        p.setAllowUndeclared(true);
        p.setAllowAssignment(true);
        p.setImplicitMul(true);
        // Removes the predefined "i" from the variable table, so user expressions do not receive
        // its built-in value.
        p.getVariableTable().remove("i");       // für komplexe Zahlen nicht schön!!
        // Custom sgn and abs replace the built-in ones, and fixed constants are registered, some
        // under several names with one value; any exception is swallowed, which skips the
        // registrations after it but still returns the parser.
        try {
            p.addFunction("sgn", new SgnFunc());
            p.addFunction("abs", new AbsFunc());
            p.addConstant("pi", Math.PI);
            p.addConstant("π", Math.PI);
            p.addConstant("\u0207", Math.E);
            p.addConstant("ĉ", 299792458);
            p.addConstant("ĝ", 9.80665);
            p.addConstant("Ĝ", 6.6743e-11);
            p.addConstant("μ_0", 1.25663706212e-6);
            p.addConstant("\u03bc\u0299", 9.2740100783e-07);
            p.addConstant("ε_0", 8.8541878128e-12);
            p.addConstant("qe", 1.602176634e-19);
            p.addConstant("me", 9.1093837015e-31);
            p.addConstant("mp", 1.67262192369e-27);
            p.addConstant("mn", 1.67492749804e-27);
            p.addConstant("mα", 6.6446573357e-27);
            p.addConstant("mμ", 1.883531627e-28);
            p.addConstant("û", 1.6605390666e-27);
            p.addConstant("ĥ", 6.62607015e-34);
            p.addConstant("\u0127", 1.054571817e-34);
            p.addConstant("k\u0299", 1.380649e-23);
            p.addConstant("Ñ", 6.02214076E23);
            p.addConstant("ҽ", Math.E);
            p.addConstant("ê", 1.602176462e-19);
            p.addConstant("q_el", 1.602176462e-19);
            p.addConstant("é", 1.602176462e-19);
            p.addConstant("m_el", 9.10938188e-31);
            p.addConstant("m̂", 9.10938188e-31);
            p.addConstant("ɱ", 9.10938188e-31);
            p.addConstant("ḿ", 9.10938188e-31);
        } catch (Exception e) {}
        // A new parser also starts an empty list of function argument names and an unchecked
        // state, so MyNaryFunction checks again against the new variable table.
        fktVariableNames.clear();
        fktVarsGeprueft = false;
        return p;
    }

    // ------------------------------------------------------------------
    public void parseFunction(String ss) throws JepException {
        // Expects the form "name(args)=term": "f(x,y)=x*y" gives the name "f", the arguments "x"
        // and "y" and the term "x*y". Arguments are split on commas as written, spaces included,
        // and the term is everything after the first "=".
        String fktName = ss.substring(0, ss.indexOf("("));
        String[] args = ss.substring(ss.indexOf("(") + 1, ss.indexOf(")")).split(",");
        String fktTerm = ss.substring(ss.indexOf("=") + 1);
        // The function keeps the parser that is current now; werteAuslesen creates a new one, so
        // functions must be added again after every read.
        MyNaryFunction fkt = new MyNaryFunction(fktName, args.length, args, fktTerm, parser);
        // Registered under the refactored name, while the raw name is kept only for error
        // messages.
        parser.addFunction(GreekLetterConstPanel.refactorStr(fktName), fkt);
    }
    
    // --------------------------------------------------------
    public boolean werteAuslesen(boolean verbose) {
        // Stages run in dependency order: slider values first, then extra definitions that may use
        // them, conditional variables after the other definitions, then model, start values,
        // times, options and test calculations. The first failing stage ends the read and leaves
        // the parser filled only up to that point.
        Statics.print("Werte auslesen...");
        document.clrError();
        // Clears the document's error state first, then builds a new parser, so removed sliders or
        // definitions leave no variables behind.
        parser = parserNeu();                   // erzeugt außerdem eine leere Fktvar-Liste
        parserNodeList.clear();
        if (!sliderParsen(verbose)) { return false; }
        // zuerst alle Zusatzdefinitionen außer den bedingten Variablen
        if (!zdefsParsen1(verbose)) { return false; }
        // dann die bedingten Variablen
        if (!zdefsParsen2(verbose)) { return false; }
        if (!modellParsen(verbose)) { return false; }
        if (!startwerteParsen(verbose)) { return false; }
        if (!zeitenParsen(verbose)) { return false; }
        if (!zusatzParsen(verbose)) { return false; }
        if (!doTestCalculations(verbose)) { return false; }
        // default-Auftragungsstrings prüfen:
        document.checkDefaultAuftragungsStrings();
        Statics.println("done.");
        return true;
    }

    // ------------------------------------------------------------------
    // ------------------------------------------------------------------
    public boolean sliderParsen(boolean verbose) {
        // Returns false while the parser or the document's extras are still missing.
        if (parser == null || document.getExtras() == null) {
            // Projekt noch nicht komplett initialisiert
            return false;
        }
        SuperSlider slider = null;

        // alle Sliderwerte (re)definieren, um Änderungen berücksichtigen zu können
        document.getExtras().sliderListe.forEach(extraSlider -> parser.getVariableTable().remove(extraSlider.getName()));
        try {
            for (SuperSlider current : sliderListe) {
                slider = current;
                // A slider's value is defined before the NaN test, so an empty slider becomes a
                // NaN variable and the loop stops there; the sliders after it get no variable and
                // no cleared error color.
                double d = Statics.textFieldToDouble(slider.getValueField(), false);
                parser.addVariable(slider.getName(), d);
                // Double.toString gives "NaN" only for NaN, so this comparison is a NaN test.
                if (("" + d).equals("NaN")) {
                    // slider war leer
                    break;
                }
                document.clrErrColor(slider.getValueField());
            }
        } catch (Exception e) {
            document.errorMsg(rBundle.getString("Fehler_bei_einem_veraenderbaren_Parameter!"),
                    e.getMessage(), slider.getValueField(), verbose);
            return false;
        }
        
        // jetzt die Extra-Parameter parsen
        document.getExtras().sliderListe.stream()
        // check for doublettes:
        .map(extraSlider -> {
            // Stream steps run element by element, so each extra slider is checked and then
            // defined before the next one; a name repeated among the extra sliders themselves is
            // therefore also reported.
            if (parser.getVariableValue(extraSlider.getName()) != null) {
                document.warningMsg(Extras.rbundle.getString("Warnung"),
                        "Der Funktionsparameter '" + extraSlider.getName() + "' ist mehrfach definiert.");
            }
            return extraSlider;
        })
        //define the extra parameter:
        .map(extraSlider -> { try {
            // Redefining overwrites a value set by a model slider of the same name; a parser error
            // here is ignored and the slider keeps its old binding.
            parser.addVariable(extraSlider.getName(), extraSlider.getValue());
        } catch (JepException ignored) {}
            return extraSlider;
        })
        // do ErrColor:
        .forEachOrdered((SuperSlider extraSlider) -> {document.clrErrColor(extraSlider.getValueField());});
        return true;
    }
    // ------------------------------------------------------------------
    public boolean zdefsParsen1(boolean verbose) {
        // First pass: every definition whose kind differs from the localized "conditional
        // variable" label; the result of each parse is not checked, so this pass always returns
        // true.
        for (Object zd: zdefs.defListe) {
            if (!((ZusatzDef)zd).art.equals(ZusatzDef.RBUNDLE.getString("Bedingte_Var"))) {
                ((ZusatzDef)zd).parse(document, parser, zdefs, verbose);
            }
        }
        return true;
    }
    
    // ------------------------------------------------------------------
    public boolean zdefsParsen2(boolean verbose) {
        // Second pass: only the conditional variables, so they can use anything defined in the
        // first pass.
        for (Object zd: zdefs.defListe) {
            if (((ZusatzDef)zd).art.equals(ZusatzDef.RBUNDLE.getString("Bedingte_Var"))) {
                ((ZusatzDef)zd).parse(document, parser, zdefs, verbose);
            }
        }
        return true;
    }

    // ------------------------------------------------------------------
    public boolean modellParsen(boolean verbose) { return false; }

    // ------------------------------------------------------------------
    public boolean startwerteParsen(boolean verbose) { return false; }

    // ------------------------------------------------------------------
    public boolean zeitenParsen(boolean verbose) { return false; }

    // ------------------------------------------------------------------
    public boolean zeitenParsen(JTextField t0Field, JTextField deltatField, JTextField dtField, JTextField nField, boolean verbose) {
        // Zeiten:
        try {
            // Start time: refactored text is parsed, preprocessed and evaluated; the cast to
            // Double turns a non-numeric result into an exception that is reported for this field.
            Node node = parser.parse(GreekLetterConstPanel.refactorTF(t0Field));
            parser.preprocess(node);
            tAnfang = (Double) parser.evaluate(node);
            document.clrErrColor(t0Field);
        } catch (StackOverflowError e) {
            // A stack overflow only marks the field, without a message, keeps the previous value
            // and goes on with the next field, so it does not make the method return false.
            document.errorMsg("", "", t0Field, false);       // ohne Fehlermeldung
        } catch (TokenMgrError e) {
            document.errorMsg(rBundle.getString("Fehler_im_Feld") + var0Name + "!",
                    Statics.translateErrMsg(e.getMessage()), t0Field, verbose);
            return false;
        } catch (Exception e) {
            document.errorMsg(rBundle.getString("Fehler_im_Feld") + var0Name + "!",
                    Statics.translateErrMsg(e.getMessage()), t0Field, verbose);
            return false;
        }
        
        try {
            Node node = parser.parse(GreekLetterConstPanel.refactorTF(deltatField));
            parser.preprocess(node);
            // tEnde ist eigentlich der Zeitabschnitt von t0 bis tEnde, deswegen um tAnfang verschieben:
            tEnde = tAnfang + (Double) parser.evaluate(node);
            document.clrErrColor(deltatField);
        } catch (StackOverflowError e) {
            document.errorMsg("", "", deltatField, false);       // ohne Fehlermeldung
        } catch (TokenMgrError e) {
            document.errorMsg(rBundle.getString("Fehler_im_Feld") + deltaVarName + "!",
                    Statics.translateErrMsg(e.getMessage()), deltatField, verbose);
            return false;
        } catch (Exception e) {
            document.errorMsg(rBundle.getString("Fehler_im_Feld") + deltaVarName + "!",
                    Statics.translateErrMsg(e.getMessage()), deltatField, verbose);
            return false;
        }

        try {
            Node node = parser.parse(GreekLetterConstPanel.refactorTF(dtField));
            parser.preprocess(node);
            delta_t = (Double) parser.evaluate(node);
            document.clrErrColor(dtField);
            // Shows the number of steps, rounded up: with tEnde 12, tAnfang 2 and a step of 0.3,
            // ceil(33.3) gives 34. A step of 0 makes the quotient infinite, and the cast to long
            // then shows Long.MAX_VALUE.
            nField.setText("" + (long) Math.ceil((tEnde - tAnfang) / delta_t));
        } catch (StackOverflowError e) {
            document.errorMsg("", "", dtField, false);           // ohne Fehlermeldung
        } catch (TokenMgrError e) {
            document.errorMsg(rBundle.getString("Fehler_im_Feld") + dVarName + "!",
                    Statics.translateErrMsg(e.getMessage()), dtField, verbose);
            return false;
        } catch (Exception e) {
            document.errorMsg(rBundle.getString("Fehler_im_Feld") + dVarName + "!", 
                    Statics.translateErrMsg(e.getMessage()), dtField, verbose);
            return false;
        }
        return true;
    }
    
    // ------------------------------------------------------------------
    public boolean zusatzParsen(boolean verbose) { return false; }

    // ------------------------------------------------------------------
    public boolean zusatzParsen(JTextField abbrBedField, JCheckBox auswahlCB, JTextField auswahlField, JCheckBox ersteCB, JTextField ersteField, boolean verbose) {
        // Zusatz:
        String s = "1<0";           // Abbruchbedingung
        if (abbrBedField.getText().length() != 0) {
            s = GreekLetterConstPanel.refactorTF(abbrBedField);
        }
        try {
            // The parsed condition is kept and evaluated once per step in calcStep.
            abbruchBedingung = parser.parse(s);
            parser.preprocess(abbruchBedingung);
            document.clrErrColor(abbrBedField);
        } catch (TokenMgrError e) {
            document.errorMsg(rBundle.getString("Fehler_bei_der_Analyse_der_Abbruchbedingung!"),
                    Statics.translateErrMsg(e.getMessage()), abbrBedField, verbose);
            return false;
        } catch (Exception e) {
            document.errorMsg(rBundle.getString("Fehler_bei_der_Analyse_der_Abbruchbedingung!"),
                    Statics.translateErrMsg(e.getMessage()), abbrBedField, verbose);
            return false;
        }
        
        document.clrErrColor(auswahlField);
        if (auswahlCB.isSelected()) {
            try {
                Node node = parser.parse(GreekLetterConstPanel.refactorTF(auswahlField));
                parser.preprocess(node);
                // The value is truncated to an int, so 2.7 becomes 2.
                auswahlStep = ((Double) parser.evaluate(node)).intValue();
            } catch (Exception e) {
                document.errorMsg(rBundle.getString("Fehler_im_Feld_fuer_die_Angabe_der_zu_ueberspringenden_Werte!"),
                        e.getMessage(), auswahlField, verbose);
                return false;
            }
        } else {
            auswahlStep = 1;
        }
        // Values of 0 or less become 1, so the modulo in calcStep never divides by zero.
        if (auswahlStep <= 0) auswahlStep = 1;
        
        document.clrErrColor(ersteField);
        if (ersteCB.isSelected()) {
            try {
                Node node = parser.parse(GreekLetterConstPanel.refactorTF(ersteField));
                parser.preprocess(node);
                // Truncated like the row interval; when the box is not selected the count is 0.
                werteAuslassenAnz = ((Double) parser.evaluate(node)).intValue();
            } catch (Exception e) {
                document.errorMsg(rBundle.getString("Fehler_im_Feld_fuer_die_Angabe_der_zu_ueberspringenden_ersten_Werte!"),
                        e.getMessage(), ersteField, verbose);
                return false;
            }
        } else {
            werteAuslassenAnz = 0;
        }
        return true;
    }

    // ------------------------------------------------------------------
    // Sachen, die evtl. eine andere Reihenfolge benötigen als in werteAuslesen:
    public boolean doTestCalculations(boolean verbose) { return false; }

    // ------------------------------------------------------------------
    public boolean initBerechnung() {
        // Clears the error flag, re-reads every input and rebuilds the table; an empty table stops
        // the start.
        document.setErrorOccured(false);
        if (!werteAuslesen(false)) { return false; }
        initWertetabelle();                                     // Rückgabewert wird nicht ausgewertet
        if (wertetabelle.length < 1) { return false; }
        
        document.getModelTable().updateTab();
        document.getCustomTable().updateTab();

        // The integrator's end is set one step beyond tEnde.
        rk.rkinit(this, false, DGLNVAR, genauigkeit, tEnde + delta_t, delta_t);
        // Copies the start row: with DGLNVAR 2 and row 0 = [t0, x0, v0], PhaseVector becomes [x0,
        // v0, t0].
        PhaseVector = new double[DGLNVAR + 1];                  // 1 mehr, da hier die Zeit vektoriell als letzte Komponente mitgeführt wird
        PhaseVector[DGLNVAR] = wertetabelle[0][0];   // Zeitanfangswert
        for (int j = 0; j < DGLNVAR; j++) {
            PhaseVector[j] = wertetabelle[0][j + 1];
        }
        // extra-variable[0] berechnen:
        for (int i = 0; i < document.getModelTable().extraSpaltenNamen.size(); i++) {
            try {
                Node node = parser.parse(GreekLetterConstPanel.refactorStr(document.getModelTable().extraSpaltenNamen.get(i)));
                parser.preprocess(node);
                wertetabelle[0][WERTENVAR + i] = (Double) parser.evaluate(node);
            } catch (Exception e) {}
        }

        // The first computed row lies one step after the start, and the step counter starts again
        // at 0.
        tstern = tAnfang + delta_t;
        stepNummer = 0;
        document.getDiagramm().plotAll = true;                  // Diagramm ganz neu zeichnen bei nächstem updateDiagramPlus()
        return true;
    }

    // ------------------------------------------------------------------
    public void addModelVarsToParser(double[] values) throws JepException {}

    // ------------------------------------------------------------------
    public void startwerteSetzenAusSelektion(int row) {
        // typisch, wenn aus Tabellenzeile eine andere Startzeile selektiert wurde

        int anzalt = 0;
        // A null history throws inside the try and leaves the count at 0.
        try { anzalt = wertetabelleAlt.length; } catch (Exception e) {}
        // Rows are numbered over old rows first, then new rows: with 5 old rows, row 7 is
        // wertetabelle[2].
        if (row < anzalt) {
            startwerteSetzen(wertetabelleAlt[row]);
        } else {
            startwerteSetzen(wertetabelle[row - anzalt]);
        }
        // Rows before the selected one become the new history (with 5 old rows and row 7, the 5
        // old rows plus the first 2 new ones), then only the current data is cleared.
        sichereWertetabelle(row);
        clearData(1);               // nur Daten löschen
        if (document.getViewer() != null && document.getViewer().getAktTable() != null) {
            document.getViewer().getAktTable().updateTab();
        }
    }

    // ------------------------------------------------------------------
    public void startCalcThread(boolean immediateButtonFeedback) {
        // Stops any running calculation first, then re-reads all inputs through initBerechnung.
        Statics.println( "Berechnung starten aufgerufen");
        stopCalculation(false);
        if (initBerechnung()) {
            // Fewer than 10001 steps without slow motion run at once on the calling thread: a span
            // of 100 with a step of 0.01 gives 10000 steps and runs directly. The loop ends on the
            // first done or error code.
            if (!calcSlomo && ((tEnde - tAnfang) / delta_t < 10001.0)) {
                // kurze Berechnung direkt ausführen
                while (calcStep() == STEP_DONE) {}
                calculationHasFinished(true);
                getProjekt().getDiagramm().updateDiagramPlus();
            } else {
                // Longer or slow-motion runs start the viewer's busy timer and hand the steps to a
                // new CalcThread.
                document.getViewer().startBusyTimer(immediateButtonFeedback);
                berechnung = new CalcThread(this);
                berechnung.execute();
            }
        }
    }

    // ------------------------------------------------------------------
    public void startCalculation() {
        // The two flags record how this run was started; startCalcThread reads calcSlomo to choose
        // between running directly and running in the background.
        calcSlomo = false;
        calcFromSlider = false;
        startCalcThread(true);
    }
    
    // ------------------------------------------------------------------
    public void startCalculationSlomo() {
        calcSlomo = true;
        calcFromSlider = false;
        startCalcThread(true);
    }
    
    // ------------------------------------------------------------------
    public void startCalculationSlider() {
        calcSlomo = false;
        calcFromSlider = true;
        // Runs started from a slider get no immediate button feedback.
        startCalcThread(false);      // ohne sofortige Button-Rückmeldung
    }

    // ------------------------------------------------------------------
    public void stopCalculation(boolean clearIfBreak) {
        int i = 0;                      // Anzahl der Versuche
        Statics.println("try to stop calc...");
        // Nothing to stop if no background run was ever created.
        if (berechnung == null) { return; }

        // Cancels repeatedly and sleeps 1 ms until the worker is done and the viewer has finished
        // updating; this blocks the calling thread, and i counts the attempts for the log.
        while (isCalculating() || document.getViewer().isUpdating()) {
            ++i;
            berechnung.cancel(true);
            try {
                TimeUnit.MILLISECONDS.sleep(1);
            } catch (InterruptedException ignored) {}
        }
        Statics.println("calc stopped (" + i + ")trys.");
        // The slow-motion animation is stopped only after the worker has ended.
        document.getDiagramm().stopSlomoAnimation();
    }

    // ------------------------------------------------------------------
    public void calculationHasFinished(boolean correctly) {
        // Only a correct finish copies each slider's current value into its saved value.
        hasFinishedCorrectly = correctly;
        if (!correctly) { return; }
        sliderListe.forEach(s -> s.setSavedSliderValueToAktSliderValue());   // slider save value restore
    }

    // ------------------------------------------------------------------
    public boolean hasCalcFinishedCorrectly() {
        return hasFinishedCorrectly;
    }

    // ------------------------------------------------------------------
    public boolean isCalculating() {
        // True only while a created worker has not finished.
        if (berechnung == null) { return false; }
        return !berechnung.isDone();
    }

    // ------------------------------------------------------------------
    public void insertAccel() throws Exception {
    }
    // ------------------------------------------------------------------

    public int calcStep() {
        // do next calc step
        // return 1 if finished, -1 if error, 0 if not ready yet
        boolean abbruch;
        int i;

        // A missing or empty table ends the run with an error before any step.
        if ((wertetabelle == null) || (wertetabelle.length < 1)) {
            return CALC_ERROR;
        }
        // The half-step margin absorbs rounding: with tAnfang 0, step 0.1 and tEnde 1, the row at
        // about 1.0 is still computed, and at 1.1 the test 1.05 > 1 ends the run.
        if (tstern - delta_t / 2.0 > tEnde) {        // Abbruch wenn maximales tEnde erreicht
            return CALC_DONE;
        }
        // Counted before the stop condition, so a step that stops the run still advances the
        // counter.
        ++stepNummer;

        // zunächst auf Abbruchbedingung prüfen:
        try {
            // Evaluated with the last filled row loaded into the parser; the result is cast to
            // Boolean, so any other result type ends in the catch and gives an error.
            addModelVarsToParser(wertetabelle[werteAnzahl - 1]);
            abbruch = (Boolean) parser.evaluate(abbruchBedingung);
        } catch (Exception e) {
            document.errorMsg(rBundle.getString("Fehler_bei_der_Abbruchbedingung!"),
                              e.toString()+"\n"+e.getMessage(), null, true);
            e.printStackTrace();
            return CALC_ERROR;
        }
        if (abbruch) {
            return CALC_DONE;
        }

        // Verfahren 3: zuerst die Integrationsschritte bis über tstern hinaus
        if (verfahren == 3 && tstern >= PhaseVector[DGLNVAR]) {
            try {
                do {
                    PhaseVectorNeu = rk.rkstep(PhaseVector[DGLNVAR], PhaseVector);
                    // A NaN time discards the parser and ends the run with an error.
                    if (Double.isNaN(PhaseVectorNeu[DGLNVAR])) {
                        parser = null;
                        return CALC_ERROR;
                    }
                    // The new values are copied into the existing PhaseVector array instead of
                    // replacing its reference.
                    System.arraycopy(PhaseVectorNeu, 0, PhaseVector, 0, PhaseVector.length); // neue Werte in PhaseVector kopieren
                } while (PhaseVector[DGLNVAR] <= tstern && !document.errorOccured());
            } catch (Exception e) {
                document.errorMsg(rBundle.getString("Fehler_beim_RKPLUS-Integrationsschritt!"),
                        e.toString() + "\n" + e.getMessage(), null, true);
                return CALC_ERROR;
            }
        }

        // With no state variables nothing is integrated, and the row gets only the time and the
        // extra columns.
        if (DGLNVAR > 0) {
            try {
                // Methods 0, 1, 2 and 5 advance PhaseVector by one step and take the result as the
                // row state; method 3 only interpolates at tstern and leaves PhaseVector as
                // integrated; method 4 and unknown values keep the previous PhaseVectorStern.
                switch (verfahren) {
                    case 0:
                        PhaseVectorStern = rk.eulerstep(PhaseVector[DGLNVAR], PhaseVector);
                        System.arraycopy(PhaseVectorStern, 0, PhaseVector, 0, PhaseVector.length);
                        break;
                    case 1:
                        PhaseVectorStern = rk.heunstep(PhaseVector[DGLNVAR], PhaseVector);
						System.arraycopy(PhaseVectorStern, 0, PhaseVector, 0, PhaseVector.length);
                        break;
                    case 2:
                        PhaseVectorStern = rk.rkstdstep(PhaseVector[DGLNVAR], PhaseVector);
						System.arraycopy(PhaseVectorStern, 0, PhaseVector, 0, PhaseVector.length);
                        break;
                    case 3:
                        PhaseVectorStern = rk.rkipol(tstern);
                        break;
                    case 5:
                        PhaseVectorStern = rk.iteration(PhaseVector[DGLNVAR], PhaseVector);
						System.arraycopy(PhaseVectorStern, 0, PhaseVector, 0, PhaseVector.length);
                        break;
                    default:
                }
                // Loads tstern and the new state into the parser through the model equations, with
                // a scratch derivative array whose values are discarded, then inserts
                // accelerations.
                dgl(tstern, PhaseVectorStern, new double[DGLNVAR]);   // t und Zustand der Zeile in den Parser
                insertAccel();
            } catch (Exception ex) {
                document.errorMsg(rBundle.getString("Fehler_beim_Zwischenschritt!"), ex.getMessage(), null, true);
                return CALC_ERROR;
            }
        }

        // A row is written on every auswahlStep-th step from the werteAuslassenAnz-th step on:
        // with auswahlStep 3 and no skip, steps 3, 6 and 9 are recorded.
        if ((stepNummer % auswahlStep == 0) && (stepNummer >= werteAuslassenAnz)) {
            // While skipping first values, rows in the first window all go to row 1 and only the
            // last one stays: with auswahlStep 1 and 3 skipped, steps 3 and 4 both write row 1 and
            // step 5 writes row 2.
            if (ersteWerteAuslassen && stepNummer <= werteAuslassenAnz+auswahlStep) werteAnzahl = 1;
            wertetabelle[werteAnzahl][0] = tstern;
            // Without a new state (no state variables, or an unknown method before any state
            // exists) the state columns keep their previous contents.
            if (PhaseVectorStern != null) {
                System.arraycopy(PhaseVectorStern, 0, wertetabelle[werteAnzahl], 1, DGLNVAR);
            }
            i = 0;
            try {
                // Extra columns of the custom table are evaluated with the state just loaded; a
                // failure sets the failing column to NaN, leaves the later columns untouched and
                // reports without a dialog.
                for (i = 0; i < document.getCustomTable().extraSpaltenNamen.size(); i++) {
                    Node node = parser.parse(GreekLetterConstPanel.refactorStr(document.getCustomTable().extraSpaltenNamen.get(i)));
                    parser.preprocess(node);
                    wertetabelle[werteAnzahl][WERTENVAR + i] = (Double) parser.evaluate(node);
                }
            } catch (Exception ex) {
                document.errorMsg(rBundle.getString("Fehler_beim_Berechnen_der_Wertetabelle!"),
                        ex.toString()+"\n"+ex.getMessage(), null, false);
                wertetabelle[werteAnzahl][WERTENVAR + i] = Double.NaN;
            }
            // Scans the whole row and reports only the first NaN or infinite value; the row is
            // counted either way.
            for (i = 0; i < wertetabelle[0].length; i++) {        // Sicherheitscheck: sind alle Werte gültig?
                if (Double.isNaN(wertetabelle[werteAnzahl][i])) {
                    document.errorMsg(rBundle.getString("ungueltiger_Zahlenwert"),
                            rBundle.getString("ein_Wert_ist_ungueltig"), null, false);
                    break;
                }
                if (Double.isInfinite(wertetabelle[werteAnzahl][i])) {
                    document.errorMsg(rBundle.getString("ungueltiger_Zahlenwert"),
                            rBundle.getString("ein_Wert_ist_unendlich"), null, false);
                    break;
                }
            }
            werteAnzahl++;
        }
        // tstern advances on every step, whether the row was recorded or not.
        tstern += delta_t;
        return STEP_DONE;
    }

    // ------------------------------------------------------------------
    public void generierePlotArray(Koordinatensystem ks) {
        // wird überschrieben
    }
    
    // ------------------------------------------------------------------
    public void zeichnePunkt(Graphics g, Point point, float pGr, int art) {
        // Sizes for pGr 9: pGri 9, pGr2 4, pGr7 6, so a circle fills the box from x - 4 with width
        // 9 and the upward triangle has corners (x-6, y+5), (x+6, y+5), (x, y-7).
        int pGri = (int) pGr;
        int pGr2 = (int) (pGr / 2.0F);
        int pGr7 = (int) (pGr * 0.7);

        int[] dreieckKoX = {0, 0, 0};
        int[] dreieckKoY = {0, 0, 0};
        int[] dreieckKoX_ = {-pGr7, pGr7, 0};
        int[] dreieckKoY_ = {pGr7, pGr7, -pGr7};

        int[] rauteKoX = {0, 0, 0, 0};
        int[] rauteKoY = {0, 0, 0, 0};
        int[] rauteKoX_ = {-pGr7, 0, pGr7, 0};
        int[] rauteKoY_ = {0, pGr7, 0, -pGr7};

        // Codes 1 to 4 are filled shapes and 10 plus that code draws the same shape empty; 0, 10
        // and every unlisted code give a circle, filled except for 10. zeichne passes the series
        // index, so each curve gets its own marker.
        switch (art) {
            // Screen y grows downward, so the negative offset puts the apex above the point; the
            // triangle is moved one pixel up.
            case 1 -> { // filled triangle, index 1
                for (int i = 0; i < dreieckKoX.length; i++) {
                    dreieckKoX[i] = dreieckKoX_[i] + point.x;
                }
                for (int i = 0; i < dreieckKoY.length; i++) {
                    dreieckKoY[i] = dreieckKoY_[i] + point.y - 1;
                }
                g.fillPolygon(dreieckKoX, dreieckKoY, 3);
            }
            case 10 -> { // empty circle, index 0
                g.drawOval(point.x - pGr2, point.y - pGr2, pGri, pGri);
            }
            case 2 -> { // filled rectangle, index 2
                g.fillRect(point.x - pGr2, point.y - pGr2, pGri, pGri);
            }
            case 12 -> { // empty rectangle, index 2
                g.drawRect(point.x - pGr2, point.y - pGr2, pGri, pGri);
            }
            case 3 -> { // filled diamond, index 3
                for (int i = 0; i < rauteKoX.length; i++) {
                    rauteKoX[i] = rauteKoX_[i] + point.x;
                }
                for (int i = 0; i < rauteKoY.length; i++) {
                    rauteKoY[i] = rauteKoY_[i] + point.y;
                }
                g.fillPolygon(rauteKoX, rauteKoY, 4);
            }
            case 13 -> { // empty diamond, index 3
                for (int i = 0; i < rauteKoX.length; i++) {
                    rauteKoX[i] = rauteKoX_[i] + point.x;
                }
                for (int i = 0; i < rauteKoY.length; i++) {
                    rauteKoY[i] = rauteKoY_[i] + point.y;
                }
                g.drawPolygon(rauteKoX, rauteKoY, 4);
            }
            // The negated y offsets turn the triangle so its apex points down, and it is moved one
            // pixel down.
            case 4 -> { // filled triangle, index 4
                for (int i = 0; i < dreieckKoX.length; i++) {
                    dreieckKoX[i] = dreieckKoX_[i] + point.x;
                }
                for (int i = 0; i < dreieckKoY.length; i++) {
                    dreieckKoY[i] = -dreieckKoY_[i] + point.y + 1;
                }
                g.fillPolygon(dreieckKoX, dreieckKoY, 3);
            }
            case 14 -> { // empty triangle, index 4
                for (int i = 0; i < dreieckKoX.length; i++) {
                    dreieckKoX[i] = dreieckKoX_[i] + point.x;
                }
                for (int i = 0; i < dreieckKoY.length; i++) {
                    dreieckKoY[i] = -dreieckKoY_[i] + point.y + 1;
                }
                g.drawPolygon(dreieckKoX, dreieckKoY, 3);
            }
            case 11 -> { // empty triangle, index 1
                for (int i = 0; i < dreieckKoX.length; i++) {
                    dreieckKoX[i] = dreieckKoX_[i] + point.x;
                }
                for (int i = 0; i < dreieckKoY.length; i++) {
                    dreieckKoY[i] = dreieckKoY_[i] + point.y - 1;
                }
                g.drawPolygon(dreieckKoX, dreieckKoY, 3);
            }
            default -> { // filled circle, same as index 0
                g.fillOval(point.x - pGr2, point.y - pGr2, pGri, pGri);
            }
        }
    }

    // ------------------------------------------------------------------
    public void zeichne(Koordinatensystem ks, Graphics g, int vonPercentage, int toPercentage, boolean fromSlider) {
        // For each y series it draws the old rows pale, the new rows from plotStartIndex up to
        // bisIndex in the drawing color, then the selected rows and a start marker; plot indices
        // run over the old rows first and the new rows after them.
        int plotStartIndex, bisIndex, hAchsVarNr, row, rowmerke;
        Point point = null;
        Point pointAlt;

        // Returns early when the plot array is empty or shorter than the old and new rows
        // together.
        if (ks.plotArray.length == 0 || ks.plotArray.length < werteAltAnzahl + werteAnzahl) {
            return;
        }

        // Point size, line width and dash lengths all scale with the preference scale times the
        // coordinate system's scale; points are drawn 10 percent larger.
        float gscale = Statics.prefsDialog.graphicsScale * ks.getScale();
        float pGr = document.punktGroesse * gscale * 1.1F;                      // Punktgröße leicht erhöht
        float lSt = (float) (document.linienStaerke * gscale);
        int pGri = (int) pGr;
        int pGr2 = (int) (pGr / 2.0F);
        int i;
        int[] selectedRows = document.getModelTable().tab.getSelectedRows();
        Color heller;

        Color zeichenFarbe = Diagram.colorArray[document.zeichFarbIndex];
        ((Graphics2D) g).setStroke(new BasicStroke(lSt));

        // helle Farbe einstellen:
        heller = new Color(zeichenFarbe.getRed(), zeichenFarbe.getGreen(), zeichenFarbe.getBlue(), 120);

        // erster Punkt, oder Startpunkt bei Single Steps
        plotStartIndex = (int) (vonPercentage * werteAnzahl / 100.0);
        if (plotStartIndex > 0 && !fromSlider) {
            plotStartIndex -= 1;
        }
        
        // When first values are skipped and more than one row exists, drawing starts at new row 1
        // whatever the percentage says.
        if (werteAuslassenAnz > 0 && werteAnzahl > 1) {
            plotStartIndex = 1;
        }
        if (werteAltAnzahl > 0) {
            plotStartIndex = plotStartIndex + werteAltAnzahl;
        }
        // letzter Punkt:
        bisIndex = (int) (toPercentage * werteAnzahl / 100.0) + werteAltAnzahl;        
        if (bisIndex < 0) {
            bisIndex = 0;
        }

        for (hAchsVarNr = 0; hAchsVarNr < ks.ynodes.size(); hAchsVarNr++) {
            // --- alte Werte: ---------------------------------------------------
            // Anfangspunkt:
            pointAlt = ks.XyToImage(ks.getPlotValueX(0), ks.getPlotValueY(0, hAchsVarNr));
            g.setColor(Color.WHITE);
            g.fillOval(pointAlt.x - pGr2, pointAlt.y - pGr2, pGri, pGri);
            g.setColor(heller);
            g.fillOval(pointAlt.x - pGr2, pointAlt.y - pGr2, pGri, pGri);
            // alte Daten stets voll zeichnen:
            for (i = 0; i < werteAltAnzahl; i++) {
                point = ks.XyToImage(ks.getPlotValueX(i), ks.getPlotValueY(i, hAchsVarNr));
                // Points that land on the same pixel as the previous one are skipped.
                if (point.x != pointAlt.x || point.y != pointAlt.y) {
                    if (document.linienStaerke > 0) {
                        g.setColor(Color.WHITE);
                        g.drawLine(pointAlt.x, pointAlt.y, point.x, point.y);
                        g.setColor(heller);
                        g.drawLine(pointAlt.x, pointAlt.y, point.x, point.y);
                    }
                    if (document.punktGroesse > 0) {
                        g.setColor(Color.WHITE);
                        zeichnePunkt(g, point, pGr, hAchsVarNr);
                        g.setColor(heller);
                        zeichnePunkt(g, point, pGr, hAchsVarNr);
                    }
                }
                pointAlt = point;
            } // endfor i
            // die letze Verbindungslinie noch einzeichnen:
            point = ks.XyToImage(ks.getPlotValueX(werteAltAnzahl), ks.getPlotValueY(werteAltAnzahl, hAchsVarNr));
            g.setColor(Color.WHITE);
            g.drawLine(pointAlt.x, pointAlt.y, point.x, point.y);
            g.setColor(heller);
            g.drawLine(pointAlt.x, pointAlt.y, point.x, point.y);

            // --- neue Werte: ---------------------------------------------------
            // Anfangspunkt der neuen Werte:
            pointAlt = ks.XyToImage(ks.getPlotValueX(plotStartIndex), ks.getPlotValueY(plotStartIndex, hAchsVarNr));
            g.setColor(zeichenFarbe);
            zeichnePunkt(g, pointAlt, pGr, hAchsVarNr);

            //restliche Daten:
            for (i = plotStartIndex + 1; i < bisIndex; i++) {
                point = ks.XyToImage(ks.getPlotValueX(i), ks.getPlotValueY(i, hAchsVarNr));
                if (point.x != pointAlt.x || point.y != pointAlt.y) {
                    if (document.linienStaerke > 0) {
                        g.drawLine(pointAlt.x, pointAlt.y, point.x, point.y);
                    }
                    // A point whose y equals Integer.MAX_VALUE gets no marker, though the line to
                    // it is still drawn.
                    if (document.punktGroesse > 0 && point.y != Integer.MAX_VALUE) {
                        zeichnePunkt(g, point, pGr, hAchsVarNr);
                    }
                    pointAlt = point;
                }
            } // endfor i

            // Selektierte Punkte und Linien:
            if (selectedRows.length != 0) {
                row = selectedRows[0];
                if (row >= plotStartIndex - werteAltAnzahl && row <= bisIndex) {
                    Color auswahlFarbe = Diagram.colorArray[document.auswFarbIndex];
                    // From here on the pale color is the pale selection color.
                    heller = new Color(auswahlFarbe.getRed(), auswahlFarbe.getGreen(), auswahlFarbe.getBlue(), 120);
                    if (row < werteAltAnzahl) {
                        g.setColor(heller);
                        pointAlt = ks.XyToImage(ks.getPlotValueX(row), ks.getPlotValueY(row, hAchsVarNr));  // Anfangspunkt alt
                        g.setColor(Color.WHITE);
                        zeichnePunkt(g, pointAlt, pGr, hAchsVarNr);
                        g.setColor(heller);
                        zeichnePunkt(g, pointAlt, pGr, hAchsVarNr);
                    } else {
                        g.setColor(auswahlFarbe);
                        pointAlt = ks.XyToImage(ks.getPlotValueX(row), ks.getPlotValueY(row, hAchsVarNr));  // Anfangspunkt neu
                        zeichnePunkt(g, pointAlt, pGr, hAchsVarNr);
                    }

                    rowmerke = row;
                    for (i = 1; i < selectedRows.length; i++) {
                        row = selectedRows[i];
                        if (row >= plotStartIndex - werteAltAnzahl && row <= bisIndex) {
                            if (row < werteAltAnzahl) {             // alte Werte
                                point = ks.XyToImage(ks.getPlotValueX(row), ks.getPlotValueY(row, hAchsVarNr));
                                if (point.x != pointAlt.x || point.y != pointAlt.y) {
                                    if (row - rowmerke < 2) {    // nur benachbarte Zeilen verbinden
                                        if (document.linienStaerke > 0) {
                                            g.setColor(Color.WHITE);
                                            g.drawLine(pointAlt.x, pointAlt.y, point.x, point.y);
                                            g.setColor(heller);
                                            g.drawLine(pointAlt.x, pointAlt.y, point.x, point.y);
                                        }
                                    }
                                }
                                g.setColor(Color.WHITE);
                                zeichnePunkt(g, point, pGr, hAchsVarNr);
                                g.setColor(heller);
                                zeichnePunkt(g, point, pGr, hAchsVarNr);

                            } else {                               // neue werte, ab der Verbindungslinie
                                g.setColor(auswahlFarbe);
                                point = ks.XyToImage(ks.getPlotValueX(row), ks.getPlotValueY(row, hAchsVarNr));
                                if (point.x != pointAlt.x || point.y != pointAlt.y) {
                                    if (row - rowmerke < 2) {    // nur benachbarte Zeilen verbinden
                                        if (document.linienStaerke > 0) {
                                            // The line into the first new row starts at an old
                                            // row, so it is drawn pale like the old data.
                                            if (row == werteAltAnzahl) { // Verbindungslinie zwischen alten und neuen Werten
                                                g.setColor(Color.WHITE);
                                                g.drawLine(pointAlt.x, pointAlt.y, point.x, point.y);
                                                g.setColor(heller);
                                                g.drawLine(pointAlt.x, pointAlt.y, point.x, point.y);
                                                g.setColor(auswahlFarbe);
                                            } else {
                                                g.drawLine(pointAlt.x, pointAlt.y, point.x, point.y);
                                            }
                                        }
                                    }
                                }
                                zeichnePunkt(g, point, pGr, hAchsVarNr);
                            }
                            pointAlt = point;
                            rowmerke = row;
                        }
                    }
                }
            }
            // jetzt einen schwarzen Punkt am Anfang der neuen Werte:
            point = ks.XyToImage(ks.getPlotValueX(werteAltAnzahl), ks.getPlotValueY(werteAltAnzahl, hAchsVarNr));
            g.setColor(Color.black);
            zeichnePunkt(g, point, pGr + 1, hAchsVarNr+10);

            // For a partial slider view, bisIndex is raised to at least 1 and to at least
            // werteAltAnzahl + 1, so the last drawn point exists; dashed lines (5 on, 2 off,
            // scaled) then run from it to the image positions of x = 0 and y = 0.
            if (fromSlider && toPercentage < 100) { // "from slider" und nicht bis zum Ende
                if (bisIndex < 1) {
                    bisIndex = 1;
                }
                if (bisIndex < werteAltAnzahl + 1) {
                    bisIndex = werteAltAnzahl + 1;
                }
                point = ks.XyToImage(ks.getPlotValueX(bisIndex - 1), ks.getPlotValueY(bisIndex - 1, hAchsVarNr));
                Point point2 = ks.XyToImage(0.0, 0.0);
                g.setColor(Color.black);
                zeichnePunkt(g, point, pGr, hAchsVarNr);

                float dash1[] = {5.0F * gscale, 2.0F * gscale};
                ((Graphics2D) g).setStroke(new BasicStroke(gscale, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, gscale, dash1, 0.0F));
                g.setColor(new Color(50, 50, 50));
                g.drawLine(point.x, point.y, point.x, point2.y);
                g.drawLine(point.x, point.y, point2.x, point.y);
            }
        }  //endfor hAchsVarNr
    } // end zeichne

    // ------------------------------------------------------------------
    public boolean isInStringListe(ArrayList<String> liste, String s) {
        // Compares with equals, so a match needs the exact string.
        return liste.stream().anyMatch((el) -> (el.equals(s)));
    }

    /**
     * Checks only the model's own sliders, not the document's extra sliders.
     */
    public boolean isSliderParameter(String s) {
        return sliderListe.stream().anyMatch((slider) -> (slider.getName().equals(s)));
    }

    // ------------------------------------------------------------------
    public void clearData(int how) {
        // 0 restores the start values from the first old row and drops the history when only the
        // start row exists, otherwise only reinitialises; 1 only reinitialises; 2 always restores
        // and so needs a history with at least one row. Any other value changes no data but still
        // refreshes the views.
        document.getDiagramm().stopSlomoAnimation();
        switch (how) {
            case 0 -> { // lösche zum Start, ggf. mit restore
                if (werteAnzahl == 1 && wertetabelleAlt != null && wertetabelleAlt.length > 0) {
                    startwerteSetzen(wertetabelleAlt[0]);
                    wertetabelleAlt = null;
                    werteAltAnzahl = 0;
                    initWertetabelle();
                    document.setChanged(true);
                } else {
                    initWertetabelle();
                    document.setChanged(true);
                }
            }
            case 1 -> { // nur Daten löschen
                initWertetabelle();
                document.setChanged(true);
            }
            case 2 -> { // alles löschen, restore
                startwerteSetzen(wertetabelleAlt[0]);
                wertetabelleAlt = null;
                werteAltAnzahl = 0;
                initWertetabelle();
                document.setChanged(true);
            }
        }
        document.getDiagramm().updateDiagramPlus();
        document.getModelTable().updateTab();
        document.getCustomTable().updateTab();
    }

    // ------------------------------------------------------------------
    public void sichereWertetabelle(int toIndex) {
        // -1 leaves the history as it is; 0 gives an empty history.
        if (toIndex == -1) { return; }
        int anzalt = 0;
        if (wertetabelleAlt != null) {
            anzalt = wertetabelleAlt.length;
        }
        // The first toIndex rows of old plus new become the history: with 3 old rows and toIndex 5
        // that is old rows 0 to 2 and new rows 0 and 1. The width comes from the current table's
        // row 0, which must exist.
        double[][] tab = new double[toIndex][wertetabelle[0].length];
        for (int i = 0; i < toIndex; i++) {
            if (i < anzalt) {
                System.arraycopy(wertetabelleAlt[i], 0, tab[i], 0, wertetabelle[0].length);
            } else {
                System.arraycopy(wertetabelle[i - anzalt], 0, tab[i], 0, wertetabelle[0].length);
            }
        }
        wertetabelleAlt = tab;
        werteAltAnzahl = toIndex;
    }
    
    // ---------------------------------------------------------------
    public Document getProjekt() {
        return document;
    }

    // ---------------------------------------------------------------
    public String getVarName(int i) {return "";}

    // ---------------------------------------------------------------
    public String[] getSpaltenNamen() {
        // One name per fixed column, taken from getVarName, which returns "" here.
        String[] spnam = new String[WERTENVAR];
        for (int i = 0; i < WERTENVAR; i++) {
            spnam[i] = getVarName(i);
        }
        return spnam;
    }
    
    // --------------------------------------------------------
    public String[] getVariableArray() {
        return null;
    }

    // ---------------------------------------------------------------
    // reading and writing of data entered by user/programmer !
    public void readData(ObjectInputStream objstr, float datversion, String kennung) throws Exception {}

    // ---------------------------------------------------------------
    public void writeData(ObjectOutputStream objstr) throws Exception {}

    // ---------------------------------------------------------------
    public void writeSliderList(ObjectOutputStream objstr) throws Exception {
        // Layout: slider count, then per slider its name as UTF and its value, minimum and maximum
        // as doubles; readers must use the same order.
        objstr.writeInt(sliderListe.size());
        for (SuperSlider slider : sliderListe) {
            objstr.writeUTF(slider.getName());
            objstr.writeDouble(slider.getValue());                              // Aktueller Sliderwert
            objstr.writeDouble(slider.getMin());
            objstr.writeDouble(slider.getMax());
        }
    }

    // ---------------------------------------------------------------
    public void writeCalculatedValues(ObjectOutputStream objstr) throws Exception {
        // Layout: extra column count and names, the old row count and its rows row by row, then
        // the filled new row count and its rows. Old row widths come from old row 0, which is read
        // only when old rows exist.
        objstr.writeInt(document.getCustomTable().extraSpaltenNamen.size());
        for (Object extraSpaltenName : document.getCustomTable().extraSpaltenNamen) {
            objstr.writeUTF((String)extraSpaltenName);
        }
        objstr.writeInt(werteAltAnzahl);
        for (int i = 0; i < werteAltAnzahl; i++) {
            for (int j = 0; j < wertetabelleAlt[0].length; j++) {
                objstr.writeDouble(wertetabelleAlt[i][j]);
            }
        }
        objstr.writeInt(werteAnzahl);
        for (int i = 0; i < werteAnzahl; i++) {
            for (int j = 0; j < wertetabelle[0].length; j++) {
                objstr.writeDouble(wertetabelle[i][j]);
            }
        }
    }

    // ---------------------------------------------------------------
    public void writeTextData(RandomAccessFile f) throws Exception {
        // writeBytes keeps only the low byte of each char, so the text is first converted with
        // refactorASCIIStr; printTextData writes through the PrintWriter's encoding and needs no
        // conversion.
        f.writeBytes("\n" + GreekLetterConstPanel.refactorASCIIStr(getDataString()));
    }

    // ---------------------------------------------------------------
    public void printTextData(PrintWriter f) throws Exception {
        f.print("\n" + getDataString());
    }

    // ---------------------------------------------------------------
    public String getDataString() {
        // Returns an empty string here, so both text writers write only a line break.
        return "";
    }

    // ---------------------------------------------------------------
    private class SgnFunc extends UnaryFunction {
        @Override
        public Object eval(Object l) {
            double x = ((Number)l).doubleValue();
            if (x<-Double.MIN_VALUE) x=-1;
            else if (x>Double.MIN_VALUE) x=1;
            else x=0;
            return x;
        }
    }

    // ---------------------------------------------------------------
    private class AbsFunc extends UnaryFunction {
        @Override
        public Object eval(Object l) {
             // A number gives its absolute value; any other argument is treated as a vector of
             // Doubles and gives its Euclidean length, so [3, 4] gives 5.
             if (l instanceof Number) {
                 double x = ((Number)l).doubleValue();
                 return Math.abs(x);
             } else {
                Vector v = (Vector) l;
                double r = 0;
                String s = "";
                for (int i = 0; i < v.size(); i++ ) {
                    r += (Double)v.get(i) * (Double)v.get(i);
                }
                return Math.sqrt(r);
            }
        }
    }

    // --------------------------------------------------------
    public class MyNaryFunction extends NaryFunction {
        /**
         * A user function built by parseFunction: its term is parsed on first use, and each call
         * binds the arguments as variables of its parser and evaluates the term.
         */
        private final String myName;
        private final String[] variableNames;
        private final XJep pars;
        private Node node;                              // Term der Funktion
        private final String term;
        private boolean alreadyUsed = false;

        public MyNaryFunction(String name, int argNumber, String[] vNames, String t, XJep p) {
            super(argNumber);
            myName = name;
            // The argument names go into the model-wide list shared by every function of the
            // current parser.
            for (String vName : vNames) {
                fktVariableNames.add(vName);
            }
            variableNames = vNames;
            term = t;
            pars = p;
        }

        @Override
        public Object eval(Object[] args) throws EvaluationException {
            // On the first call it checks the model parser's variable table for names also used as
            // function arguments; after any function has run its arguments are variables there
            // too, so the shared flag limits the check to the first function call after each new
            // parser.
            if (!alreadyUsed) {
                // nur beim ersten Aufruf prüfen und den Term parsen
                Collection<Variable > vars = document.getModel().parser.getVariableTable().getVariables();
                Object[] vArr = fktVarsGeprueft ? new Object[0] : vars.toArray();
                for (Object v: vArr) {
                    String s = ((Variable)v).getName();
                    if (fktVariableNames.contains(s)) {
                        throw new EvaluationException(new StringBuilder().append("Die_Funktionsvariable '").append(s)
                                .append("' wird zugleich im Modell verwendet.").toString());
                    }
                }
                fktVarsGeprueft = true;
                try {
                    // If parsing fails, alreadyUsed stays false and the next call tries again,
                    // with the name check already marked as done.
                    node = pars.parse(term);
                    alreadyUsed = true;
                } catch (JepException ex) {
                    throw new EvaluationException(new StringBuilder().append("Die_Funktion '")
                            .append(myName).append("' ist fehlerhaft definiert.").toString());
                }
            }
            try {
                for (int i = 0; i < args.length; i++) {
                    // Arguments are bound by position to the names exactly as split in
                    // parseFunction, spaces included.
                    pars.addVariable(variableNames[i], asDouble(0, args[i]));
                }
                return (Double)pars.evaluate(node);
            } catch (Exception ex) {
                // A missing variable is rethrown with its message; every other failure, such as a
                // non-Double result, yields NaN.
                if (ex.toString().contains("Cannot find value of")) {
                    throw new EvaluationException(ex.getMessage());
                } else {
                    return Double.NaN;
                }
            }
       }
    }

    // --------------------------------------------------------

} // ------ end class -----------------------------------------
//---------------------------------------------
