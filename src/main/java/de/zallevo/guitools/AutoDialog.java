/*
 * Shows a modal, always-on-top message with a bold title, plain text, an OK button and an optional
 * cancel button, and reports whether OK was pressed. The constructors build the layout once
 * through createDialog. Each display overload fills in the texts, sizes and positions the dialog,
 * then blocks in setVisible until a handler disposes it. Only the OK handler sets okPressed, so
 * Escape, Cancel and closing the window all return false.
 */
package de.zallevo.guitools;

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
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Ein Dialog, der eine kurze Nachricht anzeigt, mit der Möglichkeit für OK und
 * Abbrechen zu klicken.
 *
 */
public class AutoDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	ResourceBundle rbundle;
	JLabel typeLabel = new JLabel("");
	JTextArea textLabel = new JTextArea("");

	Icon programIcon;
	JButton cancelButton;
	JButton okButton;

	boolean okPressed = false;

	JPanel winPane = (JPanel) getContentPane();
	JPanel buttonPane = new JPanel();

	public AutoDialog(JFrame parent) {
		super(parent, true);
		createDialog();
	}

	public AutoDialog(JDialog parentDialog) {
		super(parentDialog, true);
		createDialog();
	}

	private void createDialog() {
		rbundle = Statics.prg_Bundle;
		// The icon comes from Statics.splashScreen, so that object has to exist before a dialog is
		// created.
		programIcon = Statics.splashScreen.getMultiResIcon("/images/ProgramIcon_100", 1f);
		okButton = new JButton(ResourceBundle.getBundle("de/zallevo/guitools/resources/AutoDialog")
				.getString("OK"));
		cancelButton = new JButton(ResourceBundle.getBundle("de/zallevo/guitools/resources/AutoDialog")
				.getString("Abbrechen"));
		Font hugeFont = new Font("Dialog", Font.BOLD, 14);
		Font smallFont = new Font("Dialog", Font.PLAIN, 12);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		winPane.setLayout(gridbag);

		// Das Icon des Originalprogramms
		c.weightx = 1;
		// The icon occupies the first column across three rows. From here on gridwidth is
		// REMAINDER, so the title, the text and the button row each end their own row beside the
		// icon.
		c.gridheight = 3;
		c.anchor = GridBagConstraints.NORTH;

		JLabel progIconLabel = new JLabel(programIcon);
		gridbag.setConstraints(progIconLabel, c);
		winPane.add(progIconLabel);

		// Die erste Zeile:
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;

		c.gridheight = 1;
		c.insets = new Insets(10, 15, 0, 10);
		typeLabel.setFont(hugeFont);
		gridbag.setConstraints(typeLabel, c);
		winPane.add(typeLabel);

		c.insets = new Insets(8, 15, 0, 10);
		textLabel.setFont(smallFont);
		textLabel.setOpaque(false);
		textLabel.setEditable(false);
		gridbag.setConstraints(textLabel, c);
		winPane.add(textLabel);

		// Escape disposes the dialog without setting okPressed. The listener is attached to the
		// dialog and to both buttons because focus may be on either button.
		KeyListener myKeyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					dispose();
			}
		};
		addKeyListener(myKeyListener);

		// Die dritte Zeile:
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		cancelButton.addKeyListener(myKeyListener);
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
		buttonPane.add(cancelButton);
		buttonPane.add(Box.createRigidArea(new Dimension(15, 0)));

		okButton.addKeyListener(myKeyListener);
		okButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});
		buttonPane.add(okButton);
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(30, 0, 0, 0);
		gridbag.setConstraints(buttonPane, c);
		winPane.add(buttonPane);
		winPane.setBorder(BorderFactory.createEmptyBorder(10, 20, 15, 20));

		winPane.getRootPane().setDefaultButton(okButton);
		setAlwaysOnTop(true);
		setResizable(false);
	}

	public void cancelButton_actionPerformed(ActionEvent e) {
		dispose();
	}

	public void okButton_actionPerformed(ActionEvent e) {
		okPressed = true;
		dispose();
	}

	/**
	 * Overloads without a cancel text pass null, which gives an OK-only dialog. This one-argument
	 * form also shows an empty text.
	 */
	public boolean display(String type) {
		return display(type, "", ResourceBundle
				.getBundle("de/zallevo/guitools/resources/AutoDialog").getString(
						"OK"), null);
	}

	public boolean display(String type, String text) {
		return display(type, text, ResourceBundle
				.getBundle("de/zallevo/guitools/resources/AutoDialog").getString(
						"OK"), null);
	}

	public boolean display(String type, String text, String oktext) {
		return display(type, text, oktext, null);
	}

	public boolean display(String type, String text, String oktext, String canceltext) {
		// Inhalte ersetzen:
		typeLabel.setText(type);
		// A null text keeps the previous content, and the exception class prefix is removed so
		// exception messages read as plain sentences.
		if (text != null) textLabel.setText(text.replace("java.lang.Exception: ", ""));
		if (oktext != null) okButton.setText(oktext);
		// Without a cancel text the button is removed from the pane and never added back, so a
		// reused instance stays OK-only.
		if (canceltext != null)
			cancelButton.setText(canceltext);
		else
			buttonPane.remove(cancelButton);

		// Der OK Button wird der Default-Button
		okButton.setDefaultCapable(true);
		okButton.requestFocus();
		getRootPane().setDefaultButton(okButton);
		// Reset here so that a reused instance does not report an earlier OK.
		okPressed = false;
		// pack runs after the texts change, so the position below is computed from the final size.
		pack();
		// Position so festlegen, dass zentriert in ParentWindow
		Point p;
		try {
			// Centres the dialog horizontally and places it a third of the free height down: a
			// parent of 900x600 at (0,0) and a dialog of 300x150 give (300,150). If the parent is
			// not showing, the fallback uses 20% of the screen height.
			p = getParent().getLocationOnScreen();
			p.translate((getParent().getWidth() - getWidth()) / 2,
					(getParent().getHeight() - getHeight()) / 3);
		} catch (Exception ex) {// Bei einem Fehler: Zentriert auf dem Bildschirm anzeigen
			Dimension sdim = Toolkit.getDefaultToolkit().getScreenSize();
			p = new Point(sdim.width / 2 - getWidth() / 2, (int) (sdim.height * 0.2));
		}
		setLocation(p);
		setVisible(true); // modal
		return okPressed;
	}

}
