/*
 * Reads and writes one analog channel's parameters on the controller over Modbus TCP: type,
 * offset, gain and a two-way khk choice, for a slot and channel the user types in. The constructor
 * first probes the configured host and builds and shows the modal dialog only if the host answers
 * within two seconds. Read checks the slot, then fetches the channel's parameters into the widgets
 * through initValues and setValues. Write checks every field, looks up the slot's type and sends
 * it with the edited values through updateValues. The int fields carry values from the read to the
 * widgets.
 */
package sybetro.online.communication.view;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.services.object.config.response.IOParameters;
import com.velvefen.modbus.services.object.config.response.SlotParameters;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.InetAddress;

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

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.settings.Settings;
import sybetro.window.dialogs.AboutBox;
import sybetro.window.dialogs.DeepLine;
import sybetro.window.view.mainWindow.MainWindow;

public class IOParamDialog extends JDialog {

	private javax.swing.JPanel jContentPane = null;

	private JButton jBtnRead = null;
	private JButton jBtnWrite = null;
	private JButton jBtnCancel = null;

	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel4 = null;

	private JLabel slotLabel;
	private JLabel channelLabel;
	private JLabel typeLabel;
	private JLabel offsetLabel;
	private JLabel gainLabel;
	private JLabel khkLabel;

	private JTextField slotField;
	private JTextField channelField;
	private JComboBox typeCombo;
	private JTextField offsetField;
	private JTextField gainField;
	private JComboBox khkCombo;

	private int slot;
	private int channel;
	private int type;
	private int offset;
	private int gain;
	private int khk;
	private int id;

	/**
	 * The dialog is disposed without being shown when the host does not answer within 2000 ms, or
	 * when resolving or probing the host throws, for example for a name that cannot be resolved.
	 */
	public IOParamDialog() {
		super(MainWindow.getMainWindow());

		try {
			InetAddress address = InetAddress.getByName(Settings.getSettings().getCommunicationSettings().getIP());
			boolean reachable = address.isReachable(2000);

			if (reachable)
				initialize();
			else
				dispose();

		} catch (Exception e) {
			dispose();
		}

	}

	private void initialize() {
		Toolkit theKit = getToolkit();
		Dimension wndSize = theKit.getScreenSize();

		this.setBounds(wndSize.width / 4, wndSize.height / 4, wndSize.width / 2, wndSize.height / 2);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		// setSize overrides the width and height from setBounds and keeps only its quarter-screen
		// origin.
		this.setSize(500, 220);
		this.setContentPane(getJContentPane());
		this.setTitle(RootData.language.getString("ioparamdialog.title"));
		// The Read and Write builders each made their own button the default in turn, Write last.
		// This line makes Read the default again before the dialog shows.
		rootPane.setDefaultButton(jBtnRead);
		setModal(true);
		setVisible(true);
	}

	/**
	 * Reads from the device only when the protocol setting is "IP"; for any other protocol
	 * ioParameters stays null and the values drop to zero. Non-numeric slot or channel text makes
	 * parseInt throw NumberFormatException and shows its own message, and any other failure shows
	 * msg.err19. Both failure paths return false and leave the widgets untouched.
	 */
	private boolean initValues() {
		IOParameters ioParameters = null;

		if (Settings.getSettings().getCommunicationSettings().getProtocol().equals("IP")) {
			int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
			String host = Settings.getSettings().getCommunicationSettings().getIP();
			try (ModbusCommunicator communicator = ModbusCommunicator.createModbusIPCommunicator(host)) {
				communicator.open();
				ioParameters = communicator.readIOParameters(plcAddress, Integer.parseInt(slotField.getText()),
						Integer.parseInt(channelField.getText()));
				communicator.close();
			} catch (NumberFormatException e) {
				Actions.showErrorDialog("Enter fields SLOT and CHANNEL.");
				return false;
			} catch (Exception e) {
				Actions.showErrorDialog(RootData.language.getString("msg.err19"));
				return false;
			}
		}
		// On success only type, offset, gain and khk are copied; slot and channel keep their
		// values, and their text fields are never rewritten.
		if (ioParameters == null) {
			slot = 0;
			channel = 0;
			type = 0;
			offset = 0;
			gain = 0;
			khk = 0;
		} else {
			type = ioParameters.getType();
			offset = ioParameters.getOffset();
			gain = ioParameters.getGain();
			khk = ioParameters.getKhk();
		}
		setValues();
		return true;
	}

