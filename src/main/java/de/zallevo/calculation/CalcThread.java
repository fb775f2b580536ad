package de.zallevo.calculation;

import de.zallevo.base.Model;
import de.zallevo.base.Statics;

import javax.swing.SwingWorker;

/** Hilfsklasse für die Berechnung der Objektbewegung mit SwingWorker */
public class CalcThread extends SwingWorker<Object, Object> {

    private final Model model;
    private int calcStatus;

    /** Konstruktor
     * \param m das für die Berechnung zuständige Modell */
    public CalcThread(Model m) {
        super();
        model = m;
    }

    // Nebenläufiger Task
    @Override
    public Object doInBackground() {
        Statics.println("Starte Berechnung...");
        do {
            // Maps elapsed time onto 0..95. For example, tAnfang 0, tEnde 10, tstern 5.1 and
            // delta_t 0.1 give 47. setProgress rejects values outside 0..100, so tstern-delta_t
            // must stay between tAnfang and tEnde.
            setProgress((int)((model.tstern-model.delta_t-model.tAnfang)*95/(model.tEnde-model.tAnfang)));
            // calcStep returns 0 to continue and 1 on a correct end. Any other value ends the loop
            // as a failure.
            calcStatus = model.calcStep();
        } while (calcStatus==0 && !isCancelled());
        Statics.println("Berechnung fertig - zeichne nun...");
        
        model.calculationHasFinished(calcStatus == 1);      // calcStatus = 1 Bedeutet Berechnung ist korrekt beendet
        
        // A slider-driven calculation that did not finish correctly leaves the diagram untouched.
        if (model.calcFromSlider && !model.hasCalcFinishedCorrectly()) {
            return null;
        } 
        
        // Diagramm aktualisieren, ohne es neu zu zeichnen:
        model.getProjekt().getDiagramm().updateDiagramOhnePaint();
        return null;
    }

    // Eingang für end of Berechnung
    @Override
    public void done()  {
        // Runs on the event dispatch thread. Only status 1 triggers redrawing; otherwise just the
        // reached time is logged. The busy timer is stopped in both cases.
        if (calcStatus == 1) {
            Statics.println("BThread regularily done.");
            if (model.calcSlomo) {
                model.getProjekt().getDiagramm().startSlomoAnimation();
            } else {
                model.getProjekt().getDiagramm().redrawDiagram();
            }
            if (model.getProjekt().getViewer().getAktTable() != null) {
                model.getProjekt().getViewer().getAktTable().updateTab();
            }
        } else {
            Statics.println("Berechnung unterbrochen bei: " + model.tstern);
        }
        model.getProjekt().getViewer().stopBusyTimer();
    }

}
