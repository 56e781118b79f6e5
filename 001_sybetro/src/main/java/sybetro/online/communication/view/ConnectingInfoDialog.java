/*
 * Modeless waiting dialog, centered on the main window, that shows the given text beside an
 * animated loading icon. Callers show it with Show and remove it with Hide, which also disposes
 * it.
 */
package sybetro.online.communication.view;

import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

import sybetro.RootData;
import sybetro.window.dialogs.AboutBox;
import sybetro.window.view.mainWindow.MainWindow;

public class ConnectingInfoDialog extends JDialog {
	JLabel info;
	JLabel loading;
	
	public ConnectingInfoDialog(String infoText) {
		super(MainWindow.getMainWindow());
		setTitle(RootData.language.getString("dialog.title02"));
		final Toolkit theKit = getToolkit();
		theKit.getScreenSize();
		this.setSize(200, 240);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		info = new JLabel(infoText);
		loading = new JLabel(infoText);
		
		try {
			// If the image cannot be loaded, the exception is ignored and only the text shows.
			ImageIcon loadingImage = new ImageIcon(AboutBox.class.getResource("/icons/loading_1.gif"));
			loading.setIcon(loadingImage);
		} catch (final Exception e) {
		}
		this.setContentPane(loading);
		this.setLocationRelativeTo(MainWindow.getMainWindow());
	}
	
	/**
	 * setModal is never called, so this returns at once and the caller keeps working while the
	 * dialog is shown.
	 */
	public void Show() {
		setVisible(true);
	}
	
	public void Hide() {
		setVisible(false);
		dispose();
	}
}
