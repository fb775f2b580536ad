/*
 * Hosts one to four 2D coordinate systems, or a single 3D one, in a white panel and arranges them
 * with nested split panes whose dividers are custom painted. It serializes and restores that
 * arrangement as a marker string followed by each system's data in list order, and it forwards
 * regenerate and redraw requests to every system. When overlayState is not OL_NO, a transparent
 * overlay panel is added on top and shows a slider for one plot setting. Mouse and key handlers on
 * that overlay write the chosen value straight into the document, and escape restores a snapshot
 * taken when the overlay opened. It also starts, pauses and stops the slow-motion worker.
 */
package de.zallevo.base;

import de.zallevo.guitools.SlomoThread;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**************************************************************************************************************
 * Diagram ist ein Container fuer ein oder mehrere Koordinatensysteme
 **************************************************************************************************************/

public class Diagram extends JPanel implements MouseListener, MouseMotionListener, KeyListener {

	/**
	 * Built once per class load by erzeugeFarbArray, with 306 entries. Color overlay values are
	 * indices into this array, and the color slider draws one pixel column per entry.
	 */
	public static final Color[] colorArray = Diagram.erzeugeFarbArray();

	private final Document document;
	private final ResourceBundle rbundle =
			ResourceBundle.getBundle("de/zallevo/base/resources/Diagramm", Statics.locale);

	/**
	 * Each UI paints its divider in the sidebar color and suppresses the border. BasicSplitPaneUI
	 * keeps a reference to the pane it is installed on, so nested panes that are shown together
	 * need separate instances.
	 */
	private final BasicSplitPaneUI splitPaneHDivUI; // divider between top and bottom component
	private final BasicSplitPaneUI splitPaneVDivUI; // divider between left and right component
	private final BasicSplitPaneUI splitPaneHDivUI2; // divider of the inner top/bottom split pane
	private final BasicSplitPaneUI splitPaneVDivUI2; // divider of the inner left/right split pane

