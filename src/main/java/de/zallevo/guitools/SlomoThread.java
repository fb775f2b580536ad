/*
 * Plays a slow-motion build-up of the diagram in a background SwingWorker: it switches the slomo
 * button to pause icons and disables the length slider, then steps a position from start toward
 * 100. Each step moves the slider and draws every coordinate system's part from the previous
 * position to the current one on the event thread, then sleeps. done restores the button and
 * slider, clears calcSlomo, and redraws the whole diagram unless cancelled.
 */
package de.zallevo.guitools;

import de.zallevo.base.Koordinatensystem;
import de.zallevo.base.Model;
import de.zallevo.base.Statics;

import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class SlomoThread extends SwingWorker<Object, Object> {

	private final Model model;
	private int animSpeed;
	private int i;
	private int start= 0;

	public SlomoThread(Model m, int as) {
		this.model = m;
		animSpeed = as;
	}

	@Override
	public Object doInBackground() {
		
		model.calcSlomo = true;
		// Knopf und Diagramm nur im Event-Dispatch-Thread aendern
		SwingUtilities.invokeLater(() -> {
		model.getProjekt().getViewer().slomoButt.setIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/PauseIcon", 1f));
		model.getProjekt().getViewer().slomoButt.setRolloverIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/PauseIconRollover", 1f));
		model.getProjekt().getViewer().slomoButt.setPressedIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/PauseIconPressed", 1f));
    model.getProjekt().getViewer().slomoButt.setBorder(null);
    model.getProjekt().getViewer().slomoButt.setName("slomorunning");
		});
    
    // Schrittweite zwischen 2 Darstellungen
    int delta = (animSpeed/3+1);
    // Pause zwischen 2 Darstellungen in ms
    int ms = 70-animSpeed*5;    
    int j = 0;

    SwingUtilities.invokeLater(() -> model.getProjekt().getViewer().calcLengthSliderSetEndabled(false));

    // With animSpeed 6, delta is 6/3+1 = 3 and ms is 70-30 = 40, so positions 0, 3, …, 99 are
    // drawn 40 ms apart; the loop stops once i reaches 100.
    for(i= start; i<100; ) {
       // Final copies for the lambda; von is the last drawn position, so each step draws only the
       // new segment.
       final int von = j, bis = i;
       try {
         // Blocks until drawing finishes, so the pause follows the drawing; an interrupt ends the
         // worker early.
         SwingUtilities.invokeAndWait(() -> {
       if (isCancelled()) return;   // angehalten, waehrend der Schritt wartete
       // Slider versetzen
       model.getProjekt().getViewer().setCalcLengthSlider(bis, false);
       // alle Koordinatensysteme von j bis i zeichnen
       for (Koordinatensystem k: model.getProjekt().getDiagramm().koordinatensysteme) {
    	   k.zeichneTeilsForSlomo(von,bis);
       }
         });
       } catch (InterruptedException | InvocationTargetException ex) { return null; }
       j= i;
        // Pause
        try { Thread.sleep( ms ); }
        catch( InterruptedException ex ) { return null; }
        i= i + delta;
    }
    return null;
    }

  @Override
  public void done() {
	  
  	// Runs on the event thread; a cancelled run keeps its partial drawing.
  	if (!isCancelled())
  		this.model.getProjekt().getDiagramm().redrawDiagram();
    
    model.getProjekt().getViewer().slomoButt.setIcon( new ImageIcon( getClass().getResource( "/de/zallevo/images/SlomoIcon.png" )));
    model.getProjekt().getViewer().slomoButt.setRolloverIcon( new ImageIcon( getClass().getResource( "/de/zallevo/images/SlomoIconRollover.png" )));
    model.getProjekt().getViewer().slomoButt.setPressedIcon( new ImageIcon( getClass().getResource( "/de/zallevo/images/SlomoIconPressed.png" )));
    model.getProjekt().getViewer().slomoButt.setBorder(null);
    model.getProjekt().getViewer().slomoButt.setName("nothing");
    model.getProjekt().getViewer().calcLengthSliderSetEndabled(true);
    model.calcSlomo = false;
  }
  
  
  /**
   * Call before execute, since doInBackground reads start only when the loop begins.
   */
  public void setStartValue(int s) {
	  start = s;
  }
}
