/*
 * Shows one coordinate system of a diagram as a Swing panel: it keeps the visible value range,
 * maps values to pixels, draws grid, axes, labels, model curves and comparison values into the
 * offscreen ks_image, and handles pan, stretch, zoom and point selection. Axis expression strings
 * are parsed into xnode and ynodes, from which the model and the extras fill plotArray and
 * wertePlotArray; findKSRange derives the range from them for auto axes. The zeichne* methods
 * rebuild ks_image, and paint only copies it to the screen at 1/sf and adds overlays. XFaktor,
 * YFaktor, XVersch and YVersch hold only after calcFakVersch; mouse and key handlers share
 * whatToDo and the x1..y2 anchors.
 */
package de.zallevo.base;

import com.singularsys.extensions.xjep.XJep;
import com.singularsys.jep.parser.Node;

import de.zallevo.guitools.AuftragungsPopupMenu;
import de.zallevo.guitools.GUIDevice;
import de.zallevo.guitools.GreekLetterConstPanel;
import de.zallevo.guitools.KSEinstellung;
import de.zallevo.guitools.Legend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.netbeans.lib.awtextra.AbsoluteLayout;

/*===Attribute===== Attribute und Deklarationen =============================*/


/** Diese Klasse repräsentiert ein 2D-Koordinatensystem innerhalb eines Diagramms.
 *
 */
