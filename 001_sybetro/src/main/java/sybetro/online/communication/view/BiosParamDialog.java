/*
 * Reads two BIOS parameters from the PLC over Modbus/IP, lets the user edit them in a modal dialog
 * and writes them back. The constructor reads the values first with initValues. Only if that
 * succeeds does initialize build the layout, copy the values into the controls with setValues and
 * show the dialog modally, so the constructor returns once the dialog closes. Pressing Update
 * checks the scan field and writes the values back through updateValues, and the dialog closes
 * only on success. Both the read and the write take the host and PLC address from the
 * communication settings.
 */
package sybetro.online.communication.view;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.services.object.config.response.BIOSParameters;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.Projects;
import sybetro.settings.Settings;
import sybetro.window.dialogs.AboutBox;
import sybetro.window.dialogs.DeepLine;
import sybetro.window.view.mainWindow.MainWindow;

public class BiosParamDialog extends JDialog {
	private static final long serialVersionUID = 126426977427785170L;

	private JPanel jContentPane = null;

	private JButton jBtnUpdate = null;

	private JButton jBtnCancel = null;

	private JLabel jLabel1 = null;

	private JLabel jLabel4 = null;

	private JLabel scanLabel;
	private JLabel configLabel;
	private JLabel baudLabel;
	private JTextField scanField;
	private JComboBox configCombo;
	private JComboBox baudCombo;

	private JPanel scanPanel;
	private JPanel configPanel;

	/**
	 * Filled by initValues and copied into the controls by setValues; baudParam is set to 0 there,
	 * which selects the first baud entry.
	 */
	private int scanParam;
	private int configParam;
	private int baudParam;

	/**
	 * This is the default constructor
	 */
	public BiosParamDialog() {
		super(MainWindow.getMainWindow());

		// If the read fails, the dialog is disposed without being laid out or shown, so the caller
		// sees no dialog and only a printed stack trace.
		if (initValues())
			initialize();
		else
			dispose();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		final Toolkit theKit = this.getToolkit();
		final Dimension wndSize = theKit.getScreenSize();
		// Puts the top-left corner at a quarter of the screen size, for example (480, 270) on a
		// 1920x1080 screen; the setSize call below keeps that corner and sets the size to 500x290.
		this.setBounds(wndSize.width / 4, wndSize.height / 4, wndSize.width / 2, wndSize.height / 2);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		this.setSize(500, 290);
		// The size must be set before the content pane is built, because the separators built
		// there take their length from getWidth().
		this.setContentPane(getJContentPane());
		this.setTitle(RootData.language.getString("dialog.title01"));
		this.getRootPane().setDefaultButton(this.jBtnUpdate);

		// setValues needs the fields that getJContentPane has just created, so it must come after
		// setContentPane.
		setValues();

		// Made modal and visible last, so setVisible blocks here until the dialog is disposed.
		this.setModal(true);
		this.setVisible(true);
	}

	/**
	 * Init values
	 * 
	 * @return true if the BIOS parameters were read from the PLC
	 */
	private boolean initValues() {
		final String host = Settings.getSettings().getCommunicationSettings().getIP();
		final int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
		try {
			// The communicator is opened, read once and closed; try-with-resources also closes it
			// when an exception leaves the block.
			try (ModbusCommunicator communicator = ModbusCommunicator.createModbusIPCommunicator(host);) {
				communicator.open();
				final BIOSParameters readBIOSParameters = communicator.readBIOSParameters(plcAddress);
				communicator.close();
				scanParam = readBIOSParameters.getScanParameter();
				configParam = readBIOSParameters.getConfigParameter();
				baudParam = 0;
				return true;
			}
		} catch (final Exception exc) {
			exc.printStackTrace();
			return false;
		}
	}

