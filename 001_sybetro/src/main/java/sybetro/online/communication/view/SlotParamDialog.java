/*
 * Shows a modal Swing dialog for reading and writing the parameters of one PLC slot over Modbus
 * TCP. The constructor first tests whether the configured IP answers within 2000 ms, and only then
 * builds and shows the dialog; otherwise it disposes itself. Read takes the slot number and fills
 * the five parameter fields from readSlotParameters, falling back to zeros, while Write checks all
 * six fields and sends them with writeSlotParameters. Both network paths act only when the
 * configured protocol is "IP", and each opens its own communicator. The int fields hold the last
 * values read and are pushed into the text fields by setValues.
 */
package sybetro.online.communication.view;

import com.velvefen.modbus.ModbusCommunicator;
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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.settings.Settings;
import sybetro.window.dialogs.AboutBox;
import sybetro.window.dialogs.DeepLine;
import sybetro.window.view.mainWindow.MainWindow;

public class SlotParamDialog extends JDialog {

	private JPanel jContentPane = null;

	private JButton jBtnRead = null;

	private JButton jBtnWrite = null;

	private JButton jBtnCancel = null;

	private JLabel jLabel1 = null;

	private JLabel jLabel2 = null;

	private JLabel jLabel4 = null;

	private JLabel slotLabel;

	private JLabel idLabel;

	private JLabel ixLabel;

	private JLabel ibLabel;

	private JLabel qxLabel;

	private JLabel qbLabel;

	private JTextField slotField;

	private JTextField idField;

	private JTextField ixField;

	private JTextField ibField;

	private JTextField qxField;

	private JTextField qbField;
	
	private int slot;

	private int id;

	private int ix;

	private int ib;

	private int qx;

	private int qb;

	/**
	 * This is the default constructor
	 */
	public SlotParamDialog() {
		super(MainWindow.getMainWindow());
		try {
			InetAddress inet = InetAddress.getByName(Settings.getSettings().getCommunicationSettings().getIP());
			// Any exception here, for example an unresolvable host, also ends in dispose, so the
			// dialog is never shown.
			boolean status = inet.isReachable(2000);
			if (status) {
				// initialize ends with setVisible(true) on a modal dialog, so the constructor does
				// not return until the dialog is closed.
				initialize();
			} else {
				dispose();
			}

		} catch (Exception e1) {
			dispose();
		}

	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		Toolkit theKit = this.getToolkit();
		Dimension wndSize = theKit.getScreenSize();

		// setBounds places the corner at a quarter of the screen, then setSize replaces the size
		// with 500x220 but keeps that corner; on a 1920x1080 screen the dialog opens at 480,270.
		this.setBounds(wndSize.width / 4, wndSize.height / 4, wndSize.width / 2, wndSize.height / 2);

		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setResizable(false);

		this.setSize(new Dimension(500, 220));
		this.setContentPane(getJContentPane());
		this.setTitle(RootData.language.getString("slotparamdialog.title"));
		// Building the content pane makes Read and then Write the default button, so this call
		// restores Read as the button triggered by Enter.
		getRootPane().setDefaultButton(jBtnRead);
		
		// Modality has to be set before setVisible for the call to block.
		setModal(true);
		this.setVisible(true);
	}

	/**
	 * Expects slotField to hold a valid slot number, which the Read button checks first. If the
	 * protocol is not "IP" or the read fails, settings stays null and every field shows 0. Always
	 * returns true.
	 */
	private boolean initValues() {
		SlotParameters settings = null;

		if (Settings.getSettings().getCommunicationSettings().getProtocol().equals("IP")) {
			final int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
			final String host = Settings.getSettings().getCommunicationSettings().getIP();

			
			try (ModbusCommunicator communicator = ModbusCommunicator.createModbusIPCommunicator(host)) {
				communicator.open();
				settings = communicator.readSlotParameters(plcAddress, Integer.parseInt(slotField.getText()) );
				
				// The try-with-resources block closes the communicator again on exit, including
				// after an exception.
				communicator.close();
			} catch (Exception e) {
				final String msg = RootData.language.getString("msg.err19");
				Actions.showErrorDialog(msg);
			}
		}

		if(settings == null){
			
			id = 0;
			ix = 0;
			ib = 0;
			qx = 0;
			qb = 0;
			
		} else {
			
			id = settings.getType();
			ix = settings.getIX();				
			ib = settings.getIB();				
			qx = settings.getQX();				
			qb = settings.getQB();
			
		}		

		// Only the five parameter fields are refreshed; the slot field keeps what the user typed.
		setValues();

		return true;
	}