public class Koordinatensystem extends JPanel
implements MouseListener,
		   MouseMotionListener,
           MouseWheelListener,
           KeyListener,
           Cloneable,
           ClipboardOwner
{

    /**
     * Localized labels; handlePopupMenu matches action commands against these same strings, so
     * each label is both display text and command key.
     */
    private final ResourceBundle rbundle =
            ResourceBundle.getBundle("de/zallevo/base/resources/Koordinatensystem",
            Statics.locale);

    /**
     * Context menu built once in createPopup; its children are later addressed by position in
     * popupMenuWillBecomeVisible, so the order in which items are added is part of how the menu
     * works.
     */
    private final JPopupMenu popup = new JPopupMenu();
    /**
     * Alias of this, passed as mouse, wheel and key listener and as clipboard owner.
     */
    private final Koordinatensystem me = this;

    protected Diagram diagramm;
    public Document document;
    protected DocumentPanel anzeige;   // Referenz auf eigene Diagrammoberfläche
    /**
     * Offscreen drawing at physical resolution (panel size times sf); null until panelResized sees
     * a non-zero size, and every zeichne* method returns early while it is null.
     */
    public BufferedImage ks_image;
    /**
     * Display scaling factor from GUIDevice, refreshed on every resize; image sizes, hit distances
     * and font sizes are multiplied or divided by it.
     */
    protected double sf=1;
    /** die Nummer im Diagramm: 1 oder 2 */
    private int number;

    /* Zeichenbereich im Modell */
    public double XMin = -10;                 // X-Werte der linken Achse
    public double XMax = 10;
    public double YMin = -10;
    public double YMax = 10;

    /* Reiner Zeichenbereich - ohne Kontrolle von Vergleichswerten!*/
    public double modelXMin = -10;
    public double modelXMax = 10;
    public double modelYMin = -10;
    public double modelYMax = 10;

    /* Zeichenbereich für das aktuelle VariablenSample */
    public double modelXMin_varVal = -10;
    public double modelXMax_varVal = 10;
    public double modelYMin_varVal = -10;
    public double modelYMax_varVal = 10;

    /* Reiner Zeichenbereich für Vergleichwerte */
    public double vglwerteXMin = -10;
    public double vglwerteXMax = 10;
    public double vglwerteYMin = -10;
    public double vglwerteYMax = 10;

    /* Zeichenbereich für Vergleichswerte für das aktuelle VariablenSample.*/
    public double vglwerteXMin_varVal = -10;
    public double vglwerteXMax_varVal = 10;
    public double vglwerteYMin_varVal = -10;
    public double vglwerteYMax_varVal = 10;

    /**
     * First major tick value at or above XMin (resp. YMin), set by
     * calcXTickValues/calcYTickValues; grid and tick loops walk from here in both directions.
     */
    public double XBigTicksVon;
    public double YBigTicksVon;
    /**
     * Major tick spacing in model units; replaced by the auto-grid calculation whenever
     * autoGitterX/Y is true.
     */
    public double XBigTickDist = 1;          // Abstand der Skalierungsstriche in den Werten :-)
    public double YBigTickDist = 0.2;        // Abstand der Skalierungsstriche in den Werten :-)
    public double XSmallTickDist ;           // Kalkulierte Feinunterteilungen
    public double YSmallTickDist ;           // der Koordinatensysteme
    /**
     * Subdivisions per major interval; the small tick spacing is the major spacing divided by this
     * value.
     */
    public int XSmallTicks = 4;              // Kalkulierte Anzahl der inneren
    public int YSmallTicks = 4;              // Striche der Koordinatensysteme
    public boolean autoGitterX = true;       // Anwenden der AutoKalkulation für die
    public boolean autoGitterY = true;       // Abstände der Hauptgitterlinien?
    protected Color rechtsColor;             // Farbe der Rechtsachse (für die Zahlen)

    protected Color hochColor;               // Farbe der Hochachse
    protected Color anpassColor;

    public String varRechtsStr;            // Funktion, die auf Rechtsachse eingetragen wird
    public String varHochStr;
    /**
     * When true, findKSRange refits this axis to the data and calcValuesForPainting may widen it
     * to make room for labels; manual pan, stretch, wheel zoom and the match-scale actions set it
     * to false.
     */
    public boolean rechtsAnp = true;         // Rechtsachse an Fenster anpassen?
    public boolean hochAnp = true;           // Hochachse an Fenster anpassen?
    public boolean achseSichtbar = true;     // Achsen beim Anpassen immer im
                                             // Zeichenbereich halten?

    private double XVersch;             // Koordinatensystemsverschiebung in X-Richtung
    /**
     * XVersch and YVersch are the values at image column 0 and row 0, i.e. XMin and YMax after
     * calcFakVersch.
     */
    private double YVersch;             // Koordinatensystemsverschiebung in Y-Richtung
    /**
     * Model units per image pixel; YFaktor is negative because image rows grow downwards while Y
     * values grow upwards.
     */
    private double XFaktor;             // X-Werteabstand pro Bildpunkt
    private double YFaktor;             // Y-Werteabstand pro Bildpunkt

    /**
     * One row per sample: column 0 holds X, column 1+k the value of the k-th ';'-separated up-axis
     * expression. The initial single row makes findKSRange return early until real data arrives.
     */
    public double[][] plotArray= new double[1][2];   // Array, das die eingegebenen Werte enthält.
    /**
     * Same layout for comparison values, filled by the extras; rows that are too short are
     * tolerated by the range search, which catches the resulting exceptions.
     */
    public double[][] wertePlotArray = new double[1][2];

    /* Boolean-Werte, die angeben, ob die dazugehörigen Arrays
     * tatsächlich Zeichenbereich enthalten, oder nicht */
    public boolean fktPlotted;
    public boolean wertePlotted;

    /**
     * Parsed right-axis expression and one node per up-axis entry; rebuilt by parseAchsen before
     * the plot arrays are generated from them.
     */
    public Node xnode;
    public Node ynode;
    public Node znode;
    public final ArrayList<Node> ynodes = new ArrayList<>();

    private KSEinstellung ksEinstellung;    // Dialog zur graphischen Einstellung des KS

    /**
     * Drawn at legendX/legendY relative to the panel; paint and export translate the graphics
     * there, and dragging moves it only within the panel bounds.
     */
    protected Legend legend;
    protected int legendX=150;
    protected int legendY=30;



/*===KONSTRUKTOREN===== Konstruktoren ======================================*/


    public Koordinatensystem()    {        }

    /** Konstruktur, um ein neues Koordinatensystem zu erschaffen.
     */
    public Koordinatensystem(Diagram d)
    {
        // Delegates with number 1, the first coordinate system of the diagram.
        this(d,1);
    }

    /** Konstruktur, um ein neues Koordinatensystem zu erschaffen.
     */
    public Koordinatensystem(Diagram d, int i)
    {
	// Needs a diagram whose document already exists: the document's viewer is read and the
	// settings dialog is built from it right here.
	this.diagramm = d;
        this.number=i;
	document = diagramm.getProjekt();
        anzeige = document.getViewer();
        ksEinstellung = new KSEinstellung(this,document);
	// Small start spacings; with autoGitter on, the first paint replaces them.
	XBigTickDist = 0.2;
        YBigTickDist = 0.2;
        XSmallTicks = 1;
        YSmallTicks = 1;
	autoGitterX = true;
	autoGitterY = true;
	// '#' marks an unset expression; checkAuftragungsStrings replaces it before the next parse.
	varRechtsStr = "#";
	varHochStr = "#";
	rechtsAnp = true;
	hochAnp = true;
        achseSichtbar = true;

        /* Anpassen an Fenstergröße: */
	addComponentListener(new ComponentAdapter()
	{
            @Override
	    public void componentResized(ComponentEvent evt)
            {
                panelResized();
	    }
	}
	);

        this.setLayout(new AbsoluteLayout());
        this.setOpaque(false);
        // The panel listens to its own input events; key events only arrive while it has focus,
        // which activate requests.
        this.addMouseListener(me);
	this.addMouseMotionListener(me);
        this.addMouseWheelListener(me);
        this.addKeyListener(me);
        // Uses rbundle, which is initialized with its field declaration before the constructor
        // body runs.
        createPopup();
        legend = new Legend(document);
    }

    private void createPopup()
    {
	// One listener for all items; handlePopupMenu tells them apart by their current text.
	ActionListener al = new ActionListener()
	{

            @Override
	    public void actionPerformed(ActionEvent e)
	    {
	        handlePopupMenu(e);
	    }
	};

        /* Popupmenü erstellen: */
        JMenuItem mit = new JMenuItem(rbundle.getString("Alle_Werte_kopieren"));
        mit.addActionListener(al);
        popup.add(mit);
        mit = new JMenuItem(rbundle.getString("Auswahl_kopieren"));
        mit.addActionListener(al);
        popup.add(mit);

        // Separators count as components: items sit at indices 0 and 1, then 3, 4 and 5, the
        // submenu at 7, items at 8, 9 and 10, and the settings entry at 12.
        popup.add(new JSeparator());

        mit = new JMenuItem(rbundle.getString("Auswahl_aufheben"));
        mit.addActionListener(al);
        popup.add(mit);
        mit = new JMenuItem(rbundle.getString("Nur_Auswahl_zeichnen"));
        mit.addActionListener(al);
        popup.add(mit);
        mit = new JMenuItem(rbundle.getString("Als_neue_Startwerte_übernehmen"));
        mit.addActionListener(al);
        popup.add(mit);

        popup.add(new JSeparator());

        // Four check items meant to be exclusive; their ticks are set from rechtsAnp/hochAnp each
        // time the popup opens rather than by a button group.
        JMenu untermenu = new JMenu(rbundle.getString("automatische_Achsen"));
        mit = new JCheckBoxMenuItem(rbundle.getString("beide_Achsen"));
        mit.addActionListener(al);
        mit.setSelected(true);
        untermenu.add(mit);
        mit = new JCheckBoxMenuItem(rbundle.getString("nur_Rechtsachse"));
        mit.addActionListener(al);
        untermenu.add(mit);
        mit = new JCheckBoxMenuItem(rbundle.getString("nur_Hochachse"));
        mit.addActionListener(al);
        untermenu.add(mit);
        mit = new JCheckBoxMenuItem(rbundle.getString("ausgeschaltet"));
        mit.addActionListener(al);
        untermenu.add(mit);

        popup.add(untermenu);
        mit = new JMenuItem(rbundle.getString("Hoch-_an_Rechtsachse_anpassen"));
        mit.addActionListener(al);
        popup.add(mit);
        mit = new JMenuItem(rbundle.getString("Rechts-_an_Hochachse_anpassen"));
        mit.addActionListener(al);
        popup.add(mit);
        // Mirrors achseSichtbar; choosing it inverts the flag in handlePopupMenu.
        mit = new JCheckBoxMenuItem(rbundle.getString("Achsen_immer_sichtbar"));
        mit.setSelected(true);
        mit.addActionListener(al);
        popup.add(mit);

        popup.add(new JSeparator());

        mit = new JMenuItem(rbundle.getString("Achsen_einstellen..."));
        mit.addActionListener(al);
        popup.add(mit);


	popup.addPopupMenuListener(new PopupMenuListener()
	{

            @Override
	    public void popupMenuWillBecomeVisible(PopupMenuEvent evt)
	    {
	        // Everything starts disabled and is re-enabled by state: copy-all needs more than one
	        // value row, entries 1 and 3 need a selection in the model table, and entry 5 (new
	        // start values) exactly one selected row.
	        for (int i=0;i<popup.getComponentCount();i++)
	        {
	            popup.getComponent(i).setEnabled(false);
		}
	        if(diagramm.getProjekt().getModel().werteAnzahl>1)
	        {
	            popup.getComponent(0).setEnabled(true);
		}
	        if (diagramm.getProjekt().getModelTable().tab.getSelectedRowCount()>0)
	        {
		    popup.getComponent(1).setEnabled(true);
                    popup.getComponent(3).setEnabled(true);

                    if(diagramm.getProjekt().getModelTable().tab.getSelectedRowCount()==1)
                    {
                        popup.getComponent(5).setEnabled(true);
                    }


		    // Item 4 toggles: with plotAll it offers restricting to the selection, otherwise
		    // drawing everything; the label set here is also the command handlePopupMenu will
		    // receive.
		    String s=rbundle.getString("Alles_zeichnen");
		    if (diagramm.plotAll)
		    {
		        s=rbundle.getString("Nur_Auswahl_zeichnen");
		    }
		    ((JMenuItem) popup.getComponent(4)).setText(s);
	            popup.getComponent(4).setEnabled(true);
                }
	        else
                {
                    // Without a selection the restricted mode can still be left: if plotAll is
                    // false, clear-selection and draw-all stay enabled.
                    if(!diagramm.plotAll)
                    {
                        popup.getComponent(3).setEnabled(true);
                        String s=rbundle.getString("Alles_zeichnen");
		        ((JMenuItem) popup.getComponent(4)).setText(s);
	                popup.getComponent(4).setEnabled(true);
                    }
                }

                popup.getComponent(7).setEnabled(true);


                // Now to the menu:
                JMenu anpMenu=(JMenu)popup.getComponent(7);
                for(int i=0;i<anpMenu.getItemCount();i++)
                {
                    anpMenu.getItem(i).setSelected(false);
                }

                if(rechtsAnp && hochAnp)   anpMenu.getItem(0).setSelected(true);

                if(rechtsAnp && !hochAnp)  anpMenu.getItem(1).setSelected(true);

                if(!rechtsAnp && hochAnp)  anpMenu.getItem(2).setSelected(true);

                if(!rechtsAnp && !hochAnp) anpMenu.getItem(3).setSelected(true);


                // Now the other checkboxes
                popup.getComponent(8).setEnabled(true);
                popup.getComponent(9).setEnabled(true);
                popup.getComponent(10).setEnabled(true);
                if(achseSichtbar) ((JCheckBoxMenuItem)popup.getComponent(10)).setSelected(true);
                else ((JCheckBoxMenuItem)popup.getComponent(10)).setSelected(false);

                popup.getComponent(12).setEnabled(true); // "Einstellen.."
	    }

            @Override
	    public void popupMenuWillBecomeInvisible(PopupMenuEvent evt)
	    {
	    }

            @Override
            public void popupMenuCanceled(PopupMenuEvent evt)
            {
            }
	}
	);
    }


    /**
     * Dispatches on the localized item text instead of a fixed id, so every label in rbundle must
     * be distinct. The checks are independent if statements, and each command matches only the one
     * whose label equals it.
     */
    void handlePopupMenu(ActionEvent e)
    {
        String cmd = e.getActionCommand();

        if (cmd.equals(rbundle.getString("Alle_Werte_kopieren")))
        {
            // Builds tab-separated text: every value is followed by a tab and every row ends with
            // a newline, e.g. a row {0.0, 1.5} becomes "0.0\t1.5\t\n".
            String text="";
            for (int i=0;i<diagramm.getProjekt().getModel().werteAnzahl;i++)
            {
                String zeile = "";
                for(int j=0;j<diagramm.getProjekt().getModel().wertetabelle[0].length;j++)
                {
                    zeile=zeile + diagramm.getProjekt().getModel().wertetabelle[i][j]+"\t";
                }
                text=text+zeile+"\n";
            }
		Clipboard clip = getToolkit().getSystemClipboard();
        	StringSelection cont = new StringSelection(text);
        	clip.setContents(cont,me);
        }



        if (cmd.equals(rbundle.getString("Auswahl_kopieren")))                  // Selektion kopieren
        {
            String text="";
            // Selected model-table row indices are used directly as indices into wertetabelle;
            // rows come out in table order, not in selection order.
            int[] rows= diagramm.getProjekt().getModelTable().tab.getSelectedRows();

            for (int i=0;i<diagramm.getProjekt().getModel().werteAnzahl;i++)
            {
                if(isInArray(i,rows))
                {
                    String zeile = "";
                    for(int j=0;j<diagramm.getProjekt().getModel().wertetabelle[0].length;j++)
                    {
                        zeile=zeile + diagramm.getProjekt().getModel().wertetabelle[i][j]+"\t";
                    }
                    text=text+zeile+"\n";
                }
            }
		Clipboard clip = getToolkit().getSystemClipboard();
        	StringSelection cont = new StringSelection(text);
        	clip.setContents(cont,me);
        }


        if (cmd.equals(rbundle.getString("Auswahl_aufheben")))
        {
            // Clears the selection of every row and switches back to drawing all values.
            diagramm.getProjekt().getModelTable().tab.removeRowSelectionInterval(
                  0,diagramm.getProjekt().getModelTable().tab.getRowCount()-1);
            diagramm.plotAll=true;
            diagramm.updateDiagramPlus();
        }

        if (cmd.equals(rbundle.getString("Nur_Auswahl_zeichnen")))
        {
            diagramm.plotAll=false;
            diagramm.updateDiagramPlus();
        }

        if (cmd.equals(rbundle.getString("Alles_zeichnen")))
        {
            diagramm.plotAll=true;
            diagramm.updateDiagramPlus();
        }

        if (cmd.equals(rbundle.getString("Als_neue_Startwerte_übernehmen")))
        {
            // Copies the single selected row into the model's start values, then drops the
            // selection before redrawing.
            document.getModel().startwerteSetzenAusSelektion(
                document.getModelTable().tab.getSelectedRow());

            // Selektion aufheben:
            document.getModelTable().tab.removeRowSelectionInterval(
                0, document.getModelTable().tab.getRowCount()-1);

            diagramm.updateDiagramPlus();

        }


        // The four auto-axes choices set both flags and call adjustPlotRange, which refits only
        // the axes left on auto.
        if(cmd.equals(rbundle.getString("beide_Achsen")))      // beide Achsen
        {
            rechtsAnp=true;
            hochAnp=true;
            adjustPlotRange();
        }

        if(cmd.equals(rbundle.getString("nur_Rechtsachse")))
        {
            rechtsAnp=true;
            hochAnp=false;
            adjustPlotRange();
        }

        if(cmd.equals(rbundle.getString("nur_Hochachse")))
        {
            rechtsAnp=false;
            hochAnp=true;
            adjustPlotRange();
        }

        if(cmd.equals(rbundle.getString("ausgeschaltet")))      // Anpassung ausschalten
        {
            rechtsAnp=false;
            hochAnp=false;
            adjustPlotRange();
        }

        if(cmd.equals(rbundle.getString("Hoch-_an_Rechtsachse_anpassen")))
        {
            hochAnRechtsAnp();
        }

        if(cmd.equals(rbundle.getString("Rechts-_an_Hochachse_anpassen")))
        {
            rechtsAnHochAnp();
        }


        if(cmd.equals(rbundle.getString("Achsen_immer_sichtbar")))
        {
            achseSichtbar=!achseSichtbar;
            diagramm.updateDiagramPlus();
        }

        if(cmd.equals(rbundle.getString("Achsen_einstellen...")))    // Dialog "Achsen einstellen"
        {
            // Opens the settings dialog near the last mouse release recorded in mouseReleased, 100
            // pixels lower.
            ksEinstellung.activate(xkoScr,ykoScr+100);
        }

    }


    /*===GETTERS&SETTERS== Getter und Setter ===================================*/


    /** returns the number of the coordinate system (1 or 2)
     * inside the diagram
     */
    public int getNumber()
    {
        return number;
    }

    /** liefert den für die Beschriftung der Koordinatenachsen zuständigen Font.
     */
    public Font getBeschrFont()
    {
        // Document font at document size, times the global graphics scale and the display factor,
        // so labels keep their on-screen size in the high-resolution image.
        return Statics.fonts[document.fontNumber].deriveFont(
                    document.fontSize*Statics.prefsDialog.graphicsScale*getScale());
    }

    /** Liefert die aktuelle Zeichnung im Koordinatensystem (Koordinatensystem mit eingezeichneten
     Werten)*/
    public BufferedImage getImage()
    {
        return ks_image;
    }

    /**
     * sf as a float for font-size and stroke arithmetic.
     */
    public float getScale()
    {
        return (float)sf;
    }


/*===Methoden===== Methoden ================================================*/



    /* Methode beim Duplizieren von Objekten */

    @Override
    public Object clone()
    {
	// Object.clone copies fields shallowly, so the clone shares document, diagram, popup,
	// ks_image, plot arrays and ynodes with this instance; returns null if cloning is refused.
	try
	{
	    Koordinatensystem ksneu = (Koordinatensystem)super.clone();
	    return ksneu;
	}
	catch (CloneNotSupportedException e)
	{
	    Statics.println(e.toString());
	    return null;
	}
    }



    /** Parsen der Strings, die in den Rechts- bzw. Hochachsen stehen.
     *
     */
    public boolean parseAchsen(XJep parser)
    {
        // Without a parser nothing is parsed and xnode and ynodes keep their previous contents.
        if (parser==null)
        {
            return false;
        }

        /* parse Rechtsstring: */
        try
        {
            // Input is rewritten by refactorStr before parsing. On failure a localized error is
            // shown, xnode keeps its old value and the up axis is not parsed at all.
            xnode =parser.parse(GreekLetterConstPanel.refactorStr(varRechtsStr));
            parser.preprocess(xnode);
        }
        catch (Error|Exception e)
        {
            document.errorMsg(rbundle.getString("Fehler_bei_der_Auftragung_für_die_Rechtsachse!"), Statics.translateErrMsg(e.getMessage()),null, false);
            e.printStackTrace();
            return false;
        }

        /* parse Hochstring: */
        String[] vHochStr= varHochStr.split(";");
        ynodes.clear();
        for (String vhs : vHochStr)
        {
            try
            {
                ynodes.add(parser.parse(GreekLetterConstPanel.refactorStr(vhs)));
                parser.preprocess(ynodes.get(ynodes.size()-1));

            }
            catch (Error|Exception e)
            {
                document.errorMsg(rbundle.getString("Fehler_bei_der_Auftragung_für_die_Hochachse!"), Statics.translateErrMsg(e.getMessage()),null, false);
                return false;
            }
        }
        return true;
    }


    /** Findet neuen Plot-Bereich und zeichnet KS (bis Prozentwert vom Plot-Slider)
     * und Zeichenbereiche neu, auch diejenigen der Extras.
     *
     * Anpassen des Auftragbereichs an neue Anforderungen.
     */
    public void adjustPlotRange()
    {
        // Refits auto axes first, then rebuilds the image; below 100 % on the calc-length slider
        // only that share of the model curve is drawn and comparison values are left out.
        Statics.print("Adjust Plot Rage ...");
	findKSRange();
	if (document.getViewer().getCalcLengthSliderValue()<100)
        {
            zeichneTeils(0,document.getViewer().getCalcLengthSliderValue(),true);
        }
        else
        {
            zeichneAlles();
        }
        document.setChanged(true);
        Statics.println("done.");
    }

    /** Berechnet Plot-Arrays (Plot-Daten) neu: bei angegebenem String
     * komplett neu
     */
    public void generateAllPlotArrays()
    {
        // Returns quietly without a model. Order matters: strings are checked before parsing,
        // parsing fills xnode and ynodes that generierePlotArray and createWertePlotArray read,
        // and the range search needs the filled arrays.
        if (diagramm.getProjekt().getModel()==null)
        {
            return;
        }

        Statics.println("now updating KS("+varHochStr+"/"+varRechtsStr+")");

        checkAuftragungsStrings();

        parseAchsen(diagramm.getProjekt().getModel().parser);

        // Wertetabelle parsen:
        diagramm.getProjekt().getModel().generierePlotArray(this);

        // Vergleichstabelle parsen:
        if (diagramm.getProjekt().getExtras()!=null)
        {
            diagramm.getProjekt().getExtras().createWertePlotArray(this);
        }

        // Anpassen:
        findKSRange();
        Statics.println("KS updated");
    }

    /** Berechnet die Plot-Arrays von den Vergleichswerten neu.
     */
    public void generateWertePlotArrays()
    {
        // Like generateAllPlotArrays but without checking the strings or regenerating the model
        // plot array, so plotArray keeps its current content.
        if (diagramm.getProjekt().getModel()==null)
        {
            return;
        }

        // Parse Var-Strings
        parseAchsen(diagramm.getProjekt().getModel().parser);

        // Vergleichstabelle parsen:
        if (diagramm.getProjekt().getExtras()!=null)
        {
            diagramm.getProjekt().getExtras().createWertePlotArray(this);
        }
        // Anpassen:
        findKSRange();
    }

        /** zeichnet KS im Bildobjekt (ohne funktionsfähige Graphics-Objekt zu brauchen)
     * inklusive Daten-Plot.
     */
    public void zeichneAllesInImage(BufferedImage img)
    {
        // Lets any image be drawn into, e.g. for export, through its own Graphics.
        Graphics g=img.getGraphics();
        zeichneAllesInGraphics(g,img);
    }

    /** zeichnet KS zu einem beliebigen Graphics-Objekt.
     */
    public void zeichneAllesInGraphics(Graphics g, BufferedImage img)
    {
        // A null image means ks_image. Factors and tick values are recomputed for this image's
        // size, so after drawing into a differently sized image they stay set for that image until
        // the next recalculation.
        if (img==null) img=ks_image;
        calcValuesForPainting(img);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        zeichneKS(g,img.getWidth(),img.getHeight());
        // Whole model curve (0 to 100 %), then all extras on top of grid and axes.
        diagramm.getProjekt().getModel().zeichne(this, g, 0, 100, false);
        diagramm.getProjekt().getExtras().zeichneAlles(this, g);
    }

    /** stellt den VisualizerSlider ganz rechts (auf 100%)
     * und zeichnet Usermodell & Vergleichsgraphen neu.<br><br>
     * Achtung: das tatsächliche Zeichnen passiert NICHT hier, sondern
     * in der Methode paint!
     */
    public void zeichneAlles()
    {
        if (ks_image==null)
        {
            return;
        }

        // Moves the slider to 100 % without firing its listener, then rebuilds the image; repaint
        // only schedules paint, which copies ks_image to the screen.
        document.getViewer().setCalcLengthSlider(100, false);

        zeichneAllesInImage(ks_image);

        repaint();
        Statics.println("KS & Extras gezeichnet");
    }

     /** zeichnet Usermodell & Vergleichsgraphen teilweise neu, von... bis...
     * Zeichnet dazu KS-Hintergrund neu. Vergleichsgraphen werden nur bei bis=100
     * gezeichnet.
     * <br>
     * Achtung: das tatächliche Zeichnen passiert NICHT hier, sondern
     * in der Methode paint!
     */
    public void zeichneTeils(int von, int bis, boolean fromSlider)
    {
        if (ks_image==null)
        {
            return;
        }
        // Background and axes are redrawn in full each time; the model draws the range von..bis in
        // percent, and comparison values appear only when bis is 100.
        Graphics g=ks_image.getGraphics();

        calcValuesForPainting(ks_image);

        g.setColor(Color.WHITE);
        g.fillRect(0, 0, ks_image.getWidth(), ks_image.getHeight());
        zeichneKS(g,ks_image.getWidth(),ks_image.getHeight());

        diagramm.getProjekt().getModel().zeichne(this, g, von, bis, fromSlider);

        if (bis==100)
        {
            // Vergleichswerte zeichnen:
            diagramm.getProjekt().getExtras().zeichneAlles(this, g);
        }

        repaint();
        Statics.println("KS & Extras gezeichnet");
    }

     /** zeichnet Usermodell teilweise neu, von... bis...
     * Zeichnet dazu den KS-Hintergrund nur neu, wenn bis==von!
     * <br>
     * Achtung: das tatächliche Zeichnen passiert NICHT hier, sondern
     * in der Methode paint!
     */
    public void zeichneTeilsForSlomo(int von, int bis)
    {
        if (ks_image==null)
        {
            return;
        }

        Graphics g=ks_image.getGraphics();

        // For slow-motion playback only the first step (von equal to bis) clears and redraws the
        // background; later calls paint further curve segments over the existing image.
        if (bis==von)
        {
            calcValuesForPainting(ks_image);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, ks_image.getWidth(), ks_image.getHeight());
            zeichneKS(g,ks_image.getWidth(),ks_image.getHeight());
        }

        diagramm.getProjekt().getModel().zeichne(this, g, von, bis, false);

        repaint();
        Statics.println("KS & Extras gezeichnet");
    }

   /** Wird aufgerufen wenn die Größe des Koordinatensystems verändert wird:
     */
    public void panelResized()
    {
        Statics.println("KS panel resized ("+getWidth()+"/"+getHeight()+")");

        Statics.print("Creating KS image...");

        // The image has physical size: a 500x300 panel at sf 1.5 gets a 750x450 image. A
        // zero-sized panel keeps the previous image, which may still be null.
        if(getWidth()>0 && getHeight()>0)
        {
            sf=GUIDevice.getDisplayScalingFactor(this);

            ks_image = new BufferedImage((int)(getWidth()*sf),
                (int)(getHeight()*sf),BufferedImage.TYPE_INT_RGB);
        }
        Statics.println("done.");

	// Redraws according to the slider position, like adjustPlotRange but without refitting the
	// range.
	if (document.getViewer().getCalcLengthSliderValue()<100)
        {
            zeichneTeils(0,document.getViewer().getCalcLengthSliderValue(),true);
        }
        else
        {
            zeichneAlles();
        }
    }

	public double getPlotValueX(int i)
	{
		// Row i, column 0 is X; getPlotValueY reads column 1+achsennummer, the curve of that
		// up-axis expression.
		return plotArray[i][0];
	}

	public double getPlotValueY(int i,int achsennummer)
	{
		return plotArray[i][1+achsennummer];
	}

	/** Passt die Hochachse an die Skalierung der Rechtsachse an.
	*/
	public void hochAnRechtsAnp()
	{
            // Gives the up axis the spacing, subdivisions and units per pixel of the right axis
            // while keeping the row of the origin. E.g. XFaktor 0.05, origin at row 100, image
            // height 200, sf 1: YMax = 100*0.05 = 5, YMin = 5-0.05*200 = -5. Both auto flags are
            // cleared so findKSRange keeps the result.
            YBigTickDist=XBigTickDist;
            YSmallTicks=XSmallTicks;
            Point merkeUrsprung=XyToScreen(0,0);
            double fakneu=-XFaktor;
            YMax=-merkeUrsprung.y*fakneu;
            YMin=YMax+fakneu*ks_image.getHeight();
            rechtsAnp=false;
            hochAnp=false;
            adjustPlotRange();
    }

        /** Passt die Rechtsachse an die Skalierung der Hochachse an.
	*/
    public void rechtsAnHochAnp()
	{
	    // Mirror of hochAnRechtsAnp: X takes the units per pixel of Y while the column of the
	    // origin stays. E.g. YFaktor -0.1, origin at column 200, width 400, sf 1: XMin = -200*0.1
	    // = -20, XMax = 0.1*400-20 = 20.
	    XBigTickDist=YBigTickDist;
            XSmallTicks=YSmallTicks;
            Point merkeUrsprung=XyToScreen(0,0);
            double fakneu=-YFaktor;
            XMin=-merkeUrsprung.x*fakneu;
            XMax=fakneu*ks_image.getWidth()+XMin;
            rechtsAnp=false;
            hochAnp=false;
            adjustPlotRange();
	}

     /** setzt die beiden Strings, die bestimmen, was auf den Achsen aufgetragen
         werden soll. Führt KEIN "generiereArrays" aus.
         null bekommt keinen Wert (eingabe "" bekommt Wert "").*/
    public final void setAuftragungsStringsOhneUpdate(String r,String h)
    {
        // A null argument leaves that axis unchanged; a set value is also stored as the document
        // default at index number-1, which checkAuftragungsStrings falls back to.
        if (r!=null)
        {
            varRechtsStr=r;
            document.defaultAuftrStrR[getNumber()-1]=r;
        }
        if (h!=null)
        {
            varHochStr=h;
            document.defaultAuftrStrH[getNumber()-1]=h;
        }
    }

     /** setzt die beiden Strings, die bestimmen, was auf den Achsen aufgetragen
         werden soll. Führt ein "generiereArrays" aus, danach aber KEIN
     "adjustPlotRange"!*/
    public void setAuftragungsStringsMitZeichnen(String r,String h)
    {
        // Regenerates the arrays and redraws at 100 %; generateAllPlotArrays already calls
        // findKSRange, so auto axes are refitted on the way.
        setAuftragungsStringsOhneUpdate(r,h);
        generateAllPlotArrays();
        zeichneAlles();

        document.setChanged(true);
    }


    /** Stellt sicher, dass die Auftragungsstrings nicht der Default-String "#" sind.
     * Wenn das der Fall wäre, werden sie auf die Defaultstrings gesetzt, bzw.
     * wenn auch die nicht funktionieren, auf die Varnamen des Modells gesetzt.
     */
    public void checkAuftragungsStrings()
    {
        // First fallback: an empty string or one containing '#' takes the document default for
        // this system.
        if(varRechtsStr.isEmpty() || varRechtsStr.contains("#"))
        {
            varRechtsStr=document.defaultAuftrStrR[getNumber()-1];
        }
        if(varHochStr.isEmpty() || varHochStr.contains("#"))
        {
            varHochStr=document.defaultAuftrStrH[getNumber()-1];
        }
        // Second fallback if the default is unusable too: the right axis takes model variable 0,
        // the up axis variable 1. Exceptions from the model are swallowed and leave the string as
        // it was.
        try
        {
            // Check if Rx is ok
            if(varRechtsStr.isEmpty() || varRechtsStr.contains("#"))
            {
                setAuftragungsStringsOhneUpdate(document.getModel().getVarName(0), null);
            }

            // Check if Hy is ok
            if(varHochStr.isEmpty() || varHochStr.contains("#"))
            {
                setAuftragungsStringsOhneUpdate(null,document.getModel().getVarName(1));
            }
        }
        catch (Exception ex)   // from Model-class
        {
        }
    }

    /**
     * Linear search; tests whether a row index is among the selected rows.
     */
    public boolean isInArray(int val,int[] anArray)
    {
        for(int i=0;i<anArray.length;i++)
        {
            if(val==anArray[i]) return true;
        }

        return false;
    }


	@Override
	public void paint(Graphics g)
	{
            Statics.print("paint KS...");

            Graphics2D g2d=(Graphics2D)g;

            if(ks_image==null) return;  // Abbruch, wenn noch kein ks_image da ist

            // ks_image has sf times as many pixels per side; drawing it at 1/sf shows it at
            // logical size, e.g. a 1000x600 image at sf 2 fills a 500x300 panel. The scale is
            // undone at once so the overlays use panel coordinates.
            g2d.scale(1d/sf, 1d/sf); // to avoid double-scaling!
            g.drawImage(ks_image, 0, 0, this);  // => bei scale=2
                 // ist das drawn image genau doppelt so groß und damit bleibt die
                 // Displaygröße die gleiche!
            g2d.scale(sf, sf);

            /* Wenn nötig, rechteck unter Mauszeiger: */

            g2d.setStroke(new BasicStroke(1.5f));
            // Rubber band for zoom (7) or selection (8) while the button is down; x2 stays -1 from
            // the press until the first drag event, so no rectangle appears before the mouse
            // moves. Corners are sorted so width and height are positive.
            if ((whatToDo == 8 || whatToDo == 7) && mouseGedrueckt && x2 != -1)
            {
        	int x, w, y, h;
                if (x1<x2)   { x = x1; w = x2 - x1; }
                else { x = x2; w = x1 - x2; }
                if (y1<y2) { y = y1; h = y2 - y1; }
                else { y = y2; h = y1 - y2; }
                g.drawRect(x, y, w, h);
            }

            /* Rand um gesamtes Panel malen: */
            g.setColor(Statics.transpBGColorDark);
            g.drawRect(1,1,getWidth()-2,getHeight()-2);

            /* Eventuell Legende zeichnen: */
            if (document.showLegend)
            {
                // The legend paints in its own coordinates; translating there and back leaves
                // later drawing unaffected.
                g.translate(legendX,legendY);
                legend.setKS(this);
                legend.paint(g);
                g.translate(-legendX,-legendY);
            }

            Statics.println("done.");

	}


	/******************
	 *   Hilfsmethoden
	 */


	/** Berechnet Faktor und Verschiebung für die Umrechnung zwischen
	 * Koordinaten und Bildpunkten:<br>
	 * XBild = (XWert - XVersch) / XFaktor<br>
	 * XFaktor = (XMax - XMin) / Bildbreite
	 */
	public void calcFakVersch(BufferedImage image)
	{
	    // Example: XMin -10, XMax 10, width 400 give XFaktor 0.05, so x 0 maps to column 200; YMin
	    // -10, YMax 10, height 200 give YFaktor -0.1 and YVersch 10, so y 0 maps to row 100 and y
	    // 10 to row 0. Any exception leaves the previous factors in place.
	    try
	    {
                XFaktor = (XMax-XMin)/(image.getWidth());
                YFaktor = -(YMax-YMin)/(image.getHeight());
                XVersch = XMin;
                YVersch = YMax;
	    }
	    catch (Exception e) {}
	}



    /** Konvertiert ein 2D-Koordinatenpaar (x,y) in einen Bildschirmpunkt
     * (unter Berücksichtigung der Display-Skalierung). Zum Zeichnen in das
     * Bildobjekt benutzt man XyToImage!
     */
    public Point XyToScreen(double x, double y)
    {
	// Same mapping as XyToImage divided by the display factor: at sf 2 image column 400 becomes
	// screen column 200. NaN in x or y, or infinite y, yields Integer.MAX_VALUE for both
	// coordinates as a point far outside any panel.
	Point point=new Point();
	point.x=(int)((x-XVersch) / XFaktor / getScale());
	point.y=(int)((y-YVersch) / YFaktor / getScale());
	if (Double.isNaN(x) || Double.isNaN(y)
	|| y==Double.POSITIVE_INFINITY || y==Double.NEGATIVE_INFINITY)
	{
	    point.setLocation(Integer.MAX_VALUE,Integer.MAX_VALUE);
	}
	return point;
    }

    /** Konvertiert ein 2D-Koordinatenpaar (x,y) in einen Bildpunkt
    */
    public Point XyToImage(double x, double y)
    {
	// Image-pixel mapping without the display factor, used for all drawing into ks_image; with the
	// calcFakVersch example (0,0) maps to (200,100). Results are truncated towards zero.
	Point point=new Point();
	point.x=(int)((x-XVersch) / XFaktor);
	point.y=(int)((y-YVersch) / YFaktor);
	if (Double.isNaN(x) || Double.isNaN(y)
	|| y==Double.POSITIVE_INFINITY || y==Double.NEGATIVE_INFINITY)
	{
	    point.setLocation(Integer.MAX_VALUE,Integer.MAX_VALUE);
	}
	return point;
    }

    /** Konvertiert einen Bildpunkt (xscreen, yscreen) in ein
     * 2D-Koordinatenpaar (x,y)
     */
    public double[] ScreenToXy(int xscreen, int yscreen)
    {
	// Inverse of XyToScreen: screen pixels are multiplied by sf to get image pixels, then by the
	// factors. At sf 1 with the calcFakVersch example, screen (0,0) gives (-10,10), the top-left
	// corner of the range.
	double[] v = new double[2];
	v[0] = xscreen * getScale() * XFaktor + XVersch;
	v[1] = yscreen * getScale() * YFaktor + YVersch;
	return v;
    }


    /** Berechnet die Abstände der Skalierungsstriche der X-Achse.
     *
     */
    private void calcXTickValues(int breite)
    {
        // Aims at one major interval per about 90 logical pixels, then rounds the spacing to 1, 2,
        // 5 or 10 times a power of ten. E.g. 20 units over 800 image pixels at sf 2: 4.44
        // intervals, delta 4.5, power 0, rounded 5, so XBigTickDist 5; XBigTicksVon =
        // ceil(-10/5)*5 = -10; XSmallTicks 5 and XSmallTickDist 1.
        double delta;
        if (autoGitterX)
        {
            delta=(XMax-XMin)/ermittleEintAnz(breite);
        }
        else delta=XBigTickDist;
        int potenz=bestimmePotenz(delta);

        if(autoGitterX)
        {
            delta=Math.round(delta/Math.pow(10,potenz));
            delta=bestimmeDelta((long)delta);

            // A delta of 0 from bestimmeDelta keeps the previous spacing instead of setting it to
            // zero.
            if(delta!=0) XBigTickDist=delta*Math.pow(10,potenz);
        }

        else
        {
            delta=Math.round(XBigTickDist/Math.pow(10,potenz));
        }

        // Rounds XMin up to a multiple of the spacing, e.g. XMin -7.3 with spacing 2 gives -6.
        XBigTicksVon=Math.ceil(XMin / XBigTickDist) * XBigTickDist;

        // Subdivisions follow the leading digit of the spacing: 1 is split into 5 small ticks,
        // while 2, 5 and 10 go to the default branch and are split into as many parts as the digit
        // itself.
        if(autoGitterX)
        {
            switch((int)delta)
            {
                case 0:
                case 1:
                    XSmallTicks=5;
                    break;

                case 6:
                case 9:
                    XSmallTicks=3;
                    break;

                case 8:
                    XSmallTicks=4;
                    break;

                default:
                    XSmallTicks=(int)delta;

            }
        }

        // Derived from the final major spacing, also with auto-grid off, where XSmallTicks comes
        // from the settings or a file.
        XSmallTickDist = XBigTickDist / XSmallTicks;

        return;
    }

    /** Berechnet die Abstände der Skalierungsstriche der Y-Achse.
     *
     */
    private void calcYTickValues(int hoehe)
    {
        // Same procedure on the image height: 20 units over 600 pixels at sf 1 give 6.67
        // intervals, delta 3, power 0, rounded 3, mapped to 2, so YBigTickDist 2 split into 2
        // small steps of 1.
        double delta;

        if (autoGitterY)
        {
            delta=(YMax-YMin)/ermittleEintAnz(hoehe);
        }
        else delta=XBigTickDist;

        int potenz=bestimmePotenz(delta);

        if(autoGitterY)
        {
            delta=Math.round(delta/Math.pow(10,potenz));
            delta=bestimmeDelta((long)delta);

            if(delta!=0) YBigTickDist=delta*Math.pow(10,potenz);
        }

        else
        {
            delta=Math.round(YBigTickDist/Math.pow(10,potenz));
        }


        YBigTicksVon=Math.ceil(YMin / YBigTickDist) * YBigTickDist;;

        if(autoGitterY)
        {
            switch((int)delta)
            {
                case 0:
                case 1:
                    YSmallTicks=5;
                    break;

                case 6:
                case 9:
                    YSmallTicks=3;
                    break;

                case 8:
                    YSmallTicks=4;
                    break;

                default:
                    YSmallTicks=(int)delta;

            }
        }

        YSmallTickDist = YBigTickDist / YSmallTicks;

        return;
    }

    /** Extract ranges from plotted values
     */
    public void findKSRange()
    {
        // Needs at least two plot rows; with the initial single-row array the range stays as it
        // is.
        if (plotArray.length < 2)
        {
            return;
        }

        double min,max;
	// Bounds come from findeXMin/findeXMax; an infinite bound reports an error and returns before
	// any later step, so the Y axis is not refitted either.
	if (rechtsAnp)                        // Rechtswerte anpassen?
	{
            min = findeXMin();
            max = findeXMax();
            if ( Double.isInfinite(min)|| Double.isInfinite(max))
            {
                document.errorMsg(rbundle.getString("Fehler_bei_der_Anpassung_der_Rechtsachse!"),rbundle.getString("Eingabe_überprüfen_oder_Achse_manuell_Anpassen."), null, false);
                return;
            }

            // Both bounds at zero become -1..1, so an all-zero curve still gets a usable range.
            if(Math.abs(min)<=Double.MIN_VALUE && Math.abs(max)<=Double.MIN_VALUE) {min=-1;max=1;}

            // Only exactly equal bounds reach this branch: a single value is widened towards zero,
            // e.g. 3..3 becomes 0..6 and -3..-3 becomes -6..0.
            if(Math.abs(max-min)<Double.MIN_VALUE) // Homogener Wert => muss gesondert zoomen!:
            {
                if(min<0)
                            {
                                min*=2;
                                max=0;
                }
                else if(min>0)
                {
                    min=0;
                    max*=2;
                }
            }

            // Adds 5 % margin on each side: 0..6 becomes -0.3..6.3.
            XMin = min - 0.05*(max-min);
            XMax = max + 0.05*(max-min);
	}

	// Same steps for the up axis, with findeYMin/findeYMax.
	if (hochAnp)
	{
            min = findeYMin();
            max = findeYMax();
            if ( Double.isInfinite(min)|| Double.isInfinite(max))
            {
                document.errorMsg(rbundle.getString("Fehler_bei_der_Anpassung_der_Hochachse!"),rbundle.getString("Eingabe_überprüfen_oder_Achse_manuell_Anpassen."), null, false);
                return;
            }

            if(Math.abs(min)<=Double.MIN_VALUE && Math.abs(max)<=Double.MIN_VALUE) {min=-1;max=1;}

            if(Math.abs(max-min)<Double.MIN_VALUE) // Homogener Wert => muss gesondert zoomen!:
            {
                if(min<0)
                            {
                                min*=2;
                                max=0;
                }
                else if(min>0)
                {
                    min=0;
                    max*=2;
                }
            }

            YMin = min - 0.05*(max-min);
            YMax = max + 0.05*(max-min);
	}


        // Last guard for an empty or inverted range: the maximum becomes the minimum plus its
        // absolute value, e.g. 4..4 becomes 4..8.
        if(XMin>=XMax) XMax=XMin+Math.abs(XMin);
        if(YMin>=YMax) YMax=YMin+Math.abs(YMin);
    }

    /** Calculate values that are useful for painting (also if scale for HiDPI
     * screens has been changed)
     */
    public void calcValuesForPainting(BufferedImage img)
    {
        // Factors first, because the tick calculation and the label measurement below read them;
        // the ranges may then be widened, so calcFakVersch runs again at the end and drawing uses
        // the final range.
        calcFakVersch(img);
        calcXTickValues(img.getWidth());
        calcYTickValues(img.getHeight());

        // Labels use up to two decimals, or scientific notation when the major spacing is above
        // 900 or below 0.01, e.g. 0.005 appears as 5.0E-3.
        DecimalFormat df = new DecimalFormat("#.##");
        if(XBigTickDist>900||XBigTickDist<0.01)
        {
            df=new DecimalFormat("0.0##E0");
        }

        int sbreite,maxbeschrbreite=0;             // Breite eines Strings in den Beschriftungen
        Graphics g=img.getGraphics();
        g.setFont(getBeschrFont());

        // aktuelles Maximum der Breite der Beschriftungen
        // der Hochachse ermitteln:
        double zzz=YBigTicksVon;
        // Widest up-axis label in screen pixels plus 10, over all major Y ticks; it sets how much
        // room the labels need left of the up axis.
        while (zzz <= YMax)
        {
            sbreite = (int)((10 +
            g.getFontMetrics().stringWidth(df.format(zzz)))/getScale());
            if (sbreite > maxbeschrbreite) maxbeschrbreite=sbreite;
            zzz = zzz + YBigTickDist;
        }

        // Werte des linken oberen Bildpunkts:
        double[] nullpunkt = ScreenToXy(0,0);

        // Platz für die Beschriftungen ermitteln:
        double[] zeichenplatz= ScreenToXy(maxbeschrbreite + 10,
           (int)(g.getFontMetrics().getHeight()/getScale()) + 10);
        // nullpunkt is the value at the top-left corner, zeichenplatz the value at the label box
        // corner (widest label plus 10, font height plus 10), rechtsoben the value 5 pixels in;
        // their differences turn these pixel margins into model distances.
        double[] rechtsoben = ScreenToXy(5,5);

        /* Wenn die Achsen an das Fenster angepasst werden, muss man das in
         * verschiedenen Farben haben:
         */
        if(document.achsenFaerben)
        {
            anpassColor=new Color(180,80,120);
        }
        else
        {
            anpassColor=Color.BLACK;
        }

        double minabstand;
        // For an auto axis the origin is kept off the edge: a slightly negative XMin is pushed out
        // to the label width and a small positive XMax raised to at least 5 pixels, so the up axis
        // and its labels stay inside. Auto axes also get anpassColor, manual ones black.
        if(rechtsAnp) // Berechne größt mögliche Werte:
        {
            minabstand =  Math.abs(nullpunkt[0]-zeichenplatz[0]);
            if (XMin<0 && XMin > -minabstand) XMin = -minabstand;
            minabstand = Math.abs(nullpunkt[0]-rechtsoben[0]);
            if (XMax>0 && XMax < minabstand)  XMax=minabstand;
            rechtsColor=anpassColor;
        }
        else rechtsColor=Color.BLACK;


        // Same for the up axis, using the label height so the right-axis labels fit below the X
        // axis.
        if(hochAnp)
        {
            minabstand = Math.abs(nullpunkt[1]-zeichenplatz[1]);
            if (YMin<0 && YMin > -minabstand) YMin = -minabstand;
            minabstand = Math.abs(nullpunkt[1]-rechtsoben[1]);
            if (YMax>0 && YMax < minabstand)  YMax=minabstand;
            hochColor=anpassColor;
        }
        else hochColor=Color.BLACK;
        calcFakVersch(img);
    }

    /** Zeichnet Gitter, Achsen, Skalierungsstriche und Beschriftungen des
     * Koordinatensystems.
     *
     */
    public void zeichneKS(Graphics g, int breite, int hoehe)
    {

            // Stroke widths, arrowheads and offsets scale with the global graphics scale and the
            // display factor; the stroke is slightly thinner when the graphics scale is not 1.
            float gscale=Statics.prefsDialog.graphicsScale*getScale();

            Statics.print("zeicheKS2D...");

            // ********* Einstellungen für Antialiasing, dicke Linien: *********

            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
           ((Graphics2D)g).setStroke(new
                   BasicStroke(gscale*((Statics.prefsDialog.graphicsScale==1)?0.9f:0.8f)));

            // ********** kleines Netz zeichnen **********

            if (document.showSmallGrid)
            {
                // Small grid lines start at the first major tick and step down, then up, by the
                // small spacing, so they line up with the major ticks; vertical lines span
                // YMin..YMax, horizontal ones XMin..XMax.
                g.setColor(Color.LIGHT_GRAY);
                // Senkrechte Linien der X-Achse
                double xxx = XBigTicksVon;
                while (xxx > XMin)
                {
                    Point point1 = XyToImage(xxx, YMin);
                    Point point2 = XyToImage(xxx, YMax);
                    g.drawLine(point1.x, point1.y, point2.x, point2.y);
                    xxx = xxx - XSmallTickDist;
                }
                xxx = XBigTicksVon;
                while(xxx < XMax)
                {
                    Point point1=  XyToImage(xxx, YMin);
                    Point point2 = XyToImage(xxx, YMax);
                    g.drawLine(point1.x, point1.y, point2.x, point2.y);
                    xxx = xxx + XSmallTickDist;
                }
                // Waagrechte Linien der Y-Achse
                double yyy = YBigTicksVon;
                while(yyy > YMin)
                {
                    Point point1 = XyToImage(XMin, yyy);
                    Point point2 = XyToImage(XMax, yyy);
                    g.drawLine(point1.x, point1.y, point2.x, point2.y);
                    yyy = yyy - YSmallTickDist;
                }
                yyy = YBigTicksVon;
                while(yyy < YMax)
                {
                    Point point1 = XyToImage(XMin, yyy);
                    Point point2 = XyToImage(XMax, yyy);
                    g.drawLine(point1.x, point1.y, point2.x, point2.y);
                    yyy = yyy + YSmallTickDist;
                }
            }

            // ********** großes Netz zeichnen **********

            if (document.showMainGrid)
            {
                // Major grid uses the same walk with the major spacing and is drawn after the
                // small grid, so it lies on top.
                g.setColor(Color.GRAY);
                double xxx = XBigTicksVon;
                // Senkrechte Linien der X-Achse
                while(xxx > XMin)
                {
                    Point point1 = XyToImage(xxx, YMin);
                    Point point2 = XyToImage(xxx, YMax);
                    g.drawLine(point1.x, point1.y, point2.x, point2.y);
                    xxx = xxx - XBigTickDist;
                }
                xxx = XBigTicksVon;
                while(xxx < XMax)
                {
                    Point point1 = XyToImage(xxx, YMin);
                    Point point2 = XyToImage(xxx, YMax);
                    g.drawLine(point1.x, point1.y, point2.x, point2.y);
                    xxx = xxx + XBigTickDist;
                }
                // Waagrechte Linien der Y-Achse
                double yyy = YBigTicksVon;
                while(yyy > YMin)
                {
                    Point point1 = XyToImage(XMin, yyy);
                    Point point2 = XyToImage(XMax, yyy);
                    g.drawLine(point1.x, point1.y, point2.x, point2.y);
                    yyy = yyy - YBigTickDist;
                }
                yyy = YBigTicksVon;
                while(yyy < YMax)
                {
                    Point point1 = XyToImage(XMin, yyy);
                    Point point2 = XyToImage(XMax, yyy);
                    g.drawLine(point1.x, point1.y, point2.x, point2.y);
                    yyy = yyy + YBigTickDist;
                }
            }

            // ********** Achsen jetzt rein zeichnen **********
            ((Graphics2D)g).setStroke(new
                   BasicStroke(gscale*((Statics.prefsDialog.graphicsScale==1)?1.5f:1.2f)));

            // Waagrechte Achse

            g.setColor(rechtsColor); // rechte Achsenfarbe verwenden!

            // X axis is the line y = 0 across the range with a 9 by 5 scaled-pixel arrowhead at
            // the right end; if 0 lies outside YMin..YMax it falls outside the image.
            Point point1 = XyToImage(XMin, 0);
            Point point2 = XyToImage(XMax, 0);
            g.drawLine(point1.x,point1.y,point2.x,point2.y);
            g.drawLine(point2.x - (int)(9f*gscale), point2.y - (int)(5f*gscale), point2.x - (int)(1*gscale), point2.y);
            g.drawLine(point2.x - (int)(9f*gscale), point2.y + (int)(5f*gscale), point2.x - (int)(1*gscale), point2.y);


            g.setColor(hochColor); // hochachsenfarbe verwenden!

            // Senkrechte Achse
            point1 = XyToImage(0, YMin);
            // Up axis at x = 0, arrowhead at the top.
            point2 = XyToImage(0, YMax);
            g.drawLine(point1.x,point1.y,point2.x,point2.y);
            g.drawLine(point2.x - (int)(5f*gscale), point2.y + (int)(9f*gscale), point2.x, point2.y);
            g.drawLine(point2.x + (int)(5f*gscale), point2.y + (int)(9f*gscale), point2.x, point2.y);

            // ********** Skalierungsstriche zeichnen **********

            int zwei = (int)(2f*gscale);
            // Pixel lengths for ticks and label offsets at the current scale.
            int drei = (int)(3f*gscale);
            int vier = (int)(4f*gscale);

            int fuenf = (int)(5f*gscale);

            Point point = null;
            Font f;

            // unterteilte waagrechte X-Achse
            g.setColor(rechtsColor); // Rechtsachsenfarbe verwenden!
            double xxx = XBigTicksVon;
            // Small tick marks along the X axis, walking down and then up from the first major
            // tick like the grid.
            while(xxx > XMin)
            {
                point = XyToImage(xxx, 0);
                g.drawLine(point.x,point.y-drei,point.x,point.y+drei);
                xxx = xxx - XSmallTickDist;
            }
            xxx = XBigTicksVon;
            while(xxx < XMax)
            {
                point =  XyToImage(xxx, 0);
                g.drawLine(point.x,point.y-drei,point.x,point.y+drei);
                xxx = xxx + XSmallTickDist;
            }

            // Auftragungstext der Rechtsachse

            if(varRechtsStr.contains("#")) g.setColor(Color.GRAY);
            // Axis expression is right-aligned 12 scaled pixels left of the axis end and 5 above
            // it; isOnRechtsAuftr rebuilds this box for hit testing.
            point = XyToImage(XMax,0);

            f = Statics.mathFont.deriveFont(document.fontSize*Statics.prefsDialog.graphicsScale*getScale()*1.2f);
            g.setFont(f);
            g.setColor(Color.BLACK);
            g.drawString(varRechtsStr, point.x-g.getFontMetrics().stringWidth(varRechtsStr)
                -(int)(12f*gscale), point.y-(int)(5f*gscale));
            f=getBeschrFont();

            // Beschriftung der Rechtsachse
            g.setColor(Color.BLACK);
            g.setFont(f);
            int fh=(int)((g.getFontMetrics().getAscent())*52f/70f); // Höhe eines Beschriftungsstrings
                                                  //  ohne Unter- und Oberlängen!
            int comlen;

            DecimalFormat df;
            {
                df=new DecimalFormat("#.##");
                if(XBigTickDist>900||XBigTickDist<0.01)
                df=new DecimalFormat("0.0##E0");
            }


            xxx = XBigTicksVon;

            // Major ticks get longer marks and a label. If the X axis lies within 20 pixels of the
            // bottom or below, labels are pinned to the bottom edge; if it lies above the top,
            // near the top, both in dark gray when axis colouring is on; otherwise they sit just
            // below the axis. Negative labels are centred with a minus sign's width added.
            while (xxx < XMax)
            {
                point = XyToImage(xxx, 0);
                g.setColor(rechtsColor);
                g.drawLine(point.x,point.y-fuenf,point.x,point.y+vier);
                String s = df.format(xxx);
                comlen=g.getFontMetrics().stringWidth(s);
                    if(xxx<0) comlen+=g.getFontMetrics().stringWidth("-");
                if(point.y > hoehe-20)
                {
                    if(document.achsenFaerben)
                    {
                        g.setColor(Color.DARK_GRAY);
                    }
                    g.drawString(s, point.x-comlen/zwei, hoehe - drei);
                }

                else if(point.y < -3)
                {
                    if(document.achsenFaerben)
                    {
                        g.setColor(Color.DARK_GRAY);
                    }
                    g.drawString(s, point.x-comlen/zwei, (int)(13f*gscale));
                }

                else
                {
                    g.setColor(Color.BLACK);
                    g.drawString(s,point.x - comlen/2 , point.y + fh + (int)(9f*gscale));
                }//else
                xxx = xxx + XBigTickDist;
            }//while

            // unterteilte senkrechte Y-Achse
            double yyy;

            g.setColor(hochColor);
            yyy = YBigTicksVon;
            while(yyy > YMin)
            {
                point = XyToImage(0, yyy);
                g.drawLine(point.x-drei,point.y,point.x+drei,point.y);
                yyy = yyy - YSmallTickDist;
            }
            yyy = YBigTicksVon;
            while(yyy < YMax)
            {
                point = XyToImage(0, yyy);
                g.drawLine(point.x-drei,point.y,point.x+drei,point.y);
                yyy = yyy + YSmallTickDist;
            }

            // Y labels choose their own format from the Y spacing.
            if(YBigTickDist>900||YBigTickDist<0.01)
               df=new DecimalFormat("0.0##E0");
            else df=new DecimalFormat("#.##");

            // Auftragungstext der Hochachse:

            if(varHochStr.contains("#")) g.setColor(Color.GRAY);
            // Up-axis expression is written right of the arrow tip, one line below it;
            // isOnHochAuftr mirrors this placement.
            point = XyToImage(0,YMax);
            g.setColor(Color.BLACK);

            f = Statics.mathFont.deriveFont(document.fontSize*Statics.prefsDialog.graphicsScale*getScale()*1.2f);
            g.setFont(f);
            g.drawString(varHochStr, point.x+(int)(8f*gscale), point.y + g.getFontMetrics().getHeight()+(int)(0f*gscale));
            f=getBeschrFont();

            // Beschriftung der Hochachse
            g.setColor(Color.BLACK);
            g.setFont(f);
            yyy = YBigTicksVon;
            // Up-axis labels are pinned to the left edge when the axis is too far left for the
            // label, to the right edge when it lies right of the image, and otherwise drawn left
            // of the axis, where zero is skipped so it does not collide with the X labels at the
            // origin.
            while (yyy < YMax)
            {
                point = XyToImage(0, yyy);

                g.setColor(hochColor);

                g.drawLine(point.x -vier,point.y,point.x + fuenf, point.y);
                String s = df.format(yyy);
                int sbreite = g.getFontMetrics().stringWidth(s);


                    if(point.x < sbreite)
                {
                        if(document.achsenFaerben) g.setColor(Color.DARK_GRAY);

                    g.drawString(s, zwei, point.y + fh/2+zwei);
                }
                    else if(point.x > breite+drei)
                {
                        if(document.achsenFaerben) g.setColor(Color.DARK_GRAY);

                    g.drawString(s, breite-sbreite-drei, point.y + fh/2+zwei);
                }
                else
                {
                    g.setColor(Color.BLACK);

                        if(!s.equals("0") && !s.equals("-0"))
                        g.drawString(s, point.x -  sbreite-fuenf , point.y + fh/2+zwei);

                }//else

                yyy = yyy + YBigTickDist;
            }//while

        Statics.println("done");
    }//zeichneKS

    public void activate()
    {
        /* Das kann nicht automatisch ablaufen, da realiter andere Komponenten und Objekte ebenfalls
         * fokussiert (focused) werden! (bei allen Panels...).
         */
        requestFocus();
        // Focus was requested so the key listener gets space and Alt; the diagram then records
        // this system as the active one and repaints.
        diagramm.aktKS=this;
        diagramm.repaint();
    }

    /***************************************
    * CLIPBOARD OWNER INTERFACE
    ***************************************/
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable transferable)
    {

    }


