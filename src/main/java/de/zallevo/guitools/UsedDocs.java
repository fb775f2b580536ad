package de.zallevo.guitools;

import de.zallevo.base.PrefsDialog;
import de.zallevo.base.Statics;

import java.io.File;
import java.util.Stack;

/**
 * Eine einfache Versalid aufzusetzen mit einem Stack mit je Name und Pfad war
 * mir viel zu aufwendig. Daher hier eine neue Variante.
 *
 */
@SuppressWarnings("rawtypes")
public class UsedDocs extends Stack {

    /**
     * maximale Anzahl an Elementen im Stack
     */
    private final int maxElements = 10;
    private final PrefsDialog pDialog;

    public UsedDocs(PrefsDialog pd) {
        this.pDialog = pd;
        readListFromPrefs();
    }

    /**
     * Neues Element hinzufügen
     *
     * @param filename
     * @param pathname
     */
    public void insertNewElement(String filename, String pathname) {
        // dann kommt noch die Frage ob das File schon in der Liste drin ist:
        usedDoc udoc = new usedDoc(filename, pathname);
        // Equality compares file and path, so reopening a listed document moves it to the front
        // instead of adding a duplicate.
        if (contains(udoc)) {
            remove(udoc);
        }

        // und dann vorne einfügen
        add(0, udoc);
        // bei Bedarf die Reststellement dann droppen
        if (size() > maxElements) {
            // Drops the oldest entry so this insertion keeps at most maxElements.
            remove(size() - 1);
        }

        Statics.prefsDialog.lastProjectPath = pathname;
        Statics.prefsDialog.lastProjectFName = filename;
    }

    public final void readListFromPrefs() {
        String[] s_array = Statics.prefsDialog.getUsedDocs().split("\n");
        // Expects the count on the first line, then one file-tab-path line per entry; an empty
        // prefs string makes parseInt throw.
        for (int i = 0; i < Integer.parseInt(s_array[0]); i++) {
            String[] ss = s_array[i + 1].split("\t");
            // Lines that do not split into exactly two parts are skipped; push appends, so the
            // saved order is kept.
            if (ss.length == 2) {
            	usedDoc udoc = new usedDoc(ss[0], ss[1]);
            	// wenn File am Ort nicht existiert, dann erst gar nicht aufnehmen
                if(udoc.check())
                	push(udoc);
            }
        }
    }

    public void writeListToPrefs() {
        // Writes the layout readListFromPrefs parses: two entries give three lines, the count 2
        // and one file-tab-path line each.
        String s = size() + "\n";
        for (int i = 0; i < size(); i++) {
            s += ((usedDoc) get(i)).prints() + "\n";
        }
        pDialog.putUsedDocs(s);
    }

    public String getDisplayName(int i) {
        return (((usedDoc) get(i)).displayName);
    }

    public String getFileName(int i) {
        return (((usedDoc) get(i)).fileName);
    }

    public String getPathName(int i) {
        return (((usedDoc) get(i)).pathName);
    }

    public boolean check(int i) {
        return (((usedDoc) get(i)).check());
    }

    private class usedDoc {

        String displayName = "", fileName = "", pathName = "";

        public usedDoc(String fn, String pn) {
            this.fileName = fn;
            this.pathName = pn;
            this.displayName = fn;
        }

        public boolean check() {
            boolean ergebnis = false;
            // An empty file or path counts as missing.
            if (!pathName.equals("") && !fileName.equals("")) {
                File f = new File(pathName, fileName);
                ergebnis = f.exists();
            }
            return ergebnis;
        }

        @Override
        public boolean equals(Object o) {
            // displayName does not take part in equality.
            if (((usedDoc) o).fileName.equals(fileName) && ((usedDoc) o).pathName.equals(pathName)) {
                return true;
            }
            return false;
        }

        public String prints() {
            return fileName + "\t" + pathName;
        }
    }
}
