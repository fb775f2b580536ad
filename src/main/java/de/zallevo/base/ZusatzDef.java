/*
 * Holds one user-defined extra definition for a calculation and turns it into parser objects. Its
 * kind label, taken from a localized resource bundle, decides what parse registers: a constant
 * evaluated once, a variable equation, a one-argument function of a term, a table function
 * interpolated from x/y data, or a conditional variable built as an if expression. writeDef and
 * readDef move all fields through object streams in one fixed order. On write the localized kind
 * label is swapped for a locale-independent German key, and on read it is swapped back. The nested
 * Funktion and TabFunktion objects keep using the parser given to parse after it returns.
 */
package de.zallevo.base;

import com.singularsys.extensions.xjep.XJep;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.JepException;
import com.singularsys.jep.functions.UnaryFunction;
import com.singularsys.jep.parser.Node;
import com.singularsys.jep.parser.TokenMgrError;

import de.zallevo.calculation.Interpolation;
import de.zallevo.guitools.AutoDialog;
import de.zallevo.guitools.GreekLetterConstPanel;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Fields are public and are set directly by callers; readDef and parse expect art to hold one of
 * the five bundle labels checked there.
 */
public class ZusatzDef {

    public static final ResourceBundle RBUNDLE = java.util.ResourceBundle.
            getBundle("de/zallevo/base/resources/ZusatzDefs", Statics.locale);

    /** Name der Zusatzdefinition (zum Beispiel Masse) */
    public String name;
    /** bezeichnet die Art der Zusatzdefinition (zum Beispiel Konstante) */
    public String art;
    /** definiert den Term eines Ausrucks, zum Beispiel Ruhemasse von Elementarteilchen */
    public String definition;
    /* Variablen für Tabellenfunktionen */
    /** untere Darstellungsgrenze */
    public double xmin = -10;
    /** obere Darstellungsgrenze */
    public double xmax =  10;
    /** x-Tabelle (Spalte 1 der Tabelle) */
    public List<Double> xDat = new ArrayList<Double>();
    /** y-Tabelle (Spalte 2 der Tabelle) */
    public List<Double> yDat = new ArrayList<Double>();
    /** Interpolationsmethode für die Berechnung der Datenpunkte (0: linear; 1: polynom; 2: Spline) */
    public int interpolation = 0;
    /** enthält den Vergleichsterm für eine bedingte Variable (also zum Beispiel t < 4) */
    public String bedingung;
    /** enthält den Term, der bei WAHR übergeben wird */
    public String positiv;
    /** enthält den Term, der bei FALSCH übergeben wird */
    public String negativ;


    /**
     * Defaults make a new entry a variable whose conditional parts already form a valid if
     * expression: condition t<5 with branches 0 and 1.
     */
    public ZusatzDef() {
        name = RBUNDLE.getString("neueVar");
        art = RBUNDLE.getString("Variable");
        definition = "";
        bedingung = "t<5";
        positiv = "0";
        negativ = "1";
    }



    /**
     * Writes fields in exactly the order readDef reads them, so any change to the order or to the
     * field set must be mirrored there, or stored data no longer loads.
     */
    public void writeDef(ObjectOutputStream objstr) throws Exception {
        objstr.writeUTF(name);
        // The kind is stored as a fixed key instead of the displayed label, so data written under
        // one locale loads under another; the table key gets a trailing dot that readDef expects.
        if (art.equals(RBUNDLE.getString("Konstante")))       objstr.writeUTF("Konstante");
        if (art.equals(RBUNDLE.getString("Variable")))        objstr.writeUTF("Variable");
        if (art.equals(RBUNDLE.getString("Funktion")))        objstr.writeUTF("Funktion");
        if (art.equals(RBUNDLE.getString("Tabellenfkt")))     objstr.writeUTF("Tabellenfkt.");
        if (art.equals(RBUNDLE.getString("Bedingte_Var")))    objstr.writeUTF("Bedingte Var.");
        objstr.writeUTF(definition);
        objstr.writeDouble(xmin);
        objstr.writeDouble(xmax);
        // Each list is written as a count followed by its values, e.g. three points give 3, then
        // three doubles.
        objstr.writeInt(xDat.size());
        for (Double xDat1 : xDat) {
            objstr.writeDouble(xDat1);
        }
        objstr.writeInt(yDat.size());
        for (Double yDat1 : yDat) {
            objstr.writeDouble(yDat1);
        }
        objstr.writeInt(interpolation);
        objstr.writeUTF(bedingung);
        objstr.writeUTF(positiv);
        objstr.writeUTF(negativ);
    }