	/**
	 * Sets values
	 */
	private void setValues() {
		scanField.setText(String.valueOf(scanParam));
		// The index picks one of the three config items added in getJContentPane (0 IDLE, 1 ROM ->
		// RAM, 2 BUS -> RAM); a value read outside 0..2 makes JComboBox throw
		// IllegalArgumentException.
		configCombo.setSelectedIndex(configParam);
		baudCombo.setSelectedIndex(baudParam);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		jContentPane = new JPanel();
		// Null layout: every component is placed by absolute coordinates inside the 500x290
		// dialog.
		jContentPane.setLayout(null);

		jLabel1 = new JLabel();
		jLabel1.setText(null);
		try {
			// If the banner image cannot be loaded, the exception is ignored and the label stays
			// without an icon.
			jLabel1.setIcon(new ImageIcon(AboutBox.class.getResource("/icons/symbolsOnLineBanner.gif")));
		} catch (final Exception e) {
		}
		jLabel1.setLocation(0, 0);
		jLabel1.setSize(600, 66);

		jLabel4 = new JLabel(RootData.language.getString("dialog.title01"));
		jLabel4.setFont(new Font("MS Sans Serif", Font.BOLD, 11));
		jLabel4.setLocation(10, 0);
		jLabel4.setSize(400, 66);
		jLabel4.setVerticalAlignment(SwingConstants.CENTER);

		final DeepLine separator1 = new DeepLine(getWidth());
		separator1.setLocation(0, 66);
		final DeepLine separator2 = new DeepLine(getWidth());
		separator2.setLocation(0, 220);

		// jLabel4 is added before jLabel1, so the title text is painted on top of the banner image
		// it overlaps.
		jContentPane.add(jLabel4);
		jContentPane.add(jLabel1, null);
		jContentPane.add(getJBtnCancel(), null);
		jContentPane.add(getJBtnOk(), null);

		jContentPane.add(separator1);
		jContentPane.add(separator2);

		scanPanel = new JPanel();
		scanPanel.setBounds(10, 70, 475, 50);
		scanPanel.setBorder(new TitledBorder(RootData.language.getString("panel.title01")));

		configPanel = new JPanel();
		configPanel.setBounds(10, 130, 475, 80);
		configPanel.setBorder(new TitledBorder(RootData.language.getString("panel.title02")));

		scanPanel.setLayout(null);
		configPanel.setLayout(null);

		jContentPane.add(scanPanel);
		jContentPane.add(configPanel);

		// Labels are 66 px tall with centered text, so at y = -5 the text centers near y = 28,
		// level with the 20 px controls at y = 19 (center 29).
		scanLabel = setJLabel(12, -5, RootData.language.getString("label.sm1"), scanPanel);
		configLabel = setJLabel(12, -5, RootData.language.getString("label.sm2"), configPanel);
		baudLabel = setJLabel(12, 20, RootData.language.getString("label.baudrate1"), configPanel);

		scanField = setJTextField(140, 19, scanPanel);
		configCombo = setJComboBox(140, 19, configPanel);
		baudCombo = setJComboBox(140, 44, configPanel);

		configCombo.addItem("IDLE");
		configCombo.addItem("ROM -> RAM");
		configCombo.addItem("BUS -> RAM");

		baudCombo.addItem("9 600");
		baudCombo.addItem("19 200");
		baudCombo.addItem("38 400");
		baudCombo.addItem("57 600");
		baudCombo.addItem("115 200");

		// The baud selector is hidden for a CPU21 project and shown when no project is active or
		// the project is not CPU21.
		if (Projects.getProjects().getActiveProject() != null && Projects.getProjects().getActiveProject().isCPU21()) {
			baudLabel.setVisible(false);
			baudCombo.setVisible(false);
		} else {
			baudLabel.setVisible(true);
			baudCombo.setVisible(true);
		}

		// Escape disposes the dialog from anywhere in the focused window, the same as closing it.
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
	 * Creates a component at the given position with a fixed size and font, adds it to the given
	 * panel and returns it so the caller can keep the reference.
	 */
	private JLabel setJLabel(final int locX, final int locY, final String text, final JPanel component) {
		final JLabel label = new JLabel(text);
		label.setLocation(locX, locY);
		label.setSize(600, 66);
		label.setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
		component.add(label);
		return label;
	}

	private JTextField setJTextField(final int locX, final int locY, final JPanel component) {
		final JTextField label = new JTextField();
		label.setLocation(locX, locY);
		label.setSize(40, 20);
		label.setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
		component.add(label);
		return label;
	}

	private JComboBox setJComboBox(final int locX, final int locY, final JPanel component) {
		final JComboBox label = new JComboBox();
		label.setLocation(locX, locY);
		label.setSize(100, 20);
		label.setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
		component.add(label);
		return label;
	}

	/**
	 * Update values
	 * 
	 * @return false if the entered scan parameter is invalid or the write to the PLC failed
	 */
	private boolean updateValues() {
		// The pattern accepts only a plain decimal number from 0 to 255 with up to three digits:
		// "007" passes, while "256", "-1" and "" fail. This also guarantees that parseInt below
		// cannot throw.
		if (!scanField.getText().matches("([01]?\\d\\d?|2[0-4]\\d|25[0-5])")) {
			Actions.showErrorDialog(RootData.language.getString("msg.err32"));
			return false;
		}

		final int scanParam1 = Integer.parseInt(scanField.getText());

		final String host = Settings.getSettings().getCommunicationSettings().getIP();
		final int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
		try {
			try (ModbusCommunicator communicator = ModbusCommunicator.createModbusIPCommunicator(host);) {
				// This second check narrows the range to 1..10, so "12" passes the pattern but is
				// rejected here with a different message; both rejections return false and leave
				// the dialog open.
				if (scanParam1 < 1 || scanParam1 > 10) {
					Actions.showErrorDialog(RootData.language.getString("msg.err33"));
					return false;
				}
				communicator.open();
				// Only the scan value and the selected config index are written; the baud
				// selection is not passed in.
				final BIOSParameters biosParameters = new BIOSParameters(scanParam1, configCombo.getSelectedIndex());
				communicator.writeBIOSParameters(plcAddress, biosParameters);
				communicator.close();
			}
		} catch (final Exception exc) {
			exc.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * This method initializes jBtnUpdate
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJBtnOk() {
		// Built once, and registered as the root pane's default button so that Enter triggers
		// Update.
		if (jBtnUpdate == null) {
			jBtnUpdate = new JButton();
			jBtnUpdate.setBounds(320, 230, 80, 23);
			jBtnUpdate.setText("Update");
			getRootPane().setDefaultButton(jBtnUpdate);
			jBtnUpdate.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					// The dialog is disposed only after a successful write, so the user can
					// correct rejected input.
					if (updateValues())
						dispose();
				}
			});
		}
		return jBtnUpdate;
	}

	/**
	 * This method initializes jBtnCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJBtnCancel() {
		if (jBtnCancel == null) {
			jBtnCancel = new JButton();
			jBtnCancel.setBounds(405, 230, 80, 23);
			jBtnCancel.setText(RootData.language.getString("button.text.cancel"));
			jBtnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					// Hides and disposes the dialog without writing anything to the PLC.
					setVisible(false);
					dispose();
				}
			});
		}
		return jBtnCancel;
	}

}
