/*
 * Shows a modal dialog with information about the project stored on the device: a banner, a
 * caption column and a value column of eight rows, and an OK button. Building the content pane
 * creates every label. Only when the active project is a CPU21 one does it fetch values from the
 * device at the configured IP address through CPU21.getDeviceInfo and fill them in. All of this
 * runs from the constructor, which blocks until the dialog closes because initialize makes it
 * visible modally as its last step.
 */
package sybetro.online.communication.view;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import sybetro.RootData;
import sybetro.online.communication.raw.CPU21;
import sybetro.project.Projects;
import sybetro.settings.Settings;
import sybetro.window.dialogs.AboutBox;
import sybetro.window.dialogs.DeepLine;
import sybetro.window.view.mainWindow.MainWindow;

public class DevInfoDialog extends JDialog {
	private JPanel jContentPane = null;

	private JButton jBtnOk = null;

	private JLabel jLabel1 = null;

	private JLabel jLabel2 = null;

	private JLabel labelProjectName = null;

	private JLabel labelDate = null;

	private JLabel labelTime = null;

	private JLabel labelLen = null;

	private JLabel labelCRC = null;

	private JLabel labelVersion = null;

	private JLabel labelDevice = null;

	private JLabel labelOS = null;

	/**
	 * This is the default constructor
	 */
	public DevInfoDialog() {
		super(MainWindow.getMainWindow());

		// The position set here is replaced by the setBounds call in initialize, which runs
		// afterwards.
		setLocationRelativeTo(MainWindow.getMainWindow());
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		final Toolkit theKit = this.getToolkit();
		final Dimension wndSize = theKit.getScreenSize();
		// Puts the top-left corner at a quarter of the screen size; the setSize call below keeps
		// that corner and sets the size to 500x420.
		this.setBounds(wndSize.width / 4, wndSize.height / 4, wndSize.width / 2, wndSize.height / 2);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		// Must come before getJContentPane, whose separators take getWidth() as their length.
		this.setSize(500, 420);
		this.setContentPane(getJContentPane());
		this.setTitle(RootData.language.getString("dialog.title03"));
		this.getRootPane().setDefaultButton(this.jBtnOk);
		// Made modal and shown last, so the constructor returns only after the dialog is closed.
		this.setModal(true);
		this.setVisible(true);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		jContentPane = new JPanel();
		jContentPane.setLayout(null);

		jLabel1 = new JLabel();
		jLabel1.setText(null);
		try {
			jLabel1.setIcon(new ImageIcon(AboutBox.class.getResource("/icons/symbolsOnLineBanner.gif")));
		} catch (final Exception e) {
		}
		jLabel1.setLocation(0, 0);
		jLabel1.setSize(600, 66);

		jLabel2 = new JLabel();
		jLabel2.setText(RootData.language.getString("label.deviceinfo"));
		jLabel2.setFont(new Font("MS Sans Serif", Font.BOLD, 11));
		jLabel2.setLocation(10, 20);
		jLabel2.setSize(400, 35);
		jLabel2.setVerticalAlignment(SwingConstants.CENTER);

		final DeepLine separator1 = new DeepLine(getWidth());
		separator1.setLocation(0, 66);
		final DeepLine separator2 = new DeepLine(getWidth());
		separator2.setLocation(0, 350);

		// jLabel2 is added before the banner jLabel1, so the caption is painted on top of the
		// image.
		jContentPane.add(jLabel2, null);
		jContentPane.add(jLabel1, null);
		jContentPane.add(getJBtnOk(), null);

		jContentPane.add(separator1);
		jContentPane.add(separator2);

		// Captions sit at x = 30 and values at x = 150, with rows 30 px apart from y = 70 to y =
		// 280; each label is 66 px tall with centered text.
		setJLabel(30, 70, RootData.language.getString("label.projname"));
		setJLabel(30, 100, RootData.language.getString("label.date"));
		setJLabel(30, 130, RootData.language.getString("label.time"));
		setJLabel(30, 160, RootData.language.getString("label.len"));
		setJLabel(30, 190, RootData.language.getString("label.crc"));
		setJLabel(30, 220, RootData.language.getString("label.version"));
		setJLabel(30, 250, RootData.language.getString("label.device"));
		setJLabel(30, 280, RootData.language.getString("label.os"));

		// The value labels start empty and stay empty unless fillDataCPU21 runs and returns data.
		labelProjectName = setJLabel(150, 70, "");
		labelDate = setJLabel(150, 100, "");
		labelTime = setJLabel(150, 130, "");
		labelLen = setJLabel(150, 160, "");
		labelCRC = setJLabel(150, 190, "");
		labelVersion = setJLabel(150, 220, "");
		labelDevice = setJLabel(150, 250, "");
		labelOS = setJLabel(150, 280, "");

		// Device data is fetched only for an active CPU21 project, and the fetch runs
		// synchronously while the dialog is being built; with no active project the values stay
		// blank.
		if (Projects.getProjects().getActiveProject() != null && Projects.getProjects().getActiveProject().isCPU21())
			fillDataCPU21();

		final ActionListener exitListener = new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				dispose();
			}
		};
		final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		jContentPane.registerKeyboardAction(exitListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return jContentPane;
	}

	/**
	 * Fill data for CPU21
	 */
	private void fillDataCPU21() {
		final String ipAddress = Settings.getSettings().getCommunicationSettings().getIP();
		final Properties deviceInfo = CPU21.getDeviceInfo(ipAddress, "YOUR_USERNAME", "YOUR_PASSWORD");

		// A null result leaves every value label empty; a property missing from the result gives
		// null, which JLabel shows as no text.
		if (deviceInfo != null) {
			labelProjectName.setText(deviceInfo.getProperty("projectName"));
			labelDate.setText(deviceInfo.getProperty("date"));
			labelTime.setText(deviceInfo.getProperty("time"));
			labelLen.setText(deviceInfo.getProperty("length"));
			labelCRC.setText(deviceInfo.getProperty("crc"));
			labelVersion.setText(deviceInfo.getProperty("projectVersion"));
			labelDevice.setText(deviceInfo.getProperty("device"));
			labelOS.setText(deviceInfo.getProperty("os"));
		}
	}

	/**
	 * Unlike the helper in BiosParamDialog, this adds straight to jContentPane, so it may only be
	 * called after getJContentPane has created that panel.
	 */
	private JLabel setJLabel(final int locX, final int locY, final String text) {
		final JLabel label = new JLabel(text);
		label.setLocation(locX, locY);
		label.setSize(600, 66);
		label.setFont(new Font("MS Sans Serif", Font.BOLD, 14));
		jContentPane.add(label, null);
		return label;
	}

	/**
	 * This method initializes jBtnOk
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJBtnOk() {
		if (jBtnOk == null) {
			jBtnOk = new JButton();
			jBtnOk.setBounds(405, 360, 80, 23);
			jBtnOk.setText(RootData.language.getString("button.text.ok"));
			// OK is registered as the default button, so Enter closes the dialog, just as Escape
			// does through the keyboard action.
			getRootPane().setDefaultButton(jBtnOk);
			jBtnOk.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					setVisible(false);
					dispose();
				}
			});
		}
		return jBtnOk;
	}
}