    /**
     * Starts from a default instance and reads in writeDef's order, so the stream must come from
     * writeDef.
     */
    public static ZusatzDef readDef(ObjectInputStream objstr) throws Exception {
        ZusatzDef def = new ZusatzDef();
        def.name = GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
        def.art = objstr.readUTF();
        // A stored key matching none of these stays as read and then matches no kind in parse, so
        // nothing is registered for it.
        if (def.art.equals("Konstante"))       def.art = RBUNDLE.getString("Konstante");
        if (def.art.equals("Variable"))        def.art = RBUNDLE.getString("Variable");
        if (def.art.equals("Funktion"))        def.art = RBUNDLE.getString("Funktion");
        if (def.art.equals("Tabellenfkt."))    def.art = RBUNDLE.getString("Tabellenfkt");
        if (def.art.equals("Bedingte Var."))   def.art = RBUNDLE.getString("Bedingte_Var");
        def.definition = GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
        // The notation x' is rewritten to var here, and parse later renames var to the function's
        // argument symbol, so both spellings end up as the argument.
        def.definition = def.definition.replaceAll("x'", "var");
        def.xmin = objstr.readDouble();
        def.xmax = objstr.readDouble();
        // x and y are read with separate counts, so their lengths can differ; parse copies as many
        // y values as there are x values.
        int size = objstr.readInt();
        for (int i=0; i<size; i++) def.xDat.add(objstr.readDouble());
        size = objstr.readInt();
        for (int i=0; i<size; i++) def.yDat.add(objstr.readDouble());
        def.interpolation = objstr.readInt();
        def.bedingung = GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
        def.positiv = GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
        def.negativ = GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
        return def;
    }