/** whatToDo=0 -> normal, Mauszeiger
    whatToDo=4 -> Koordinatensystem ziehen (transl.)
    whatToDo=5 -> Rechtsachse dehnen
    whatToDo=6 -> Hochachse dehnen
    whatToDo=7 -> Koordinatensystem vergrössern (Rechteck aufziehen)
    whatToDo=8 -> selektiere die Punkte: fenster aufziehen
    whatToDo=20-> Legende verschieben  */

    public int whatToDo=0;
    /**
     * Press anchor (x1,y1) and latest drag position (x2,y2) in screen pixels; x2 equal to -1 means
     * no drag event since the press.
     */
    int x1=-1,x2=-1;
    int y1,y2;
    /**
     * Screen position of the last mouse release, used to place the settings dialog opened from the
     * context menu.
     */
    int xkoScr,ykoScr;
    boolean mouseGedrueckt = false;
    /**
     * True while space or Alt is held; it freezes the mode so mouseMoved and mouseReleased do not
     * reset it.
     */
    boolean tasteGedrueckt = false;


    /**
     * Checks, if mouse is on Rx-Auftragungs-String
     * @param point The position of the mouse
     * @return true on Rx string
     */
    private boolean isOnRechtsAuftr(Point point)
    {
        // Rebuilds the box of the right-axis expression in screen pixels as zeichneKS places it,
        // 12 pixels left and 5 above the axis end, with 2 pixels of margin on each side; the font
        // omits the display factor because these are screen pixels.
        Rectangle rect=new Rectangle();
        Point textOrigin= XyToScreen(XMax,0);

        Graphics g=getGraphics();
        g.setFont(Statics.mathFont.deriveFont(document.fontSize*Statics.prefsDialog.graphicsScale*1.2f));


        rect.x=textOrigin.x-g.getFontMetrics().stringWidth(varRechtsStr)-12-2;
            // Left Edge deviates 2 pixels to the left
        rect.y=(int)(textOrigin.getY()-5)-g.getFontMetrics().getAscent();
        rect.width=(int)g.getFontMetrics().getStringBounds(varRechtsStr,g).getWidth()+4;
            // add 2 pixels safety r and left
        rect.height=g.getFontMetrics().getHeight();

        return rect.contains(point);
    }


    /**
     * Checks, if mouse is on Hy-Auftragungs-String
     * @param point The position of the mouse
     * @return true on Hy string
     */
    private boolean isOnHochAuftr(Point point)
    {
        // Box of the up-axis expression: 8 pixels right of the axis top, starting one descent
        // below it, with the same 2-pixel margins.
        Rectangle rect=new Rectangle();
        Point textOrigin= XyToScreen(0,YMax);

        Graphics g=getGraphics();
        g.setFont(Statics.mathFont.deriveFont(document.fontSize*Statics.prefsDialog.graphicsScale*1.2f));


        rect.x=textOrigin.x+8-2;
            // left Edge deviates 2 pixels to the left
        rect.y=(int)(textOrigin.getY())+g.getFontMetrics().getDescent();
        rect.width=(int)g.getFontMetrics().getStringBounds(varHochStr,g).getWidth()+4;
            // add 2 pixels safety left and right
        rect.height=g.getFontMetrics().getHeight();

        return rect.contains(point);
    }




    /** X-Achse in der Nähe des Mauszeigers?
     */
    private boolean isOnXAxis(Point point)
    {
        // True within 3*sf pixels of the row where y is 0.
        Point nullpkt=XyToScreen(0,0);
        return Math.abs(point.y-nullpkt.y)<3*sf;
    }

    /** Y-Achse in der Nähe des Mauszeigers?
     */

    private boolean isOnYAxis(Point point)
    {
        Point nullpkt=XyToScreen(0,0);
        return Math.abs(point.x-nullpkt.x)<3*sf;
    }


    /** Fkt-Graph in der Nähe des Mauszeigers?
     */

    private boolean isOnModelGraph(Point point)
    {
        // Checks each up-axis curve segment by segment; the point counts as on the graph when it
        // is less than 4*sf pixels from any segment between consecutive plot rows.
        for (int achsnr=0;achsnr<ynodes.size();achsnr++)
        {
            for (int i = 1; i < plotArray.length; i++)
            {
                Point start = XyToScreen(getPlotValueX(i-1), getPlotValueY(i-1, achsnr));
                Point end = XyToScreen(getPlotValueX(i), getPlotValueY(i, achsnr));

                /* Calculate shortest distance to Line-Piece */
                if(Line2D.ptSegDist(start.x, start.y, end.x, end.y, point.x, point.y)<4*sf)
                {
                    return true;
                }
            }
        }
        return false;
    }


    /** Wertetabellen-Graphen in der Nähe des Mauszeigers?
     */
    private boolean isOnWerteGraph(Point point)
    {
        /* Only Vergleichswerte-Function */
        for (double[] wertePlotValue : wertePlotArray)
        {
            // Comparison values are checked as single points, not segments, for each up-axis
            // column.
            for (int jj=0;jj<ynodes.size();jj++)
            {
                Point modelPoint1 = XyToScreen(wertePlotValue[0], wertePlotValue[1+jj]);
                if (modelPoint1.distance(point.x,point.y)<4*sf)
                {
                    return true;
                }
            }
        }
        return false;
    }


    /** Legende in der Nähe des Mauszeigers?
     */

    private boolean isOnLegend(Point point)
    {
        // Legend bounds are taken as its width and height times the global graphics scale.
        if (point.x>legendX && point.x<legendX+legend.getWidth()*Statics.prefsDialog.graphicsScale
        && point.y>legendY && point.y<legendY+legend.getHeight()*Statics.prefsDialog.graphicsScale)
        {
            return true;
        }
        return false;
    }


    @Override
    public void mouseMoved(MouseEvent e)
   {
       // While a mode key is held, hovering does not change the mode. Otherwise the order is
       // legend, axis expressions, origin (pan, mode 4), X axis (stretch, mode 5), Y axis
       // (stretch, mode 6), then the curves, which only change the cursor; empty space resets the
       // mode to 0.
       if (tasteGedrueckt)
       {
           return;
       }
       if (document.showLegend && isOnLegend(e.getPoint()))
       {
           setCursor(new Cursor(Cursor.HAND_CURSOR));
           return;
       }
       if (isOnRechtsAuftr(e.getPoint())||isOnHochAuftr(e.getPoint()))
       {
           setCursor(new Cursor(Cursor.HAND_CURSOR));
           return;
       }
       else if (isOnXAxis(e.getPoint()) && isOnYAxis(e.getPoint()))
       {

           // A hand replaces the move cursor when the system name contains "Mac".
           if(Statics.os.contains("Mac"))
           {
               setCursor(new Cursor(Cursor.HAND_CURSOR));
           }
           else // if windows or linux
           {
               setCursor(new Cursor(Cursor.MOVE_CURSOR));
           }

           whatToDo=4;
       }
       else if (isOnXAxis(e.getPoint()))
       {
           // Stretching must be enabled in the document; otherwise the mode from the previous move
           // stays.
           if (document.achsenDehnen)
           {
               setCursor(new Cursor(Cursor.HAND_CURSOR));
               whatToDo=5;
           }
       }
       else if (isOnYAxis(e.getPoint()))
	{
	    if (document.achsenDehnen)
	    {
		setCursor(new Cursor(Cursor.HAND_CURSOR));
                whatToDo=6;
	    }
	}
        else if(isOnModelGraph(e.getPoint()))
	{
	    setCursor(new Cursor(Cursor.HAND_CURSOR));
	}
        else if(document.getExtras().isOnFktGraph(e.getPoint(),sf))
	{
	    setCursor(new Cursor(Cursor.HAND_CURSOR));
	}
        else if(isOnWerteGraph(e.getPoint()))
        {
           setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
	else
	{
	    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            whatToDo=0;
	}
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
	// Ignored without an active mode or without a pressed button. Each mode below only acts once
	// the pointer is more than 5 pixels from the last recorded x2/y2.
	if (whatToDo==0 || !mouseGedrueckt)
	{
	    return;
	}
	if (whatToDo==20)
	{
	}
	if (Math.abs(e.getX() - x2) > 5 || Math.abs(e.getY() - y2) > 5)
	{
	    switch (whatToDo)
	    {
                case 4: // Koordinatensystem verschieben: --> Mausbewegung wird letztendlich in Koordinatenverschiebung umgerechnet
                    // Panning: the range shifts by the model distance between the previous and the
                    // current point, so the grabbed value stays under the cursor, and both auto
                    // flags are cleared. Right after a press x2 is -1, so the first qualifying
                    // event only sets the anchor.
                    if (x2 > 0 && x2 < getWidth() && y2 > 0 && y2 < getHeight())
                    {
                        x2 = e.getX();
                        y2 = e.getY();
			double[] ko1 = ScreenToXy(x1,y1);
			double[] ko2 = ScreenToXy(x2,y2);
                        XMin=XMin-(ko2[0]-ko1[0]);
                        XMax=XMax-(ko2[0]-ko1[0]);
                        YMin=YMin-(ko2[1]-ko1[1]);
                        YMax=YMax-(ko2[1]-ko1[1]);
                        rechtsAnp=false;
                        hochAnp=false;
                        adjustPlotRange();
                    }
                    // The anchor follows the pointer, so each step moves by the distance since the
                    // previous step.
                    x1 = x2 = e.getX();
                    y1 = y2 = e.getY();
                    break;

                case 5: // Rechtsachse Zoomen um Null herum
                    // Stretches X about the far end so the grabbed value lands at the new column.
                    // E.g. XMin -10, XMax 10, width 400, grab at 100 (value -5), drag to 50: xf =
                    // 15/350, XMin = 10-400*15/350 = -7.14, and -5 now sits at column 50.
                    if (x2 > 0 && x2 < getWidth())
                    {
                        x2 = e.getX();
                        y2 = e.getY();
                        double[] ko1 = ScreenToXy(x1,y1);
                        if(ko1[0]<0)
                        {
                            double xf=(XMax-ko1[0])/(getWidth()-x2);
                            XMin=XMax-xf*getWidth();
                        }
                        if(ko1[0]>=0)
                        {
                            double xf=(ko1[0]-XMin)/x2;
                            XMax=XMin+xf*getWidth();
                        }
                        rechtsAnp=false;
                        adjustPlotRange();
                    }
                    x1 = x2 = e.getX();
                    y1 = y2 = e.getY();
                    break;

                case 6: // Hochachse zoomen um Null herum
                    // Y counterpart: a grabbed negative value keeps YMax fixed and spreads
                    // YMax..value over the rows above the new row; a non-negative one keeps YMin
                    // fixed and uses the rows below.
                    if (y2 > 0 && y2 < getHeight())
                    {
                        x2 = e.getX();
                        y2 = e.getY();
                        double[] ko1 = ScreenToXy(x1,y1);
                        if(ko1[1]<0)
                        {
                            double yf=(YMax-ko1[1])/(y2);
                            YMin=YMax-yf*getHeight();
                        }
                        if(ko1[1]>=0)
                        {
                            double yf=(ko1[1]-YMin)/(getHeight()-y2);
                            YMax=YMin+yf*getHeight();
                        }
                        hochAnp=false;
                        adjustPlotRange();
                    }
                    x1 = x2 = e.getX();
                    y1 = y2 = e.getY();
                    break;
                // Zoom rectangle only records the corner here; the range is set in mouseReleased.
                case 7:
                    x2=e.getX();
                    y2=e.getY();
                    repaint();
                    break;
                case 20:
                    x2=e.getPoint().x;
                    y2=e.getPoint().y;
                    // The legend moves only while it stays inside the panel; the anchor advances
                    // only for an accepted move, so a blocked direction keeps its offset until the
                    // legend can move again.
                    if (legendX+x2-x1>0 && legendX+x2-x1 <
                        getWidth()-legend.getWidth()*Statics.prefsDialog.graphicsScale)
                    {
                        legendX=legendX+x2-x1;
                        x1=x2;
                    }
                    if (legendY+y2-y1>0 && legendY+y2-y1 <
                        getHeight()-legend.getHeight()*Statics.prefsDialog.graphicsScale)
                    {
                        legendY=legendY+y2-y1;
                        y1=y2;
                    }
                    repaint();
                    break;
                case 8: // Punkte in Tabelle selektieren: ermitteln welche Punkte cursor eingeschlossen ist
                {
                    // Selects in the current table unless it is missing or a comparison table,
                    // then in the model table; tables with at most one row are left alone.
                    Tabelle table = document.getViewer().getAktTable();
                    if (table == null || table instanceof VergleichsTabelle)
                    {
                        table = document.getModelTable();
                    }
                    if (whatToDo != 8)
                    {
                        return;
                    }
                    if (table.tab.getRowCount() <= 1)
                    {
                        return;
                    }
                    x2 = e.getX();
                    y2 = e.getY();
                    double[] vect1 = ScreenToXy(x1,y1);
                    double[] vect2 = ScreenToXy(x2,y2);
                    // Corners are ordered so vect1 holds the lower and vect2 the upper value on
                    // each axis.
                    if (vect1[0] > vect2[0])
                    {
                        double hh = vect1[0];
                        vect1[0] = vect2[0];
                        vect2[0] = hh;
                    }
                    if (vect1[1] > vect2[1])
                    {
                        double hh = vect1[1];
                        vect1[1] = vect2[1];
                        vect2[1] = hh;
                    }
                    // View updates pause while the selection is rebuilt row by row and resume
                    // once. A row is selected when its X and first curve value lie strictly inside
                    // the rectangle.
                    table.disallowUpdateView();
                    table.tab.removeRowSelectionInterval(0,
                        table.tab.getRowCount()-1);
                    for (int i = 0; i < plotArray.length; i++)
                    {
                        if(plotArray[i][0] > vect1[0] && plotArray[i][0] < vect2[0] &&
                            plotArray[i][1] > vect1[1] && plotArray[i][1] < vect2[1])
                        {
                            table.tab.changeSelection(i,0,true,false);
                        }
                    }
                    table.allowUpdateView();
                    table.updateView();
                    zeichneAlles();
                    break;
                }
                default:
                    break;
	    }
        }
    }

    /** Doppelklick: Overlay bzw. Achseneinstellungen öffnen oder
     * Achsen automatisch anpassen.
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
    	// Only double clicks act. On the legend, the entry hit opens overlay state 1, 5 or 8; then
    	// axes open the settings dialog, curves open their overlay, and a double click elsewhere
    	// turns auto range and auto grid back on for both axes.
    	Point pkt = e.getPoint();
	whatToDo = 0;
	if (e.getClickCount() == 2)
	{
            if (document.showLegend && isOnLegend(pkt))
            {
                legend.setKS(this);
                pkt.translate(-legendX,-legendY);
                if (legend.isOnModel(pkt))
                {
                    diagramm.overlayState=1;
                    diagramm.setOverlayValues(diagramm.overlayState);
                    repaint();
                    return;
                }
                if(legend.isOnFkt(pkt))
                {
                    diagramm.overlayState=5;
                    diagramm.setOverlayValues(diagramm.overlayState);
                    repaint();
                    return;
                }
                if(legend.isOnWerte(pkt))
                {
                    diagramm.overlayState=8;
                    diagramm.setOverlayValues(diagramm.overlayState);
                    repaint();
                    return;
                }
            }
	    if (isOnXAxis(pkt))
	    {
                ksEinstellung.activate(e.getXOnScreen(),e.getYOnScreen());
		return;
	    }
	    if (isOnYAxis(pkt))
	    {
                // whatToDo is 6 only for the duration of the activate call, so anything reading
                // the mode during that call sees the up-axis code.
                whatToDo = 6;
	        ksEinstellung.activate(e.getXOnScreen(),e.getYOnScreen());
                whatToDo = 0;
	        return;
	    }
            if(isOnModelGraph(pkt))
            {
                diagramm.showOverlay(1);
                diagramm.repaint();
                return;
	    }
            if(document.getExtras().isOnFktGraph(pkt,sf))
            {
                diagramm.showOverlay(5);
                diagramm.repaint();
                return;
	    }
            if(wertePlotted && isOnWerteGraph(e.getPoint()))
            {
                diagramm.showOverlay(8);
                diagramm.repaint();
                return;
	    }
	    rechtsAnp = true;
	    hochAnp = true;
	    autoGitterY = true;
	    autoGitterX = true;
            adjustPlotRange();
	}
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    	// Anchor and the no-drag marker (x2 = -1) are set before any branch returns, so later
    	// drags start from this point.
    	x1=e.getX();
        y1=e.getY();
        x2=-1;
        y2=-1;
        mouseGedrueckt = true;
        // A press in another system first makes this one active.
        if (diagramm.aktKS != this)
        {
            activate();
        }

        if(document.showLegend && isOnLegend(e.getPoint()))
        {
            whatToDo=20;
            return;
        }

        if(isOnRechtsAuftr(e.getPoint()))  // Auftragungs-PopupMenu der Rechtsachse anzeigen
        {
            // Right-axis label: choosing a model quantity replaces the right expression and
            // redraws; "Weitere Einstellungen" opens the settings dialog instead.
            AuftragungsPopupMenu auftrPopup= new AuftragungsPopupMenu(document.getModel(),evt -> {
                if (evt.getActionCommand().equals("Weitere Einstellungen"))
                {
                    ksEinstellung.activate(e.getXOnScreen()+150,e.getYOnScreen()+150);
                }
                else
                {
                    setAuftragungsStringsMitZeichnen(evt.getActionCommand(),varHochStr);
                }
            },false,null,null,null);

            auftrPopup.show(this,e.getPoint().x,e.getPoint().y);
            return;
        }



        if(isOnHochAuftr(e.getPoint()))
    	{



            // Up-axis label: besides replacing the expression, entries can be added while fewer
            // than four are listed, appended as "; name".
            AuftragungsPopupMenu auftrPopup= new AuftragungsPopupMenu(document.getModel(),evt -> {
                        if (evt.getActionCommand().equals("Weitere Einstellungen"))
                        {
                            whatToDo=6;
                            ksEinstellung.activate(e.getXOnScreen()+150,e.getYOnScreen()+150);
                            whatToDo=0;
                    }
                        else
                        {
                            setAuftragungsStringsMitZeichnen(varRechtsStr,evt.getActionCommand());
                        }
                    },varHochStr.split(";").length<4,
                    evt -> setAuftragungsStringsMitZeichnen(varRechtsStr,varHochStr+"; "+evt.getActionCommand()),
                    varHochStr.split(";"),
                    evt ->{
                        // Removes only the first entry equal to the chosen name after trimming,
                        // e.g. removing x from "x; y; x" gives "y; x".
                        String neu = "";
                        String[] ss = varHochStr.split(";");
                        boolean ausschlussErfolgt=false;
                        for (String s : ss)
                        {
                            if (!s.trim().equals(evt.getActionCommand()) ||ausschlussErfolgt)
                            {
                                if (!neu.isEmpty())
                                {
                                    neu += "; ";
                                }
                                neu += s.trim();
                            }
                            else
                            {
                                ausschlussErfolgt = true;
                            }
                        }
                        setAuftragungsStringsMitZeichnen(varRechtsStr,neu);
                    });

            auftrPopup.show(this,e.getPoint().x,e.getPoint().y);
            return;
    	}


        // Middle button pans.
        if(e.getButton()==MouseEvent.BUTTON2)
	{
            whatToDo=4;
	}

        // Right button shows the context menu and skips the diagram's handler.
        if(e.getButton()==MouseEvent.BUTTON3)
	{
            popup.show(this,e.getPoint().x,e.getPoint().y);
            return;
	}
        // Other presses go to the diagram first; if hovering set no mode, a drag selects points
        // (mode 8).
        diagramm.mousePressed(e);
        if(whatToDo==0)
	{
            whatToDo=8;
	}
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        // Release position is stored even when no mode is active, for the settings dialog of the
        // context menu.
        xkoScr=e.getXOnScreen();
        ykoScr=e.getYOnScreen();
    	mouseGedrueckt = false;
        if (whatToDo==0)
	{
	    return;
	}
	// Zoom rectangle: the corners become the new range in either drag direction; the auto flags
	// are not touched here.
	if (whatToDo == 7)
	{
            double[] vect1 = ScreenToXy(x1,y1);
            double[] vect2 = ScreenToXy(x2,y2);
            if (vect1[0] < vect2[0])
            {
                XMin = vect1[0];
                XMax = vect2[0];
            }
            else
            {
                XMin = vect2[0];
                XMax = vect1[0];
            }
            if (vect1[1] < vect2[1])
            {
                YMin = vect1[1];
                YMax = vect2[1];
            }
            else
            {
                YMin = vect2[1];
                YMax = vect1[1];
            }
	    diagramm.redrawDiagram();
	}
        // Selection ends with a redraw only if the pointer moved both horizontally and vertically
        // since the press.
        if (whatToDo==8 && x1!=e.getX() && y1!=e.getY())
        {
            diagramm.redrawDiagram();
        }
        // While space or Alt is still held the mode survives the release, so several drags in a
        // row keep panning or zooming.
        if (!tasteGedrueckt)
        {
            whatToDo=0;
        }
    }

    @Override
    public void mouseEntered (MouseEvent e) {}

    @Override
    public void mouseExited  (MouseEvent e) {}


    /***************************************
    * Mausrad-Implements
    ***************************************/
    @Override
    public void mouseWheelMoved(MouseWheelEvent e)
    {
        // Wheel zoom must be enabled in the document.
        if(!document.scrollRad) return;

        boolean skaliereX=true;
        boolean skaliereY=true;

        // Shift zooms only X and clears X auto-adjust, Alt only Y; with both held the later Alt
        // check wins. Without modifiers both axes zoom, and if both were on auto both are switched
        // off.
        if ((e.getModifiersEx())!=0)
        {
            int onmask=MouseWheelEvent.SHIFT_DOWN_MASK;

             if ((e.getModifiersEx()&onmask)==onmask)
             {
                rechtsAnp = false;
                skaliereX=true;
                skaliereY=false;
             }
             onmask=MouseWheelEvent.ALT_DOWN_MASK;

             if ((e.getModifiersEx()&onmask)==onmask)
             {
                hochAnp = false;
                skaliereX=false;
                skaliereY=true;
             }
        }
        else
        {
            if (rechtsAnp && hochAnp)
            {
                rechtsAnp = false;
                hochAnp = false;
            }
        }

       // The value under the pointer is the fixed point of the zoom.
       double[] ko = ScreenToXy(e.getX(),e.getY());

       // Rotation -1 gives factor 1.2 (1.1 when Statics.os contains "mac"), enlarging the range;
       // +1 gives 1/1.2, about 0.83, shrinking it. Larger rotations grow only by the 0.1 power,
       // e.g. -3 gives 1.2*1.116, about 1.34.
       double zoomFaktor=-e.getWheelRotation();

       if (zoomFaktor==0)
       {
            return;   // rad gedreht in der mitte
       }

       double factor;
       factor = 1.1;
       if(!Statics.os.contains("mac")) factor=1.2;

       if (zoomFaktor < 0)
       {
            zoomFaktor=1/(factor*Math.pow(-zoomFaktor,0.1));
       }
       else
       {
            zoomFaktor=factor*Math.pow(zoomFaktor,0.1);
       }

       // Factors within 0.1 of 1 are ignored.
       if (!(Math.abs(zoomFaktor-1)>0.1))
       {
           return;
       }

       if (skaliereX)
       {
            // XMin is chosen so the value under the pointer stays at column e.getX(), and the span
            // becomes the old span times the factor; Y works the same from the top edge, with
            // YFaktor negative.
            XMin = ko[0] - e.getX()*getScale()*XFaktor * zoomFaktor;
            XMax = XMin + getWidth()*getScale()*XFaktor * zoomFaktor;
       }
       if (skaliereY)
       {
           YMax = ko[1] - e.getY()*getScale()*YFaktor * zoomFaktor;
           YMin = YMax + getHeight()*getScale()*YFaktor * zoomFaktor;
       }
       adjustPlotRange();
       document.setChanged(true);
    }

    /***************************************
    * Keyboard Listener
    ***************************************/

    int sliderdelta=1;

    /** taste gedrückt
     */
    @Override
    public void keyPressed(KeyEvent e)
    {
        // Space holds pan mode, Alt (or key code 65406) holds rectangle-zoom mode; both set
        // tasteGedrueckt so hovering and mouse releases keep the mode.
        if (e.getKeyCode()==KeyEvent.VK_SPACE)
        {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
            whatToDo=4;
            tasteGedrueckt=true;
        }
        if (e.getKeyCode()==KeyEvent.VK_ALT || e.getKeyCode()==65406)
        {
            setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
            whatToDo=7;
            tasteGedrueckt=true;
        }
    }

    /** taste losgelassen
     */
    @Override
    public void keyReleased(KeyEvent e)
    {
        // Releasing any key ends the held mode.
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        whatToDo=0;
        tasteGedrueckt=false;
    }


    @Override
    public void keyTyped(KeyEvent e)
    {

    }

    /** Passt die Position der Legende an die aktuelle Größe des KS an
     */
    public void adjustLegend()
    {
        // Nothing changes before the panel has a size. The legend is moved back inside with a
        // 15-pixel margin; the left and top limits are applied last, so a legend larger than the
        // panel ends at 15,15.
        if (getWidth()==0)
        {
            return;
        }
        if (legend != null && document.showLegend)
        {
            if (legendX + legend.getWidth()*Statics.prefsDialog.graphicsScale
            > getWidth())
            {
                legendX = (int) (getWidth() - legend.getWidth()*Statics.prefsDialog.graphicsScale
                           - 15);
            }
            if (legendY + legend.getHeight()*Statics.prefsDialog.graphicsScale
            > getHeight())
            {
                legendY = (int) (getHeight() - legend.getHeight()*Statics.prefsDialog.graphicsScale
                           - 15);
            }
            if (legendX < 15)
            {
                legendX = 15;
            }
            if (legendY < 15)
            {
                legendY = 15;
            }
        }
    }

    /***************************************
    * ADDITIONAL METHODS
    ***************************************/

    /** Gibt für ein gegebenes Bildmaß (Länge oder Breite) zurück, wie viele
     Hauptintervalle von etwa 90 (unskalierten) Bildpunkten hineinpassen.
     */
    private double ermittleEintAnz(int groesse)
    {
        // Example: 800 image pixels at sf 2 hold 800/2/90, about 4.44 intervals.
        double ret = groesse/sf/90;
        return ret;
    }



    /*****************************
    * Methode, die den größten positiven Exponenten einer Potenz berechnet,
    * die noch in die angegebene Zahl hinein paßt
    * param: Zahl (z.B. 1000)
    * return: 3 (10^3)
    ******************************/
    private int bestimmePotenz(double zahl)
    {
        // Counts decimal shifts until the integer part lies in 1..9: 1000 gives 3, 4.5 gives 0,
        // 0.05 gives -2 (0.5, then 5).
        int potenz = 0;
        if (zahl < 1)
        {
            do
            {
                zahl = zahl * 10;
                potenz++;
            }
            while ((int)zahl < 1);
            potenz = -potenz;
        }
        else
        {
            do
            {
                zahl = zahl / 10;
                potenz++;
            }
            while ((int)zahl >= 1);
            potenz--;
        }
        return potenz;
    }

    /** private int bestimmeDelta(int ersteZiffer)
     *
     * Bestimmt Anfangsdelta aus Anfangsziffer (und Exponent) und gibt
     * es zurück
     */
    private int bestimmeDelta(long ersteZiffer)
    {
        // Maps a leading digit to a spacing: 1 stays 1, 2 and 3 give 2, 4 to 7 give 5, 8 to 10
        // give 10; anything else gives 0, which the callers treat as keeping the old spacing.
        int delta = 0;
        if(ersteZiffer == 1) {delta = 1;}
        if(ersteZiffer == 2 || ersteZiffer == 3) {delta = 2;}
        if(ersteZiffer == 4|| ersteZiffer == 5) {delta = 5;}
        if(ersteZiffer == 6 || ersteZiffer == 7) {delta = 5;}
        if(ersteZiffer == 8 || ersteZiffer == 9) {delta = 10;}
        if(ersteZiffer == 10) {delta = 10;}

        return delta;

    }


    /** finds Min from model
     */
    private double findeXMin()
    {
        diagramm.getProjekt().getModelTable().tab.getSelectedRows();
        // Starts from modelXMin; with comparison values shown their X values can lower it,
        // counting only rows whose first curve value lies in the current Y range unless Y is on
        // auto too. Rows too short to read are skipped.
        int anz = plotArray.length;

        if(anz==0 || plotArray[0].length==0) return 1;
        double min=Double.MAX_VALUE;
        min=modelXMin;

        if(diagramm.getProjekt().getExtras().showVglWerte()) // consider just reference values
        {
            for(double[] wertePlotArray1 : wertePlotArray) {
                try {
                    double xvalue = wertePlotArray1[0];
                    double yvalue = wertePlotArray1[1];
                    if ((hochAnp) || (yvalue > YMin && yvalue < YMax)) {
                        if (xvalue < min) {
                            min = xvalue;
                        }
                    }
                } catch (Exception ex) // falls bei non-equigap eine value nicht angegeben wurde,
                {                 //                  (außerhalb des Bereichs)
                }
            }
        }

        /* Wenn Nullpunkt in der Nähe, dann zeige ihn unbedingt an: */
        if(min>0 && XMax>0 && achseSichtbar)
        {
            // With axes kept visible, a positive minimum drops to 0 so the up axis stays in view,
            // e.g. data from 3 to 8 gives 0..8 before the margin.
            min=0;
        }

        return min;
    }


    /** finds Max from model
     */
    private double findeXMax()
    {
        diagramm.getProjekt().getModelTable().tab.getSelectedRows();
        // Mirror of findeXMin: starts from modelXMax and raises a negative maximum to 0 when axes
        // are kept visible.
        int anz = plotArray.length;
        if(anz==0) return 1;
        double max=-Double.MAX_VALUE;
        max=modelXMax;

        if(diagramm.getProjekt().getExtras().showVglWerte())
        {
            for(double[] wertePlotArray1 : wertePlotArray) {
                try {
                    double xvalue = wertePlotArray1[0];
                    double yvalue = wertePlotArray1[1];

                    // Only adapt to graphs that are near the visible ks!
                    if ((hochAnp) || (yvalue > YMin && yvalue < YMax)) {
                        if (xvalue > max) {
                            max = xvalue;
                        }
                    }
                } catch (Exception ex) // falls bei non-equigap eine value nicht angegeben wurde,
                {                 //                  (außerhalb des Bereichs)
                }
            }
        }

        /* Wenn Nullpunkt in der Nähe, dann zeige ihn unbedingt an: */
        if(max<0 && XMin<0 && achseSichtbar)
        {
            max=0;
        }

        return max;
    }


    /** finds Min from model
     */
    private double findeYMin()
    {
        diagramm.getProjekt().getModelTable().tab.getSelectedRows();
        // Considers every curve column of the comparison values, limited to rows whose X lies in
        // the current X range unless X is on auto; an empty plotArray yields -1.
        int anz = plotArray.length;
        if(anz==0) return -1;
        double min=Double.MAX_VALUE,yvalue=Double.MAX_VALUE;

        min=modelYMin;

        if(diagramm.getProjekt().getExtras().showVglWerte())
        {
            for(double[] wertePlotArray1 : wertePlotArray) {
                try {
                    double xvalue = wertePlotArray1[0];

                    if ((rechtsAnp) || (xvalue > XMin && xvalue < XMax)) {
                        for (int j = 1; j < wertePlotArray1.length; j++) //columns:
                        {
                            yvalue = wertePlotArray1[j];
                            if (yvalue < min) {
                                min = yvalue;
                            }
                        }
                    }
                } catch (Exception ex) // falls bei non-equigap eine value nicht angegeben wurde,
                {                 //                  (außerhalb des Bereichs)
                }
            }
        }


        /* Wenn Nullpunkt in der Nähe, dann zeige ihn unbedingt an: */
        if(min>0 && YMax>0 && achseSichtbar)
        {
            min=0;
        }
        return min;
    }

    /** finds Max from model
     */
    private double findeYMax()
    {
        diagramm.getProjekt().getModelTable().tab.getSelectedRows();
        // Same for the maximum; an empty plotArray yields 1, so the Y range falls back to -1..1
        // before the margin.
        int anz = plotArray.length;
        if(anz==0) return 1;

        double max=-Double.MAX_VALUE,yvalue=-Double.MAX_VALUE;


        max=modelYMax;

        if(diagramm.getProjekt().getExtras().showVglWerte())
        {
            for(double[] wertePlotArray1 : wertePlotArray) {
                try {
                    double xvalue = wertePlotArray1[0];

                    if ((rechtsAnp) || (xvalue > XMin && xvalue < XMax)) {
                        for (int j = 1; j < wertePlotArray1.length; j++) //columns:
                        {
                            yvalue = wertePlotArray1[j];

                            if (yvalue > max) {
                                max = yvalue;
                            }
                        }
                    }
                } catch (Exception ex) // falls bei non-equigap eine value nicht angegeben wurde,
                {                 //                  (außerhalb des Bereichs)
                }
            }
        }


        /* Wenn Nullpunkt in der Nähe, dann zeige ihn unbedingt an: */
        if(max<0 && YMin<0 && achseSichtbar)
        {
            max=0;
        }

        return max;
    }

    /* DATENSPEICHERN */

    /** Liest die Einstellungen des Koordinatensystems aus dem Stream.
     *
     */
    public void readData(ObjectInputStream objstr,float datversion,String kennung)
    throws Exception
    {
        // Reads in exactly the order writeData writes; files before version 2.5 carry two extra
        // booleans after the subdivisions, and legend positions are read only for versions after
        // 2.3.
        XBigTickDist = objstr.readDouble();
        YBigTickDist = objstr.readDouble();
        autoGitterX = objstr.readBoolean();
        autoGitterY = objstr.readBoolean();
        XSmallTicks = objstr.readInt();
        YSmallTicks = objstr.readInt();
		if (datversion < 2.5)
		{
			objstr.readBoolean();
			objstr.readBoolean();
		}
        varRechtsStr = GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
        rechtsAnp = objstr.readBoolean();
        XMin = objstr.readDouble();
        XMax = objstr.readDouble();
        varHochStr = GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
        hochAnp = objstr.readBoolean();
        YMin = objstr.readDouble();
        YMax = objstr.readDouble();
        achseSichtbar=objstr.readBoolean();
        // Also stores both strings as document defaults for this system.
        setAuftragungsStringsOhneUpdate(varRechtsStr, varHochStr);

        if(datversion>2.3)
        {
            legendX = objstr.readInt();
            legendY = objstr.readInt();
        }
    }


    /** Liest die Einstellungen des Koordinatensystems im alten Dateiformat
     * aus dem Stream.
     */
    public void readDataV12(ObjectInputStream objstr) throws Exception
    {
        //settings
        double xbig=objstr.readDouble();
        // Old layout with document-wide options mixed in: every value is read into locals first
        // and applied afterwards, so a read failure midway leaves this object and the document
        // unchanged.
        double ybig=objstr.readDouble();
        boolean agx=objstr.readBoolean();
        boolean agy=objstr.readBoolean();
        boolean smg=objstr.readBoolean();
        int xsmt=objstr.readInt();
        int ysmt=objstr.readInt();
        objstr.readBoolean();
        objstr.readBoolean();
        boolean ssmg=objstr.readBoolean();
        boolean achsf=objstr.readBoolean();
        boolean sr=objstr.readBoolean();
        boolean ad=objstr.readBoolean();

        // Auftragungsstrings und Achsengrenzen
        String vr=GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
        boolean ra=objstr.readBoolean();
        double xmi=objstr.readDouble();
        double xma=objstr.readDouble();
        String vh=GreekLetterConstPanel.applySmartInputOnLoad(objstr.readUTF());
        boolean ha=objstr.readBoolean();
        double ymi=objstr.readDouble();
        double yma=objstr.readDouble();


        boolean as=objstr.readBoolean();
        int zf=objstr.readInt();
        int af=objstr.readInt();

        XBigTickDist=xbig;
        YBigTickDist=ybig;
        autoGitterX=agx;
        autoGitterY=agy;
        // Grid, colouring, wheel and stretch switches are set on the document, not on this system.
        document.showMainGrid=smg;
        XSmallTicks=xsmt;
        YSmallTicks=ysmt;
        document.showSmallGrid=ssmg;
        document.achsenFaerben=achsf;
        document.scrollRad=sr;
        document.achsenDehnen=ad;

        XMin=xmi;
        XMax=xma;
        YMin=ymi;
        YMax=yma;
        achseSichtbar=as;
        setAuftragungsStringsOhneUpdate(GreekLetterConstPanel.repairCDot(vr),
                 GreekLetterConstPanel.repairCDot(vh));
        rechtsAnp=ra;
        hochAnp=ha;
        diagramm.plotAll=true;
        // Stored ints are RGB values for the diagram's draw and selection colours.
        diagramm.zeichenFarbe=new Color(zf);
        diagramm.auswahlFarbe=new Color(af);
    }


    /** Schreibt die Einstellungen des Koordinatensystems in den Stream.
     */
    public void writeData(ObjectOutputStream objstr) throws Exception
    {
        // Field order is the file format; readData reads it back in the same order.
        objstr.writeDouble(XBigTickDist);
        objstr.writeDouble(YBigTickDist);
        objstr.writeBoolean(autoGitterX);
        objstr.writeBoolean(autoGitterY);
        objstr.writeInt(XSmallTicks);
        objstr.writeInt(YSmallTicks);
        objstr.writeUTF(varRechtsStr);
        objstr.writeBoolean(rechtsAnp);
        objstr.writeDouble(XMin);
        objstr.writeDouble(XMax);
        objstr.writeUTF(varHochStr);
        objstr.writeBoolean(hochAnp);
        objstr.writeDouble(YMin);
        objstr.writeDouble(YMax);
        objstr.writeBoolean(achseSichtbar);
        objstr.writeInt(legendX);
        objstr.writeInt(legendY);
    }


    /** Zeichnet Diagramm in einem Image!
     */
    public void export(Graphics g)
    {
            // Scales by the square of 1/scale: at sf 2 drawing happens at a quarter of the size,
            // at sf 1 unscaled. The full content is then drawn straight into g, framed by a border
            // 2*scale wide, and the legend added.
            double scalefac=1f/getScale();
            ((Graphics2D)g).scale(scalefac*scalefac,scalefac*scalefac);

            zeichneAllesInGraphics(g,ks_image);

            //Rand setzen:
            g.setColor(Color.BLACK);
            ((Graphics2D)g).setStroke(new
                   BasicStroke(2*getScale()));
            g.drawRect(0,0,ks_image.getWidth()-1,ks_image.getHeight()-1);

            if(document.showLegend)
            {
                int dx=legendX;
                g.translate(dx,legendY);
                legend.paint(g);
                g.translate(-dx,-legendY);
            }
    }


} // class Koordinatensystem
