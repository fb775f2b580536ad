/*
 * Asks whether a project's unsaved changes should be saved, and reports the answer as one of three
 * int codes. The constructor builds the components through initComponents, puts the project name
 * into the question and makes Save the default button. display then shows the modal dialog, which
 * blocks until a button handler stores its code in state and hides the window. Every button routes
 * Escape to Cancel through a shared key handler, and setVisible positions the dialog over its
 * owner window each time it is called.
 */
package de.zallevo.guitools;

import de.zallevo.base.Document;
import de.zallevo.base.Statics;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Eine allgemeine Dialogbox für die Frage, ob Änderungen gesichert werden sollen.
 *
 */
public class AskSaveChangesDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private final ResourceBundle rbundle =
			ResourceBundle.getBundle("de/zallevo/guitools/resources/AskSaveChangesDialog",
					Statics.locale);
	public static final int DONTSAVE = 0;
	public static final int CANCEL = 1;
	public static final int SAVE = 2;
	Document projekt;
	/**
	 * Starts as CANCEL, so closing the window through its frame makes display report CANCEL,
	 * because DISPOSE_ON_CLOSE runs no button handler.
	 */
	int state = CANCEL;

	public AskSaveChangesDialog(Document prj) {
		// The owner is the project viewer's window, and setVisible later positions the dialog
		// relative to this parent.
		super(prj.getViewer().getWindow());
		projekt = prj;
		initComponents();
		// Projektname in Hauptmeldung einfügen:
		questionLabel.setText(questionLabel.getText().replace("xy", "\"" + prj.getPrjName() + "\""));
		// Die Default-Taste ist jetzt "Sichern"
		saveButton.setDefaultCapable(true);
		getRootPane().setDefaultButton(saveButton);
		saveButton.requestFocus();
	}

	@Override
	public void setVisible(boolean what) {
		Point p;
		try {
			// getLocationOnScreen throws when the parent is not showing, which sends control to
			// the screen-based fallback. Example: a parent of 800x600 at (100,50) and a dialog of
			// 400x200 give (100+200, 50+100) = (300,150), which centres the dialog horizontally
			// and places it a quarter of the free height down.
			p = getParent().getLocationOnScreen();
			p.translate((getParent().getWidth() - getWidth()) / 2,
					(getParent().getHeight() - getHeight()) / 4);
		} catch (Exception ex) {// Bei einem Fehler: Zentriert auf dem Bildschirm anzeigen
			Dimension sdim = Toolkit.getDefaultToolkit().getScreenSize();
			// Fallback: centred horizontally with the top edge at 20% of the screen height, so a
			// 1920x1080 screen and a 400-pixel-wide dialog give (760,216).
			p = new Point(sdim.width / 2 - getWidth() / 2, (int) (sdim.height * 0.2));
		}
		setLocation(p);
		super.setVisible(what);
	}


	/**
	 * Zeigt diesen modalen Dialog an.
	 *
	 * @return {@link #DONTSAVE}, {@link #CANCEL} oder {@link #SAVE}
	 */
	public int display() {
		// Because the dialog is modal, this call returns only after a handler has hidden it, so
		// state already holds the chosen code.
		setVisible(true); // modal
		return state;// Wenn "Nicht Sichern" -> 0, Wenn Sichern -> 2 , Wenn Cancel -> 1
	}


	private void initComponents() {//GEN-BEGIN:initComponents
		JLabel imageLabel = new JLabel();
		questionLabel = new JLabel();
		explanationLabel = new JLabel();
		dontSaveButton = new JButton();
		cancelButton = new JButton();
		saveButton = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Modality is what makes setVisible(true) in display block until a button handler hides
		// the dialog.
		setModal(true);
		setName("");  // NOI18N
		setResizable(false);
		getContentPane().setLayout(new GridBagLayout());

		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		imageLabel.setIcon(new ImageIcon(getClass().getResource(
				"/images/ProgramIcon_100.png")));  // NOI18N
		imageLabel.setMaximumSize(new Dimension(160, 160));
		imageLabel.setName("imageLabel");  // NOI18N
		imageLabel.setPreferredSize(new java.awt.Dimension(120, 115));
		// The icon sits in column 0 and spans three rows. The two labels take rows 0 and 1 across
		// columns 1 to 3, and the three buttons share row 3 in columns 1, 2 and 3.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		getContentPane().add(imageLabel, gridBagConstraints);

		questionLabel.setFont(new Font("Dialog", 1, 13));
		// The constructor replaces the placeholder xy in this resource text with the quoted
		// project name. If the text lacks xy, it is shown unchanged.
		questionLabel.setText(rbundle.getString("MainText"));  // $NON-NLS-1$
		questionLabel.setName("questionLabel");  // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(17, 6, 0, 0);
		getContentPane().add(questionLabel, gridBagConstraints);

		explanationLabel.setFont(new Font("Dialog", 0, 12));
		explanationLabel.setText(rbundle.getString("SubText"));  // $NON-NLS-1$
		explanationLabel.setName("explanationLabel");  // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(16, 6, 0, 0);
		getContentPane().add(explanationLabel, gridBagConstraints);

		dontSaveButton.setText(rbundle.getString("Nicht_sichern"));  // $NON-NLS-1$
		dontSaveButton.setName("dontSaveButton");  // NOI18N
		dontSaveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dontSaveButtonActionPerformed(evt);
			}
		});
		// The same key handler is attached to each button because keyboard focus is on one of the
		// buttons while the dialog is open.
		dontSaveButton.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				AskSaveChangesDialog.this.keyPressed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(6, 0, 12, 0);
		getContentPane().add(dontSaveButton, gridBagConstraints);

		cancelButton.setText(rbundle.getString("Abbrechen"));  // $NON-NLS-1$
		cancelButton.setName("cancelButton");  // NOI18N
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		cancelButton.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				AskSaveChangesDialog.this.keyPressed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		// Cancel's weight takes all extra width, and its EAST anchor keeps it next to Save while
		// Don't Save stays at the left.
		gridBagConstraints.weightx = 10.0;
		gridBagConstraints.insets = new Insets(6, 38, 12, 0);
		getContentPane().add(cancelButton, gridBagConstraints);

		saveButton.setText(rbundle.getString("Sichern..."));  // $NON-NLS-1$
		saveButton.setName("saveButton");  // NOI18N
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});
		saveButton.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				AskSaveChangesDialog.this.keyPressed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(6, 6, 12, 16);
		getContentPane().add(saveButton, gridBagConstraints);

		// pack fixes the dialog size before setVisible computes the position from getWidth and
		// getHeight.
		pack();
	}//GEN-END:initComponents

	private void dontSaveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dontSaveButtonActionPerformed
		// Each handler stores its code before hiding the dialog, because hiding the modal dialog
		// is what lets display return.
		state = DONTSAVE;
		setVisible(false);
	}//GEN-LAST:event_dontSaveButtonActionPerformed

	private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
		state = CANCEL;
		setVisible(false);
	}

	private void saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
		state = SAVE;
		setVisible(false);

	}

	private void keyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_keyPressed
		// Escape simulates a Cancel click, so the usual handler sets state. A 'd' pressed together
		// with a modifier in the mask triggers Don't Save the same way.
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) cancelButton.doClick();
		if (evt.getKeyChar() == 'd')
			if ((evt.getModifiers() & 0x9d) != 0)
				dontSaveButton.doClick();
	}//GEN-LAST:event_keyPressed


	// Variablendeklarationen - nicht modifizieren//GEN-BEGIN:variables
	private JButton cancelButton;
	private JButton dontSaveButton;
	private JLabel explanationLabel;
	private JLabel questionLabel;
	private JButton saveButton;
	// Ende der Variablendeklarationen//GEN-END:variables

}