    /**
     * Bezieht die Zusatzdefinition in die Berechnung ein<br>
     * Alles ab einem '#' in der Definition gilt als Kommentar und wird herausgefiltert<br>
     * \param verbose true: bei einem Fehler wird parse mit false abgebrochen, ansonsten wird der Fehler übergangen
     */
    public boolean parse(Document document, XJep parser, ZusatzDefsAnzeige zdefs, boolean verbose) {
        // Text from the first # on is dropped, and for the definition newlines are removed too,
        // but only when a # is present, e.g. "2*t # Zeit" becomes "2*t".
        ZusatzDef zd = this;
        String s = GreekLetterConstPanel.refactorStr(zd.definition);
        if (s.contains("#")) {
            s = s.substring(0, s.indexOf("#")).replace("\n", "").trim();
        }

        // A constant is evaluated once now, so later changes to variables in its term do not
        // change its value.
        if (zd.art.equals(RBUNDLE.getString("Konstante"))) {                          // Konstantendefinition
            try {
                Node node = parser.parse(s);
                parser.preprocess(node);
                parser.addConstant(GreekLetterConstPanel.refactorStr(zd.name), parser.evaluate(node));
            } catch (StackOverflowError e) {
                document.errorMsg("", "", null, false);
            } catch (TokenMgrError | Exception e) {
                document.errorMsg(RBUNDLE.getString("Fehler_bei_den_weiteren_Definitionen!"), e.toString(),
                      null, verbose);
                // With verbose the first error ends parse with false; otherwise the error goes to
                // errorMsg with verbose false and parse goes on and returns true.
                if (verbose) return false;
            }
        }
        if (zd.art.equals(RBUNDLE.getString("Variable"))) {
            // Built as name=term, e.g. "v=2*t", so preprocess records an equation for the variable
            // rather than a fixed value.
            s = GreekLetterConstPanel.refactorStr(zd.name) + "=" + s;                  // Variablendefinition
            try {
                Node node = parser.parse(s);
                parser.preprocess(node);
            } catch (StackOverflowError e) {
                document.errorMsg("", "", null, false);
            } catch (TokenMgrError | Exception e) {
                document.errorMsg(RBUNDLE.getString("Fehler_bei_den_weiteren_Definitionen!"), e.toString(),
                      null, verbose);
                if (verbose) return false;
            }
        }
        if (zd.art.equals(RBUNDLE.getString("Funktion"))) {                          // Funktionsdefinition
            try {
                // The var placeholder is renamed to the argument symbol Funktion uses, e.g.
                // "var^2" becomes "ƶ^2".
                Funktion fkt = new Funktion("ƶ", s.replaceAll("var", "ƶ"), parser);
                parser.addFunction(GreekLetterConstPanel.refactorStr(zd.name), fkt);
            } catch (StackOverflowError ex) {
                document.errorMsg("", ex.toString(), null, false);
            } catch (TokenMgrError | Exception ex) {
                document.errorMsg(RBUNDLE.getString("Fehler_bei_der_Zusatzdefinition_von") + zd.name + "'!",
                      ex.toString(), null, verbose);
                if (verbose) return false;
            }
        }
        if (zd.art.equals(RBUNDLE.getString("Tabellenfkt"))) {                       // Tabellenfunktion

            // Method 3 is switched to 2 for table functions, and the dialog says Runge-Kutta
            // step-size control is turned off; the conditional variable below does the same and
            // also refreshes the preferences elements.
            if (document.getModel().verfahren == 3) {
                document.getModel().verfahren = 2;
                new AutoDialog(document.getViewer().getWindow()).display(
                        RBUNDLE.getString("Achtung,_Sie_verwenden_eine_Tabellenfunktion!"),
                        RBUNDLE.getString("Die_Schrittweitensteuerung_des_Runge-Kutta-Verfahrens_wird_ausgeschaltet"),
                          Statics.rBundle.getString("OK"));
                document.getModel().verfahren = 2;
            }

            // Both arrays use the x count; if yDat is shorter, get throws
            // IndexOutOfBoundsException, which is reported like any other error.
            double[] xd = new double[zd.xDat.size()];
            double[] yd = new double[zd.xDat.size()];
            try {
                for (int ii=0; ii<zd.xDat.size(); ii++) {
                    xd[ii] = zd.xDat.get(ii);
                    yd[ii] = zd.yDat.get(ii);
                }
                TabFunktion fkt = new TabFunktion(xd, yd, zd.interpolation);
                parser.addFunction(GreekLetterConstPanel.refactorStr(zd.name), fkt);
            } catch (StackOverflowError ex) {
                document.errorMsg("", ex.toString(), null, false);
            } catch (TokenMgrError | Exception ex) {
                document.errorMsg(RBUNDLE.getString("Fehler_bei_der_Zusatzdefinition_von") + zd.name + "'!",
                      ex.toString(), null, verbose);
                if (verbose) return false;
            }
        }
        if (zd.art.equals(RBUNDLE.getString("Bedingte_Var"))) {                     // bedingte Variable

            if (document.getModel().verfahren == 3) {
                document.getModel().verfahren = 2;
                document.documentPrefs.updateElements();
                new AutoDialog(document.getViewer().getWindow()).display(
                    RBUNDLE.getString("Achtung,_Sie_verwenden_eine_bedingte_Variable!"),
                    RBUNDLE.getString("Die_Schrittweitensteuerung_des_Runge-Kutta-Verfahrens_wird_ausgeschaltet"),
                    Statics.rBundle.getString("OK"));
            }

            try {
                // In the three conditional parts text from # on is cut and trimmed, but newlines
                // are kept.
                String sbed = GreekLetterConstPanel.refactorStr(zd.bedingung);
                if (sbed.contains("#")) {
                    sbed = sbed.substring(0, sbed.indexOf("#")).trim();
                }
                String spos = GreekLetterConstPanel.refactorStr(zd.positiv);
                if (spos.contains("#")) {
                    spos = spos.substring(0, spos.indexOf("#")).trim();
                }
                String sneg = GreekLetterConstPanel.refactorStr(zd.negativ);
                if (sneg.contains("#")) {
                    sneg = sneg.substring(0, sneg.indexOf("#")).trim();
                }
                // Commas in the branch terms become dots because commas separate the if arguments,
                // e.g. "0,5" becomes 0.5; with the defaults and name v the result is
                // "v=if(t<5,0,1)".
                s = GreekLetterConstPanel.refactorStr(zd.name) + "=if(" + sbed + "," + spos.replace(',', '.') +
                                                                             "," + sneg.replace(',', '.') + ")";
                parser.preprocess(parser.parse(s));
            } catch (StackOverflowError e) {
                document.errorMsg("", "", null, false);
            } catch (TokenMgrError | Exception ex) {
                document.errorMsg(RBUNDLE.getString("Fehler_bei_der_Bedingung_von") + zd.name + "'!",
                      ex.toString(), null, verbose);
                if (verbose) return false;
            }
        }
        return true;
    }