	/**
	 * The type index must fall within the seventeen type entries, 0 to 16, because
	 * JComboBox.setSelectedIndex rejects an index past the end of the list.
	 */
	private void setValues() {
		typeCombo.setSelectedIndex(type);
		offsetField.setText(String.valueOf(offset));
		gainField.setText(String.valueOf(gain));
		// The khk combo has only two entries, Yes at index 0 and No at index 1, so any other value
		// read from the device is shown as 0.
		if (khk != 0 && khk != 1)
			khk = 0;
		khkCombo.setSelectedIndex(khk);
	}

	private JPanel getJContentPane() {
		jContentPane = new JPanel();
		// With a null layout, every component is placed by absolute coordinates, which is why the
		// helpers below set location and size themselves.
		jContentPane.setLayout(null);
		jLabel1 = new JLabel();
		jLabel1.setText(null);
		try {
			jLabel1.setIcon(new ImageIcon(AboutBox.class.getResource("/icons/symbolsOnLineBanner.gif")));
		} catch (Exception e) {
		} // если изображение не будет найдено, то выдаст исключение
		jLabel1.setLocation(0, 0);
		jLabel1.setSize(600, 66);

		jLabel4 = new JLabel(RootData.language.getString("ioparamdialog.title"));
		jLabel4.setFont(new Font("MS Sans Serif", Font.BOLD, 11));
		jLabel4.setLocation(10, 0);
		jLabel4.setSize(400, 66);
		jLabel4.setVerticalAlignment(SwingConstants.CENTER);

		DeepLine separator1 = new DeepLine(getWidth());
		separator1.setLocation(0, 66);
		DeepLine separator2 = new DeepLine(getWidth());
		separator2.setLocation(0, 150);

		jContentPane.add(jLabel4);
		jContentPane.add(jLabel1, null);
		jContentPane.add(getJBtnCancel(), null);
		jContentPane.add(getJBtnRead(), null);
		jContentPane.add(getJBtnWrite(), null);
		jContentPane.add(separator1);
		jContentPane.add(separator2);

		// Each helper builds a component, adds it to jContentPane and returns it, so these calls
		// must come after the pane is created above.
		slotLabel = setJLabel(20, 60, RootData.language.getString("label.slot"));
		channelLabel = setJLabel(90, 60, RootData.language.getString("label.channel"));
		typeLabel = setJLabel(160, 60, RootData.language.getString("label.type"));
		offsetLabel = setJLabel(280, 60, RootData.language.getString("label.offset"));
		gainLabel = setJLabel(350, 60, RootData.language.getString("label.gain"));
		khkLabel = setJLabel(420, 60, RootData.language.getString("label.khk"));

		slotField = setJTextField(20, 110);
		channelField = setJTextField(90, 110);
		typeCombo = setJComboBox(160, 110, 100);
		offsetField = setJTextField(280, 110);
		gainField = setJTextField(350, 110);
		khkCombo = setJComboBox(420, 110, 50);

		// Each entry's position is the type code: index 0 is the first entry and index 16 the
		// last, and that index is what is read from and written to the device.
		typeCombo.addItem(" +/-20mV BP");
		typeCombo.addItem(" +/-40mV BP");
		typeCombo.addItem(" +/-80mV BP");
		typeCombo.addItem("+/-160mV BP");
		typeCombo.addItem("+/-320mV BP");
		typeCombo.addItem("+/-640mV BP");
		typeCombo.addItem("+/-1.28V BP");
		typeCombo.addItem("+/-2.56V BP");
		typeCombo.addItem(" +/-20mV UP");
		typeCombo.addItem(" +/-40mV UP");
		typeCombo.addItem(" +/-80mV UP");
		typeCombo.addItem("+/-160mV UP");
		typeCombo.addItem("+/-320mV UP");
		typeCombo.addItem("+/-640mV UP");
		typeCombo.addItem("+/-1.28V UP");
		typeCombo.addItem("+/-2.56V UP");
		typeCombo.addItem(RootData.language.getString("item.coolend"));

		khkCombo.addItem(RootData.language.getString("button.yes"));
		khkCombo.addItem(RootData.language.getString("button.no"));

		ActionListener exitListener = new ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				dispose();
			}
		};

		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		jContentPane.registerKeyboardAction(exitListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		return jContentPane;
	}

	/**
	 * Each label box is 600 by 66 pixels starting at y 60, so its vertically centered text sits
	 * just above the input row at y 110.
	 */
	private JLabel setJLabel(int locX, int locY, String Text) {
		JLabel label = new JLabel(Text);
		label.setLocation(locX, locY);
		label.setSize(600, 66);
		label.setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
		jContentPane.add(label);
		return label;
	}

	private JTextField setJTextField(int locX, int locY) {
		JTextField label = new JTextField();
		label.setLocation(locX, locY);
		label.setSize(50, 20);
		label.setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
		jContentPane.add(label);
		return label;
	}

	@SuppressWarnings("unchecked")
	private JComboBox setJComboBox(int locX, int locY, int width) {
		JComboBox label = new JComboBox();
		label.setLocation(locX, locY);
		label.setSize(width, 20);
		label.setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
		jContentPane.add(label);
		return label;

	}

	/**
	 * Accepts slot 1 to 15, channel 1 to 8, offset 0 to 65534 and gain 0 to 16777214. For example,
	 * gain 16777215 fails because isRegularNumberFrom0 rejects result >= range. If any check
	 * fails, msg.err35 is shown and nothing is sent. The method returns true on every path.
	 */
	private boolean updateValues() {
		if (isRegularNumber(slotField, 16) && isRegularNumber(channelField, 9)
				&& isRegularNumberFrom0(offsetField, 65535) && isRegularNumberFrom0(gainField, 16777215)) {
			int paramSlot = Integer.parseInt(slotField.getText());
			int paramChannel = Integer.parseInt(channelField.getText());
			int paramType = typeCombo.getSelectedIndex();
			int paramOffset = Integer.parseInt(offsetField.getText());
			int paramGain = Integer.parseInt(gainField.getText());
			int paramKhk = khkCombo.getSelectedIndex();

			// As in initValues, only the "IP" protocol talks to the device; for any other
			// protocol, valid input leads to no write and no message.
			if (Settings.getSettings().getCommunicationSettings().getProtocol().equals("IP")) {
				int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
				String host = Settings.getSettings().getCommunicationSettings().getIP();
				try(ModbusCommunicator communicator =  ModbusCommunicator.createModbusIPCommunicator(host)){
					communicator.open();
					// The slot's own type is read first because IOParameters takes it as its last
					// argument, after the six edited values. A failure here or in the write shows
					// msg.err19 and skips the success message.
					SlotParameters slotParameters = communicator.readSlotParameters(plcAddress, Integer.parseInt(slotField.getText()));
					int paramSlotType = slotParameters.getType();
					IOParameters ioParameters = new IOParameters(paramSlot,paramChannel,paramType,paramOffset,paramGain,paramKhk,paramSlotType);
					communicator.writeIOParameters(plcAddress, ioParameters);
					communicator.close();
					Actions.showMessageDialog(RootData.language.getString("msg.ok03"));
				} catch (Exception ex) {
					Actions.showErrorDialog(RootData.language.getString("msg.err19"));
				}
			}
		} else
			Actions.showErrorDialog(RootData.language.getString("msg.err35"));
		return true;
	}

	/**
	 * Passes only when the text parses as an int from 1 to range − 1. With range 16, "0" and "16"
	 * fail and "15" passes; empty or non-numeric text also fails.
	 */
	private boolean isRegularNumber(JTextField field, int range) {
		try {
			int result = Integer.parseInt(field.getText());
			if (result < 1 || result >= range)
				return false;
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * Same check with the lower bound at 0, so "0" passes.
	 */
	private boolean isRegularNumberFrom0(JTextField field, int range) {
		try {
			int result = Integer.parseInt(field.getText());
			if (result < 0 || result >= range)
				return false;
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	private JButton getJBtnRead() {
		if (jBtnRead == null) {
			jBtnRead = new JButton();
			jBtnRead.setBounds(235, 160, 80, 23);
			jBtnRead.setText(RootData.language.getString("button.text.read"));
			getRootPane().setDefaultButton(jBtnRead);
			jBtnRead.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Only the slot is checked here; a non-numeric channel is caught inside
					// initValues by its own parse.
					if (isRegularNumber(slotField, 16))
						initValues();
					else
						Actions.showErrorDialog(RootData.language.getString("msg.err35"));
				}
			});
		}
		return jBtnRead;
	}

	private JButton getJBtnWrite() {
		if (jBtnWrite == null) {
			jBtnWrite = new JButton();
			jBtnWrite.setBounds(320, 160, 80, 23);
			jBtnWrite.setText(RootData.language.getString("button.text.write"));
			getRootPane().setDefaultButton(jBtnWrite);
			jBtnWrite.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					updateValues();
				}
			});
		}
		return jBtnWrite;
	}

	private JButton getJBtnCancel() {
		if (jBtnCancel == null) {
			jBtnCancel = new JButton();
			jBtnCancel.setBounds(405, 160, 80, 23);
			jBtnCancel.setText(RootData.language.getString("button.text.cancel"));
			jBtnCancel.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					setVisible(false);
					dispose();
				}
			});
		}
		return jBtnCancel;
	}

}
