/*
 * A Document with a standard model, extras and diagram whose template data is loaded from folder
 * and file name; failures show an error dialog and return false, and saveRAM discards the three
 * parts.
 */
package de.zallevo.base;

import de.zallevo.guitools.AutoDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.swing.JFrame;

public class TemplateDoc extends Document
{	
	public TemplateDoc()
	{		
		model = Statics.modelLauncher.newStdModel(me);
		extras = new Extras(me);
		diagramm = new Diagram(me);		
			
	}
	
	public boolean projektLaden(String folder, String filename)
	{
		dateiVerzeichnis = folder;
		dateiName = filename;		
					
		try
		{
			// Closed only after ladeDaten succeeds.
			ObjectInputStream objstr = new ObjectInputStream(new FileInputStream(new File(folder, filename)));		
			ladeDaten(objstr);
			objstr.close();	
		}
		catch (Exception e)
		{	
			new AutoDialog((JFrame) null).display(rbundle.getString("Fehler_beim_Oeffnen_der_Vorlagendatei"),"",rbundle.getString("OK"));
			return false;
		}	
		
		return true;
	}
	
	public void saveRAM()
	{
		model = null;
		extras = null;
		diagramm = null;
	}

}
