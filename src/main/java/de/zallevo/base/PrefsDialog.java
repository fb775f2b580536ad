/*
 * Loads the program's user settings from a Java Preferences node, shows them in a settings dialog
 * and writes them back. The constructor builds the widgets in initComponents, replaces the
 * placeholder combo texts with localized ones, reads each stored key into a field, derives
 * absolute folder paths and places the dialog; update() then copies those fields into the controls
 * whenever the window opens, while the updating flag keeps the scaling listeners quiet. Widget
 * listeners edit the fields, and some apply the change at once to tooltips, toolbars or document
 * scaling. Closing the window, or pressing the menu shortcut with W, runs savePrefs, which also
 * reads the three folder text fields back; other classes use the public fields and the public
 * methods at the end.
 */
package de.zallevo.base;

import de.zallevo.guitools.AutoDialog;
import de.zallevo.guitools.SmartInput;
import de.zallevo.guitools.UpdateDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

public class PrefsDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	// Sprache ermitteln:
	private final ResourceBundle rbundle = ResourceBundle
			.getBundle("de/zallevo/base/resources/PrefsDialog", Statics.locale);

	// Programmstart-Flags und -Konstanten:
	public static final int START_DIALOG = 0;
	/**
	 * The START_* values double as indices into progStartCB, whose four entries are set in the
	 * same order in the constructor, so progStart can be stored and shown without any mapping.
	 */
	public static final int START_NEW = 1;
	public static final int START_LAST = 2;
	public static final int START_OPEN = 3;
	// Dokumenteinstellungen:
	public static final int NEW_DOCS = 1;
	public static final int LOADING_DOCS = 2;
	public static final int ALL_DOCS = 3;

	// allgemeine Einstellungen:
	private String language;
	/**
	 * Index of the start option, 0 to 3, matching the START_* constants;
	 * progStartCBItemStateChanged copies the combo index straight into it and update() sets it
	 * back as the selected index, so a stored value outside 0..3 would make setSelectedIndex fail.
	 */
	public int progStart;
	public boolean showProgBar;
	public boolean checkUpdate;
	private String templateDocPath;
	private String templateDocName;
	public boolean adjustWindowToScreen = true;
	/**
	 * Bit field edited by the smart-input checkboxes: bit 0x01 follows smartInputCB, 0x04
	 * numIndCB, 0x08 multZeichCB and 0x20 the backslash combo. The default 0x0D is 0x01 | 0x04 |
	 * 0x08, so all three checkboxes start on and the combo starts on its first entry.
	 */
	private int smartInput;
	/**
	 * User interface scale factor; with scaling on it is 0.95 + slider value * 0.1, so the slider
	 * range 1..10 gives about 1.05 to 1.95, and 1.0 means no scaling.
	 */
	public float guiScale;
	/**
	 * Scale for graphics: guiScale * 1.05 when scaleGraphics is set, otherwise 1; for the default
	 * guiScale 1.05 this gives about 1.1025. It is derived again wherever guiScale or
	 * scaleGraphics changes and is not stored itself.
	 */
	public float graphicsScale;
	/**
	 * Set to 2 in the constructor and not changed anywhere else in this class.
	 */
	public float displayScale;

	/**
	 * Stored under SCALEGRAPHICS; decides whether graphicsScale follows guiScale or stays at 1.
	 */
	private boolean scaleGraphics;
	/**
	 * Tooltip mode: 0 turns tooltips off, 1..6 pick one of the delay sets in adjustToolTips and
	 * match specifyTooltipsCB index + 1. The default is 3.
	 */
	private int toolTipState;

	// Verzeichnisse:
	public String examplesFolder;
	/**
	 * Path actually used for the examples folder: home path plus the default when the text field
	 * is empty or equals the default, otherwise the entered text. It is derived in the constructor
	 * and again in savePrefs.
	 */
	public String examplesFolder_absolutePath;
	/**
	 * Default examples folder relative to the home path; on macOS, when running from inside an
	 * .app bundle, it becomes the path inside the bundle.
	 */
	public String examplesFolder_default; // wie in der Sprachdatei angegeben

	public String stdTemplatesFolder;
	public String stdTemplatesFolder_absolutePath;
	public String stdTemplatesFolder_default; // wie in der Sprachdatei angegeben

	/**
	 * Starting folder for file dialogs; an empty string is its default and is what the reset
	 * button restores.
	 */
	public String defaultFolder;

	// Letztes Projekt:
	public String lastProjectPath = "";
	/**
	 * Last project's folder and file name; checkLastProject reads both from the preferences and
	 * savePrefs writes whatever these fields hold at that moment.
	 */
	public String lastProjectFName = "";

	// Dateien & Funktionen:
	private final Preferences thePrefs;
	private final Icon templateDocIcon;
	private final SmartInput smartInputObject;
	/**
	 * savePrefs is skipped on close only while this is true.
	 */
	private boolean esc_pressed;
	/**
	 * True while update() copies fields into the controls, so the scaling listeners do not treat
	 * those programmatic changes as user edits and do not rescale all documents.
	 */
	private boolean updating;

	// Generated Code
	private JLabel UILabel;
	private JPanel UIPanel;
	private JCheckBox autoSizeWinCB;
	private JComboBox<String> backslashCB;
	private JLabel backslashLab;
	private JButton bspButt;
	private JLabel bspLabel;
	private JTextField bspTF;
	private JCheckBox checkUpdateCB;
	private JButton defaultButt;
	private JLabel fPrefsLab;
	private JPanel fPrefsPanel;
	private JLabel jLabel1;
	private JLabel jLabel3;
	private JLabel jLabel7;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPopupMenu jPopupMenu1;
	private JSeparator jSeparator1;
	private JSeparator jSeparator2;
	private JSeparator jSeparator3;
	private JCheckBox multZeichCB;
	private JCheckBox numIndCB;
	/**
	 * Public so other code can read or set the start option from outside; its index is the
	 * progStart value.
	 */
	public JComboBox<String> progStartCB;
	private JButton remTemplDocButt;
	private JButton resetBspFolder;
	private JButton resetStdVZFolder;
	private JButton resetTemplFolder;
	private JCheckBox scaleCB;
	private JCheckBox scaleGraphicsCB;
	/**
	 * Public slider with range 1..10 and snapping ticks; its value maps to guiScale as 0.95 +
	 * value * 0.1.
	 */
	public JSlider scalingSlider;
	private JButton selTemplDocButt;
	private JCheckBox showHelpCB;
	private JCheckBox showProgBarCB;
	private JCheckBox smartInputCB;
	private JPanel smartInputPanel;
	private JComboBox<String> specifyTooltipsCB;
	private JComboBox<String> spracheCB;
	private JButton stdVZButt;
	private JLabel stdVZLabel;
	private JTextField stdVZTF;
	private JPanel tempDocPanel;
	private JLabel templDocLab;
	private JLabel templDocNameLab;
	private JButton templFolderButt;
	private JLabel templFolderLabel;
	private JTextField templFolderTF;

	/**
	 * The dialog registers itself in Statics before building the widgets, so other code can reach
	 * it through Statics.prefsDialog from this point on. The SmartInput object receives the
	 * smartInput bits in savePrefs.
	 */
	public PrefsDialog(SmartInput smi) {
		Statics.prefsDialog = this;
		smartInputObject = smi;
		this.initComponents();

		// These icons replace the reset.png icons set in initComponents, so the calls must come
		// after initComponents.
		resetBspFolder.setIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/reset", 1.0f));
		resetTemplFolder.setIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/reset", 1.0f));
		resetStdVZFolder.setIcon(Statics.splashScreen.getMultiResIcon("/de/zallevo/images/reset", 1.0f));
		// The models set in initComponents hold fixed placeholder texts; here they are replaced
		// with texts from the locale-specific bundle. The item order must stay the same because
		// the indices carry meaning: tooltip index + 1 is toolTipState, start index is progStart,
		// backslash index 0 clears bit 0x20.
		specifyTooltipsCB.setModel(new DefaultComboBoxModel<String>(new String[] { rbundle.getString("waitshort-holdshort"),
				rbundle.getString("waitshort-holdmedium"), rbundle.getString("waitmedium-holdmedium"),
				rbundle.getString("waitmedium-holdlong"), rbundle.getString("waitlong-holdmedium"),
				rbundle.getString("waitlong-holdlong") }));
		// displayScale only gets this fixed value here; nothing read from the preferences changes
		// it.
		displayScale = 2;
		templateDocIcon = Statics.splashScreen.getMultiResIcon("/images/DocIcon", 1.0f);
		// Entry order must match START_DIALOG, START_NEW, START_LAST and START_OPEN.
		progStartCB.setModel(new DefaultComboBoxModel<String>(new String[] { rbundle.getString("Auswahl_zeigen"),
				rbundle.getString("Neues_Dokument_erstellen"),
				rbundle.getString("Zuletzt_verwendetes_Dokument_öffnen"), rbundle.getString("Dialog_zum_Öffnen_eines_Dokuments") }));
		backslashCB.setModel(
				new DefaultComboBoxModel<String>(new String[] { rbundle.getString("wird_nicht_benötigt"), rbundle.getString("wird_benötigt") }));

		// thePrefs is assigned only here, so all reads below must come after this line.
		thePrefs = Preferences.userRoot().node(Statics.prg_Bundle.getString("PROGRAM_PREFERECES"));

		// An empty stored language means none was chosen yet, so the two-letter language of the
		// system default locale is used, for example "en" on an English system.
		language = thePrefs.get("LANGUAGE", "");
		if (language.length() == 0)
			language = Locale.getDefault().getLanguage();

		// Each read supplies its own default; these are the same values that
		// defaultButtActionPerformed restores, apart from the language and the update check.
		progStart = thePrefs.getInt("PROGSTART", START_DIALOG);
		checkUpdate = thePrefs.getBoolean("CHECKUPDATE", true);
		showProgBar = thePrefs.getBoolean("SHOWPROGBAR", true);
		adjustWindowToScreen = thePrefs.getBoolean("ADJUSTWINDOWTOSCREEN", true);
		// Default 0x0D enables bits 0x01, 0x04 and 0x08 and leaves 0x20 off.
		smartInput = (int) thePrefs.getInt("SMART_INPUT", 0x0000000D);
		// Default 1.05 is what slider value 1 gives (0.95 + 1 * 0.1).
		guiScale = thePrefs.getFloat("GUISCALE", 1.05f);
		scaleGraphics = thePrefs.getBoolean("SCALEGRAPHICS", true);
		// Example: with guiScale 1.05 and graphics scaling on, graphicsScale becomes about 1.1025;
		// with it off it stays 1.
		if (scaleGraphics) { // Scaling auch für Grafiken
			graphicsScale = guiScale * 1.05f;
		} else {
			graphicsScale = 1;
		}

		// Applying the tooltip mode here changes the shared ToolTipManager for the whole
		// application at startup, not only for this dialog.
		toolTipState = thePrefs.getInt("TOOLTIPSTATE", 3);
		adjustToolTips(toolTipState);
		// The saved template document is loaded right away without a dialog; if the file is gone
		// or the name is empty nothing changes, and if loading fails the template settings are
		// cleared.
		templateDocPath = thePrefs.get("TEMPLATEDOCPATH", "");
		templateDocName = thePrefs.get("TEMPLATEDOCNAME", "");
		loadTemplateDoc(false);

		
		// The examples folder defaults to the name from the program bundle, taken relative to the
		// home path.
		examplesFolder_default = Statics.prg_Bundle.getString("Beispiele_Ordner");
		// On macOS the check below looks at the URL of this class file: if it contains ".app", the
		// program runs from an application bundle and the default is moved into the bundle's
		// Resources folder.
		if (Statics.os.contains("Mac")) { // wenn Prg als .app läuft, wird
											// App-Ordner verwendet:
			String appExamplesPath = Statics.prgName + ".app/Contents/Resources/" + Statics.prg_Bundle.getString("Beispiele_Ordner");
			// Inside the bundle a stored plain default name is turned into the bundle path, so
			// settings saved by a run outside the bundle still point at the bundled examples.
			if (PrefsDialog.class.getResource("PrefsDialog.class").getFile().contains(".app")) {
				examplesFolder_default = appExamplesPath;
				examplesFolder = thePrefs.get("EX_FOLDER_NEW", examplesFolder_default);
				// A stored value equal to the plain default is replaced by the bundle path, so
				// both runs treat "the default" as the same choice.
				if (examplesFolder.equals(Statics.prg_Bundle.getString("Beispiele_Ordner"))) {
					examplesFolder = examplesFolder_default;
				}
			} else {
				examplesFolder = thePrefs.get("EX_FOLDER_NEW", examplesFolder_default);
				// Outside the bundle the reverse happens: a stored bundle path is mapped back to
				// the plain default, so a value saved by the bundled program does not point into a
				// bundle this run does not use.
				if (examplesFolder.equals(appExamplesPath)) {
					examplesFolder = examplesFolder_default;
				}
			}
		} else {
			// On other systems the stored value, or the plain default, is used as is.
			examplesFolder = thePrefs.get("EX_FOLDER_NEW", examplesFolder_default);
		}

		// The text field is filled first because the test below works on its text; an empty or
		// default text means home path plus default, any other text is used as an absolute path.
		bspTF.setText(examplesFolder);
		if (bspTF.getText().isEmpty() || bspTF.getText().equals(examplesFolder_default)) {
			examplesFolder_absolutePath = Statics.homePath + examplesFolder_default;
		} else {
			examplesFolder_absolutePath = bspTF.getText();
		}

		// Same bundle handling as for the examples folder, with the templates folder name and the
		// STDTEMPL_FOLDER key.
		stdTemplatesFolder_default = Statics.prg_Bundle.getString("Vorlagen_Ordner");
		if (Statics.os.contains("Mac")) { // wenn Prg als .app läuft, wird
											// App-Ordner verwendet:
			String appTemplatesPath = Statics.prgName + ".app/Contents/Resources/" + Statics.prg_Bundle.getString("Vorlagen_Ordner");
			if (PrefsDialog.class.getResource("PrefsDialog.class").getFile().contains(".app")) {
				stdTemplatesFolder_default = appTemplatesPath;
				stdTemplatesFolder = thePrefs.get("STDTEMPL_FOLDER", stdTemplatesFolder_default);
				if (stdTemplatesFolder.equals(Statics.prg_Bundle.getString("Vorlagen_Ordner"))) {
					stdTemplatesFolder = stdTemplatesFolder_default;
				}
			} else {
				stdTemplatesFolder = thePrefs.get("STDTEMPL_FOLDER", stdTemplatesFolder_default);
				if (stdTemplatesFolder.equals(appTemplatesPath)) {
					stdTemplatesFolder = stdTemplatesFolder_default;
				}
			}
		} else {
			stdTemplatesFolder = thePrefs.get("STDTEMPL_FOLDER", stdTemplatesFolder_default);
		}

		// Example: with text equal to the default name, the absolute path is home path + that
		// name; with a text such as a full folder path the text is taken unchanged.
		templFolderTF.setText(stdTemplatesFolder);
		if (templFolderTF.getText().isEmpty() || templFolderTF.getText().equals(stdTemplatesFolder_default)) {
			stdTemplatesFolder_absolutePath = Statics.homePath + stdTemplatesFolder_default;
		} else {
			stdTemplatesFolder_absolutePath = templFolderTF.getText();
		}

		// An empty default folder is stored and shown as is; no fallback path is computed for it.
		defaultFolder = thePrefs.get("DEF_FOLDER", "");
		stdVZTF.setText(defaultFolder);

		// Packed again because the localized texts set after initComponents can be longer than the
		// placeholders measured by its own pack().
		pack(); // Texte aus dem Bundle sind laenger als die beim ersten pack()
		// wenn Dialog zentriert werden soll:
		Rectangle screenBounds = Statics.getRealScreenBounds(this); // für
																	// Mehrmonitorbetrieb

		int x = (int) ((screenBounds.width - this.getWidth()) / 2) + screenBounds.x;
		// The dialog is centred horizontally and placed at one third of the free height; example:
		// screen bounds 1920 x 1080 at 0,0 and a dialog of 800 x 600 give x = 560 and y = 160.
		// Negative results from a dialog larger than the screen are clamped to 0.
		if (x < 0) {
			x = 0;
		}
		// The screen origin is added so the dialog lands on the right monitor when screenBounds
		// does not start at 0,0.
		int y = (int) ((screenBounds.height - this.getHeight()) / 3) + screenBounds.y;
		if (y < 0) {
			y = 0;
		}
		// Position is set once at construction; later openings keep wherever the dialog was.
		this.setLocation(x, y);

		// auf Update prüfen:
		if (checkUpdate) {
			// The update check runs once at construction when enabled, with a null owner frame and
			// false passed to checkUpdate.
			new UpdateDialog((JFrame) null, true).checkUpdate(false);
		}
	}

	/**
	 * Builds all widgets, wires each listener to its handler and lays everything out in
	 * GridBagLayouts: the content pane has label column 0 and content column 1 with rows for
	 * appearance, separator, template document, separator, folders, separator and the reset
	 * button. Several keyboard-focusable widgets forward key presses to formKeyPressed so the
	 * close shortcut works wherever focus is. Placeholder combo texts set here are replaced by
	 * localized ones in the constructor.
	 */
	private void initComponents() {

		jPopupMenu1 = new javax.swing.JPopupMenu();
		UILabel = new javax.swing.JLabel();
		UIPanel = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		spracheCB = new javax.swing.JComboBox<String>();
		checkUpdateCB = new javax.swing.JCheckBox();
		jLabel3 = new javax.swing.JLabel();
		jLabel7 = new javax.swing.JLabel();
		progStartCB = new javax.swing.JComboBox<String>();
		showProgBarCB = new javax.swing.JCheckBox();
		autoSizeWinCB = new javax.swing.JCheckBox();
		showHelpCB = new javax.swing.JCheckBox();
		specifyTooltipsCB = new javax.swing.JComboBox<String>();
		smartInputCB = new javax.swing.JCheckBox();
		smartInputPanel = new javax.swing.JPanel();
		numIndCB = new javax.swing.JCheckBox();
		multZeichCB = new javax.swing.JCheckBox();
		backslashLab = new javax.swing.JLabel();
		backslashCB = new javax.swing.JComboBox<String>();
		jPanel1 = new javax.swing.JPanel();
		scaleCB = new javax.swing.JCheckBox();
		scaleGraphicsCB = new javax.swing.JCheckBox();
		scalingSlider = new javax.swing.JSlider();
		templDocLab = new javax.swing.JLabel();
		jSeparator1 = new javax.swing.JSeparator();
		tempDocPanel = new javax.swing.JPanel();
		templDocNameLab = new javax.swing.JLabel();
		selTemplDocButt = new javax.swing.JButton();
		remTemplDocButt = new javax.swing.JButton();
		fPrefsLab = new javax.swing.JLabel();
		jSeparator2 = new javax.swing.JSeparator();
		fPrefsPanel = new javax.swing.JPanel();
		bspLabel = new javax.swing.JLabel();
		bspTF = new javax.swing.JTextField();
		bspButt = new javax.swing.JButton();
		resetBspFolder = new javax.swing.JButton();
		templFolderLabel = new javax.swing.JLabel();
		templFolderTF = new javax.swing.JTextField();
		templFolderButt = new javax.swing.JButton();
		resetTemplFolder = new javax.swing.JButton();
		stdVZLabel = new javax.swing.JLabel();
		stdVZTF = new javax.swing.JTextField();
		stdVZButt = new javax.swing.JButton();
		resetStdVZFolder = new javax.swing.JButton();
		jSeparator3 = new javax.swing.JSeparator();
		jPanel2 = new javax.swing.JPanel();
		defaultButt = new javax.swing.JButton();

		// Closing does nothing by default, so hiding and saving happen only in formWindowClosing,
		// reached through the window listener below.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(rbundle.getString("Programmeinstellungen")); // NOI18N
		setResizable(false);
		// windowOpened triggers update(), which fills the controls from the fields each time the
		// dialog is shown for the first time after being made displayable.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowActivated(java.awt.event.WindowEvent evt) {
				formWindowActivated(evt);
			}

			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}

			public void windowOpened(java.awt.event.WindowEvent evt) {
				formWindowOpened(evt);
			}
		});
		// Key presses on the dialog itself also go to formKeyPressed.
		addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		getContentPane().setLayout(new java.awt.GridBagLayout());

		UILabel.setFont(new java.awt.Font("Lucida Grande", 1, 13)); // NOI18N
		UILabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		UILabel.setText(rbundle.getString("Erscheinungsbild")); // NOI18N
		UILabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(18, 30, 0, 0);
		getContentPane().add(UILabel, gridBagConstraints);

		UIPanel.setLayout(new java.awt.GridBagLayout());

		jLabel1.setText(rbundle.getString("Sprache")); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(4, 5, 0, 0);
		UIPanel.add(jLabel1, gridBagConstraints);

		// Only two languages are offered here; update() checks the item count before selecting
		// entries 2 or 3, so "fr" and "es" are ignored with this model.
		spracheCB.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "deutsch", "english" }));
		spracheCB.setToolTipText(rbundle.getString("Auswahl_der_Sprache_TIP")); // NOI18N
		spracheCB.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				spracheCBItemStateChanged(evt);
			}
		});
		spracheCB.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
		UIPanel.add(spracheCB, gridBagConstraints);

		checkUpdateCB.setText(rbundle.getString("Check_update"));// NOI18N
		checkUpdateCB.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				checkUpdateCBStateChanged(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 5.0;
		UIPanel.add(checkUpdateCB, gridBagConstraints);

		jLabel3.setFont(new java.awt.Font("Lucida Grande", 0, 12)); // NOI18N
		jLabel3.setText(rbundle.getString("nach_Neustart")); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
		UIPanel.add(jLabel3, gridBagConstraints);

		jLabel7.setText(rbundle.getString("Programmstart")); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		UIPanel.add(jLabel7, gridBagConstraints);

		// Placeholder texts; the constructor replaces this model with localized entries in the
		// same order.
		progStartCB.setModel(new javax.swing.DefaultComboBoxModel<String>(
				new String[] { "Auswahl zeigen", "Neues Projekt erstellen", "Zuletzt verwendetes Projekt öffnen",
						"Dialog zum Öffnen eines Projeks" }));
		// This bundle is looked up with the default locale, while rbundle uses Statics.locale, so
		// texts from the two may come from different language files.
		ResourceBundle bundle = ResourceBundle.getBundle("de/zallevo/base/resources/PrefsDialog");
		progStartCB.setToolTipText(bundle.getString("PrefsDialog.progStartCB.toolTipText"));
		progStartCB.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				progStartCBItemStateChanged(evt);
			}
		});
		progStartCB.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(4, 8, 0, 6);
		UIPanel.add(progStartCB, gridBagConstraints);

		showProgBarCB.setSelected(true);
		showProgBarCB.setText(rbundle.getString("IconLeiste_einaus"));// NOI18N
		showProgBarCB.setToolTipText(rbundle.getString("Iconleiste_TIP"));// NOI18N
		showProgBarCB.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				showProgBarCBStateChanged(evt);
			}
		});
		showProgBarCB.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
		UIPanel.add(showProgBarCB, gridBagConstraints);

		autoSizeWinCB.setSelected(true);
		autoSizeWinCB.setText(rbundle.getString("PrefsDialog.autoSizeWinCB.text"));
		autoSizeWinCB.setToolTipText(rbundle.getString("PrefsDialog.autoSizeWinCB.toolTipText"));
		autoSizeWinCB.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				autoSizeWinCBStateChanged(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
		UIPanel.add(autoSizeWinCB, gridBagConstraints);

		showHelpCB.setSelected(true);
		showHelpCB.setText(bundle.getString("PrefsDialog.showHelpCB.text"));
		showHelpCB.setToolTipText(bundle.getString("PrefsDialog.showHelpCB.toolTipText"));
		showHelpCB.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				showHelpCBItemStateChanged(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
		UIPanel.add(showHelpCB, gridBagConstraints);

		// Six placeholder entries, one per tooltip delay set 1..6 in adjustToolTips; replaced by
		// localized texts in the constructor.
		specifyTooltipsCB.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "wait short - hold short",
				"wait short - hold medium", "wait medium - hold medium", "wait medium - hold long", "wait long - hold medium",
				"wait long - hold long" }));
		specifyTooltipsCB.setToolTipText(bundle.getString("PrefsDialog.specifyHelpCB.toolTipText"));
		specifyTooltipsCB.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				specifyTooltipsCBItemStateChanged(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
		UIPanel.add(specifyTooltipsCB, gridBagConstraints);

		smartInputCB.setSelected(true);
		smartInputCB.setText(rbundle.getString("Smart-Input_verwenden"));// NOI18N
		smartInputCB.setToolTipText(rbundle.getString("Smart-Input_TIP"));// NOI18N
		smartInputCB.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				smartInputCBStateChanged(evt);
			}
		});
		smartInputCB.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
		UIPanel.add(smartInputCB, gridBagConstraints);

		smartInputPanel.setLayout(new java.awt.GridBagLayout());

		numIndCB.setSelected(true);
		numIndCB.setText(rbundle.getString("numerische_Indizes"));// NOI18N
		numIndCB.setToolTipText(rbundle.getString("numerische_Indizes_TIP"));// NOI18N
		numIndCB.setMargin(new java.awt.Insets(0, 0, 0, 0));
		numIndCB.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				numIndCBStateChanged(evt);
			}
		});
		numIndCB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				numIndCBActionPerformed(evt);
			}
		});
		numIndCB.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
		smartInputPanel.add(numIndCB, gridBagConstraints);

		multZeichCB.setSelected(true);
		multZeichCB.setText(rbundle.getString("Multiplikationszeichen"));// NOI18N
		multZeichCB.setToolTipText(rbundle.getString("Multiplikationszeichen_TIP"));// NOI18N
		multZeichCB.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				multZeichCBStateChanged(evt);
			}
		});
		multZeichCB.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(1, 10, 0, 0);
		smartInputPanel.add(multZeichCB, gridBagConstraints);

		backslashLab.setText(bundle.getString("griechische_Buchstaben"));// NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(7, 5, 0, 0);
		smartInputPanel.add(backslashLab, gridBagConstraints);

		// Index 0 clears smartInput bit 0x20 and index 1 sets it.
		backslashCB.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "is not needed", "is needed" }));// NOI18N
		backslashCB.setMinimumSize(new java.awt.Dimension(150, 27));
		backslashCB.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				backslashCBItemStateChanged(evt);
			}
		});
		backslashCB.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(3, 6, 0, 0);
		smartInputPanel.add(backslashCB, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(2, 30, 0, 0);
		UIPanel.add(smartInputPanel, gridBagConstraints);

		jPanel1.setLayout(new java.awt.GridBagLayout());

		scaleCB.setSelected(true);
		scaleCB.setText(bundle.getString("PrefsDialog.scaleCB.text"));
		scaleCB.setToolTipText(bundle.getString("PrefsDialog.scaleCB.toolTipText"));
		scaleCB.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				scaleCBStateChanged(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(1, 0, 0, 0);
		jPanel1.add(scaleCB, gridBagConstraints);

		scaleGraphicsCB.setSelected(true);
		scaleGraphicsCB.setText(bundle.getString("PrefsDialog.scaleGraphicsCB.text"));
		scaleGraphicsCB.setToolTipText(bundle.getString("PrefsDialog.scaleGraphicsCB.toolTipText"));
		scaleGraphicsCB.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				scaleGraphicsCBStateChanged(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
		jPanel1.add(scaleGraphicsCB, gridBagConstraints);

		// With values 1..10 the scale formula 0.95 + value * 0.1 yields about 1.05 to 1.95 in
		// steps of 0.1.
		scalingSlider.setMaximum(10);
		scalingSlider.setMinimum(1);
		scalingSlider.setMinorTickSpacing(1);
		scalingSlider.setPaintTicks(true);
		scalingSlider.setSnapToTicks(true);
		scalingSlider.setToolTipText(bundle.getString("PrefsDialog.scalingSlider.toolTipText"));
		// Setting the initial value here fires the change listener registered below only if one
		// were already attached, and none is yet, so no scaling happens during construction.
		scalingSlider.setValue(2);
		scalingSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				scalingSliderStateChanged(evt);
			}
		});
		scalingSlider.addKeyListener(new KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 10.0;
		gridBagConstraints.insets = new java.awt.Insets(3, 0, 0, 10);
		jPanel1.add(scalingSlider, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
		UIPanel.add(jPanel1, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 10.0;
		gridBagConstraints.insets = new java.awt.Insets(15, 5, 0, 30);
		getContentPane().add(UIPanel, gridBagConstraints);

		templDocLab.setFont(new java.awt.Font("Lucida Grande", 1, 13)); // NOI18N
		templDocLab.setText(bundle.getString("PrefsDialog.templDocLab.text"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(6, 30, 7, 0);
		getContentPane().add(templDocLab, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(10, 20, 10, 20);
		getContentPane().add(jSeparator1, gridBagConstraints);

		tempDocPanel.setLayout(new java.awt.GridBagLayout());

		templDocNameLab.setText(bundle.getString("PrefsDialog.templDocName.text"));
		tempDocPanel.add(templDocNameLab, new java.awt.GridBagConstraints());

		selTemplDocButt.setText(bundle.getString("PrefsDialog.selTemplDocButt.Text"));
		selTemplDocButt.setToolTipText(rbundle.getString("PrefsDialog.selTemplDocButt.toolTipText"));
		selTemplDocButt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				selTemplDocButtActionPerformed(evt);
			}
		});
		selTemplDocButt.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
		tempDocPanel.add(selTemplDocButt, gridBagConstraints);

		remTemplDocButt.setText(bundle.getString("PrefsDialog.remTemplDocButt.text"));
		remTemplDocButt.setToolTipText(rbundle.getString("PrefsDialog.remTemplDocButt.toolTipText"));
		remTemplDocButt.setEnabled(false);
		remTemplDocButt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				remTemplDocButtActionPerformed(evt);
			}
		});
		remTemplDocButt.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		tempDocPanel.add(remTemplDocButt, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		getContentPane().add(tempDocPanel, gridBagConstraints);

		fPrefsLab.setFont(new java.awt.Font("Lucida Grande", 1, 13)); // NOI18N
		fPrefsLab.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		fPrefsLab.setText(rbundle.getString("Ordnereinstellungen"));// NOI18N
		fPrefsLab.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(4, 30, 0, 0);
		getContentPane().add(fPrefsLab, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(10, 20, 10, 20);
		getContentPane().add(jSeparator2, gridBagConstraints);

		fPrefsPanel.setLayout(new java.awt.GridBagLayout());

		bspLabel.setText(rbundle.getString("Verzeichnis_Beispiele"));// NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		fPrefsPanel.add(bspLabel, gridBagConstraints);

		bspTF.setToolTipText(rbundle.getString("Pfad_zum_Beispielordner"));// NOI18N
		bspTF.setOpaque(true);
		bspTF.setPreferredSize(new Dimension(440, 22));
		bspTF.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 5.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
		fPrefsPanel.add(bspTF, gridBagConstraints);

		bspButt.setText("...");// NOI18N
		bspButt.setToolTipText(rbundle.getString("Ordner_auswaehlen"));// NOI18N
		bspButt.setMaximumSize(new Dimension(24, 23));
		bspButt.setMinimumSize(new Dimension(24, 23));
		bspButt.setPreferredSize(new Dimension(24, 23));
		bspButt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				bspButtActionPerformed(evt);
			}
		});
		bspButt.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 6, 0, 0);
		fPrefsPanel.add(bspButt, gridBagConstraints);

		resetBspFolder.setBackground(new java.awt.Color(237, 237, 237));
		resetBspFolder.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/reset.png"))); // NOI18N
		resetBspFolder.setToolTipText(rbundle.getString("Reset_to_default"));// NOI18N
		resetBspFolder.setBorder(null);
		resetBspFolder.setBorderPainted(false);
		resetBspFolder.setPreferredSize(new Dimension(23, 23));
		resetBspFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				resetBspFolderActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 6, 0, 0);
		fPrefsPanel.add(resetBspFolder, gridBagConstraints);

		templFolderLabel.setText(rbundle.getString("PrefsDialog.templFolderLabel.text"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(15, 0, 0, 0);
		fPrefsPanel.add(templFolderLabel, gridBagConstraints);

		templFolderTF.setToolTipText(rbundle.getString("PrefsDialog.templFolderTF.toolTipText"));
		templFolderTF.setOpaque(true);
		templFolderTF.setPreferredSize(new Dimension(440, 22));
		templFolderTF.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
		fPrefsPanel.add(templFolderTF, gridBagConstraints);

		templFolderButt.setText("...");// NOI18N
		templFolderButt.setToolTipText(rbundle.getString("Ordner_auswaehlen"));// NOI18N
		templFolderButt.setMaximumSize(new Dimension(24, 23));
		templFolderButt.setMinimumSize(new Dimension(24, 23));
		templFolderButt.setPreferredSize(new Dimension(24, 23));
		templFolderButt.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				templFolderButtActionPerformed(evt);
			}
		});
		templFolderButt.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 6, 0, 0);
		fPrefsPanel.add(templFolderButt, gridBagConstraints);

		resetTemplFolder.setBackground(new java.awt.Color(237, 237, 237));
		resetTemplFolder.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/reset.png"))); // NOI18N
		resetTemplFolder.setToolTipText(rbundle.getString("Reset_to_default"));// NOI18N
		resetTemplFolder.setBorder(null);
		resetTemplFolder.setBorderPainted(false);
		resetTemplFolder.setOpaque(true);
		resetTemplFolder.setPreferredSize(new Dimension(23, 23));
		resetTemplFolder.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				resetTemplFolderActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 6, 0, 0);
		fPrefsPanel.add(resetTemplFolder, gridBagConstraints);

		stdVZLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		stdVZLabel.setText(rbundle.getString("Standardverzeichnis_fuer_Dialoge"));// NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(15, 0, 0, 0);
		fPrefsPanel.add(stdVZLabel, gridBagConstraints);

		stdVZTF.setToolTipText(rbundle.getString("Ausgangsordner_fuer_Dialoge"));// NOI18N
		stdVZTF.setOpaque(true);
		stdVZTF.setPreferredSize(new Dimension(440, 22));
		stdVZTF.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
		fPrefsPanel.add(stdVZTF, gridBagConstraints);

		stdVZButt.setText("...");// NOI18N
		stdVZButt.setToolTipText(rbundle.getString("Ordner_auswaehlen"));// NOI18N
		stdVZButt.setMaximumSize(new Dimension(24, 23));
		stdVZButt.setMinimumSize(new Dimension(24, 23));
		stdVZButt.setPreferredSize(new Dimension(24, 23));
		stdVZButt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				stdVZButtActionPerformed(evt);
			}
		});
		stdVZButt.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 6, 0, 0);
		fPrefsPanel.add(stdVZButt, gridBagConstraints);

		resetStdVZFolder.setBackground(new Color(237, 237, 237));
		resetStdVZFolder.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/zallevo/images/reset.png"))); // NOI18N
		resetStdVZFolder.setToolTipText(rbundle.getString("Reset_to_default"));// NOI18N
		resetStdVZFolder.setBorder(null);
		resetStdVZFolder.setBorderPainted(false);
		resetStdVZFolder.setOpaque(true);
		resetStdVZFolder.setPreferredSize(new Dimension(23, 23));
		resetStdVZFolder.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				resetStdVZFolderActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 6, 0, 0);
		fPrefsPanel.add(resetStdVZFolder, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 20);
		getContentPane().add(fPrefsPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(15, 20, 0, 20);
		getContentPane().add(jSeparator3, gridBagConstraints);

		// The maximum width has no effect in a GridBagLayout parent; the button's width comes from
		// the 180-pixel side insets below.
		jPanel2.setMaximumSize(new Dimension(222, Integer.MAX_VALUE));
		jPanel2.setLayout(new java.awt.GridBagLayout());

		defaultButt.setText(rbundle.getString("Standardwerte_wiederherstellen"));// NOI18N
		defaultButt.setToolTipText(rbundle.getString("Standardeinstellungen_TIP"));// NOI18N
		defaultButt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				defaultButtActionPerformed(evt);
			}
		});
		defaultButt.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		jPanel2.add(defaultButt, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weighty = 1.0;
		// Wide left and right insets keep the reset button narrow and centred under the other
		// sections.
		gridBagConstraints.insets = new java.awt.Insets(10, 180, 20, 180);
		getContentPane().add(jPanel2, gridBagConstraints);

		// This first pack() measures the placeholder texts; the constructor packs again after the
		// localized texts are set.
		pack();
	}

	/**
	 * Resets every setting except the language and the update check to its built-in default, then
	 * update() pushes the values into the controls. Folder paths go back to their defaults and the
	 * template document is dropped. Nothing is written to the preferences here; that happens on
	 * close through savePrefs.
	 */
	private void defaultButtActionPerformed(java.awt.event.ActionEvent evt) {
		progStart = START_DIALOG;
		showProgBar = true;
		adjustWindowToScreen = true;
		smartInput = 0x0000000D;
		guiScale = 1.05f;
		scaleGraphics = true;
		if (scaleGraphics) { // Scaling auch für Grafiken
			graphicsScale = guiScale * 1.05f;
		} else {
			graphicsScale = 1;
		}
		toolTipState = 3;
		templateDocPath = "";
		templateDocName = "";
		// removeTemplateDoc also clears Statics.templateDoc and resets the label and remove
		// button, which the two assignments above do not.
		removeTemplateDoc();
		examplesFolder = examplesFolder_default;
		stdTemplatesFolder = stdTemplatesFolder_default;
		defaultFolder = "";

		// update() raises the updating flag, so the scaling listeners do not run while the
		// controls are reset.
		update();
	}

	/**
	 * Maps the combo index to a two-letter language code and tells the user the new language takes
	 * effect after a restart; the stored value is written only by savePrefs.
	 */
	private void spracheCBItemStateChanged(java.awt.event.ItemEvent evt) {
		String oldlang = language;
		// Indices other than 0 and 1 leave the language unchanged, since there is no default
		// branch.
		switch (spracheCB.getSelectedIndex()) {
		case 0:
			language = "de"; // deutsch
			break;
		case 1:
			language = "en"; // englisch
			break;
		}

		// Selecting a new item fires events for both deselection and selection; the first one
		// changes language, so the second finds it equal and no second message appears. When
		// update() selects the entry matching the current language nothing changes either, so
		// opening the dialog shows no message.
		if (!oldlang.equals(language)) {
			new AutoDialog(this).display(rbundle.getString("Die_neue_Sprache_wird_beim_nächsten_Start_des_Programms_eingestellt."),
					rbundle.getString("Bitte_starten_Sie_das_Programm_neu."), Statics.prg_Bundle.getString("OK"));
		}
	}

	/**
	 * Hides the dialog instead of disposing it, so the same instance and its fields stay available
	 * through Statics.prefsDialog.
	 */
	private void formWindowClosing(java.awt.event.WindowEvent evt) {
		// Settings are saved before hiding so the stored values match what the controls show at
		// that moment.
		if (esc_pressed == false) {
			savePrefs();
		}
		this.setVisible(false);
	}

	/**
	 * Lets the user pick the examples folder in a directories-only chooser; the choice goes into
	 * examplesFolder and the text field, and savePrefs later derives the absolute path from the
	 * field.
	 */
	private void bspButtActionPerformed(java.awt.event.ActionEvent evt) {
		JFileChooser fileDialog = new JFileChooser();

		fileDialog.setDialogTitle(rbundle.getString("Wählen_Sie_den_Beispieleordner_aus"));// NOI18N
		fileDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		String dir;
		// The chooser starts in the same folder the absolute path would resolve to: home path plus
		// default for an empty or default text, otherwise the typed text.
		if (bspTF.getText().isEmpty() || bspTF.getText().equals(examplesFolder_default)) {
			dir = Statics.homePath + examplesFolder_default;
		} else {
			dir = bspTF.getText();
		}

		fileDialog.setCurrentDirectory(new File(dir));
		int ret = fileDialog.showOpenDialog(this);
		// Cancelling keeps the current folder; only CANCEL_OPTION returns early.
		if (ret == JFileChooser.CANCEL_OPTION) {
			return;
		}

		// The full chosen path is stored, so the absolute-path test later takes the else branch
		// and uses it unchanged.
		examplesFolder = fileDialog.getSelectedFile().getPath();
		bspTF.setText(examplesFolder);
	}

	/**
	 * Same chooser flow for the default dialog folder, but it starts directly in the text field's
	 * folder, with no default fallback, because this folder has no default name.
	 */
	private void stdVZButtActionPerformed(java.awt.event.ActionEvent evt) {
		JFileChooser fileDialog = new JFileChooser();

		fileDialog.setDialogTitle(rbundle.getString("Wählen_Sie_den_Standardordner_aus"));// NOI18N
		fileDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// With an empty text field, new File("") gives the chooser a path with no folder, and
		// JFileChooser then starts in its own default location.
		fileDialog.setCurrentDirectory(new File(stdVZTF.getText()));
		int ret = fileDialog.showOpenDialog(this);
		if (ret == JFileChooser.CANCEL_OPTION) {
			return;
		}

		defaultFolder = fileDialog.getSelectedFile().getPath();
		stdVZTF.setText(defaultFolder);
	}

	/**
	 * Sets or clears bit 0x01 to match the checkbox and enables the three sub-options only while
	 * it is on; the sub-option bits keep their values when disabled.
	 */
	private void smartInputCBStateChanged(javax.swing.event.ChangeEvent evt) {
		// The clearing mask 0x7FFFFFFE keeps every bit except 0x01 and the sign bit; example: 0x0D
		// becomes 0x0C when the checkbox is turned off.
		smartInput = (smartInputCB.isSelected()) ? smartInput | 0x00000001 : smartInput & 0x7FFFFFFE;
		// A ChangeListener also fires on rollover and press, so this handler can run several times
		// per click; each run gives the same result because it depends only on the checkbox state.
		numIndCB.setEnabled(smartInputCB.isSelected());
		multZeichCB.setEnabled(smartInputCB.isSelected());
		backslashLab.setEnabled(smartInputCB.isSelected());
		backslashCB.setEnabled(smartInputCB.isSelected());
	}

	/**
	 * Bit 0x04 follows numIndCB; example: 0x0D with the box cleared becomes 0x09.
	 */
	private void numIndCBStateChanged(javax.swing.event.ChangeEvent evt) {
		smartInput = (numIndCB.isSelected()) ? smartInput | 0x00000004 : smartInput & 0x7FFFFFFB;
	}

	/**
	 * Bit 0x08 follows multZeichCB; example: 0x0D with the box cleared becomes 0x05.
	 */
	private void multZeichCBStateChanged(javax.swing.event.ChangeEvent evt) {
		smartInput = (multZeichCB.isSelected()) ? smartInput | 0x00000008 : smartInput & 0x7FFFFFF7;
	}

	/**
	 * Applies the toolbar setting at once to every open document's viewer, not only at the next
	 * start.
	 */
	private void showProgBarCBStateChanged(javax.swing.event.ChangeEvent evt) {
		showProgBar = showProgBarCB.isSelected();
		// Runs for each ChangeEvent, including rollover, so the loop may repeat with the same
		// value.
		for (Document prj : Statics.projektListe) {
			prj.getViewer().showHideProgBar(showProgBar);
		}
	}

	/**
	 * Copies the selected index into progStart; it matches the START_* constants because the combo
	 * entries are in the same order.
	 */
	private void progStartCBItemStateChanged(java.awt.event.ItemEvent evt) {
		progStart = progStartCB.getSelectedIndex();
		// Keeps the start dialog's checkbox in step: it is checked only for START_DIALOG (index
		// 0).
		Statics.startAuswahl.showCB.setSelected((progStart == 0) ? true : false);
	}

	/**
	 * Closes the dialog like the window's close button when exactly the menu shortcut modifier
	 * (Command on macOS, Control elsewhere) is held with W. The equality test means an extra
	 * modifier such as Shift stops it.
	 */
	private void formKeyPressed(java.awt.event.KeyEvent evt) {
		// Passing null is fine because formWindowClosing does not use the event.
		if ((evt.getModifiersEx() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()) && (evt.getKeyChar() == 'w')) {
			formWindowClosing(null);
		}
	}

	private void formWindowActivated(java.awt.event.WindowEvent evt) {
	}

	/**
	 * Index 0 clears bit 0x20 with mask 0x7FFFFFDF, any other index sets it; example: 0x0D stays
	 * 0x0D at index 0 and becomes 0x2D at index 1.
	 */
	private void backslashCBItemStateChanged(java.awt.event.ItemEvent evt) {
		if (backslashCB.getSelectedIndex() == 0) {
			smartInput = smartInput & 0x7FFFFFDF;
		} else {
			smartInput = smartInput | 0x00000020;
		}
	}

	private void numIndCBActionPerformed(java.awt.event.ActionEvent evt) {
	}

	/**
	 * Asks the user for a template document through a dialog and, if one loads, makes it the
	 * current template.
	 */
	private void selTemplDocButtActionPerformed(java.awt.event.ActionEvent evt) {
		loadTemplateDoc(true);
	}

	/**
	 * Only the field changes; the new value is used by whatever code reads adjustWindowToScreen
	 * later.
	 */
	private void autoSizeWinCBStateChanged(javax.swing.event.ChangeEvent evt) {
		adjustWindowToScreen = autoSizeWinCB.isSelected();
	}

	private void remTemplDocButtActionPerformed(java.awt.event.ActionEvent evt) {
		removeTemplateDoc();
	}

	/**
	 * Rescales all open documents while the user drags the slider, but only when the change comes
	 * from the user (not update()) and scaling is turned on.
	 */
	private void scalingSliderStateChanged(javax.swing.event.ChangeEvent evt) {
		// The isEnabled check keeps a disabled slider, whose value still changes in update(), from
		// changing the scale.
		if (!updating && scalingSlider.isEnabled()) {
			// Example: slider value 5 gives 0.95 + 0.5, about 1.45, and with graphics scaling on
			// graphicsScale about 1.52.
			guiScale = 0.95f + ((float) scalingSlider.getValue() * 0.1f);
			if (scaleGraphics) { // Scaling auch für Grafiken
				graphicsScale = guiScale * 1.05f;
			} else {
				graphicsScale = 1;
			}
			Statics.scaleAllOpenDocuments(guiScale);
		}
	}

	/**
	 * Enables the slider and graphics option only while scaling is on; outside update() it also
	 * recomputes guiScale and rescales all open documents.
	 */
	private void scaleCBStateChanged(javax.swing.event.ChangeEvent evt) {
		// The enabled states are set even during update(), so the controls match the loaded
		// setting; only the rescaling is skipped then.
		scalingSlider.setEnabled(scaleCB.isSelected());
		scaleGraphicsCB.setEnabled(scaleCB.isSelected());
		if (!updating) {
			if (scaleCB.isSelected()) { // skaliert
				guiScale = 0.95f + ((float) scalingSlider.getValue() * 0.1f);
				if (scaleGraphics) { // Scaling auch für Grafiken
					graphicsScale = guiScale * 1.05f;
				} else {
					graphicsScale = 1;
				}
			} else { // keine Skalierung
				// Turning scaling off uses 1.0, which update() reads back as "not scaled" because
				// it tests guiScale > 1.0.
				guiScale = 1.0f;
				graphicsScale = 1;
			}
			Statics.scaleAllOpenDocuments(guiScale);
		}
	}

	/**
	 * Outside update() this stores the graphics option, derives graphicsScale from the current
	 * guiScale and rescales open documents with it.
	 */
	private void scaleGraphicsCBStateChanged(javax.swing.event.ChangeEvent evt) {
		if (!updating) {
			scaleGraphics = scaleGraphicsCB.isSelected();
			if (scaleGraphics) { // Scaling auch für Grafiken
				graphicsScale = guiScale * 1.05f;
			} else {
				graphicsScale = 1;
			}
			Statics.scaleAllOpenDocuments(guiScale);
		}
	}

	/**
	 * Turns tooltips off (state 0) or back on with the delay set chosen in the combo, and greys
	 * out the combo while tooltips are off.
	 */
	private void showHelpCBItemStateChanged(java.awt.event.ItemEvent evt) {
		specifyTooltipsCB.setEnabled(showHelpCB.isSelected());
		if (showHelpCB.isSelected()) {
			// Combo index 0..5 becomes tooltip state 1..6.
			adjustToolTips(specifyTooltipsCB.getSelectedIndex() + 1);
		} else {
			adjustToolTips(0);
		}
	}

	/**
	 * Example: picking the third entry (index 2) gives state 3, which is the default set of 1.2 s
	 * delay and 6 s display.
	 */
	private void specifyTooltipsCBItemStateChanged(java.awt.event.ItemEvent evt) {
		adjustToolTips(specifyTooltipsCB.getSelectedIndex() + 1);
	}

	/**
	 * Directory chooser for the templates folder; it starts in home path plus default for an empty
	 * or default text, otherwise in the typed folder, and a cancel keeps the old value.
	 */
	private void templFolderButtActionPerformed(java.awt.event.ActionEvent evt) {
		JFileChooser fileDialog = new JFileChooser();

		fileDialog.setDialogTitle(rbundle.getString("Wählen_Sie_den_Vorlagenordner_aus"));// NOI18N
		fileDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		String dir;
		// The same rule for resolving the folder is used in loadTemplateDoc, in savePrefs and in
		// the constructor, so changing it here alone would make them disagree.
		if (templFolderTF.getText().isEmpty() || templFolderTF.getText().equals(stdTemplatesFolder_default)) {
			dir = Statics.homePath + stdTemplatesFolder_default;
		} else {
			dir = templFolderTF.getText();
		}
		fileDialog.setCurrentDirectory(new File(dir));
		int ret = fileDialog.showOpenDialog(this);
		if (ret == JFileChooser.CANCEL_OPTION) {
			return;
		}

		stdTemplatesFolder = fileDialog.getSelectedFile().getPath();
		templFolderTF.setText(stdTemplatesFolder);
	}

	/**
	 * Each time the dialog is opened, the controls are refreshed from the fields, which may have
	 * been changed by other code since the last opening.
	 */
	private void formWindowOpened(java.awt.event.WindowEvent evt) {
		update();
	}

	/**
	 * Restores the default examples folder and refreshes the controls; the text field then shows
	 * the default name, which resolves to home path plus default.
	 */
	private void resetBspFolderActionPerformed(java.awt.event.ActionEvent evt) {
		examplesFolder = examplesFolder_default;
		update();
	}

	private void resetTemplFolderActionPerformed(java.awt.event.ActionEvent evt) {
		stdTemplatesFolder = stdTemplatesFolder_default;
		update();
	}

	/**
	 * An empty default folder is the reset value; update() copies it into the text field so
	 * savePrefs stores it.
	 */
	private void resetStdVZFolderActionPerformed(java.awt.event.ActionEvent evt) {
		defaultFolder = "";
		update();
	}

	/**
	 * Only the field changes; the update check itself runs in the constructor at the next start.
	 */
	private void checkUpdateCBStateChanged(javax.swing.event.ChangeEvent evt) {
		checkUpdate = checkUpdateCB.isSelected();
	}

	// Die TemplateDocs behandeln:
	private void loadTemplateDoc(boolean fragen) {
		// A fresh TemplateDoc is created on each call; it becomes Statics.templateDoc only when
		// loading succeeds, and saveRAM runs on it whatever the result.
		TemplateDoc tdoc = new TemplateDoc();

		// result codes: 0 means loading failed, 2 means loaded, 1 (or any other value) leaves the
		// current template untouched.
		int result = 1;
		// With fragen the user picks the file in a dialog that starts in the resolved templates
		// folder; the result of projektLadenMitDialog is used directly as the code.
		if (fragen) {
			if (templFolderTF.getText().isEmpty() || templFolderTF.getText().equals(stdTemplatesFolder_default)) {
				tdoc.dateiVerzeichnis = Statics.homePath + stdTemplatesFolder_default;
			} else {
				tdoc.dateiVerzeichnis = templFolderTF.getText();
			}
			result = tdoc.projektLadenMitDialog();
		} else {
			File f = new File(templateDocPath, templateDocName);
			// The name check matters because new File(path, "") can resolve to the folder itself,
			// which may exist; a missing file or an empty name gives result 1 and changes nothing.
			if (f.exists() && (templateDocName.length() != 0)) {
				if (tdoc.projektLaden(templateDocPath, templateDocName)) {
					result = 2;
				} else {
					result = 0;
				}
			} else {
				result = 1;
			}
		}
		// 0: Laden fehlgeschlagen, 2: geladen, sonst unveraendert lassen
		switch (result) {
		// A failed load clears the stored template path and name, so the next savePrefs no longer
		// points at the bad file.
		case 0:
			removeTemplateDoc();
			break;
		case 2:
			// On success the path and name are taken from the loaded document, so a file picked in
			// the dialog replaces the stored location.
			Statics.templateDoc = tdoc;
			templateDocName = tdoc.dateiName;
			templateDocPath = tdoc.dateiVerzeichnis;
			templDocNameLab.setIcon(templateDocIcon);
			templDocNameLab.setText(templateDocName + "  ");
			remTemplDocButt.setEnabled(true);
			break;
		default:
			break;
		}

		// Called after the switch so it runs for failed, loaded and unchanged cases alike.
		tdoc.saveRAM();
	}

	/**
	 * Clears the global template document and the stored path and name, and resets the label and
	 * remove button to the "no template" look.
	 */
	private void removeTemplateDoc() {
		Statics.templateDoc = null;
		templateDocPath = "";
		templateDocName = "";
		templDocNameLab.setText(rbundle.getString("PrefsDialog.templDocName.text"));
		templDocNameLab.setIcon(null);
		remTemplDocButt.setEnabled(false);
	}

	/**
	 * Applies a tooltip mode to the shared ToolTipManager and remembers it; state 0 or any value
	 * outside 1..6 turns tooltips off. Delays are in milliseconds: initial delay before showing,
	 * dismiss delay before hiding and reshow delay between tooltips.
	 */
	private void adjustToolTips(int state) {
		// States 1 and 2 show tooltips fastest (0.6 s), 3 and 4 after 1.2 s, 5 and 6 after 2.5 s;
		// within each pair the second keeps them visible longer.
		switch (state) {
		case 1:
			ToolTipManager.sharedInstance().setEnabled(true);
			ToolTipManager.sharedInstance().setInitialDelay(600); // 0,6s
			ToolTipManager.sharedInstance().setDismissDelay(3000); // 3s
			ToolTipManager.sharedInstance().setReshowDelay(300); // 0,3s
			break;
		case 2:
			ToolTipManager.sharedInstance().setEnabled(true);
			ToolTipManager.sharedInstance().setInitialDelay(600); // 0,6s
			ToolTipManager.sharedInstance().setDismissDelay(6000); // 6s
			ToolTipManager.sharedInstance().setReshowDelay(300); // 0,3s
			break;
		case 3:
			ToolTipManager.sharedInstance().setEnabled(true);
			ToolTipManager.sharedInstance().setInitialDelay(1200); // 1,2s
			ToolTipManager.sharedInstance().setDismissDelay(6000); // 6s
			ToolTipManager.sharedInstance().setReshowDelay(500); // 0,5s
			break;
		case 4:
			ToolTipManager.sharedInstance().setEnabled(true);
			ToolTipManager.sharedInstance().setInitialDelay(1200); // 1,2s
			ToolTipManager.sharedInstance().setDismissDelay(9000); // 9s
			ToolTipManager.sharedInstance().setReshowDelay(500); // 0,5s
			break;
		case 5:
			ToolTipManager.sharedInstance().setEnabled(true);
			ToolTipManager.sharedInstance().setInitialDelay(2500); // 2,5s
			ToolTipManager.sharedInstance().setDismissDelay(6000); // 6s
			ToolTipManager.sharedInstance().setReshowDelay(800); // 0,8s
			break;
		case 6:
			ToolTipManager.sharedInstance().setEnabled(true);
			ToolTipManager.sharedInstance().setInitialDelay(2500); // 2,5s
			ToolTipManager.sharedInstance().setDismissDelay(9000); // 9s
			ToolTipManager.sharedInstance().setReshowDelay(800); // 0,8s
			break;
		// Any other state disables tooltips application-wide, but the value is still stored below,
		// so update() shows the help checkbox as on for negative or too large values.
		default:
			ToolTipManager.sharedInstance().setEnabled(false);
			break;
		}
		// Storing the state here means savePrefs writes whatever was applied last.
		toolTipState = state;
	}

	/**
	 * Copies all fields into the controls. Many control listeners fire as a result; the scaling
	 * listeners check updating, and the others only copy the control state back into a field that
	 * already holds the same value.
	 */
	private void update() {
		// Must be set before any control is changed and cleared at the end; an exception in
		// between would leave it set and keep the scaling listeners muted.
		updating = true;
		if ("de".equals(language))
			spracheCB.setSelectedIndex(0);
		if ("en".equals(language))
			spracheCB.setSelectedIndex(1);
		// Extra languages are selected only if the combo has enough entries, so setSelectedIndex
		// cannot get an out-of-range index.
		if ("fr".equals(language) && spracheCB.getItemCount() > 2)
			spracheCB.setSelectedIndex(2);
		if ("es".equals(language) && spracheCB.getItemCount() > 3)
			spracheCB.setSelectedIndex(3);
		// progStart must be 0..3 here, or setSelectedIndex throws.
		progStartCB.setSelectedIndex(progStart);
		checkUpdateCB.setSelected(checkUpdate);
		showProgBarCB.setSelected(showProgBar);
		autoSizeWinCB.setSelected(adjustWindowToScreen);
		// Each checkbox shows whether its bit is set; example: 0x0D turns on smartInputCB,
		// numIndCB and multZeichCB.
		smartInputCB.setSelected(((smartInput & 0x00000001) != 0) ? true : false);
		numIndCB.setSelected(((smartInput & 0x00000004) != 0) ? true : false);
		multZeichCB.setSelected(((smartInput & 0x00000008) != 0) ? true : false);
		// Bit 0x20 clear selects "not needed" (index 0), set selects "needed" (index 1).
		if ((smartInput & 0x00000020) == 0)
			backslashCB.setSelectedIndex(0);
		else
			backslashCB.setSelectedIndex(1);
		// Scaling counts as on only above 1.0, which matches the 1.0 written when scaling is
		// switched off.
		scaleCB.setSelected(guiScale > 1.0f);
		if (guiScale > 1.0f) {
			// Inverts 0.95 + value * 0.1: for guiScale about 1.45, 14.5 - 9.5 gives about 5; the
			// cast to int truncates toward zero.
			scalingSlider.setValue((int) ((guiScale * 10) - 9.5f));
		} else {
			scalingSlider.setValue(2);
		}
		scaleGraphicsCB.setSelected(scaleGraphics);
		// Reloads the stored template document without a dialog, so a file deleted or changed
		// since the last opening is noticed here.
		loadTemplateDoc(false);
		// showHelpCB is set first; its item listener then applies the state through
		// adjustToolTips, and the combo selection below applies it again for states 1..6.
		showHelpCB.setSelected(toolTipState != 0);
		if (toolTipState > 0) {
			specifyTooltipsCB.setSelectedIndex(toolTipState - 1);
		}
		bspTF.setText(examplesFolder);
		templFolderTF.setText(stdTemplatesFolder);
		stdVZTF.setText(defaultFolder);
		// From here on user changes to the scaling controls rescale documents again.
		updating = false;
	}

	// externe Methoden:
	// Letztes Projekt laden:
	public boolean checkLastProject(boolean verbose) {
		// Reads the last project's folder and name from the preferences into the public fields and
		// returns true only when both are non-empty and the file exists. With verbose, a stored
		// project whose file is missing triggers an error message; nothing stored gives false
		// without a message.
		boolean ergebnis = false;
		lastProjectPath = thePrefs.get("LAST_PROJECT_PATH", "");
		lastProjectFName = thePrefs.get("LAST_PROJECT_FNAME", "");
		// Either part empty means no last project was recorded, so no file check and no message
		// happen.
		if (!lastProjectPath.equals("") && !lastProjectFName.equals("")) {
			ergebnis = new File(lastProjectPath, lastProjectFName).exists();
			// The message uses a null owner frame, so it does not depend on any open window.
			if (!ergebnis && verbose) {
				new AutoDialog((JFrame) null).display(rbundle.getString("checkLastProject_Error"));
			}
		}
		return ergebnis;
	}

	/**
	 * Reloads the template document silently when the given folder and name are the current
	 * template; other files are ignored. Both strings must be non-null, since equals is called on
	 * them.
	 */
	public void checkTemplateDoc(String path, String fname) {
		if (path.equals(templateDocPath) && fname.equals(templateDocName)) {
			loadTemplateDoc(false);
		}
	}

	/**
	 * Returns the raw stored list of used documents; "0\n" is returned when nothing was stored
	 * yet. The format is left to the callers.
	 */
	public String getUsedDocs() {
		return thePrefs.get("USED_DOCS", "0\n");
	}

	/**
	 * Stores the string as given; it is written under USED_DOCS immediately, separate from
	 * savePrefs.
	 */
	public void putUsedDocs(String useddocstring) {
		thePrefs.put("USED_DOCS", useddocstring);
	}

	/**
	 * Writes all settings to the preferences node and passes the smartInput bits to the SmartInput
	 * object. The three folder fields are read back from their text fields first, so typed paths
	 * count even without using a chooser.
	 */
	public void savePrefs() {
		thePrefs.put("LANGUAGE", language);
		thePrefs.putInt("PROGSTART", progStart);
		thePrefs.putBoolean("CHECKUPDATE", checkUpdate);
		thePrefs.putBoolean("SHOWPROGBAR", showProgBar);
		thePrefs.putBoolean("ADJUSTWINDOWTOSCREEN", adjustWindowToScreen);
		// The SmartInput object gets the new bits at the same moment they are stored.
		smartInputObject.setValue(smartInput);
		thePrefs.putInt("SMART_INPUT", smartInput);
		thePrefs.putFloat("GUISCALE", guiScale);
		thePrefs.putInt("TOOLTIPSTATE", toolTipState);
		thePrefs.putBoolean("SCALEGRAPHICS", scaleGraphics);

		// With no loaded template the name is stored as empty but the folder is kept, so the next
		// start finds no file to load.
		if (Statics.templateDoc != null) { // vorhanden und geöffnet
											// gewesen
			thePrefs.put("TEMPLATEDOCPATH", templateDocPath);
			thePrefs.put("TEMPLATEDOCNAME", templateDocName);
		} else { // nicht vorhanden oder geschlossen
			thePrefs.put("TEMPLATEDOCPATH", templateDocPath);
			thePrefs.put("TEMPLATEDOCNAME", "");
		}

		// The typed text wins over the field value; the absolute path is derived again with the
		// same rule as in the constructor.
		examplesFolder = bspTF.getText(); // in den Optionen eingegeben
		if (bspTF.getText().isEmpty() || bspTF.getText().equals(examplesFolder_default)) {
			examplesFolder_absolutePath = Statics.homePath + examplesFolder_default;
		} else {
			examplesFolder_absolutePath = bspTF.getText();
		}
		// Values are trimmed only when stored; the fields keep any surrounding spaces until the
		// next start.
		thePrefs.put("EX_FOLDER_NEW", examplesFolder.trim());

		stdTemplatesFolder = templFolderTF.getText();
		if (templFolderTF.getText().isEmpty() || templFolderTF.getText().equals(stdTemplatesFolder_default)) {
			stdTemplatesFolder_absolutePath = Statics.homePath + stdTemplatesFolder_default;
		} else {
			stdTemplatesFolder_absolutePath = templFolderTF.getText();
		}
		thePrefs.put("STDTEMPL_FOLDER", stdTemplatesFolder.trim());

		// The default dialog folder has no fallback, so an empty field is stored as an empty
		// string.
		defaultFolder = stdVZTF.getText();
		thePrefs.put("DEF_FOLDER", defaultFolder.trim());

		// The last project is written from the public fields, so whatever other code set there
		// last is what the next start sees.
		thePrefs.put("LAST_PROJECT_PATH", lastProjectPath);
		thePrefs.put("LAST_PROJECT_FNAME", lastProjectFName);
	}

}