    /** Hilfsklasse zur Darstellung einer Funktion in SingularSys */
    class Funktion extends UnaryFunction {

        /**
         * The parser is the caller's, so evaluating this function changes the argument variable in
         * that shared parser.
         */
        private final XJep parser;
        private final Node node;
        private final String variableName;

        /** Konstruktor
         * \param varName Name des Arguments der Funktion
         * \param term Term, der die Funktion definiert
         * \param p der zum Parsen des Terms zu nutzende Parser */
        public Funktion(String varName, String term, XJep p) throws JepException {
            super();
            variableName = varName;
            parser = p;
            // The term is parsed once here; each eval only evaluates the stored node.
            node = parser.parse(term);
        }

        /** Methode zur Auswertung der Funktion
         * \param arg Funktionsargument, typischerweise ein JEP-Objekt (hier: Double)
         * \return das Ergebnis der Auswertung als JEP-Objekt (hier: Double) */
        @Override
        public Object eval(Object arg) throws EvaluationException {
            // The argument is stored in the shared parser before evaluation and stays set
            // afterwards; a JepException yields NaN instead of propagating.
            double x = asDouble(0, arg);
            try {
                parser.addVariable(variableName, x);
                return (Double)parser.evaluate(node);
            } catch (JepException ex) {
                return Double.NaN;
            }
        }

    }



    /** Hilfsklasse zur Darstellung einer Tabellenfunktion in SingularSys */
    class TabFunktion extends UnaryFunction {

        private final int interpolationType;
        private final Interpolation interpol = new Interpolation();

        public TabFunktion(double[] dataX, double[] dataY, int interp) {
            super();
            interpolationType = interp;
            // Coefficients are computed once; the last index passed is length-1, so all n+1 points
            // are used, capped by Interpolation at 101. With a single point linear and polynomial
            // evaluation return NaN, while the spline setup reads x[1] and throws, which parse
            // reports.
            switch(interpolationType) {
               case 0:  interpol.calcLinearCoefficients(dataX, dataY, dataX.length-1); break;
               case 1:  interpol.calcPolynomCoefficients(dataX, dataY, dataX.length-1); break;
               case 2:  interpol.calcSplinesCoefficients(dataX, dataY, dataX.length-1); break;
            }
        }

        /** Methode zur Auswertung der Tabellenfunktion
         * \param arg Funktionsargument, typischerweise ein JEP-Objekt (hier: Double)
         * \return das Ergebnis der Auswertung als JEP-Objekt (hier: Double) */
        @Override
        public Object eval(Object arg) throws EvaluationException {
            double x = asDouble(0, arg);
            // For an interpolation code other than 0, 1 or 2 no case matches and eval returns its
            // argument unchanged.
            switch(interpolationType) {
               case 0:  x = interpol.interpolateLinear(x); break;
               case 1:  x = interpol.interpolatePolynom(x); break;
               case 2:  x = interpol.interpolateSplines(x); break;
            }
            return x;
        }

    }

}