	/**
	 * Transparent layer placed over the coordinate systems while an overlay mode is active. It
	 * receives the mouse and key events, and paintOverlay draws the slider on it after the normal
	 * children are painted.
	 */
	private final JPanel overlay = new JPanel() {
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (overlayState != OL_NO) {
				paintOverlay(g);
			}
		}
	};

	/**
	 * The ordering of these codes matters. paintOverlay tests state <= OL_COLORCVAL, and
	 * mousePressed steps through them with ++ and --. Codes 1-4 concern the model plot, 5-7 the
	 * function and 8-9 the comparison values.
	 */
	protected final static int OL_NO = 0;
	protected final static int OL_PGRMODEL = 1;
	protected final static int OL_LINEMODEL = 2;
	protected final static int OL_COLORMODEL = 3;
	protected final static int OL_SELCOLORMODEL = 4;
	protected final static int OL_LINEFKT = 5;
	protected final static int OL_STRICHFKT = 6;
	protected final static int OL_COLORFKT = 7;
	protected final static int OL_PKTGRCVAL = 8;
	protected final static int OL_COLORCVAL = 9;
	protected int overlayState;
	/**
	 * For the size modes this is the number of filled cells, from 0 to 16. For the color modes it
	 * is an index into colorArray.
	 */
	protected int overlayValue;

	/**
	 * Snapshot of the document's plot settings, taken by savePlotParameter when an overlay opens
	 * and written back by restorePlotParameter on escape.
	 */
	private int modelPunktGroesse_save,   // values for .. ModelValue
			modelLinienStaerke_save,
			modelZeichFarbIndex,
			modelAusFarbIndex,

			fktBreite_save,          // values for .. FktValue
			fktStrichelung_save,
			fktFarbIndex_save,

			wertePktGr_save,         // values for .. CValue
			werteFarbIndex_save;

	public ArrayList<Koordinatensystem> koordinatensysteme = new ArrayList<>();
	protected Koordinatensystem aktKS;

	protected boolean nebeneinander = false;
	public boolean plotAll = true;

	protected Color zeichenFarbe;
	protected Color auswahlFarbe;

	SlomoThread slomoThread;

	/**************************************************************************************************************
	 * Konstruktor
	 **************************************************************************************************************/
	public Diagram(Document doc) {
		// init() runs before the four divider UIs are assigned. That is only possible because the
		// single system it creates never installs a split pane UI.
		document = doc;
		init();

		// Divider for top/bottom splits: fills the full width but leaves a 1-pixel strip at the
		// top and bottom.
		splitPaneHDivUI = new BasicSplitPaneUI() {
			@Override
			public BasicSplitPaneDivider createDefaultDivider() {
				return new BasicSplitPaneDivider(this) {
					@Override
					public void setBorder(Border b) {
					}

					@Override
					public void paint(Graphics g) {
						g.setColor(Statics.sidebarBackButtColor_ro);
						g.fillRect(0, 1, getSize().width, getSize().height - 2);
						super.paint(g);
					}
				};
			}
		};

		// Divider for left/right splits: fills the full height but leaves a 1-pixel strip on each
		// side.
		splitPaneVDivUI = new BasicSplitPaneUI() {
			@Override
			public BasicSplitPaneDivider createDefaultDivider() {
				return new BasicSplitPaneDivider(this) {
					@Override
					public void setBorder(Border b) {
					}

					@Override
					public void paint(Graphics g) {
						g.setColor(Statics.sidebarBackButtColor_ro);
						g.fillRect(1, 0, getSize().width - 2, getSize().height);
						super.paint(g);
					}
				};
			}
		};

		splitPaneHDivUI2 = new BasicSplitPaneUI() {
			@Override
			public BasicSplitPaneDivider createDefaultDivider() {
				return new BasicSplitPaneDivider(this) {
					@Override
					public void setBorder(Border b) {
					}

					@Override
					public void paint(Graphics g) {
						g.setColor(Statics.sidebarBackButtColor_ro);
						g.fillRect(0, 1, getSize().width, getSize().height - 2);
						super.paint(g);
					}
				};
			}
		};

		splitPaneVDivUI2 = new BasicSplitPaneUI() {
			@Override
			public BasicSplitPaneDivider createDefaultDivider() {
				return new BasicSplitPaneDivider(this) {
					@Override
					public void setBorder(Border b) {
					}

					@Override
					public void paint(Graphics g) {
						g.setColor(Statics.sidebarBackButtColor_ro);
						g.fillRect(1, 0, getSize().width - 2, getSize().height);
						super.paint(g);
					}
				};
			}
		};
	}

	/**************************************************************************************************************
	 * initialisiert Layout, Overlay-Listener und legt ein erstes Koordinatensystem an
	 *
	 **************************************************************************************************************/
	public final void init() {
		// Children are placed by hand because the layout is null, so every resize must re-run
		// layoutKSysteme and re-size the overlay.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent evt) {
				hasBeenResized();
			}
		});
		setLayout(null);
		setBackground(Color.white);
		// Alpha 0 keeps the diagram visible underneath the overlay's own drawing.
		overlay.setBackground(new Color(0, 0, 0, 0));
		overlay.addMouseListener(this);
		overlay.addMouseMotionListener(this);
		overlay.addKeyListener(this);
		// Passes update=false because no viewer exists yet to redraw into.
		createKSysteme(1, true, false); // just 1 KS at the beginning
	}

	/**************************************************************************************************************
	 * layt Koordinatensysteme neu: es sind bislang nur bis zu 4 KS vorgesehen
	 *
	 **************************************************************************************************************/
	private void layoutKSysteme() {
		// Stretches the single top-level child, which is either a coordinate system or the
		// outermost split pane, to the whole panel.
		getComponent(0).setBounds(0, 0, getWidth(), getHeight());
		for (Koordinatensystem koordinatensystem : koordinatensysteme) {
			// With four systems, each system sits in an inner split pane whose parent is the outer
			// pane, so the grandparent is laid out. With fewer systems, the direct parent is the
			// pane or this panel itself.
			if (koordinatensysteme.size() > 3)
				koordinatensystem.getParent().getParent().doLayout();
			else
				koordinatensystem.getParent().doLayout();
			// The legend is adjusted after the layout so it uses the new size.
			koordinatensystem.adjustLegend();
		}
	}

	public void clearKSListe() {
		// Only the list is emptied; components already added stay in the panel until the next
		// removeAll in a create method.
		koordinatensysteme.clear();
	}

	public void hasBeenResized() {
		layoutKSysteme();
		// The overlay always covers the full panel, matching the centre-based coordinates used in
		// paintOverlay and the mouse handlers.
		overlay.setBounds(0, 0, getWidth(), getHeight());
	}

	/**************************************************************************************************************
	 * creates 1, 2 or 3 (side by side or one below the other) or 4 (2*2) coordinate systems
	 * and activates the first one. Calls updateDiagramPlus() if update is true.
	 *
	 * @param anzahl number of coordinate systems to create (1, 2, 3 or 4)
	 * @param neben  true if the coordinate systems are placed side by side
	 * @param update true if the diagram is to be updated afterwards
	 **************************************************************************************************************/

	public final void createKSysteme(int anzahl, boolean neben, boolean update) {
		Statics.print("CreateKS...");
		Koordinatensystem k1 = null;
		nebeneinander = neben;
		// Old components and any overlay are discarded, and the overlay mode is reset, so the new
		// layout starts without a slider shown.
		this.removeAll();
		overlayState = OL_NO;
		koordinatensysteme.clear();
		// Any count other than 1 to 4 matches no case. k1 then stays null, the panel and list are
		// left empty, and the error branch below returns.
		switch (anzahl) {
			case 1:
				// Each system receives this diagram and a running number from 1 to anzahl, and is
				// added to the list in that order. The read and write code relies on this list
				// order.
				k1 = new Koordinatensystem(this, 1);
				k1.checkAuftragungsStrings();
				koordinatensysteme.add(k1);
				add(k1);
				validate();
				break;
			case 2: {
				JSplitPane sp = new JSplitPane();
				sp.setDividerSize(5);
				// A resize weight of 0.5 splits extra space evenly, so both systems keep equal
				// size when the window grows.
				sp.setResizeWeight(0.5);
				add(sp);
				k1 = new Koordinatensystem(this, 1);
				k1.checkAuftragungsStrings();
				koordinatensysteme.add(k1);
				Koordinatensystem k2 = new Koordinatensystem(this, 2);
				k2.checkAuftragungsStrings();
				koordinatensysteme.add(k2);
				if (nebeneinander) {
					sp.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
					sp.setLeftComponent(k1);
					sp.setRightComponent(k2);
					sp.setUI(splitPaneVDivUI);
				} else {
					sp.setOrientation(JSplitPane.VERTICAL_SPLIT);
					sp.setTopComponent(k1);
					sp.setBottomComponent(k2);
					sp.setUI(splitPaneHDivUI);
				}

				sp.setDividerLocation(0.5);

				sp.setBorder(null);
				break;
			}
			case 3: {
				JSplitPane sp1 = new JSplitPane();
				sp1.setDividerSize(5);
				// The outer pane gives a third of the space to the first system. The inner pane
				// halves the rest, so each of the three gets about a third: 0.33 + 0.67*0.5 ≈
				// 0.33.
				sp1.setResizeWeight(0.33);

				JSplitPane sp2 = new JSplitPane();
				sp2.setDividerSize(5);
				sp2.setResizeWeight(0.5);
				add(sp1);
				k1 = new Koordinatensystem(this, 1);
				k1.checkAuftragungsStrings();
				koordinatensysteme.add(k1);
				Koordinatensystem k2 = new Koordinatensystem(this, 2);
				k2.checkAuftragungsStrings();
				koordinatensysteme.add(k2);
				Koordinatensystem k3 = new Koordinatensystem(this, 3);
				k3.checkAuftragungsStrings();
				koordinatensysteme.add(k3);
				if (nebeneinander) {
					sp1.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
					sp2.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
					sp1.setLeftComponent(k1);
					sp1.setRightComponent(sp2);
					sp1.setUI(splitPaneVDivUI);
					sp2.setLeftComponent(k2);
					sp2.setRightComponent(k3);
					sp2.setUI(splitPaneVDivUI2);
				} else {
					sp1.setOrientation(JSplitPane.VERTICAL_SPLIT);
					sp2.setOrientation(JSplitPane.VERTICAL_SPLIT);
					sp1.setTopComponent(k1);
					sp1.setBottomComponent(sp2);
					sp1.setUI(splitPaneHDivUI);
					sp2.setTopComponent(k2);
					sp2.setBottomComponent(k3);
					sp2.setUI(splitPaneHDivUI2);
				}
				sp1.setBorder(null);
				sp2.setBorder(null);
				sp1.setDividerLocation(0.33);
				sp2.setDividerLocation(0.5);
				break;
			}
			case 4: {
				// For four systems, neben is ignored and a fixed 2×2 grid is built. The outer pane
				// stacks two horizontal panes, the first holding systems 1 and 2 and the second
				// holding 3 and 4.
				JSplitPane sp1 = new JSplitPane();
				sp1.setDividerSize(5);
				sp1.setResizeWeight(0.5);
				JSplitPane sp2 = new JSplitPane();
				sp2.setDividerSize(5);
				sp2.setResizeWeight(0.5);
				sp2.setBorder(null);

				JSplitPane sp3 = new JSplitPane();
				sp3.setDividerSize(5);
				sp3.setResizeWeight(0.5);
				sp3.setBorder(null);

				add(sp1);
				k1 = new Koordinatensystem(this, 1);
				k1.checkAuftragungsStrings();
				koordinatensysteme.add(k1);
				Koordinatensystem k2 = new Koordinatensystem(this, 2);
				k2.checkAuftragungsStrings();
				koordinatensysteme.add(k2);
				Koordinatensystem k3 = new Koordinatensystem(this, 3);
				k3.checkAuftragungsStrings();
				koordinatensysteme.add(k3);
				Koordinatensystem k4 = new Koordinatensystem(this, 4);
				k4.checkAuftragungsStrings();
				koordinatensysteme.add(k4);

				// The outer pane splits vertically while the two inner panes split horizontally.
				// For these panes, setLeft/RightComponent act as top/bottom on the vertical one.
				sp1.setOrientation(JSplitPane.VERTICAL_SPLIT);
				sp2.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
				sp3.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
				sp1.setLeftComponent(sp2);
				sp1.setRightComponent(sp3);
				sp1.setUI(splitPaneHDivUI);

				sp2.setLeftComponent(k1);
				sp2.setRightComponent(k2);
				sp3.setUI(splitPaneVDivUI);

				sp3.setLeftComponent(k3);
				sp3.setRightComponent(k4);
				sp3.setUI(splitPaneVDivUI);

				sp1.setBorder(null);
				sp2.setBorder(null);
				sp3.setBorder(null);

				sp1.setDividerLocation(0.5);
				sp2.setDividerLocation(0.5);
				sp3.setDividerLocation(0.5);
				break;
			}

		}

		// Layout runs before activation so the new systems already have sizes when the first one
		// becomes active.
		layoutKSysteme();
		if (k1 == null) {
			document.errorMsg("Error!", "Could not create coordinate systems.", null, true);
			return;
		}
		// The first system becomes the active one. The redraw runs only when the caller asks, and
		// in any case the document is marked as changed.
		k1.activate();

		if (update)
			updateDiagramPlus();
		document.setChanged(true);
		Statics.println("fertig mit CreateKS");

	}    // end of createKSysteme

	public void createKSystem3D() {

		Statics.println("Anfang mit CreateKS3D");
		this.removeAll();
		overlayState = OL_NO;
		koordinatensysteme.clear();
		// Replaces every 2D system with a single 3D system that fills the panel without split
		// panes.
		Koordinatensystem k = new Koordinatensystem3D(this);

		koordinatensysteme.add(k);
		add(k);
		k.activate();
		// Unlike createKSysteme, the system is activated before its strings are checked, and the
		// document is not marked as changed.
		k.checkAuftragungsStrings();
		layoutKSysteme();

		Statics.println("fertig mit CreateKS3D");
	} // end of createKSystem3D


	/**
	 * Reads the format that carries the system count in kennung. Example: "\nKSData3u\n" gives
	 * three stacked systems. "KSData3D" contains none of the 2-, 3- or 4-system markers, so
	 * ksanzahl stays 1 and the 3D branch runs.
	 */
	public void readKSDataV12(String kennung, ObjectInputStream ostr) throws Exception {
		Statics.println("*now reading Diagram (" + kennung + ") ...");
		int ksanzahl = 1;
		boolean neben = true;
		// KSData4 is tested first. A marker without a digit, such as plain "KSData", falls through
		// to one system side by side.
		if (kennung.contains("KSData4")) ksanzahl = 4;
		else if (kennung.contains("KSData3n")) ksanzahl = 3;
		else if (kennung.contains("KSData3u")) {
			ksanzahl = 3;
			neben = false;
		} else if (kennung.contains("KSData2n")) ksanzahl = 2;
		else if (kennung.contains("KSData2u")) {
			ksanzahl = 2;
			neben = false;
		}
		if (kennung.contains("KSData3D")) {    // just 1  3D-KS
			createKSystem3D();
			aktKS.readDataV12(ostr);
		} else {
			createKSysteme(ksanzahl, neben, false);
			// Systems are read in list order, which is the order writeDiagramm wrote them. The
			// stream therefore holds one data block per system in creation order.
			for (int i = 0; i < koordinatensysteme.size(); i++) {
				Koordinatensystem ks = koordinatensysteme.get(i);
				Statics.print("read KS" + i + "...");
				ks.readDataV12(ostr);
			}
		}
		// Keeps the viewer's layout submenu in step with the count and arrangement just read.
		document.getViewer().getMenus().adjustDarstSubMenu(ksanzahl, neben);

		// Only the active system's plot arrays are regenerated and drawn here. The other systems
		// are filled by readDataV12 alone.
		aktKS.generateAllPlotArrays();
		aktKS.zeichneAlles();
		Statics.println("\n*Diagram data read");
	} // end of readKSDataV12


	public void readDiagramm(ObjectInputStream ostr, float datversion, String kennung) throws Exception {
		// Newer streams announce their layout in kennung itself, while the older format reads a
		// separate marker below.
		if (kennung.contains("KSData")) {
			readKSDataV12(kennung, ostr);
			return;
		}
		// Files older than 2.2 store global display options ahead of the marker; they are read
		// straight into the document's fields in this fixed order.
		if (datversion < 2.2) {  // attributes of ksys up to 2.1
			document.fontNumber = ostr.readInt();
			document.fontSize = ostr.readInt();
			document.showSmallGrid = ostr.readBoolean();
			document.achsenFaerben = ostr.readBoolean();
			document.scrollRad = ostr.readBoolean();
			document.achsenDehnen = ostr.readBoolean();
			document.showLegend = ostr.readBoolean();
		}
		int ksanzahl = 1;
		boolean neben = true;
		// The passed kennung is replaced by the marker string read from the stream, and that
		// string is also handed to each system's readData.
		kennung = ostr.readUTF();
		if (kennung.contains("KSData4")) ksanzahl = 4;
		else if (kennung.contains("KSData3n")) ksanzahl = 3;
		else if (kennung.contains("KSData3u")) {
			ksanzahl = 3;
			neben = false;
		} else if (kennung.contains("KSData2n")) ksanzahl = 2;
		else if (kennung.contains("KSData2u")) {
			ksanzahl = 2;
			neben = false;
		}
		if (kennung.contains("KSData3D")) {    // just 1  3D-KS
			createKSystem3D();
			aktKS.readData(ostr, datversion, kennung);
		} else {
			createKSysteme(ksanzahl, neben, false);
			for (Koordinatensystem koordinatensystem : koordinatensysteme) {
				// Plot arrays are generated per system right after its data is read, but nothing
				// is redrawn here.
				koordinatensystem.readData(ostr, datversion, kennung);
				koordinatensystem.generateAllPlotArrays();
			}
		}
	} // end of readDiagramm


	/**************************************************************************************************************
	 * writes this diagram to the output stream,
	 * namely a string with the info how many coordinate systems there are
	 * and the coordinate systems themselves
	 *
	 * @param objstr  output stream to write this diagram to
	 * @throws Exception error message if writing is not possible
	 **************************************************************************************************************/

	public void writeDiagramm(ObjectOutputStream objstr) throws Exception {
		// Layout: the tag "DiagrammData", a marker surrounded by newlines, then each system's
		// data. Readers find the marker with contains(), so the newlines do no harm.
		objstr.writeUTF("DiagrammData");
		// The 3D case is chosen by the type of the active system, and only that one system is
		// written.
		if (aktKS instanceof Koordinatensystem3D) {
			objstr.writeUTF("\nKSData3D\n");
			aktKS.writeData(objstr);
		} else {
			switch (koordinatensysteme.size()) {
				case 1:
					objstr.writeUTF("\nKSData\n");
					break;
				case 2:
					if (nebeneinander) objstr.writeUTF("\nKSData2n\n");
					else objstr.writeUTF("\nKSData2u\n");
					break;
				case 3:
					if (nebeneinander) objstr.writeUTF("\nKSData3n\n");
					else objstr.writeUTF("\nKSData3u\n");
					break;
				case 4:
					objstr.writeUTF("\nKSData4\n");
					break;
			}
			// Written in list order, matching the order the read methods create and fill them.
			for (Koordinatensystem koordinatensystem : koordinatensysteme) koordinatensystem.writeData(objstr);
		}
	} // end of writeDiagramm

	/**
	 * Sets mode and value directly. Unlike showOverlay, it takes no snapshot for escape and does
	 * not repaint.
	 */
	public void setSliderStatus(int status, int value) {
		this.overlayState = status;
		this.overlayValue = value;
	}

	/**************************************************************************************************************
	 * updates the data in all Koordinatensysteme
	 * without repainting!
	 ***************************************************************************************************************/

	public void updateDiagramOhnePaint() {
		Statics.println("UpdateDiagrammOhnePaint...");
		koordinatensysteme.forEach(k -> k.generateAllPlotArrays());
	} // end of updateDiagramOhnePaint()

	/**************************************************************************************************************
	 * updates the data in all Koordinatensysteme
	 * and repaints                                        + zeichnet Diagramm neu
	 * ruft generateAllPlotArrays() fuer jedes Koordinatensystem auf
	 **************************************************************************************************************/

	public void updateDiagramPlus() {
		// Returns early while the document has no viewer, because redrawDiagram uses the viewer's
		// slider.
		if (document.getViewer() == null) return;
		Statics.println("UpdateDiagrammMitRedraw...");
		koordinatensysteme.forEach(k -> k.generateAllPlotArrays());
		redrawDiagram();
	} // end of updateDiagramPlus()

	/**
	 * Regenerates only the comparison-value plots of each system, then redraws everything.
	 */
	public void updateWertePlots() {
		if (document.getViewer() == null) return;
		Statics.println("UpdateWerteMitRedraw...");

		koordinatensysteme.forEach(k -> k.generateWertePlotArrays());
		redrawDiagram();
	}

	public void startSlomoAnimation() {
		// Any running worker is stopped first, so two slow-motion workers never run at once.
		stopSlomoAnimation();
		slomoThread = new SlomoThread(document.getModel(), document.getViewer().getAnimationSpeed());
		slomoThread.execute();
	}

	public void stopSlomoAnimation() {
		// Requests cancellation every 10 ms until the worker reports it is done, so this blocks
		// the caller until then. Interrupts during the sleep are ignored and the loop continues.
		if (slomoThread != null) while (!slomoThread.isDone()) {
			slomoThread.cancel(true);
			try {
				Thread.sleep(10);
			} catch (InterruptedException ignore) {
			}
		}
		// The button's name records the animation state for the viewer: "nothing" after a stop,
		// "slomopaused" after a pause.
		document.getViewer().slomoButt.setName("nothing");
	}

	/**
	 * Stops the worker the same way as stopSlomoAnimation but marks the button as paused. It does
	 * nothing if no worker was ever started.
	 */
	public void pauseSlomoAnimation() {
		if (slomoThread == null) return;
		while (!slomoThread.isDone()) {
			slomoThread.cancel(true);
			try {
				Thread.sleep(10);
			} catch (InterruptedException ignore) {
			}
		}
		document.getViewer().slomoButt.setName("slomopaused");
	}

	public void resumeSlomoAnimation() {
		// A fresh worker is created because a finished one is not restarted. It begins at the
		// current position of the calculation-length slider.
		slomoThread = new SlomoThread(document.getModel(), document.getViewer().getAnimationSpeed());
		slomoThread.setStartValue(document.getViewer().getCalcLengthSliderValue());
		slomoThread.execute();
	}

	/**************************************************************************************************************
	 * zeichnet Diagramm neu
	 * ohne daten neu zu generieren
	 * ruft nur zeichneAlles() fuer jedes Koordinatensystem auf
	 **************************************************************************************************************/

	public void redrawDiagram() {
		// Moves the slider to 100 before drawing all systems in full.
		document.getViewer().setCalcLengthSlider(100, false); // just re-adjust calc line length
		koordinatensysteme.forEach(k -> k.zeichneAlles());
	}

	/**************************************************************************************************************
	 * zeichnet Diagramm neu, bis zur Stelle to
	 * ohne daten neu zu generieren
	 * ruft nur zeichneTeils() fuer jedes Koordinatensystem auf
	 **************************************************************************************************************/

	public void redrawDiagramBis(int to) {
		// Each system draws only up to index to, and the slider is moved to match. The final
		// true/false argument is the only difference from redrawDiagramBisSlider.
		document.getViewer().setCalcLengthSlider(to, false);
		koordinatensysteme.forEach(k -> k.zeichneTeils(0, to, false));
	}

	/**************************************************************************************************************
	 * needed for redrawing when slider works AND just added point ....
	 **************************************************************************************************************/

	public void redrawDiagramBisSlider(int to) {
		document.getViewer().setCalcLengthSlider(to, false);
		koordinatensysteme.forEach(k -> k.zeichneTeils(0, to, true));
	}

	/**************************************************************************************************************
	 * paint uses paint of superclass; if an overlay mode is set, the overlay is added on top of the drawing.
	 *
	 * @param g graphic surface to paint on
	 **************************************************************************************************************/
	@Override
	public void paint(Graphics g) {
		// The overlay is added lazily here, so showOverlay only has to set the state and call
		// repaint.
		if (overlayState != OL_NO) {
			if (!overlay.isShowing()) {
				this.add(overlay, 0); // index 0: overlay is painted on top of the other components
			}
			// Focus is requested so that the arrow, enter and escape keys reach the overlay's key
			// listener.
			overlay.requestFocus();
		}
		super.paint(g);
	}

	/**************************************************************************************************************
	 * paints overlay when some overlay mode selected
	 * mode = OL_PGRMODEL, OL_LINEMODEL etc.
	 *
	 * @param g graphic surface to paint on
	 **************************************************************************************************************/
	private void paintOverlay(Graphics g) {
		// Coordinates are centred on the panel. Example: a panel of 800×600 gives a 450×140 box
		// from (175,230), with the title baseline at y=280 and the slider row starting at y=320.
		if (overlayState == OL_NO || g == null) return;

		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (overlayState <= OL_COLORCVAL) {
			g.setColor(Statics.transpBGColor);
			final int left = getWidth() / 2 - 225;
			final int top = getHeight() / 2 - 70;
			final int hwidth = 225;
			g.fillRoundRect(left, top, 2 * hwidth, 140, 40, 40);

			g.setFont(new Font("Dialog", Font.BOLD, 26));

			// Each title is shifted left by half the width of its text to centre it. The arrows
			// show which directions mousePressed allows: a missing arrow marks the first or last
			// mode of a group.
			if (overlayState == OL_PGRMODEL) {
				String s = rbundle.getString("Punktgröße_DGL");
				drawSpecial(g, "  " + s + " →", left + hwidth - g.getFontMetrics().stringWidth(s) / 2 - 30, top + 50);
			}
			if (overlayState == OL_LINEMODEL) {
				String s = rbundle.getString("Linienstärke_DGL");
				drawSpecial(g, "← " + s + " →", left + hwidth - g.getFontMetrics().stringWidth(s) / 2 - 40, top + 50);
			}
			if (overlayState == OL_COLORMODEL) {
				String s = rbundle.getString("Zeichenfarbe_DGL");
				drawSpecial(g, "← " + s + " →", left + hwidth - g.getFontMetrics().stringWidth(s) / 2 - 40, top + 50);
			}
			if (overlayState == OL_SELCOLORMODEL) {
				String s = rbundle.getString("Auswahlfarbe_DGL");
				drawSpecial(g, "← " + s + "  ", left + hwidth - g.getFontMetrics().stringWidth(s) / 2 - 40, top + 50);
			}
			if (overlayState == OL_LINEFKT) {
				String s = rbundle.getString("Linienstärke_Funktion");
				drawSpecial(g, "   " + s + " →", left + hwidth - g.getFontMetrics().stringWidth(s) / 2 - 30, top + 50);
			}
			if (overlayState == OL_STRICHFKT) {
				String s = rbundle.getString("Strichelung_Funktion");
				drawSpecial(g, "← " + s + " →", left + hwidth - g.getFontMetrics().stringWidth(s) / 2 - 40, top + 50);
			}
			if (overlayState == OL_COLORFKT) {
				String s = rbundle.getString("Farbe_der_Funktion");
				drawSpecial(g, "← " + s + "  ", left + hwidth - g.getFontMetrics().stringWidth(s) / 2 - 40, top + 50);
			}
			if (overlayState == OL_PKTGRCVAL) {
				String s = rbundle.getString("Punktgröße_Vergl.-Werte");
				drawSpecial(g, "   " + s + " →", left + hwidth - g.getFontMetrics().stringWidth(s) / 2 - 30, top + 50);
			}
			if (overlayState == OL_COLORCVAL) {
				String s = rbundle.getString("Farbe_der_Vergl.-Werte");
				drawSpecial(g, "← " + s + "  ", left + hwidth - g.getFontMetrics().stringWidth(s) / 2 - 40, top + 50);
			}
			// wg verschiedener Strichstaerken u. Punktgroessen unterschiedliche Rechtecke
			if (overlayState == OL_PGRMODEL || overlayState == OL_LINEMODEL || overlayState == OL_LINEFKT
					|| overlayState == OL_STRICHFKT || overlayState == OL_PKTGRCVAL) {
				g.setColor(Statics.transpBGColorDark);
				int i;
				// The 16 dark cells are 10 px wide on a 14 px pitch. The first overlayValue cells
				// are then redrawn white with a dark rounded outline. Example: a value of 5 lights
				// cells 0 to 4.
				for (i = 0; i < 16; i++) {
					g.fillRect(left + 120 + 14 * i, top + 90, 10, 12);
				}
				for (i = 0; i < overlayValue; i++) {
					g.setColor(Statics.transpBGColorDark);
					g.fillRoundRect(left + 119 + 14 * i, top + 90, 12, 13, 3, 3);

					g.setColor(new Color(250, 250, 250));
					g.fillRect(left + 120 + 14 * i, top + 90, 10, 12);
				}
			} else {
				g.setColor(Statics.transpBGColorDark);
				// Two offset dark rounded rectangles frame the color strip. The strip starts
				// (450-306)/2 = 72 px into the box, so the 306 colors are centred.
				g.fillRoundRect(left + (2 * hwidth - colorArray.length) / 2 - 2, top + 90 - 2,
						colorArray.length + 3, 16, 3, 3);
				g.fillRoundRect(left + (2 * hwidth - colorArray.length) / 2 - 1, top + 90 - 1,
						colorArray.length + 3, 16, 3, 3);
				// Draws one 13-pixel vertical line per color, so the x offset within the strip
				// equals the color index.
				for (int i = 0; i < colorArray.length; i++) {
					g.setColor(colorArray[i]);
					g.drawLine(i + left + (2 * hwidth - colorArray.length) / 2, top + 90,
							i + left + (2 * hwidth - colorArray.length) / 2, top + 102);
				}
				g.setColor(Color.BLACK);
				((Graphics2D) g).setStroke(new BasicStroke(2));

				// The black marker is centred on the column of the selected color.
				g.drawRoundRect(overlayValue + left + (2 * hwidth - colorArray.length) / 2 - 4, top + 90 - 5, 5, 22, 3, 3);
			}

		}
	}

	/**************************************************************************************************************
	 * paints string s with position moving back and additional position moving upward and forward
	 * so that it can easily be seen on every background
	 *
	 * @param g graphic surface to paint on
	 * @param s string to paint
	 * @param x x position (left) on the graphic surface
	 * @param y y position (lower) on the graphic surface
	 **************************************************************************************************************/
	private void drawSpecial(Graphics g, String s, int x, int y) {
		// Three dark copies at offsets (-1,-1), (+1,+1) and (+2,+2) form an outline and shadow.
		// The light text drawn last stays readable on any background.
		g.setColor(Statics.transpBGColorDark);
		g.drawString(s, x - 1, y - 1);
		g.drawString(s, x + 1, y + 1);
		g.drawString(s, x + 2, y + 2);
		g.setColor(new Color(250, 250, 250));
		g.drawString(s, x, y);
	}

	/**************************************************************************************************************
	 * shows overlay for sliders, with mode according to mode.
	 * Saves the current plot parameters and calls repaint, which adds the overlay on top of the diagram.
	 *
	 * @param mode OL_PGRMODEL, OL_LINEMODEL etc
	 **************************************************************************************************************/
	public void showOverlay(int mode) {
		// The snapshot is taken before setOverlayValues and before any edit, so escape returns
		// exactly to the values in place when the overlay opened.
		overlayState = mode;
		savePlotParameter(); // to restore previous values in case of escape
		setOverlayValues(mode);
		repaint();
	}

	int x1 = -1;
	int x2 = -1;
	int y1, y2;
	/**
	 * Timestamp of the last handled mouse or key event. Every handler ignores an event carrying
	 * the same timestamp, so one input is not processed twice.
	 */
	long whenClicked;

	@Override
	public void mouseMoved(java.awt.event.MouseEvent e) {
		// do nothing
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Same hit test as mousePressed. Example: with width 800 the origin is left=200, and a
		// press at x=300 gives (300-200-100+14)/14 = 1. That fills the first cell drawn from
		// x=295.
		if (overlayState == OL_PGRMODEL || overlayState == OL_LINEMODEL || overlayState == OL_LINEFKT
				|| overlayState == OL_STRICHFKT || overlayState == OL_PKTGRCVAL) {

			final int left = getWidth() / 2 - 200;
			final int top = getHeight() / 2 - 70;

			// The row counts as hit within 25 px of top+95, the middle of the painted slider row.
			if (Math.abs((e.getY()) - (top + 95)) < 25) {
				int i = (e.getX() - left - 100 + 14) / 14;
				if (i >= 0 && i <= 16) {
					overlayValue = i;
					if (overlayState == OL_PGRMODEL) {
						// Point size and line width of the model are kept from both being zero on
						// this drag path: a zero is bumped to 1 when the other value is already 0.
						if (document.linienStaerke == 0 && overlayValue == 0) overlayValue = 1;
						document.punktGroesse = overlayValue;
					}
					if (overlayState == OL_LINEMODEL) {
						if (document.punktGroesse == 0 && overlayValue == 0) overlayValue = 1;
						document.linienStaerke = overlayValue;
					}
					if (overlayState == OL_LINEFKT) {
						// Function line width has a minimum of 1.
						if (overlayValue < 1) overlayValue = 1;
						document.fktBreite = overlayValue;
					}
					if (overlayState == OL_STRICHFKT) document.fktStrichelung = overlayValue;
					if (overlayState == OL_PKTGRCVAL) document.wertePktGr = overlayValue;
					redrawDiagram();
					repaint();
					return;
				} // i im Bereich
			} // abs y
		} // overlaymodus

		if (overlayState == OL_COLORMODEL || overlayState == OL_SELCOLORMODEL || overlayState == OL_COLORFKT
				|| overlayState == OL_COLORCVAL) {
			final int left = getWidth() / 2 - 200;
			final int top = getHeight() / 2 - 70;
			if (Math.abs((e.getY()) - (top + 95)) < 25) {
				// Maps x directly to a color index. Example: with width 800 the strip starts at
				// 200+(400-306)/2 = 247, so x=300 selects index 53.
				int i = e.getX() - left - (400 - colorArray.length) / 2;
				if (i >= 0 && i <= colorArray.length - 1) {
					overlayValue = i;
					if (overlayState == OL_COLORMODEL) {
						// For the two model colors, the Color object is also stored and the model
						// view is repainted so the change shows at once.
						document.zeichFarbIndex = overlayValue;
						zeichenFarbe = Diagram.colorArray[overlayValue];
						document.getModel().repaint();
					}
					if (overlayState == OL_SELCOLORMODEL) {
						document.auswFarbIndex = overlayValue;
						auswahlFarbe = Diagram.colorArray[overlayValue];
						document.getModel().repaint();
					}
					if (overlayState == OL_COLORFKT) {
						document.fktFarbIndex = overlayValue;
					}
					if (overlayState == OL_COLORCVAL) {
						document.werteFarbIndex = overlayValue;
					}
					redrawDiagram();
					repaint();
					return;
				} // i im Bereich
			} // abs
		} // COLORMODEL

	} // end of mouseDragged

	/**
	 * Copies every value the overlay can change, whatever the current mode, so escape can restore
	 * them all even after the mode has been switched.
	 */
	private void savePlotParameter() {
		modelPunktGroesse_save = document.punktGroesse;
		modelLinienStaerke_save = document.linienStaerke;
		modelZeichFarbIndex = document.zeichFarbIndex;
		modelAusFarbIndex = document.auswFarbIndex;

		fktBreite_save = document.fktBreite;
		fktStrichelung_save = document.fktStrichelung;
		fktFarbIndex_save = document.fktFarbIndex;

		wertePktGr_save = document.wertePktGr;
		werteFarbIndex_save = document.werteFarbIndex;
	}

	private void restorePlotParameter() {
		document.punktGroesse = modelPunktGroesse_save;
		document.linienStaerke = modelLinienStaerke_save;
		document.zeichFarbIndex = modelZeichFarbIndex;
		document.auswFarbIndex = modelAusFarbIndex;

		document.fktBreite = fktBreite_save;
		document.fktStrichelung = fktStrichelung_save;
		document.fktFarbIndex = fktFarbIndex_save;

		document.wertePktGr = wertePktGr_save;
		document.werteFarbIndex = werteFarbIndex_save;
	}

	/**************************************************************************************************************
	 * sets overlayValue to the document value belonging to the given overlay mode
	 *
	 * @param mode indicating which value of the document is to be shown
	 **************************************************************************************************************/
	protected void setOverlayValues(int mode) {
		// Loads the current document value for the mode into the slider. An unknown mode leaves
		// overlayValue as it was.
		switch (mode) {
			case OL_PGRMODEL:
				overlayValue = document.punktGroesse;
				break;
			case OL_LINEMODEL:
				overlayValue = document.linienStaerke;
				break;
			case OL_COLORMODEL:
				overlayValue = document.zeichFarbIndex;
				break;
			case OL_SELCOLORMODEL:
				overlayValue = document.auswFarbIndex;
				break;
			case OL_LINEFKT:
				overlayValue = document.fktBreite;
				break;
			case OL_STRICHFKT:
				overlayValue = document.fktStrichelung;
				break;
			case OL_COLORFKT:
				overlayValue = document.fktFarbIndex;
				break;
			case OL_PKTGRCVAL:
				overlayValue = document.wertePktGr;
				break;
			case OL_COLORCVAL:
				overlayValue = document.werteFarbIndex;
				break;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		// Ignores an event whose timestamp equals the last one handled by any of these handlers.
		if (whenClicked == e.getWhen()) {
			return;
		}  // event previously consumed
		whenClicked = e.getWhen();
		// The close area is a 500×170 rectangle, 25 px wider and 15 px taller on each side than
		// the painted box. A click outside it closes the overlay, keeps the chosen values and
		// marks the document changed.
		final int left = getWidth() / 2 - 250;
		final int top = getHeight() / 2 - 85;
		if ((overlayState > OL_NO) && (x < left || y < top || x > left + 500 || y > top + 170)) {
			overlayState = OL_NO;
			document.setChanged(true);
			this.remove(overlay);
			redrawDiagram();
			repaint();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (whenClicked == e.getWhen()) return;  // event previously consumed
		whenClicked = e.getWhen();
		x1 = e.getX();
		y1 = e.getY();
		x2 = -1;
		y2 = -1;

		if (overlayState > OL_NO) {
			// The arrow row lies within 20 px of top+40, near the title. A press right of the
			// centre goes to the next mode and a press left of it to the previous one.
			if (Math.abs((e.getY()) - (getHeight() / 2 - 70 + 40)) < 20) {
				if (e.getX() > getWidth() / 2) {
					// Modes step only within their group: 1-4 model, 5-7 function, 8-9 comparison
					// values. Example: from 4, ++ gives 5, which is set back to 4. From 5, --
					// gives 4, which is set back to 5.
					overlayState++;
					if (overlayState == OL_LINEFKT) overlayState = OL_SELCOLORMODEL;
					if (overlayState == OL_PKTGRCVAL) overlayState = OL_COLORFKT;
					if (overlayState > OL_COLORCVAL) overlayState = OL_COLORCVAL;
				} else {
					overlayState--;
					if (overlayState < OL_PGRMODEL) overlayState = OL_PGRMODEL;
					if (overlayState == OL_SELCOLORMODEL) overlayState = OL_LINEFKT;
					if (overlayState == OL_COLORFKT) overlayState = OL_PKTGRCVAL;
				}
				setOverlayValues(overlayState);
			}

			// This repaint also runs for presses that hit neither row.
			redrawDiagram();
			repaint();
		}

		// The navigation row at top+40 is 55 px above the slider row at top+95, more than the 25
		// px tolerance. A press on the arrows therefore never also changes a value.
		if (overlayState == OL_PGRMODEL || overlayState == OL_LINEMODEL || overlayState == OL_LINEFKT
				|| overlayState == OL_STRICHFKT || overlayState == OL_PKTGRCVAL) {
			final int left = getWidth() / 2 - 200;
			final int top = getHeight() / 2 - 70;
			if (Math.abs((e.getY()) - (top + 95)) < 25) {
				int i = (e.getX() - left - 100 + 14) / 14;
				if (i >= 0 && i <= 16) {
					overlayValue = i;
					if (overlayState == OL_PGRMODEL) document.punktGroesse = overlayValue;
					if (overlayState == OL_LINEMODEL) document.linienStaerke = overlayValue;
					if (overlayState == OL_LINEFKT) {
						if (overlayValue < 1) overlayValue = 1;
						document.fktBreite = overlayValue;
					}
					if (overlayState == OL_STRICHFKT) document.fktStrichelung = overlayValue;
					if (overlayState == OL_PKTGRCVAL) document.wertePktGr = overlayValue;
					redrawDiagram();
					repaint();
					return;
				} // i im Bereich
			} // abs y
		} // overlaymodus

		if (overlayState == OL_COLORMODEL || overlayState == OL_SELCOLORMODEL || overlayState == OL_COLORFKT
				|| overlayState == OL_COLORCVAL) {
			final int left = getWidth() / 2 - 200;
			final int top = getHeight() / 2 - 70;
			if (Math.abs((e.getY()) - (top + 95)) < 25) {
				// Same mapping as in mouseDragged: the pixel offset inside the 306-pixel strip is
				// the color index.
				final int i = e.getX() - left - (400 - colorArray.length) / 2;
				if (i >= 0 && i <= colorArray.length - 1) {
					overlayValue = i;
					if (overlayState == OL_COLORMODEL) {
						document.zeichFarbIndex = overlayValue;
						zeichenFarbe = Diagram.colorArray[overlayValue];
						document.getModel().repaint();
					}
					if (overlayState == OL_SELCOLORMODEL) {
						document.auswFarbIndex = overlayValue;
						auswahlFarbe = Diagram.colorArray[overlayValue];
						document.getModel().repaint();
					}
					if (overlayState == OL_COLORFKT) document.fktFarbIndex = overlayValue;
					if (overlayState == OL_COLORCVAL) document.werteFarbIndex = overlayValue;
					redrawDiagram();
					return;
				} // i im Bereich
			} // abs
		} // color
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		// do nothing
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
		// do nothing
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		// do nothing
	}

	/**
	 * Step size for the arrow keys. In the color modes it grows by one with each press or
	 * auto-repeat, up to 30, and keyReleased resets it to 1.
	 */
	private int overlaydelta = 1;

	@Override
	public void keyPressed(KeyEvent e) {
		if (whenClicked == e.getWhen()) return;  // event previously consumed
		whenClicked = e.getWhen();
		// Upper limit: 16 cells for the size modes, or 305, the last colorArray index, for the
		// color modes.
		int overlaymax = 16;
		if (overlayState == OL_COLORMODEL || overlayState == OL_SELCOLORMODEL || overlayState == OL_COLORFKT
				|| overlayState == OL_COLORCVAL) overlaymax = colorArray.length - 1;
		// Key code 39 is right arrow. Example in a color mode, holding the key from 0: values 1,
		// 3, 6, 10, … as the step grows, capped at overlaymax.
		if ((e.getKeyCode() == 39) && overlayState != OL_NO) { // right arrow
			overlayValue = overlayValue + overlaydelta;
			if (overlayState == OL_COLORMODEL || overlayState == OL_SELCOLORMODEL
					|| overlayState == OL_COLORFKT || overlayState == OL_COLORCVAL) overlaydelta++;
			final int overlaydeltamax = 30;
			if (overlaydelta > overlaydeltamax) overlaydelta = overlaydeltamax;
			if (overlayValue > overlaymax) overlayValue = overlaymax;
			if (overlayState == OL_PGRMODEL) document.punktGroesse = overlayValue;
			if (overlayState == OL_LINEMODEL) document.linienStaerke = overlayValue;
			if (overlayState == OL_COLORMODEL) document.zeichFarbIndex = overlayValue;
			if (overlayState == OL_SELCOLORMODEL) document.auswFarbIndex = overlayValue;

			if (overlayState == OL_LINEFKT) document.fktBreite = overlayValue;
			if (overlayState == OL_STRICHFKT) document.fktStrichelung = overlayValue;
			if (overlayState == OL_COLORFKT) document.fktFarbIndex = overlayValue;
			if (overlayState == OL_PKTGRCVAL) document.wertePktGr = overlayValue;
			if (overlayState == OL_COLORCVAL) document.werteFarbIndex = overlayValue;

			redrawDiagram();
			repaint();
		}

		// Key code 37 is left arrow, with the same acceleration. The value is clamped at 0, and
		// the function line width at 1.
		if ((e.getKeyCode() == 37) && overlayState != OL_NO) { // left arrow
			overlayValue = overlayValue - overlaydelta;
			if (overlayState == OL_COLORMODEL || overlayState == OL_SELCOLORMODEL
					|| overlayState == OL_COLORFKT || overlayState == OL_COLORCVAL) overlaydelta++;
			final int overlaydeltamax = 30;
			if (overlaydelta > overlaydeltamax) overlaydelta = overlaydeltamax;
			if (overlayValue < 0) overlayValue = 0;
			if (overlayState == OL_PGRMODEL) document.punktGroesse = overlayValue;
			if (overlayState == OL_LINEMODEL) document.linienStaerke = overlayValue;
			if (overlayState == OL_COLORMODEL) document.zeichFarbIndex = overlayValue;
			if (overlayState == OL_SELCOLORMODEL) document.auswFarbIndex = overlayValue;

			if (overlayState == OL_LINEFKT) {
				if (overlayValue < 1) overlayValue = 1;
				document.fktBreite = overlayValue;
			}
			if (overlayState == OL_STRICHFKT) document.fktStrichelung = overlayValue;
			if (overlayState == OL_COLORFKT) document.fktFarbIndex = overlayValue;
			if (overlayState == OL_PKTGRCVAL) document.wertePktGr = overlayValue;
			if (overlayState == OL_COLORCVAL) document.werteFarbIndex = overlayValue;

			redrawDiagram();
			repaint();
		}
		// Key code 27 is escape: it restores the snapshot and closes the overlay without marking
		// the document changed.
		if ((e.getKeyCode() == 27) && overlayState != OL_NO) { //escape
			restorePlotParameter();
			overlayState = OL_NO;
			this.remove(overlay);
			redrawDiagram();
			repaint();
		}

		// Key code 10 is enter: it keeps the edited values, closes the overlay and marks the
		// document changed.
		if ((e.getKeyCode() == 10) && overlayState != OL_NO) { // enter
			overlayState = OL_NO;
			this.remove(overlay);
			document.setChanged(true);
			redrawDiagram();
			repaint();
		}

	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Resets the accelerated step so the next press moves by 1 again.
		if (overlayState != Diagram.OL_NO) overlaydelta = 1;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// nothing to do
	}

	/**
	 * Builds a hue ramp from six segments of 255/5 = 51 steps each, for 306 colors, exactly the
	 * array size. Each segment scales its RGB values by its own brightness factor. Example: the
	 * first entry is (0.83*255, 0, 0) = (211, 0, 0).
	 */
	private static Color[] erzeugeFarbArray() {
		final int maxwert = 255;
		final int step = 5; // Schrittweite
		int wo = 0;
		int r = 255;
		int gg = 0;
		int b = 0;
		double fak = 0.83;

		Color[] colArr = new Color[(6 * maxwert) / step];

		// von Rot nach Gelb
		for (gg = 0; gg < maxwert; gg += step) { // gg steigt
			colArr[wo] = new Color((int) (fak * r), (int) (fak * gg), (int) (fak * b)); // r bleibt
			wo++; // b (blau) bleibt auf 0
		}

		// von Gelb nach Gruen
		gg = maxwert;
		fak = 0.55;
		for (r = maxwert; r > 0; r -= step) { // r nimmt ab
			colArr[wo] = new Color((int) (fak * r), (int) (fak * gg), (int) (fak * b));
			wo++; // gg bleibt auf 255; b(blau) bleibt auf 0
		}

		// von Gruen nach Cyan
		r = 0;
		fak = 0.72;
		for (b = 0; b < maxwert; b += step) { // Blau steigt
			colArr[wo] = new Color((int) (fak * r), (int) (fak * gg), (int) (fak * b));
			wo++; // r bleibt auf 0 und gr. bleibt 255
		}

		// von Cyan nach Blau
		b = maxwert;
		fak = 0.88;
		for (gg = maxwert; gg > 0; gg -= step) {
			colArr[wo] = new Color((int) (fak * r), (int) (fak * gg), (int) (fak * b));
			wo++;
		}

		// von Blau nach Magenta
		gg = 0;
		fak = 0.7;
		for (r = 0; r < maxwert; r += step) { // Rot steigt
			colArr[wo] = new Color((int) (fak * r), (int) (fak * gg), (int) (fak * b));
			wo++;
		}

		// von Magenta nach Rot, zuletzt Schwarz
		r = maxwert;
		fak = 0.6;
		for (b = maxwert; b > 0; b -= step) { // Blau sinkt
			// In the last segment b takes the values 255, 250, … 5. For b=10 and b=5 the factor
			// becomes 0, so the final two entries are black.
			if (b < 3 * step) fak = 0;
			colArr[wo] = new Color((int) (fak * r), (int) (fak * gg), (int) (fak * b));
			wo++;
		}

		return colArr;
	}

	// Ende von erzeugeFarbArray

	public Document getProjekt() {
		return document;
	}

	public int getKSAnzahl() {
		// Counts both layouts: 1 to 4 for 2D, or 1 for the 3D system.
		return koordinatensysteme.size();
	}
}
