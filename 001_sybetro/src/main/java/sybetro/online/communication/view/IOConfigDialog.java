/*
 * Shows a modal table of the controller's I/O card configuration, read over Modbus TCP from the
 * host and PLC address in the communication settings. The constructor builds and shows the dialog
 * in one step. initialize sizes the window and builds the content pane, and the scroll-pane
 * builder creates the table model and fills it at once, so the network read happens before the
 * dialog appears. The shared model field links the table to fillData and to the Refresh button,
 * which empties the model and fills it again; OK, Escape and closing the window all dispose it.
 */
package sybetro.online.communication.view;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.services.object.config.response.CardInfo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.settings.Settings;
import sybetro.window.dialogs.AboutBox;
import sybetro.window.dialogs.DeepLine;
import sybetro.window.view.mainWindow.MainWindow;

public class IOConfigDialog extends JDialog {

	private javax.swing.JPanel jContentPane = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel4 = null;
	private JButton jBtnOk = null;
	private JButton jBtnRefresh = null;
	private JTable table = null;

	private JScrollPane scrollPane = null;

	/**
	 * The first three headings are localized and the other seven are fixed labels. The model gets
	 * one column per entry in this order, so each row array from a card is matched to the columns
	 * by position.
	 */
	String columnNames[] = { RootData.language.getString("ioconfigdialog.col.slot"),
			RootData.language.getString("ioconfigdialog.col.address"),
			RootData.language.getString("ioconfigdialog.col.type"), "ix", "ib", "qx", "qb", "r0", "r1", "r2" };
	
	DefaultTableModel model;

	private static final int WAIT_TIME = 1000;

	/**
	 * Because initialize shows the dialog modally, this constructor returns only after the dialog
	 * is closed.
	 */
	public IOConfigDialog() {
		super(MainWindow.getMainWindow());
		initialize();
	}
	
	/**
	 * Opens a fresh connection on each call and appends one row per card, in list order, after any
	 * rows the model already holds. Callers that want a fresh table must clear it first, as
	 * Refresh does. Any failure, from connecting to reading, ends in the same localized error
	 * dialog.
	 */
	private void fillData() {
		String host = Settings.getSettings().getCommunicationSettings().getIP();
		int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
		try(ModbusCommunicator communicator = ModbusCommunicator.createModbusIPCommunicator(host)) {
			communicator.open();
			List<CardInfo> list = communicator.readIOConfig(plcAddress);
			communicator.close();
			for (CardInfo cardInfo : list) {
				String[] tmp = cardInfo.getResults();
				model.addRow(tmp);
			}
		} catch (Exception e) {
			Actions.showErrorDialog(RootData.language.getString("msg.err34"));
		}
	}

	private void initialize() {
		Toolkit theKit = getToolkit();
		Dimension wndSize = theKit.getScreenSize();

		// setSize below replaces the width and height set here, so only the quarter-screen origin
		// survives and the window is a fixed 500 by 500.
		this.setBounds(wndSize.width / 4, wndSize.height / 4, wndSize.width / 2, wndSize.height / 2);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		this.setSize(500, 500);
		// The size must be set before this call, because the separators take getWidth() while the
		// content pane is built.
		this.setContentPane(getJContentPane());
		this.setTitle(RootData.language.getString("ioconfigdialog.title"));
		// jBtnOk exists at this point because getJContentPane created it; before that the field is
		// null.
		rootPane.setDefaultButton(jBtnOk);
		setModal(true);
		setVisible(true);
	}

	private JPanel getJContentPane() {
		jContentPane = new JPanel();
		// With no layout manager, every component added below needs explicit bounds to be visible.
		jContentPane.setLayout(null);
		jLabel1 = new JLabel();
		jLabel1.setText(null);
		try {
			jLabel1.setIcon(new ImageIcon(AboutBox.class.getResource("/icons/symbolsOnLineBanner.gif")));
		} catch (Exception e) {
		} // если изображение не будет найдено, то выдаст исключение
		jLabel1.setLocation(0, 0);
		jLabel1.setSize(600, 66);

		jLabel4 = new JLabel();
		jLabel4.setText(RootData.language.getString("ioconfigdialog.title"));
		jLabel4.setFont(new Font("MS Sans Serif", Font.BOLD, 11));
		jLabel4.setLocation(10, 20);
		jLabel4.setSize(400, 35);
		jLabel4.setVerticalAlignment(SwingConstants.CENTER);

		DeepLine separator1 = new DeepLine(getWidth());
		separator1.setLocation(0, 66);
		DeepLine separator2 = new DeepLine(getWidth());
		separator2.setLocation(0, 430);

		jContentPane.add(jLabel4, null);
		jContentPane.add(jLabel1, null);
		jContentPane.add(getJBtnOk(), null);
		jContentPane.add(getJBtnRefresh(), null);
		jContentPane.add(separator1);
		jContentPane.add(separator2);
		jContentPane.add(getJScrollPane(), null);

		ActionListener exitListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};
		
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Escape closes the dialog from any focused component inside the window.
		jContentPane.registerKeyboardAction(exitListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		return jContentPane;

	}

	private JScrollPane getJScrollPane() {
		if (scrollPane == null) {
			
			model = new DefaultTableModel();
			table = new JTable(model);
			for (int i = 0; i < columnNames.length; i++) {
				model.addColumn(columnNames[i]);
			}
			table.setCellSelectionEnabled(false);
			table.getTableHeader().setFont(new Font(table.getTableHeader().getFont().getFontName(), Font.BOLD, table
					.getTableHeader().getFont().getSize()));
			table.getTableHeader().setBorder(UIManager.getBorder("TableHeader.cellBorder"));

			table.setRowHeight(20);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			scrollPane = new JScrollPane(table);
			scrollPane.setBorder(null);
			scrollPane.setBounds(10, 75, 475, 350);
			// Widens the address and type columns, indices 1 and 2.
			table.getColumnModel().getColumn(1).setPreferredWidth(250);
			table.getColumnModel().getColumn(2).setPreferredWidth(100);
			DefaultTableCellRenderer ren = new DefaultTableCellRenderer();
			ren.setHorizontalAlignment(SwingConstants.CENTER);
			// One centered renderer instance is shared by every column.
			for (int i = 0; i < columnNames.length; i++) {
				table.getColumnModel().getColumn(i).setCellRenderer(ren);
			}
			// The first network read runs while the content pane is still being built, before
			// setVisible shows the window.
			fillData();
		}
		return scrollPane;
	}

	private JButton getJBtnOk() {
		if (jBtnOk == null) {
			jBtnOk = new JButton();
			jBtnOk.setBounds(405, 440, 80, 23);
			jBtnOk.setText(RootData.language.getString("button.text.ok"));
			getRootPane().setDefaultButton(jBtnOk);
			jBtnOk.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					setVisible(false);
					dispose();
				}
			});
		}
		return jBtnOk;
	}

	private JButton getJBtnRefresh() {
		if (jBtnRefresh == null) {
			jBtnRefresh = new JButton();
			jBtnRefresh.setText(RootData.language.getString("button.text.refresh"));
			jBtnRefresh.setBounds(320, 440, 80, 23);
			jBtnRefresh.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Removes rows from the last index down until none remain; with three rows it
					// removes index 2, then 1, then 0, and then fillData appends a fresh set.
					while(model.getRowCount() != 0) {
						model.removeRow(model.getRowCount() - 1);
					}
					fillData();
				}
			});
		}
		return jBtnRefresh;
	}

	/**
	 * Constructing the dialog is enough to show it.
	 */
	public static void main(String[] args) {
		new IOConfigDialog();
	}
}
