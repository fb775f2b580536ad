/*
 * Loads one remembered project when its menu entry fires, using the file and path read from
 * Statics.usedDocs at construction.
 */
package de.zallevo.guitools;

import de.zallevo.base.Statics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UsedDocsAL implements ActionListener {

    String filename, pathname;

    public UsedDocsAL(int i) {
        filename = Statics.usedDocs.getFileName(i);
        pathname = Statics.usedDocs.getPathName(i);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The start selection window stays open if loading fails.
        if(Statics.projektLaden(pathname, filename))
            Statics.startAuswahl.setVisible(false);
    }
}