	private void setValues() {
		idField.setText(String.valueOf(id));
		ixField.setText(String.valueOf(ix));
		ibField.setText(String.valueOf(ib));
		qxField.setText(String.valueOf(qx));
		qbField.setText(String.valueOf(qb));
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {

			jContentPane = new JPanel();
			// The null layout means every component below is placed by absolute coordinates inside
			// the fixed 500x220 dialog.
			jContentPane.setLayout(null);

			jLabel1 = new JLabel();
			
			jLabel1.setText(null);
		

			try {
				// A missing banner image is ignored, so the dialog still opens without it.
				jLabel1.setIcon(new ImageIcon(AboutBox.class.getResource("/icons/symbolsOnLineBanner.gif")));
			} catch (Exception e) {
			}

			jLabel1.setLocation(0, 0);
			jLabel1.setSize(600, 66);

			jLabel4 = new JLabel(RootData.language.getString("slotparamdialog.title"));
			
			jLabel4.setFont(new Font("MS Sans Serif", Font.BOLD, 11));

			jLabel4.setLocation(10, 0);
			jLabel4.setSize(400, 66);
			jLabel4.setVerticalAlignment(SwingConstants.CENTER);

			// The dialog width is already 500 here because initialize calls setSize before
			// building the content pane.
			DeepLine separator1 = new DeepLine(this.getWidth());
			separator1.setLocation(0, 66);
			DeepLine separator2 = new DeepLine(this.getWidth());
			separator2.setLocation(0, 150);

			// Swing paints children added earlier on top, so adding the title label before the
			// banner keeps the text visible over the image.
			jContentPane.add(jLabel4);
			jContentPane.add(jLabel1, null);

			jContentPane.add(getJBtnCancel(), null);
			jContentPane.add(getJBtnRead(), null);
			jContentPane.add(getJBtnWrite(), null);

			jContentPane.add(separator1);
			jContentPane.add(separator2);

			slotLabel = setJLabel(20, 60, RootData.language.getString("label.slot"));
			idLabel = setJLabel(90, 60, "ID");
			ixLabel = setJLabel(160, 60, "IX");
			ibLabel = setJLabel(230, 60, "IB");
			qxLabel = setJLabel(300, 60, "QX");
			qbLabel = setJLabel(370, 60, "QB");

			// Each text field sits 50 px below its column label, and the columns are 70 px apart.
			slotField = setJTextField(20, 110);
			idField = setJTextField(90, 110);
			ixField = setJTextField(160, 110);
			ibField = setJTextField(230, 110);
			qxField = setJTextField(300, 110);
			qbField = setJTextField(370, 110);
			
			
			
			ActionListener actionListener = new ActionListener() {
		        public void actionPerformed(ActionEvent actionEvent) {
		        	SlotParamDialog.this.dispose();;
		        }
		    };
		    
		    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);	
			
		    // Escape disposes the dialog whenever its window has focus, just as Cancel does.
		    jContentPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		    
		    
		}
		return jContentPane;
	}

	/**
	 * jContentPane must already exist, because the label is added to it here as well as returned.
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
		label.setSize(30, 20);
		label.setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
		jContentPane.add(label);

		return label;
	}

	/**
	 * Accepted ranges: slot 0–16, ID 0–99, IX 0–2, IB 0–16, QX 0–2, QB 0–16; entering 17 for QB,
	 * for instance, shows msg.err35 and sends nothing. With a protocol other than "IP", nothing is
	 * sent and no message appears. Always returns true.
	 */
	private boolean updateValues() {
		try {
			
		if (isRegularNumber(slotField, 16) && isRegularNumber(idField, 99) && isRegularNumber(ixField, 2)
				&& isRegularNumber(ibField, 16) && isRegularNumber(qxField, 2) && isRegularNumber(qbField, 16)) {

			final int paramSlotID = Integer.parseInt(slotField.getText());
			final int paramType = Integer.parseInt(idField.getText());
			final int paramIX = Integer.parseInt(ixField.getText());
			final int paramIB = Integer.parseInt(ibField.getText());
			final int paramQX = Integer.parseInt(qxField.getText());
			final int paramQB = Integer.parseInt(qbField.getText());

			if (Settings.getSettings().getCommunicationSettings().getProtocol().equals("IP")) {
				final int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
				final String host = Settings.getSettings().getCommunicationSettings().getIP();

				// This block has no catch, so a failed open or write jumps to the outer catch and
				// the success message is skipped.
				try (ModbusCommunicator communicator = ModbusCommunicator.createModbusIPCommunicator(host)) {
					communicator.open();
					final SlotParameters params = new SlotParameters(paramSlotID, paramType, paramIX, paramIB,
							paramQX, paramQB);
					communicator.writeSlotParameters(plcAddress,params);
					communicator.close();
				}

				final String msg = RootData.language.getString("msg.ok04");
				Actions.showMessageDialog(msg);
			}
		} else {
			final String msg = RootData.language.getString("msg.err35");
			Actions.showErrorDialog(msg);
		}
		} catch (Exception exc) {
			// Both validation errors and communication failures arrive here, and the exception
			// message is shown as it is.
			Actions.showErrorDialog(exc.getMessage());
			exc.printStackTrace();
		}

		return true;
	}

	/**
	 * Returns true only for an integer from 0 to max inclusive; empty or non-numeric text throws
	 * NumberFormatException and yields false, and "-1" also fails.
	 */
	private boolean isRegularNumber(JTextField tf, int max){
		int val = 0;
		
		try{		
		 val = Integer.parseInt(tf.getText());
		}
		catch(NumberFormatException e){
			return false;
		}
	    if(val>-1 && val<=max )
	    {
	      return true;
	    }
	    else{
	      return false;
	    }
		
	}
	
	

	/**
	 * This method initializes jBtnRead
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJBtnRead() {
		if (jBtnRead == null) {
			jBtnRead = new JButton();
			jBtnRead.setBounds(235, 160, 80, 23);
			jBtnRead.setText(RootData.language.getString("button.text.read"));
			getRootPane().setDefaultButton(jBtnRead);
			jBtnRead.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Only the slot field is checked before reading, because the other fields are
					// overwritten by the result.
					if(isRegularNumber(slotField, 16))
						{
							initValues();
						}
						else {
							Actions.showErrorDialog(RootData.language.getString("msg.err35"));
						} 
					}
				
			});
		}
		return jBtnRead;
	}

	/**
	 * This method initializes jBtnWrite
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJBtnWrite() {
		if (jBtnWrite == null) {
			jBtnWrite = new JButton();
			jBtnWrite.setBounds(320, 160, 80, 23);
			jBtnWrite.setText(RootData.language.getString("button.text.write"));
 
				// This default is temporary; initialize sets Read as the default afterwards.
				getRootPane().setDefaultButton(jBtnWrite);
				jBtnWrite.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
							updateValues();
					}
				});
			
		}
		return jBtnWrite;
	}

	/**
	 * This method initializes jBtnCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJBtnCancel() {
		if (jBtnCancel == null) {
			jBtnCancel = new JButton();
			jBtnCancel.setBounds(405, 160, 80, 23);
			jBtnCancel.setText(RootData.language.getString("button.text.cancel"));
		
			jBtnCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The dialog is hidden first, then its resources are released.
					SlotParamDialog.this.setVisible(false);
					SlotParamDialog.this.dispose();
				}
			});

		}
		return jBtnCancel;
	}
}
