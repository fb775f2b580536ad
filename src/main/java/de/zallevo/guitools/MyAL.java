/*
 * Listener that loads one fixed file name from the configured examples folder. It hides the start
 * selection window only when loading succeeds.
 */
package de.zallevo.guitools;

import de.zallevo.base.Statics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MyAL implements ActionListener {

	String fn; 
	public MyAL(String s) {
		fn = s;
	}
	
  @Override
    public void actionPerformed(ActionEvent e) {
    	String folder = Statics.prefsDialog.examplesFolder_absolutePath;
    	if (Statics.projektLaden(folder,fn))
    		Statics.startAuswahl.setVisible(false);
	}
  }
