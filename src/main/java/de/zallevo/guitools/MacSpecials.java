/*
 * Sets the macOS menu-bar and file-dialog properties and routes the desktop's About, Preferences,
 * open-file, print-file and quit events to the program's dialogs and project loading. Handlers are
 * installed only when the Desktop API is supported. If an Error is thrown while installing them, a
 * notice is shown. macSpecialsLoaded is set after a successful install or a caught Error, but not
 * after the early return.
 */
package de.zallevo.guitools;

import de.zallevo.base.Statics;

import java.awt.Desktop;
import java.io.File;

import javax.swing.JDialog;

public class MacSpecials {

	public MacSpecials() {
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		System.setProperty("com.apple.macos.use-file-dialog-packages", "true");

		if (!Desktop.isDesktopSupported())
			return; 

		try {

			Desktop thisDesktop = Desktop.getDesktop();
			thisDesktop.setAboutHandler(ae -> Statics.aboutBox.setVisible(true));
			thisDesktop.setPreferencesHandler(pe -> {
				Statics.prefsDialog.setVisible(true);
				Statics.prefsDialog.toFront();
			});
			// Only the first file of the event is loaded. The flag records that the start came
			// from a file opened through the desktop.
			thisDesktop.setOpenFileHandler(ofe -> {
				Statics.macStartupFile = true;
				File file = ofe.getFiles().get(0);
				Statics.projektLaden(file.getParent(), file.getName());
			});

			thisDesktop.setPrintFileHandler(pfe -> {
				// Dokument laden
				File file = pfe.getFiles().get(0);
				Statics.projektLaden(file.getParent(), file.getName());
				// printen
				Statics.aktProjekt.getViewer().getMenus().druckeAktDarstellung();
			});

			// Statics.quit decides whether the application may close, and the handler answers the
			// desktop with either performQuit or cancelQuit.
			thisDesktop.setQuitHandler((qe, qr) -> {
				if (Statics.quit())
					qr.performQuit();
				else
					qr.cancelQuit();
			});

		} catch (Error e) {
			new AutoDialog((JDialog) null).display("Notification: Mac desktop integration failed.", "Standard Java is used.");
		}
		Statics.macSpecialsLoaded = true;
	}
}
