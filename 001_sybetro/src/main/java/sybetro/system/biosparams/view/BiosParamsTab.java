/*
 * Reads and writes a device's RS485 settings over Modbus RTU and hosts calibration views in one
 * lazily created dockable panel. A top-level card layout switches among a loading label, the
 * tree-plus-cards panel and a no-port label, and a 500 ms timer shows the no-port card when the
 * configured port leaves the serial port list, then reloads once it returns. Loading prunes the
 * tabs and radio buttons to what the descriptors report, then reads the registers into the
 * widgets. Update runs one Runnable per port on a background thread; each forces registers, writes
 * flash, checks SB10, then either restarts the device or writes SB77 (SB111 for port 2) and polls
 * it.
 */
package sybetro.system.biosparams.view;

import com.velvefen.cmanufactureutility.devicedecriptor.DeviceDescriptorSegment;
import com.velvefen.cmanufactureutility.devicedecriptor.Resource;
import com.velvefen.cmanufactureutility.devicedecriptor.Subresource;
import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.ModbusObjectDataRegister;
import com.velvefen.modbus.ModbusObjectDataUnit;
import com.velvefen.modbus.enums.ModbusObjectRegisterType;
import com.velvefen.modbus.services.object.MonitorResponse;
import com.vlsolutions.swing.docking.DockKey;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.settings.Settings;
import sybetro.settings.plcSettings.IoExpander;
import sybetro.settings.plcSettings.Type;
import sybetro.system.biosparams.ossegment.Info;
import sybetro.system.biosparams.ossegment.OSDescriptorSegment;
import sybetro.utils.CommUtils;
import sybetro.window.view.editorView.TabbedEditor;

import jssc.SerialPortList;

import org.jdesktop.swingx.renderer.DefaultTreeRenderer;
import org.jdesktop.swingx.renderer.WrappingIconPanel;

/**
 * Tab for setting device communication settings and viewing device info.
 */
public class BiosParamsTab extends JPanel implements Dockable {

    /** BIOS variable address for writing settings to flash. */
    private static final String WRITE_TO_FLASH_ADR = "SB10";
    /** Command to write settings to flash. */
    private static final String WRITE_TO_FLASH_COMMAND = WRITE_TO_FLASH_ADR + "=" + "62";
    /** Register for second RS485 port type (Modbus master). */
    private static final String COM2_TYPE_ADR = "SB109";
    /** Register set to 1 before changing second RS485 port settings. */
    private static final String COM2_TTG_ADDR = "SB110";
    /** Register for second RS485 port synchronization state. */
    private static final String COM2_SYNC_ADR = "SB111";
    /** Register for second RS485 port baud rate LOW WORD. */
    private static final String COM2_MODBUS_M_BAUD_RATE_LOW_ADR = "SW44";
    /** Register for second RS485 port baud rate HIGH WORD. */
    private static final String COM2_MODBUS_M_BAUD_RATE_HIGH_ADR = "SW45";
    /** Register for second RS485 port data bits (Modbus master). */
    private static final String COM2_MODBUS_M_DATA_B_ADR = "SB108";
    /** Register for second RS485 port stop bits (Modbus master). */
    private static final String COM2_MODBUS_M_STOP_B_ADR = "SB107";
    /** Register for second RS485 port parity (Modbus master). */
    private static final String COM2_MODBUS_M_PARITY_ADR = "SB106";

    /** Dock key for this dockable window. */
    private final DockKey dockKey;
    /** Icon for this dockable window. */
    private final ImageIcon icon;
    /** Is this dockable window currently active? */
    private static boolean isTabVisible = false;
    /** Port was missing from list on previous timer check. */
    private boolean portWasMissing = false;
    /** Timer for checking serial port connection. */
    private Timer connectionTimer;
    /** Device modbus address. */
    int plcAddress;
    /** Device port. */
    String port;

    /** Settings button group for RS485 1. */
    private ButtonGroup com1TypeButtonGroup;
    /** Settings button group for RS485 2. */
    private ButtonGroup com2TypeButtonGroup;

    /**
     * Row labels of the two BACnet panels. Suffix 1 belongs to the first RS485 tab and suffix 2 to
     * the second, and each label's text is looked up in RootData.language inside initComponents().
     */
    private JLabel MACAddressLabel1;
    private JLabel MACAddressLabel2;
    private JLabel MACMasterLabel1;
    private JLabel MACMasterLabel2;
    private JLabel MaxInfoFramesLabel1;
    private JLabel MaxInfoFramesLabel2;
    /** Bacnet panel 1. */
    private JPanel bacnetPanel1;
    /** Bacnet panel 2. */
    private JPanel bacnetPanel2;
    /**
     * Radio buttons that select BACnet for each port. Each sits in its port's button group, and
     * its handler shows the "bacnetPanel" card. init() hides bacnetRadioButton2 for good.
     * initCommPanel() shows bacnetRadioButton1 only when the OS info holds byte 16.
     */
    private JRadioButton bacnetRadioButton1;
    private JRadioButton bacnetRadioButton2;
    /**
     * Bold, centred titles over the BACnet panels, each followed by a grey separator.
     */
    private JLabel bacnetTitleLabel1;
    private JLabel bacnetTitleLabel2;
    /** Baud rate combo box 1. */
    private JComboBox baudRate1;
    /** Baud rate combo box 2. */
    private JComboBox baudRate2;
    /**
     * Labels of the BACnet baud rate rows, fixed at 109 px wide in the horizontal group.
     */
    private JLabel baudRateLabel1;
    private JLabel baudRateLabel2;
    /**
     * Card container to the right of the tree. It holds "commPanel" from initComponents() and
     * "calibrationPanel", which init() adds. treeMouseClicked() and load() choose between them by
     * these names.
     */
    private JPanel cardPanel;
    /**
     * Starts with three tabs: RS485 1, RS485 2 and USB. initCommPanel() removes each one the
     * device descriptor does not report, and the update handler checks for the second tab before
     * it writes port 2.
     */
    private JTabbedPane commTabbedPane;
    /**
     * Read-only data-bit fields with an etched border. The comm type listeners set them to "8" for
     * RTU or "7" for ASCII, and a read puts the raw SB40 or SB108 value in them.
     */
    private JLabel dataBits1;
    private JLabel dataBits2;
    /**
     * Captions for the data-bit rows of the two Modbus panels.
     */
    private JLabel dataBitsLabel1;
    private JLabel dataBitsLabel2;
    /**
     * Captions for the BACnet device id spinners.
     */
    private JLabel deviceIDLabel1;
    private JLabel deviceIDLabel2;
    /** Spinner for setting device id. */
    private JSpinner deviceId1;
    /** Spinner for setting device id. */
    private JSpinner deviceId2;
    /** Empty panel 1 (for changing card layout). */
    private JPanel emptyPanel1;
    /** Empty panel 2 (for changing card layout). */
    private JPanel emptyPanel2;
    /**
     * Fixed-width spacers in the button row: 10 px before Read, 3 px between Read and Update, and
     * 50 px before the loading label. Their height may stretch up to 32767.
     */
    private Box.Filler filler4;
    private Box.Filler filler5;
    private Box.Filler filler6;
    /**
     * jLabel1 and jLabel4 caption the radio rows of the two RS485 tabs. jLabel2 and jLabel5
     * caption the SiNET unit address spinners, and jLabel3 and jLabel6 caption the group address
     * spinners. All their texts come from the "sybetro" bundle.
     */
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    /**
     * Opaque separators with a preferred height of 1 px, painted grey (153,153,153) under each
     * title and radio row.
     */
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JSeparator jSeparator7;
    private JSeparator jSeparator8;
    private JSeparator jSeparator9;
    /**
     * Added first to the top-level CardLayout as "loadingBiosCard", so it is the card shown at
     * construction. load() and closeTab() show it again.
     */
    private JLabel loadingBIOSLabel;
    /** Waiting label (for reading and writing). */
    private JLabel loadingLabel;
    /** Spinner for setting mac address. */
    private JSpinner macAddress1;
    /** Spinner for setting mac address. */
    private JSpinner macAddress2;
    /** Main panel. */
    private JPanel mainPanel;
    /** Spinner for setting max info frames. */
    private JSpinner maxInfoFrames1;
    /** Spinner for setting max info frames. */
    private JSpinner maxInfoFrames2;
    /** Spinner for setting max master. */
    private JSpinner maxMaster1;
    /** Spinner for setting max master. */
    private JSpinner maxMaster2;
    /**
     * Modbus baud rate lists from 1200 to 115200. A read selects the item whose text matches the
     * rebuilt 32-bit value. JComboBox leaves the selection unchanged when that text is not in the
     * list.
     */
    private JComboBox modbusBaudRate1;
    private JComboBox modbusBaudRate2;
    /**
     * Captions for the Modbus baud rate rows.
     */
    private JLabel modbusBaudRateLabel1;
    private JLabel modbusBaudRateLabel2;
    /** Combo box for modbus communication type 1. */
    private JComboBox modbusCommType1;
    /** Combo box for modbus communication type 2. */
    private JComboBox modbusCommType2;
    /**
     * Captions for the Modbus communication type rows.
     */
    private JLabel modbusCommTypeLabel1;
    private JLabel modbusCommTypeLabel2;
    /** Modbus 1 panel. */
    private JPanel modbusPanel1;
    /** Modbus 2 panel. */
    private JPanel modbusPanel2;
    /** Combo box for modbus parity 1. */
    private JComboBox modbusParity1;
    /** Combo box for modbus parity 2. */
    private JComboBox modbusParity2;
    /**
     * Modbus radio buttons. initCommPanel() shows the port 1 button only when the OS info holds
     * byte 1 or byte 2. The port 2 button is never hidden.
     */
    private JRadioButton modbusRadioButton1;
    private JRadioButton modbusRadioButton2;
    /** Spinner for setting modbus slave address 1. */
    private JSpinner modbusSlaveAddress1;
    /**
     * Bold titles of the Modbus panels. modbusTitleLabel3 heads the second port's panel, because
     * there is no modbusTitleLabel2.
     */
    private JLabel modbusTitleLabel1;
    private JLabel modbusTitleLabel3;
    /**
     * Shown as "noPortCard" of the top-level CardLayout when the connection timer cannot find the
     * configured port in the serial port list.
     */
    private JLabel noPortLabel;
    /**
     * Off buttons for each port. offRadioButton2 starts selected. The port 1 group starts with no
     * button selected until a read chooses one.
     */
    private JRadioButton offRadioButton1;
    private JRadioButton offRadioButton2;
    /**
     * Captions for the parity rows of the two Modbus panels.
     */
    private JLabel parityLabel1;
    private JLabel parityLabel2;
    /**
     * The "commPanel" card: the tabbed pane sits in the centre and the Read/Update button row in
     * the south. setIsTabVisible(true) makes it visible again.
     */
    private JPanel primaryCommunicationPanel;
    /**
     * Starts readButtonActionPerformed(), which reads the current registers on the calling thread.
     */
    private JButton readButton;
    /** panel for communication type settings 1. */
    private JPanel rs485CardPanel1;
    /** panel for communication type settings 2. */
    private JPanel rs485CardPanel2;
    /** Panel 1 for RS485 settings. */
    private JPanel rs485TabPanel1;
    /** Panel 2 for RS485 settings. */
    private JPanel rs485TabPanel2;
    /**
     * Wraps mainPanel and is added to the top-level CardLayout as "mainBiosCard". load() shows it
     * after the calibration panel has loaded.
     */
    private JScrollPane scrollPane;
    /** SiNET baud rate 1. */
    private JComboBox sinetBaudRate1;
    /** SiNET baud rate 2. */
    private JComboBox sinetBaudRate2;
    /**
     * Captions for the SiNET baud rate rows. The port 1 caption is fixed at 103 px wide.
     */
    private JLabel sinetBaudRateLabel1;
    private JLabel sinetBaudRateLabel2;
    /** Spinner for SiNet group address 1. */
    private JSpinner sinetGroupAddressSpinner1;
    /** Spinner for SiNet group address 2. */
    private JSpinner sinetGroupAddressSpinner2;
    /** panel for SiNet settings. */
    private JPanel sinetPanel1;
    /** panel for SiNet settings. */
    private JPanel sinetPanel2;
    /**
     * SiNET radio buttons. init() hides sinetRadioButton2. initCommPanel() shows sinetRadioButton1
     * only when the OS info holds byte 64.
     */
    private JRadioButton sinetRadioButton1;
    private JRadioButton sinetRadioButton2;
    /**
     * Bold, centred titles over the SiNET panels.
     */
    private JLabel sinetTitleLabel1;
    private JLabel sinetTitleLabel2;
    /** Spinner for SiNet unit address 1. */
    private JSpinner sinetUnitAddressSpinner1;
    /** Spinner for SiNet unit address 2. */
    private JSpinner sinetUnitAddressSpinner2;
    /**
     * Only port 1 has a slave address row. The second port's Modbus panel offers master modes only
     * and has no address field.
     */
    private JLabel slaveAddressLabel1;
    /** Southern panel for buttons and waiting label. */
    private JPanel southPanelPanel;
    /** Combo box for stop bits when modbus communication type 1 is selected. */
    private JComboBox<String> stopBits1Combo;
    /**
     * Stop-bit choice for port 2, items "1" and "2". A read maps a stored 1 to index 0 and any
     * other value to index 1.
     */
    private JComboBox<String> stopBits2Combo;
    /**
     * Captions for the stop-bit rows of the two Modbus panels.
     */
    private JLabel stopBitsLabel1;
    private JLabel stopBitsLabel2;
    /** tree for navigation. */
    private JTree tree;
    /** scroll tree pane (left pane). */
    private JScrollPane treeScrollPane;
    /** Button for updating a device. */
    private JButton updateButton;
    /**
     * Read-only USB baud rate field. When USB is reported, initCommPanel() replaces its text with
     * a space followed by the configured baud rate string.
     */
    private JLabel usbBaudRate;
    /**
     * USB tab captions. Their texts come from RootData.language, and the values beside them are
     * fixed labels, not editors.
     */
    private JLabel usbBitsLabel;
    private JLabel usbCommTypeLabel;
    /**
     * Fixed USB values set once in initComponents(): comm type, data bits, parity and stop bits.
     * Only the slave address and baud rate labels are refreshed later, by initCommPanel().
     */
    private JLabel usbDataBits;
    private JLabel usbModbusBaudRateLabel;
    private JLabel usbModbusCommType;
    private JLabel usbModbusTitleLabel;
    private JLabel usbParity;
    private JLabel usbParityLabel;
    /**
     * initCommPanel() rewrites this with a leading space and the PLC address from the
     * communication settings when USB is reported.
     */
    private JLabel usbSlaveAddress;
    private JLabel usbSlaveAddressLabel;
    private JLabel usbStopBits;
    private JLabel usbStopBitsLabel;
    /**
     * Third tab. initCommPanel() removes it when no subresource byte equals 1.
     */
    private JPanel usbTabPanel;
    /** The static instance of this class. */
    private static BiosParamsTab biosParamsTab;
    /** Show the info message after reading communication parameters? */
    private boolean showReadMsgInfo;

    /**
    * Creates a new instance of BiosParamsTab.
    */
    private BiosParamsTab() {
        // initComponents() must run first, because init() uses the tree, noPortLabel, cardPanel
        // and radio buttons that it creates.
        initComponents();
        init();
        // Loaded before the DockKey that takes it. TreeCellRenderer also draws it on the root
        // node.
        this.icon = new ImageIcon(BiosParamsTab.class.getResource("/icons/bios.png"));
        // "BIOSPARAMS" is the dock key id. The title and tooltip strings come from
        // RootData.language.
        this.dockKey = new DockKey("BIOSPARAMS", RootData.language.getString("tab.title.biosparams"),
                RootData.language.getString("tab.tooltip.biosparams"), icon);
        // Maximize, float and auto-hide are all disabled, so the tab can only stay docked.
        this.dockKey.setMaximizeEnabled(false);
        this.dockKey.setFloatEnabled(false);
        this.dockKey.setAutoHideEnabled(false);
        // Joins the editor's dock group so this tab docks next to the editors.
        this.dockKey.setDockGroup(TabbedEditor.dockGroup);
    }
    

    /**
    * This method is called from within the constructor to
    * initialize the form.
    */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // One group per port makes that port's Off/Modbus/BACnet/SiNET buttons mutually exclusive.
        // Selecting a button in one group does not affect the other port.
        com1TypeButtonGroup = new ButtonGroup();
        com2TypeButtonGroup = new ButtonGroup();
        loadingBIOSLabel = new JLabel();
        scrollPane = new JScrollPane();
        mainPanel = new JPanel();
        treeScrollPane = new JScrollPane();
        tree = new JTree();
        cardPanel = new JPanel();
        primaryCommunicationPanel = new JPanel();
        southPanelPanel = new JPanel();
        filler4 = new Box.Filler(new Dimension(10, 0), new Dimension(10, 0), new Dimension(10, 32767));
        readButton = new JButton();
        filler5 = new Box.Filler(new Dimension(3, 0), new Dimension(3, 0), new Dimension(3, 32767));
        updateButton = new JButton();
        filler6 = new Box.Filler(new Dimension(50, 0), new Dimension(50, 0), new Dimension(50, 32767));
        loadingLabel = new JLabel();
        commTabbedPane = new JTabbedPane();
        rs485TabPanel1 = new JPanel();
        jLabel1 = new JLabel();
        offRadioButton1 = new JRadioButton();
        modbusRadioButton1 = new JRadioButton();
        bacnetRadioButton1 = new JRadioButton();
        sinetRadioButton1 = new JRadioButton();
        rs485CardPanel1 = new JPanel();
        emptyPanel1 = new JPanel();
        bacnetPanel1 = new JPanel();
        deviceIDLabel1 = new JLabel();
        MACAddressLabel1 = new JLabel();
        MACMasterLabel1 = new JLabel();
        MaxInfoFramesLabel1 = new JLabel();
        baudRateLabel1 = new JLabel();
        deviceId1 = new JSpinner();
        macAddress1 = new JSpinner();
        maxMaster1 = new JSpinner();
        maxInfoFrames1 = new JSpinner();
        baudRate1 = new JComboBox<>();
        bacnetTitleLabel1 = new JLabel();
        jSeparator1 = new JSeparator();
        modbusPanel1 = new JPanel();
        modbusCommTypeLabel1 = new JLabel();
        parityLabel1 = new JLabel();
        slaveAddressLabel1 = new JLabel();
        modbusBaudRateLabel1 = new JLabel();
        modbusSlaveAddress1 = new JSpinner();
        modbusBaudRate1 = new JComboBox<>();
        modbusTitleLabel1 = new JLabel();
        jSeparator2 = new JSeparator();
        modbusCommType1 = new JComboBox<>();
        modbusParity1 = new JComboBox<>();
        dataBitsLabel1 = new JLabel();
        dataBits1 = new JLabel();
        stopBitsLabel1 = new JLabel();
        stopBits1Combo = new JComboBox<>();
        sinetPanel1 = new JPanel();
        sinetTitleLabel1 = new JLabel();
        jSeparator4 = new JSeparator();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        sinetBaudRateLabel1 = new JLabel();
        sinetBaudRate1 = new JComboBox<>();
        sinetUnitAddressSpinner1 = new JSpinner();
        sinetGroupAddressSpinner1 = new JSpinner();
        jSeparator3 = new JSeparator();
        rs485TabPanel2 = new JPanel();
        jLabel4 = new JLabel();
        offRadioButton2 = new JRadioButton();
        modbusRadioButton2 = new JRadioButton();
        bacnetRadioButton2 = new JRadioButton();
        sinetRadioButton2 = new JRadioButton();
        rs485CardPanel2 = new JPanel();
        emptyPanel2 = new JPanel();
        bacnetPanel2 = new JPanel();
        deviceIDLabel2 = new JLabel();
        MACAddressLabel2 = new JLabel();
        MACMasterLabel2 = new JLabel();
        MaxInfoFramesLabel2 = new JLabel();
        baudRateLabel2 = new JLabel();
        deviceId2 = new JSpinner();
        macAddress2 = new JSpinner();
        maxMaster2 = new JSpinner();
        maxInfoFrames2 = new JSpinner();
        baudRate2 = new JComboBox<>();
        bacnetTitleLabel2 = new JLabel();
        jSeparator6 = new JSeparator();
        modbusPanel2 = new JPanel();
        modbusCommTypeLabel2 = new JLabel();
        parityLabel2 = new JLabel();
        modbusBaudRateLabel2 = new JLabel();
        modbusBaudRate2 = new JComboBox<>();
        modbusTitleLabel3 = new JLabel();
        jSeparator7 = new JSeparator();
        modbusCommType2 = new JComboBox<>();
        modbusParity2 = new JComboBox<>();
        dataBitsLabel2 = new JLabel();
        dataBits2 = new JLabel();
        stopBitsLabel2 = new JLabel();
        stopBits2Combo = new JComboBox<>();
        sinetPanel2 = new JPanel();
        sinetTitleLabel2 = new JLabel();
        jSeparator8 = new JSeparator();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        sinetBaudRateLabel2 = new JLabel();
        sinetBaudRate2 = new JComboBox<>();
        sinetUnitAddressSpinner2 = new JSpinner();
        sinetGroupAddressSpinner2 = new JSpinner();
        jSeparator9 = new JSeparator();
        usbTabPanel = new JPanel();
        usbCommTypeLabel = new JLabel();
        usbBitsLabel = new JLabel();
        usbModbusCommType = new JLabel();
        usbParityLabel = new JLabel();
        usbStopBitsLabel = new JLabel();
        usbStopBits = new JLabel();
        usbSlaveAddressLabel = new JLabel();
        usbModbusBaudRateLabel = new JLabel();
        usbModbusTitleLabel = new JLabel();
        jSeparator5 = new JSeparator();
        usbDataBits = new JLabel();
        usbParity = new JLabel();
        usbSlaveAddress = new JLabel();
        usbBaudRate = new JLabel();
        noPortLabel = new JLabel();

        // The panel's own CardLayout receives three cards: "loadingBiosCard", "mainBiosCard" and
        // "noPortCard". CardLayout shows the first one added until another is chosen.
        setMinimumSize(new Dimension(800, 400));
        setLayout(new CardLayout());

        loadingBIOSLabel.setHorizontalAlignment(JLabel.CENTER);
        loadingBIOSLabel.setIcon(new ImageIcon(getClass().getResource("/icons/loading.gif"))); // NOI18N
        // Some texts come from this "sybetro" bundle and others from RootData.language. Each
        // widget keeps whichever source is used here.
        ResourceBundle bundle = ResourceBundle.getBundle("sybetro"); // NOI18N
        loadingBIOSLabel.setText(bundle.getString("BiosParamsTab.loadingBIOSLabel.text")); // NOI18N
        loadingBIOSLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        loadingBIOSLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        add(loadingBIOSLabel, "loadingBiosCard");

        // The main panel uses BorderLayout with a 5 px horizontal gap between the tree (west) and
        // the card panel (centre).
        mainPanel.setMinimumSize(new Dimension(352, 300));
        mainPanel.setPreferredSize(new Dimension(352, 300));
        mainPanel.setLayout(new BorderLayout(5, 0));

        treeScrollPane.setPreferredSize(new Dimension(255, 222));

        tree.setFont(new Font("Arial", Font.PLAIN, 12)); // NOI18N

        // Initial two-node model. treeUpdate() replaces it with nodes derived from the device type
        // once descriptor segments exist.
        DefaultMutableTreeNode treeNode1 = new DefaultMutableTreeNode("BIOS Parameters");
        DefaultMutableTreeNode treeNode2 = new DefaultMutableTreeNode("Communication parameters");
        treeNode1.add(treeNode2);
        treeNode2 = new DefaultMutableTreeNode("Device Info");
        treeNode1.add(treeNode2);
        tree.setModel(new DefaultTreeModel(treeNode1));
        // The card switch reacts to mouse clicks, so selecting a node with the keyboard alone does
        // not change the shown card.
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                treeMouseClicked(evt);
            }
        });
        treeScrollPane.setViewportView(tree);

        mainPanel.add(treeScrollPane, BorderLayout.WEST);

        cardPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 5));
        // CardLayout keyed "commPanel" and "calibrationPanel". "commPanel" is added first, so it
        // is shown first.
        cardPanel.setLayout(new CardLayout());

        // A 15 px bottom border keeps the button row off the panel edge.
        primaryCommunicationPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 15, 1));
        primaryCommunicationPanel.setLayout(new BorderLayout());

        // The button row is capped at 244x32 and laid out left to right with BoxLayout.
        southPanelPanel.setMaximumSize(new Dimension(244, 32));
        southPanelPanel.setPreferredSize(new Dimension(244, 32));
        southPanelPanel.setLayout(new BoxLayout(southPanelPanel, BoxLayout.LINE_AXIS));
        southPanelPanel.add(filler4);

        readButton.setText(RootData.language.getString("BiosParamsTab.readButton.text")); // NOI18N
        readButton.setMaximumSize(new Dimension(90, 25));
        readButton.setMinimumSize(new Dimension(90, 25));
        readButton.setPreferredSize(new Dimension(75, 25));
        // The Read handler runs on the event thread, so the read blocks the UI until it returns.
        readButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                readButtonActionPerformed(evt);
            }
        });
        southPanelPanel.add(readButton);
        southPanelPanel.add(filler5);

        updateButton.setText(RootData.language.getString("BiosParamsTab.updateButton.text")); // NOI18N
        updateButton.setMaximumSize(new Dimension(90, 25));
        updateButton.setMinimumSize(new Dimension(90, 25));
        updateButton.setPreferredSize(new Dimension(75, 25));
        // The Update handler returns at once, because the register writes run on a new thread.
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateButtonActionPerformed(evt);
            }
        });
        southPanelPanel.add(updateButton);
        southPanelPanel.add(filler6);

        // One label serves both operations. The handlers set it to a reading or sending status
        // text, and the finally blocks hide it.
        loadingLabel.setIcon(new ImageIcon(getClass().getResource("/icons/loading.gif"))); // NOI18N
        loadingLabel.setText("Reading...");
        southPanelPanel.add(loadingLabel);

        primaryCommunicationPanel.add(southPanelPanel, BorderLayout.SOUTH);

        jLabel1.setText(bundle.getString("BiosParamsTab.jLabel1.text")); // NOI18N

        // Each button's handler only switches the visible card. Nothing is sent until Update.
        com1TypeButtonGroup.add(offRadioButton1);
        offRadioButton1.setText(bundle.getString("BiosParamsTab.offRadioButton1.text")); // NOI18N
        offRadioButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                offRadioButton1ActionPerformed(evt);
            }
        });

        com1TypeButtonGroup.add(modbusRadioButton1);
        modbusRadioButton1.setText(bundle.getString("BiosParamsTab.modbusRadioButton1.text")); // NOI18N
        modbusRadioButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                modbusRadioButton1ActionPerformed(evt);
            }
        });

        com1TypeButtonGroup.add(bacnetRadioButton1);
        bacnetRadioButton1.setText(bundle.getString("BiosParamsTab.bacnetRadioButton1.text")); // NOI18N
        bacnetRadioButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bacnetRadioButton1ActionPerformed(evt);
            }
        });

        com1TypeButtonGroup.add(sinetRadioButton1);
        sinetRadioButton1.setText(bundle.getString("BiosParamsTab.sinetRadioButton1.text")); // NOI18N
        sinetRadioButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sinetRadioButton1ActionPerformed(evt);
            }
        });

        // Four cards: "emptyPanel", "bacnetPanel", "modbusPanel" and "sinetPanel". The radio
        // handlers show them by these exact names, so a renamed card would make show() do nothing.
        rs485CardPanel1.setLayout(new CardLayout());

        GroupLayout emptyPanel1Layout = new GroupLayout(emptyPanel1);
        emptyPanel1.setLayout(emptyPanel1Layout);
        emptyPanel1Layout.setHorizontalGroup(
            emptyPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 622, Short.MAX_VALUE)
        );
        emptyPanel1Layout.setVerticalGroup(
            emptyPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 265, Short.MAX_VALUE)
        );

        // "emptyPanel" is added first, so a port with no selection shows an empty area of about
        // 622x265.
        rs485CardPanel1.add(emptyPanel1, "emptyPanel");

        bacnetPanel1.setPreferredSize(new Dimension(667, 222));

        deviceIDLabel1.setText(RootData.language.getString("BiosParamsTab.deviceIDLabel1.text")); // NOI18N

        MACAddressLabel1.setText(RootData.language.getString("BiosParamsTab.MACAddressLabel1.text")); // NOI18N

        MACMasterLabel1.setText(RootData.language.getString("BiosParamsTab.MACMasterLabel1.text")); // NOI18N

        MaxInfoFramesLabel1.setText(RootData.language.getString("BiosParamsTab.MaxInfoFramesLabel1.text")); // NOI18N

        baudRateLabel1.setText(RootData.language.getString("BiosParamsTab.baudRateLabel1.text")); // NOI18N

        // A Long model from 0 to 4194303 (22 bits). The BACnet update casts getValue() to long, so
        // the model must stay Long. It splits the id into words, e.g. 100000 gives low 34464 and
        // high 1.
        deviceId1.setModel(new SpinnerNumberModel(Long.valueOf(0L), Long.valueOf(0L), Long.valueOf(4194303L), Long.valueOf(1L)));

        // An Integer model from 0 to 127. The BACnet update casts getValue() to int, so the model
        // type must stay Integer.
        macAddress1.setModel(new SpinnerNumberModel(0, 0, 127, 1));

        // An Integer model from 0 to 127, written to SB34 by the BACnet update.
        maxMaster1.setModel(new SpinnerNumberModel(0, 0, 127, 1));

        // An Integer model from 0 to 16, written to SB35 by the BACnet update.
        maxInfoFrames1.setModel(new SpinnerNumberModel(0, 0, 16, 1));

        // Six BACnet rates. Index 2 ("38400") is selected until a read replaces it. The chosen
        // text is parsed with Long.parseLong on update.
        baudRate1.setModel(new DefaultComboBoxModel<>(new String[] { "9600", "19200", "38400", "57600", "76800", "115200" }));
        baudRate1.setSelectedIndex(2);

        bacnetTitleLabel1.setFont(new Font("Tahoma", Font.BOLD, 12)); // NOI18N
        bacnetTitleLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        bacnetTitleLabel1.setText(RootData.language.getString("BiosParamsTab.bacnetTitleLabel1.text")); // NOI18N

        jSeparator1.setBackground(new Color(153, 153, 153));
        jSeparator1.setOpaque(true);
        jSeparator1.setPreferredSize(new Dimension(0, 1));

        GroupLayout bacnetPanel1Layout = new GroupLayout(bacnetPanel1);
        bacnetPanel1.setLayout(bacnetPanel1Layout);
        // Labels and fields form two columns separated by an unrelated gap. The trailing 0..312
        // gap takes the extra width so the fields stay near 171 px.
        bacnetPanel1Layout.setHorizontalGroup(
            bacnetPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bacnetPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(bacnetPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(bacnetTitleLabel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 602, Short.MAX_VALUE)
                    .addComponent(jSeparator1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(bacnetPanel1Layout.createSequentialGroup()
                        .addGroup(bacnetPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(MaxInfoFramesLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(deviceIDLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(MACAddressLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(MACMasterLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(baudRateLabel1, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(bacnetPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(deviceId1)
                            .addComponent(macAddress1)
                            .addComponent(maxMaster1)
                            .addComponent(maxInfoFrames1)
                            .addComponent(baudRate1, 0, 171, Short.MAX_VALUE))
                        .addGap(0, 312, Short.MAX_VALUE)))
                .addContainerGap())
        );
        bacnetPanel1Layout.setVerticalGroup(
            bacnetPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bacnetPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(bacnetTitleLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bacnetPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(deviceIDLabel1)
                    .addComponent(deviceId1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bacnetPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(MACAddressLabel1)
                    .addComponent(macAddress1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bacnetPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(MACMasterLabel1)
                    .addComponent(maxMaster1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bacnetPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(MaxInfoFramesLabel1)
                    .addComponent(maxInfoFrames1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bacnetPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(baudRateLabel1)
                    .addComponent(baudRate1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(102, Short.MAX_VALUE))
        );

        rs485CardPanel1.add(bacnetPanel1, "bacnetPanel");

        modbusPanel1.setPreferredSize(new Dimension(667, 222));

        modbusCommTypeLabel1.setText(RootData.language.getString("BiosParamsTab.modbusCommTypeLabel1.text")); // NOI18N

        parityLabel1.setText(RootData.language.getString("BiosParamsTab.parityLabel1.text")); // NOI18N

        slaveAddressLabel1.setText(RootData.language.getString("BiosParamsTab.slaveAddressLabel1.text")); // NOI18N

        modbusBaudRateLabel1.setText(RootData.language.getString("BiosParamsTab.modbusBaudRateLabel1.text")); // NOI18N

        // Range 1 to 247, written as SB33 when port 1 is sent as Modbus.
        modbusSlaveAddress1.setModel(new SpinnerNumberModel(1, 1, 247, 1));

        // No selection is set, so the first item, "1200", shows until a read selects the stored
        // rate.
        modbusBaudRate1.setModel(new DefaultComboBoxModel<>(new String[] { "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200" }));

        modbusTitleLabel1.setFont(new Font("Tahoma", Font.BOLD, 12)); // NOI18N
        modbusTitleLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        modbusTitleLabel1.setText(RootData.language.getString("BiosParamsTab.modbusTitleLabel1.text")); // NOI18N

        jSeparator2.setBackground(new Color(153, 153, 153));
        jSeparator2.setOpaque(true);
        jSeparator2.setPreferredSize(new Dimension(0, 1));

        // Index 0 is RTU and index 1 is ASCII. The update writes index + 2 (2 or 3) to SB32, and a
        // read maps 2 or 3 back with num - 2.
        modbusCommType1.setModel(new DefaultComboBoxModel<>(new String[] { "Modbus Slave RTU", "Modbus Slave ASCII" }));
        modbusCommType1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                modbusCommType1ActionPerformed(evt);
            }
        });

        // The selected index (0 none, 1 odd, 2 even) is written unchanged to SB34. A read selects
        // the stored value as an index. Index 2 is the default.
        modbusParity1.setModel(new DefaultComboBoxModel<>(new String[] { "No parity", "Odd", "Even" }));
        modbusParity1.setSelectedIndex(2);
        modbusParity1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                modbusParity1ActionPerformed(evt);
            }
        });

        dataBitsLabel1.setText(RootData.language.getString("BiosParamsTab.dataBitsLabel1.text")); // NOI18N

        // "8" matches the default RTU selection. The comm type listener changes it to "7" for
        // ASCII.
        dataBits1.setText("8");
        dataBits1.setBorder(BorderFactory.createEtchedBorder());

        stopBitsLabel1.setText(RootData.language.getString("BiosParamsTab.stopBitsLabel1.text")); // NOI18N

        // Items "1" and "2". The Modbus update writes index + 1 to SB35.
        stopBits1Combo.setModel(new DefaultComboBoxModel<>(new String[] { "1", "2" }));

        GroupLayout modbusPanel1Layout = new GroupLayout(modbusPanel1);
        modbusPanel1.setLayout(modbusPanel1Layout);
        modbusPanel1Layout.setHorizontalGroup(
            modbusPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(modbusPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(modbusPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(modbusTitleLabel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 602, Short.MAX_VALUE)
                    .addComponent(jSeparator2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(modbusPanel1Layout.createSequentialGroup()
                        .addGroup(modbusPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(modbusCommTypeLabel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(parityLabel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(slaveAddressLabel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(modbusBaudRateLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(dataBitsLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(stopBitsLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(modbusPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(modbusSlaveAddress1)
                            .addComponent(modbusBaudRate1, 0, 171, Short.MAX_VALUE)
                            .addComponent(modbusCommType1, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(modbusParity1, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(dataBits1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(stopBits1Combo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // Linked widths make all value fields one width and all labels another, so the rows line
        // up. The stop-bit combo is not in the field set.
        modbusPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {dataBits1, modbusBaudRate1, modbusCommType1, modbusParity1, modbusSlaveAddress1});

        modbusPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {dataBitsLabel1, modbusBaudRateLabel1, modbusCommTypeLabel1, parityLabel1, slaveAddressLabel1, stopBitsLabel1});

        modbusPanel1Layout.setVerticalGroup(
            modbusPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(modbusPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(modbusTitleLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(modbusPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(modbusCommTypeLabel1)
                    .addComponent(modbusCommType1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(modbusPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(dataBitsLabel1)
                    .addComponent(dataBits1))
                .addGap(5, 5, 5)
                .addGroup(modbusPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(parityLabel1)
                    .addComponent(modbusParity1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(modbusPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(stopBitsLabel1)
                    .addComponent(stopBits1Combo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(modbusPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(slaveAddressLabel1)
                    .addComponent(modbusSlaveAddress1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(modbusPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(modbusBaudRateLabel1)
                    .addComponent(modbusBaudRate1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(77, Short.MAX_VALUE))
        );

        // Linked heights keep the value fields on the same row height as the combo boxes.
        modbusPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {dataBits1, modbusBaudRate1, modbusCommType1, modbusParity1, modbusSlaveAddress1});

        rs485CardPanel1.add(modbusPanel1, "modbusPanel");

        sinetTitleLabel1.setFont(new Font("Tahoma", Font.BOLD, 12)); // NOI18N
        sinetTitleLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        sinetTitleLabel1.setText(RootData.language.getString("BiosParamsTab.sinetTitleLabel1.text")); // NOI18N

        jSeparator4.setBackground(new Color(153, 153, 153));
        jSeparator4.setOpaque(true);
        jSeparator4.setPreferredSize(new Dimension(0, 1));

        jLabel2.setText(bundle.getString("BiosParamsTab.jLabel2.text")); // NOI18N

        jLabel3.setText(bundle.getString("BiosParamsTab.jLabel3.text")); // NOI18N

        sinetBaudRateLabel1.setText(RootData.language.getString("BiosParamsTab.sinetBaudRateLabel1.text")); // NOI18N

        // SiNET offers only three rates, so a read of a higher value such as 115200 finds no
        // matching item and leaves the selection unchanged.
        sinetBaudRate1.setModel(new DefaultComboBoxModel<>(new String[] { "9600", "19200", "38400"  }));

        // Range 0 to 31 for both SiNET unit and group addresses, written to SB33 and SB34.
        sinetUnitAddressSpinner1.setModel(new SpinnerNumberModel(0, 0, 31, 1));

        sinetGroupAddressSpinner1.setModel(new SpinnerNumberModel(0, 0, 31, 1));

        GroupLayout sinetPanel1Layout = new GroupLayout(sinetPanel1);
        sinetPanel1.setLayout(sinetPanel1Layout);
        sinetPanel1Layout.setHorizontalGroup(
            sinetPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(sinetPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sinetPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(sinetTitleLabel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 602, Short.MAX_VALUE)
                    .addComponent(jSeparator4, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(sinetPanel1Layout.createSequentialGroup()
                        .addGroup(sinetPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(sinetPanel1Layout.createSequentialGroup()
                                .addComponent(sinetBaudRateLabel1, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(sinetBaudRate1, GroupLayout.PREFERRED_SIZE, 178, GroupLayout.PREFERRED_SIZE))
                            .addGroup(sinetPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(sinetGroupAddressSpinner1))
                            .addGroup(sinetPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(sinetUnitAddressSpinner1, GroupLayout.PREFERRED_SIZE, 166, GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // Linked captions and fields keep the three SiNET rows aligned.
        sinetPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel2, jLabel3, sinetBaudRateLabel1});

        sinetPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {sinetBaudRate1, sinetGroupAddressSpinner1, sinetUnitAddressSpinner1});

        sinetPanel1Layout.setVerticalGroup(
            sinetPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(sinetPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(sinetTitleLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sinetPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(sinetUnitAddressSpinner1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sinetPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(sinetGroupAddressSpinner1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sinetPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(sinetBaudRateLabel1)
                    .addComponent(sinetBaudRate1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(154, Short.MAX_VALUE))
        );

        rs485CardPanel1.add(sinetPanel1, "sinetPanel");

        jSeparator3.setBackground(new Color(153, 153, 153));
        jSeparator3.setOpaque(true);
        jSeparator3.setPreferredSize(new Dimension(0, 1));

        GroupLayout rs485TabPanel1Layout = new GroupLayout(rs485TabPanel1);
        rs485TabPanel1.setLayout(rs485TabPanel1Layout);
        rs485TabPanel1Layout.setHorizontalGroup(
            rs485TabPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, rs485TabPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(rs485TabPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jSeparator3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, rs485TabPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(offRadioButton1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(modbusRadioButton1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(bacnetRadioButton1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sinetRadioButton1)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
            .addComponent(rs485CardPanel1, GroupLayout.DEFAULT_SIZE, 622, Short.MAX_VALUE)
        );
        rs485TabPanel1Layout.setVerticalGroup(
            rs485TabPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(rs485TabPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(rs485TabPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(offRadioButton1)
                    .addComponent(modbusRadioButton1)
                    .addComponent(bacnetRadioButton1)
                    .addComponent(sinetRadioButton1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(rs485CardPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The RS485 1 tab is added first. The RS485 2 and USB tabs follow in that order.
        commTabbedPane.addTab(bundle.getString("BiosParamsTab.rs485TabPanel1.TabConstraints.tabTitle"), rs485TabPanel1); // NOI18N

        jLabel4.setText(bundle.getString("BiosParamsTab.jLabel4.text")); // NOI18N

        com2TypeButtonGroup.add(offRadioButton2);
        // Only port 2 starts with a button selected, so until a read its update path is Off.
        offRadioButton2.setSelected(true);
        offRadioButton2.setText(bundle.getString("BiosParamsTab.offRadioButton2.text")); // NOI18N
        offRadioButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                offRadioButton2ActionPerformed(evt);
            }
        });

        com2TypeButtonGroup.add(modbusRadioButton2);
        modbusRadioButton2.setText(bundle.getString("BiosParamsTab.modbusRadioButton2.text")); // NOI18N
        modbusRadioButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                modbusRadioButton2ActionPerformed(evt);
            }
        });

        com2TypeButtonGroup.add(bacnetRadioButton2);
        bacnetRadioButton2.setText(bundle.getString("BiosParamsTab.bacnetRadioButton2.text")); // NOI18N
        bacnetRadioButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bacnetRadioButton2ActionPerformed(evt);
            }
        });

        com2TypeButtonGroup.add(sinetRadioButton2);
        sinetRadioButton2.setText(bundle.getString("BiosParamsTab.sinetRadioButton2.text")); // NOI18N
        sinetRadioButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sinetRadioButton2ActionPerformed(evt);
            }
        });

        rs485CardPanel2.setLayout(new CardLayout());

        GroupLayout emptyPanel2Layout = new GroupLayout(emptyPanel2);
        emptyPanel2.setLayout(emptyPanel2Layout);
        emptyPanel2Layout.setHorizontalGroup(
            emptyPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 622, Short.MAX_VALUE)
        );
        emptyPanel2Layout.setVerticalGroup(
            emptyPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 265, Short.MAX_VALUE)
        );

        rs485CardPanel2.add(emptyPanel2, "emptyPanel");

        bacnetPanel2.setPreferredSize(new Dimension(667, 222));

        deviceIDLabel2.setText(RootData.language.getString("BiosParamsTab.deviceIDLabel2.text")); // NOI18N

        MACAddressLabel2.setText(RootData.language.getString("BiosParamsTab.MACAddressLabel2.text")); // NOI18N

        MACMasterLabel2.setText(RootData.language.getString("BiosParamsTab.MACMasterLabel2.text")); // NOI18N

        MaxInfoFramesLabel2.setText(RootData.language.getString("BiosParamsTab.MaxInfoFramesLabel2.text")); // NOI18N

        baudRateLabel2.setText(RootData.language.getString("BiosParamsTab.baudRateLabel2.text")); // NOI18N

        // Same 22-bit Long model as the port 1 device id. No update writes this spinner.
        deviceId2.setModel(new SpinnerNumberModel(Long.valueOf(0L), Long.valueOf(0L), Long.valueOf(4194303L), Long.valueOf(1L)));

        macAddress2.setModel(new SpinnerNumberModel(0, 0, 127, 1));

        maxMaster2.setModel(new SpinnerNumberModel(0, 0, 127, 1));

        maxInfoFrames2.setModel(new SpinnerNumberModel(0, 0, 16, 1));

        // Same six BACnet rates as port 1, defaulting to index 2. A read sets it from the port 2
        // baud words.
        baudRate2.setModel(new DefaultComboBoxModel<>(new String[] { "9600", "19200", "38400", "57600", "76800", "115200" }));
        baudRate2.setSelectedIndex(2);

        bacnetTitleLabel2.setFont(new Font("Tahoma", Font.BOLD, 12)); // NOI18N
        bacnetTitleLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        bacnetTitleLabel2.setText(RootData.language.getString("BiosParamsTab.bacnetTitleLabel2.text")); // NOI18N

        jSeparator6.setBackground(new Color(153, 153, 153));
        jSeparator6.setOpaque(true);
        jSeparator6.setPreferredSize(new Dimension(0, 1));

        GroupLayout bacnetPanel2Layout = new GroupLayout(bacnetPanel2);
        bacnetPanel2.setLayout(bacnetPanel2Layout);
        bacnetPanel2Layout.setHorizontalGroup(
            bacnetPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bacnetPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(bacnetPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(bacnetTitleLabel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 602, Short.MAX_VALUE)
                    .addComponent(jSeparator6, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(bacnetPanel2Layout.createSequentialGroup()
                        .addGroup(bacnetPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(MaxInfoFramesLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(deviceIDLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(MACAddressLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(MACMasterLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(baudRateLabel2, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(bacnetPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(deviceId2)
                            .addComponent(macAddress2)
                            .addComponent(maxMaster2)
                            .addComponent(maxInfoFrames2)
                            .addComponent(baudRate2, 0, 171, Short.MAX_VALUE))
                        .addGap(0, 312, Short.MAX_VALUE)))
                .addContainerGap())
        );
        bacnetPanel2Layout.setVerticalGroup(
            bacnetPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(bacnetPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(bacnetTitleLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bacnetPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(deviceIDLabel2)
                    .addComponent(deviceId2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bacnetPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(MACAddressLabel2)
                    .addComponent(macAddress2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bacnetPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(MACMasterLabel2)
                    .addComponent(maxMaster2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bacnetPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(MaxInfoFramesLabel2)
                    .addComponent(maxInfoFrames2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(bacnetPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(baudRateLabel2)
                    .addComponent(baudRate2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(102, Short.MAX_VALUE))
        );

        rs485CardPanel2.add(bacnetPanel2, "bacnetPanel");

        modbusPanel2.setPreferredSize(new Dimension(667, 222));

        modbusCommTypeLabel2.setText(RootData.language.getString("BiosParamsTab.modbusCommTypeLabel2.text")); // NOI18N

        parityLabel2.setText(RootData.language.getString("BiosParamsTab.parityLabel2.text")); // NOI18N

        modbusBaudRateLabel2.setText(RootData.language.getString("BiosParamsTab.modbusBaudRateLabel2.text")); // NOI18N

        modbusBaudRate2.setModel(new DefaultComboBoxModel<>(new String[] { "1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200" }));

        modbusTitleLabel3.setFont(new Font("Tahoma", Font.BOLD, 12)); // NOI18N
        modbusTitleLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        modbusTitleLabel3.setText(RootData.language.getString("BiosParamsTab.modbusTitleLabel3.text")); // NOI18N

        jSeparator7.setBackground(new Color(153, 153, 153));
        jSeparator7.setOpaque(true);
        jSeparator7.setPreferredSize(new Dimension(0, 1));

        // Port 2 lists master modes. The index maps to register values as for port 1: index + 2 is
        // written to COM2_TYPE_ADR.
        modbusCommType2.setModel(new DefaultComboBoxModel<>(new String[] { "Modbus Master RTU", "Modbus Master ASCII" }));
        modbusCommType2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                modbusCommType2ActionPerformed(evt);
            }
        });

        modbusParity2.setModel(new DefaultComboBoxModel<>(new String[] { "No parity", "Odd", "Even" }));
        // Defaults to index 2. The index is written to COM2_MODBUS_M_PARITY_ADR on update.
        modbusParity2.setSelectedIndex(2);
        modbusParity2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                modbusParity2ActionPerformed(evt);
            }
        });

        dataBitsLabel2.setText(RootData.language.getString("BiosParamsTab.dataBitsLabel2.text")); // NOI18N

        dataBits2.setText("8");
        dataBits2.setBorder(BorderFactory.createEtchedBorder());

        stopBitsLabel2.setText(RootData.language.getString("BiosParamsTab.stopBitsLabel2.text")); // NOI18N

        // The index + 1 rule for stop bits applies to this combo as well, written to
        // COM2_MODBUS_M_STOP_B_ADR.
        stopBits2Combo.setModel(new DefaultComboBoxModel<>(new String[] { "1", "2" }));

        GroupLayout modbusPanel2Layout = new GroupLayout(modbusPanel2);
        modbusPanel2.setLayout(modbusPanel2Layout);
        modbusPanel2Layout.setHorizontalGroup(
            modbusPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(modbusPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(modbusPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(modbusTitleLabel3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 602, Short.MAX_VALUE)
                    .addComponent(jSeparator7, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(modbusPanel2Layout.createSequentialGroup()
                        .addGroup(modbusPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(modbusCommTypeLabel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(parityLabel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(modbusBaudRateLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(dataBitsLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(stopBitsLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(modbusPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(modbusBaudRate2, 0, 171, Short.MAX_VALUE)
                            .addComponent(modbusCommType2, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(modbusParity2, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(dataBits2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(stopBits2Combo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        modbusPanel2Layout.setVerticalGroup(
            modbusPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(modbusPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(modbusTitleLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(modbusPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(modbusCommTypeLabel2)
                    .addComponent(modbusCommType2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(modbusPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(dataBitsLabel2)
                    .addComponent(dataBits2))
                .addGap(5, 5, 5)
                .addGroup(modbusPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(parityLabel2)
                    .addComponent(modbusParity2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(modbusPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(stopBitsLabel2)
                    .addComponent(stopBits2Combo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(modbusPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(modbusBaudRateLabel2)
                    .addComponent(modbusBaudRate2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(105, Short.MAX_VALUE))
        );

        rs485CardPanel2.add(modbusPanel2, "modbusPanel");

        sinetTitleLabel2.setFont(new Font("Tahoma", Font.BOLD, 12)); // NOI18N
        sinetTitleLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        sinetTitleLabel2.setText(RootData.language.getString("BiosParamsTab.sinetTitleLabel2.text")); // NOI18N

        jSeparator8.setBackground(new Color(153, 153, 153));
        jSeparator8.setOpaque(true);
        jSeparator8.setPreferredSize(new Dimension(0, 1));

        jLabel5.setText(bundle.getString("BiosParamsTab.jLabel5.text")); // NOI18N

        jLabel6.setText(bundle.getString("BiosParamsTab.jLabel6.text")); // NOI18N

        sinetBaudRateLabel2.setText(RootData.language.getString("BiosParamsTab.sinetBaudRateLabel2.text")); // NOI18N

        // Same three SiNET rates as port 1.
        sinetBaudRate2.setModel(new DefaultComboBoxModel<>(new String[] { "9600", "19200", "38400" }));

        sinetUnitAddressSpinner2.setModel(new SpinnerNumberModel(0, 0, 31, 1));

        sinetGroupAddressSpinner2.setModel(new SpinnerNumberModel(0, 0, 31, 1));

        GroupLayout sinetPanel2Layout = new GroupLayout(sinetPanel2);
        sinetPanel2.setLayout(sinetPanel2Layout);
        sinetPanel2Layout.setHorizontalGroup(
            sinetPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(sinetPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sinetPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(sinetPanel2Layout.createSequentialGroup()
                        .addGroup(sinetPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(sinetBaudRateLabel2, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel6)
                            .addComponent(jLabel5))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(sinetPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(sinetGroupAddressSpinner2, GroupLayout.Alignment.LEADING)
                            .addComponent(sinetUnitAddressSpinner2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 166, Short.MAX_VALUE)
                            .addComponent(sinetBaudRate2, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(0, 329, Short.MAX_VALUE))
                    .addComponent(sinetTitleLabel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 602, Short.MAX_VALUE)
                    .addComponent(jSeparator8, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Only the three value fields are linked here. The captions keep their own widths, and the
        // 103 px baud caption sets the column.
        sinetPanel2Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {sinetBaudRate2, sinetGroupAddressSpinner2, sinetUnitAddressSpinner2});

        sinetPanel2Layout.setVerticalGroup(
            sinetPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(sinetPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(sinetTitleLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sinetPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(sinetUnitAddressSpinner2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sinetPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(sinetGroupAddressSpinner2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(sinetPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(sinetBaudRateLabel2)
                    .addComponent(sinetBaudRate2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(154, Short.MAX_VALUE))
        );

        rs485CardPanel2.add(sinetPanel2, "sinetPanel");

        jSeparator9.setBackground(new Color(153, 153, 153));
        jSeparator9.setOpaque(true);
        jSeparator9.setPreferredSize(new Dimension(0, 1));

        GroupLayout rs485TabPanel2Layout = new GroupLayout(rs485TabPanel2);
        rs485TabPanel2.setLayout(rs485TabPanel2Layout);
        rs485TabPanel2Layout.setHorizontalGroup(
            rs485TabPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, rs485TabPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(rs485TabPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jSeparator9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, rs485TabPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(offRadioButton2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(modbusRadioButton2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(bacnetRadioButton2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sinetRadioButton2)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
            .addComponent(rs485CardPanel2, GroupLayout.DEFAULT_SIZE, 622, Short.MAX_VALUE)
        );
        rs485TabPanel2Layout.setVerticalGroup(
            rs485TabPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(rs485TabPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(rs485TabPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(offRadioButton2)
                    .addComponent(modbusRadioButton2)
                    .addComponent(bacnetRadioButton2)
                    .addComponent(sinetRadioButton2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(rs485CardPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        commTabbedPane.addTab(bundle.getString("BiosParamsTab.rs485TabPanel2.TabConstraints.tabTitle"), rs485TabPanel2); // NOI18N

        usbCommTypeLabel.setText(RootData.language.getString("BiosParamsTab.usbCommTypeLabel.text")); // NOI18N

        usbBitsLabel.setText(RootData.language.getString("BiosParamsTab.usbBitsLabel.text")); // NOI18N

        // The USB values are constant texts with a leading space for padding inside the etched
        // border.
        usbModbusCommType.setText(" Modbus RTU"); // NOI18N
        usbModbusCommType.setBorder(BorderFactory.createEtchedBorder());

        usbParityLabel.setText(RootData.language.getString("BiosParamsTab.usbParityLabel.text")); // NOI18N

        usbStopBitsLabel.setText(RootData.language.getString("BiosParamsTab.usbStopBitsLabel.text")); // NOI18N

        usbStopBits.setText(" 1"); // NOI18N
        usbStopBits.setBorder(BorderFactory.createEtchedBorder());

        usbSlaveAddressLabel.setText(RootData.language.getString("BiosParamsTab.usbSlaveAddressLabel.text")); // NOI18N

        usbModbusBaudRateLabel.setText(RootData.language.getString("BiosParamsTab.usbModbusBaudRateLabel.text")); // NOI18N

        usbModbusTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 12)); // NOI18N
        usbModbusTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        usbModbusTitleLabel.setText(RootData.language.getString("BiosParamsTab.usbModbusTitleLabel.text")); // NOI18N

        jSeparator5.setBackground(new Color(153, 153, 153));
        jSeparator5.setOpaque(true);
        jSeparator5.setPreferredSize(new Dimension(0, 1));

        usbDataBits.setText(" 8"); // NOI18N
        usbDataBits.setBorder(BorderFactory.createEtchedBorder());

        usbParity.setText(" Even");
        usbParity.setBorder(BorderFactory.createEtchedBorder());

        usbSlaveAddress.setText(" 1"); // NOI18N
        usbSlaveAddress.setBorder(BorderFactory.createEtchedBorder());

        // initCommPanel() overwrites this text with the configured rate whenever the descriptor
        // reports USB.
        usbBaudRate.setText(" 112200"); // NOI18N
        usbBaudRate.setBorder(BorderFactory.createEtchedBorder());

        GroupLayout usbTabPanelLayout = new GroupLayout(usbTabPanel);
        usbTabPanel.setLayout(usbTabPanelLayout);
        usbTabPanelLayout.setHorizontalGroup(
            usbTabPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(usbTabPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(usbTabPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(usbModbusTitleLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 602, Short.MAX_VALUE)
                    .addComponent(jSeparator5, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(usbTabPanelLayout.createSequentialGroup()
                        .addGroup(usbTabPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(usbCommTypeLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(usbParityLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(usbSlaveAddressLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(usbModbusBaudRateLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(usbBitsLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(usbStopBitsLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(usbTabPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(usbModbusCommType, GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE)
                            .addComponent(usbStopBits, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(usbDataBits, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(usbParity, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(usbSlaveAddress, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(usbBaudRate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        usbTabPanelLayout.setVerticalGroup(
            usbTabPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(usbTabPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(usbModbusTitleLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(usbTabPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(usbCommTypeLabel)
                    .addComponent(usbModbusCommType))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(usbTabPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(usbBitsLabel)
                    .addComponent(usbDataBits))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(usbTabPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(usbParityLabel)
                    .addComponent(usbParity))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(usbTabPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(usbStopBitsLabel)
                    .addComponent(usbStopBits))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(usbTabPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(usbSlaveAddressLabel)
                    .addComponent(usbSlaveAddress))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(usbTabPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(usbModbusBaudRateLabel)
                    .addComponent(usbBaudRate))
                .addContainerGap(143, Short.MAX_VALUE))
        );

        // Three tabs in this order. updateButtonActionPerformed() checks whether the second RS485
        // tab remains to decide whether port 2 exists.
        commTabbedPane.addTab(bundle.getString("BiosParamsTab.usbTabPanel.TabConstraints.tabTitle"), usbTabPanel); // NOI18N

        primaryCommunicationPanel.add(commTabbedPane, BorderLayout.CENTER);

        // The calibration panel joins cardPanel later, in init(), as "calibrationPanel".
        cardPanel.add(primaryCommunicationPanel, "commPanel");

        mainPanel.add(cardPanel, BorderLayout.CENTER);

        scrollPane.setViewportView(mainPanel);

        // "mainBiosCard" is the second card. load() shows it once the calibration panel has
        // loaded.
        add(scrollPane, "mainBiosCard");

        noPortLabel.setHorizontalAlignment(JLabel.CENTER);
        noPortLabel.setIcon(new ImageIcon(getClass().getResource("/pictures/serial-port.png"))); // NOI18N
        noPortLabel.setText(bundle.getString("BiosParamsTab.noPortLabel.text")); // NOI18N
        noPortLabel.setToolTipText(bundle.getString("BiosParamsTab.noPortLabel.toolTipText")); // NOI18N
        // The last card, shown only by the connection timer while the configured port is missing.
        add(noPortLabel, "noPortCard");
    }

    /**
     * Sends the RS485 communication settings to the device in a background thread.
     * @param evt
     */
    private void updateButtonActionPerformed(ActionEvent evt) {
        // The tree stays disabled during the send. Each update Runnable re-enables it and hides
        // loadingLabel in its finally block, including on error.
        tree.setEnabled(false);
        loadingLabel.setText(RootData.language.getString("biostab.status.sending"));
        loadingLabel.setVisible(true);
        // The calibration timer is stopped before any serial traffic. Each Runnable restarts it in
        // its finally block.
        CalibrationPanel.getCalibrationPanel().stopTimer();
        Runnable runnable1;
        Runnable runnable2;
        // If none of Off, BACnet or Modbus is selected for port 1, the final else picks the SiNET
        // Runnable.
        if (offRadioButton1.isSelected()) {
            runnable1 = updateOffRunnable1;
        } else if (bacnetRadioButton1.isSelected()) {
            runnable1 = updateBacnetRunnable1;
        } else if (modbusRadioButton1.isSelected()) {
            runnable1 = updateModbusRunnable1;
        } else { // sinetRadioButton1
            runnable1 = updateSiNetRunnable1;
        }
        // Port 2 is written only when its tab survived initCommPanel(), which removes
        // unsupported ones.
        if (commTabbedPane.indexOfComponent(rs485TabPanel2) != -1) { // RS485 2 present
            // Port 2 offers only Off and Modbus, because init() hides its other buttons. Any
            // selection other than Off sends Modbus.
            if (offRadioButton2.isSelected()) {
                runnable2 = updateOffRunnable2;
            } else { // modbusRadioButton2
                runnable2 = updateModbusRunnable2;
            }
            // Both Runnables run in sequence on one thread. runnable2 starts after runnable1
            // returns, whether runnable1 succeeded, failed or restarted the device, and each opens
            // its own communicator.
            new Thread(() -> {
                runnable1.run();
                runnable2.run();
            }).start();
        } else {
            // With only one RS485 tab left, only the port 1 Runnable runs.
            new Thread(runnable1).start();
        }
    }

    /**
     * Reads the communication parameters from the device.
     * @param evt
     */
    private void readButtonActionPerformed(ActionEvent evt) {
        // This handler is also called with a null event from initCommPanel(). It ignores the
        // event.
        tree.setEnabled(false);
        loadingLabel.setText(RootData.language.getString("biostab.status.reading"));
        loadingLabel.setVisible(true);
        CalibrationPanel.getCalibrationPanel().stopTimer();
        // The read runs synchronously. readCommunicationParameters() re-enables the tree and hides
        // the label in its finally block.
        readCommunicationParameters();
        // The calibration timer restarts as soon as the read returns, even when the read showed an
        // error.
        CalibrationPanel.getCalibrationPanel().startTimer();
    }

    /**
     * Sets data bits label value based on selected modbus communication type.
     * @param evt
     */
    private void modbusCommType1ActionPerformed(ActionEvent evt) {

        // Index 0 (RTU) means 8 data bits and index 1 (ASCII) means 7. updateModbusRunnable1 uses
        // the same rule for SB40.
        if (modbusCommType1.getSelectedIndex() == 0) {
            dataBits1.setText("8");
        } else {
            dataBits1.setText("7");
        }
    }

    /**
     * The parity index is used only when updateModbusRunnable1 writes it as SB34, so selecting a
     * parity needs no immediate action.
     */
    private void modbusParity1ActionPerformed(ActionEvent evt) {

    }

    /**
     * Shows selected panel on card layout in main part of the window. 
     * @param evt
     */    
    private void treeMouseClicked(MouseEvent evt) {
        // Clicks do nothing while the tree is disabled, i.e. during a read or an update, or when
        // no row is selected.
        if (tree.isEnabled() && tree.getSelectionRows() != null && tree.getSelectionRows().length > 0) {
            // Nodes are matched by display text. These prefixes must match the names built in
            // initComponents() and treeUpdate().
            String treeNodeName = tree.getSelectionPath().getLastPathComponent().toString();
            if (treeNodeName.startsWith("Communication parameters")) {
                // Leaving a calibration view for the communication card stops the calibration
                // timer.
                CalibrationPanel.getCalibrationPanel().stopTimer();
                ((CardLayout) cardPanel.getLayout()).show(cardPanel, "commPanel");
            } else if (treeNodeName.startsWith("Device Info")) {
                ((CardLayout) cardPanel.getLayout()).show(cardPanel, "calibrationPanel");
                // The first Device Info visit since the flag was cleared calls initView. Later
                // visits call showData. load() and reInit() also set the flag, and closing the tab
                // clears it.
                if (!isCalibrationInitDone) {
                    CalibrationPanel.getCalibrationPanel().initView(treeNodeName, true);
                    isCalibrationInitDone = true;
                } else {
                    CalibrationPanel.getCalibrationPanel().showData(treeNodeName, true, true);
                }
            } else if (treeNodeName.startsWith("BIOS Parameters") || treeNodeName.startsWith("Expander")) {
                // no panel for these nodes
            } else {
                ((CardLayout) cardPanel.getLayout()).show(cardPanel, "calibrationPanel");
                // All remaining nodes, such as UI, NTC, QT and AOut calibration, Dimming mode and
                // the numbered expander children, call initView with their node name on every
                // click.
                CalibrationPanel.getCalibrationPanel().initView(treeNodeName, true);
            }
        }
    }

    /**
     * Shows "OFF" panel on card layout in RS485 card layout panel. 
     * @param evt
     */
    private void offRadioButton1ActionPerformed(ActionEvent evt) {
        ((CardLayout) rs485CardPanel1.getLayout()).show(rs485CardPanel1, "emptyPanel");
    }

    /**
     * Shows "Modbus" panel on card layout in RS485 card layout panel. 
     * @param evt
     */
    private void modbusRadioButton1ActionPerformed(ActionEvent evt) {
        ((CardLayout) rs485CardPanel1.getLayout()).show(rs485CardPanel1, "modbusPanel");
    }

    /**
     * Shows "BACnet" panel on card layout in RS485 card layout panel. 
     * @param evt
     */
    private void bacnetRadioButton1ActionPerformed(ActionEvent evt) {
        ((CardLayout) rs485CardPanel1.getLayout()).show(rs485CardPanel1, "bacnetPanel");
    }

    /**
     * Shows "SiNET" panel on card layout in RS485 card layout panel. 
     * @param evt
     */
    private void sinetRadioButton1ActionPerformed(ActionEvent evt) {

        ((CardLayout) rs485CardPanel1.getLayout()).show(rs485CardPanel1, "sinetPanel");
    }

    /**
     * Shows "OFF" panel on card layout in RS485 card layout panel. 
     * @param evt
     */
    private void offRadioButton2ActionPerformed(ActionEvent evt) {
        ((CardLayout) rs485CardPanel2.getLayout()).show(rs485CardPanel2, "emptyPanel");
    }

    /**
     * Shows "Modbus" panel on card layout in RS485 card layout panel. 
     * @param evt
     */
    private void modbusRadioButton2ActionPerformed(ActionEvent evt) {
        ((CardLayout) rs485CardPanel2.getLayout()).show(rs485CardPanel2, "modbusPanel");
    }

    /**
     * Shows "BACnet" panel on card layout in RS485 card layout panel. 
     * @param evt
     */
    private void bacnetRadioButton2ActionPerformed(ActionEvent evt) {
        ((CardLayout) rs485CardPanel2.getLayout()).show(rs485CardPanel2, "bacnetPanel");
    }

    /**
     * Shows "SiNET" panel on card layout in RS485 card layout panel. 
     * @param evt
     */
    private void sinetRadioButton2ActionPerformed(ActionEvent evt) {
        ((CardLayout) rs485CardPanel2.getLayout()).show(rs485CardPanel2, "sinetPanel");
    }

    /**
     * Sets data bits label value based on selected modbus communication type.
     * @param evt
     */
    private void modbusCommType2ActionPerformed(ActionEvent evt) {
        // The port 2 data-bit field follows the same rule: "8" for RTU and "7" for ASCII.
        if (modbusCommType2.getSelectedIndex() == 0) {
            dataBits2.setText("8");
        } else {
            dataBits2.setText("7");
        }
    }

    /**
     * Parity selection has no immediate effect.
     * @param evt
     */
    private void modbusParity2ActionPerformed(ActionEvent evt) {

    }

    /**
     * Gets this instance of this dockable window.
     * @return this dockable window
     */
    public static BiosParamsTab getBiosParamsTab() {
        // Creates the single instance on first call. Later calls return that object, which the
        // static methods below depend on.
        if (biosParamsTab == null) {
            biosParamsTab = new BiosParamsTab();
        }
        return biosParamsTab;
    }

    /**
     * Checks if this dockable window is currently open.
     * @return is this dockable window currently open
     */
    public static boolean isTabVisible() {
        // Reflects the last value passed to setIsTabVisible() or setTabVisible().
        return isTabVisible;
    }

    /**
     * Changes the current visibility of this dockable window.
     * @param isTabVisible new visibility of this dockable window
     */
    public static void setIsTabVisible(boolean isTabVisible) {
        // Uses biosParamsTab directly, so getBiosParamsTab() must have been called before this.
        // Otherwise the dereference below throws NullPointerException.
        BiosParamsTab.isTabVisible = isTabVisible;
        if (isTabVisible) {
            // On open, the tree is rebuilt first. reInit(true) then either refreshes a visible
            // calibration view or runs a full load().
            biosParamsTab.treeUpdate();
            biosParamsTab.reInit(true);
            biosParamsTab.primaryCommunicationPanel.setVisible(true);
        } else {
            // On close, the flag is cleared so the next Device Info click calls initView again,
            // and the calibration timer is stopped.
            biosParamsTab.isCalibrationInitDone = false;
            CalibrationPanel.getCalibrationPanel().stopTimer();
        }
    }

    /**
     * Gets desired dock keys for this panel.
     * @return desired dock keys for this panel.
     */
    @Override
    public DockKey getDockKey() {
        return dockKey;
    }

    /**
     * Gets the component for the current dockable window.
     * @return the component for the current dockable window.
     */
    @Override
    public Component getComponent() {
        // The panel itself is the docked component.
        return this;
    }

    /** Has calibration initialization been done? */
    private boolean isCalibrationInitDone = false;

    /**
     * Re-inintializes this tab.
     * @param refreshTab refresh this tab
     */
    private void reInit(boolean refreshTab) {

        // Clearing this makes the next readCommunicationParameters() stay silent and set it back
        // to true. Only reads after that one show the success dialog.
        showReadMsgInfo = false;
        // A call with true while the calibration panel is visible only reinitializes that view
        // with its current type. Any other call, including every call from the connection timer
        // (which passes false), runs a full load().
        if (refreshTab && CalibrationPanel.getCalibrationPanel().isVisible()) {
            CalibrationPanel.getCalibrationPanel().initView(CalibrationPanel.getCalibrationPanel().getType(), false);
            isCalibrationInitDone = true;
        } else {
            // Uses the static instance, the same object as this once construction has finished.
            biosParamsTab.load();
        }
    }

    /**
     * Enables/disables tree.
     * @param enabled is tree enabled
     */
    public void setTreeEnabled(boolean enabled) {
        tree.setEnabled(enabled);
    }

    /**
     * Sets the visibility of this tab to the given value.
     * @param isVisible new visibility of this tab
     */
    public void setTabVisible(boolean isVisible) {
        // Unlike setIsTabVisible(), this only changes the flag. It neither reloads nor stops the
        // calibration timer.
        BiosParamsTab.isTabVisible = isVisible;
    }

    /**
     * Initializes the tab.
     */
    private void init() {
        // The custom renderer chooses node icons by node text.
        tree.setCellRenderer(new TreeCellRenderer());
        noPortLabel.setVisible(false);
        // The calibration panel becomes the "calibrationPanel" card beside "commPanel".
        // treeMouseClicked() and reInit() work with it there.
        cardPanel.add(CalibrationPanel.getCalibrationPanel(), "calibrationPanel");

        // Fires every 500 ms on the event thread and looks for port in the current serial port
        // list. portWasMissing makes each change of state act once, not on every tick.
        connectionTimer = new Timer(500,
                (ActionEvent e) -> {
                    boolean portFound = false;

                    // A null port, as before load() first sets it, counts as not found, so the
                    // no-port card can appear before any load.
                    if (port != null) {
                        String[] portNames = SerialPortList.getPortNames();
                        for (String portName : portNames) {
                            if (port.equals(portName)) {
                                portFound = true;
                                break;
                            }
                        }
                    }

                    // On the first tick where the port is found again, the tab reloads and the
                    // tree is rebuilt.
                    if (portFound) {
                        if (portWasMissing) {
                            try {
                                // Pauses 500 ms before reloading. An interrupt is only logged, and
                                // the reload still runs.
                                Thread.sleep(500);
                            } catch (InterruptedException ex) {
                                Logger.getLogger(BiosParamsTab.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            reInit(false);
                            treeUpdate();
                            noPortLabel.setVisible(false);
                            // Cleared only after the reload. If reInit() throws, the flag stays
                            // set and the next tick with the port present tries the reload again.
                            portWasMissing = false;
                        }
                    } else {
                        if (!portWasMissing) {
                            // On the first tick without the port, the calibration timer stops and
                            // the top-level card switches to "noPortCard".
                            CalibrationPanel.getCalibrationPanel().stopTimer();
                            noPortLabel.setVisible(false);
                            ((CardLayout) getLayout()).show(this, "noPortCard");
                            // Set so that later ticks without the port do nothing until it
                            // returns.
                            portWasMissing = true;
                        }
                    }
                
        });
        // Runs from construction on. load() starts it again and closeTab() stops it.
        connectionTimer.start();
        // With these two hidden, port 2 can only be Off or Modbus, which the update handler relies
        // on when it picks runnable2.
        bacnetRadioButton2.setVisible(false);
        sinetRadioButton2.setVisible(false);
    }

    

/**
 * Sends settings to the device via RS485 1.
 */
    private final Runnable updateOffRunnable1 = new Runnable() {
        @Override
        public void run() {
            
            // Each Runnable creates and opens its own RTU communicator on port and talks to
            // plcAddress. try-with-resources closes it on every exit, including the early returns.
            try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port)) {
                // The whole sequence holds this communicator's monitor. checkRestart() locks it
                // again, which works because Java monitors are reentrant.
                synchronized(communicator) {
                    communicator.open();

                    // SB32 is read before anything changes, so the stored type can be compared
                    // with the type this Runnable leaves behind.
                    ModbusObjectData data = new ModbusObjectData();
                    data.addRegister(ModbusObjectRegisterType.SB, 32);
                    MonitorResponse response = communicator.monitor(plcAddress, data);
                    data.update(response);
                    
                    // Off leaves SB32 at 0, so any other stored type means a full restartPLC()
                    // instead of the SB77 path. For example, a stored 2 (Modbus RTU) gives restart
                    // = true.
                    boolean restart = data.getValue(ModbusObjectRegisterType.SB, 32) != 0;

                    // Every port 1 Runnable starts the same way: SB32=0, a 100 ms pause, then
                    // SB76=1, before any parameter is written.
                    if (!CommUtils.forceVariable("SB32=0", communicator)) {
                        // A failed forceVariable becomes an exception with a null message, so the
                        // catch shows msg.err69 followed by a line reading "null".
                        throw new Exception();
                    }

                    Thread.sleep(100);

                    if (!CommUtils.forceVariable("SB76=1", communicator)) {
                        throw new Exception();
                    }

                    // Flash is written after the register writes. After 100 ms, SB10 is read back,
                    // and any nonzero value counts as a failed flash write.
                    if (!CommUtils.forceVariable(WRITE_TO_FLASH_COMMAND, communicator)) {
                        throw new Exception();
                    }

                    Thread.sleep(100);

                    data = new ModbusObjectData();
                    data.addRegister(WRITE_TO_FLASH_ADR);
                    response = communicator.monitor(plcAddress, data);
                    data.update(response);

System.out.println("SB10 RESULT*****");
                    // A nonzero SB10 shows msg.err67 and ends the run. No restart or SB77 step
                    // follows.
                    if (data.getValue(ModbusObjectRegisterType.SB, 10) != 0) {
                        Actions.showErrorDialog(RootData.language.getString("msg.err67"));
                        // This return still runs the finally block, so the tree is re-enabled and
                        // the timer restarted.
                        return;
                    }

                    if (restart) {
                        // Closed before restartPLC(), which opens a second communicator on the
                        // same port. try-with-resources then closes this one again on exit.
                        communicator.close();
                        restartPLC();
                    } else {
                        // Without a type change, SB77=1 is written instead of a restart. After 200
                        // ms, checkRestart() polls SB77 three times.
                        if (!CommUtils.forceVariable("SB77=1", communicator)) {
                            throw new Exception();
                        }

                        Thread.sleep(200);

                        // A false result means checkRestart() already showed its own error, so the
                        // success dialog is skipped.
                        if (!checkRestart(communicator, plcAddress, ModbusObjectRegisterType.SB, 77)) {
                            return;
                        }
                    }

                    // Shown after both the restart and the SB77 path. restartPLC() swallows its
                    // own failures, so a restart error still reaches this dialog.
                    Actions.showMessageDialog(RootData.language.getString("msg.ok05"));
                }
            } catch (Exception ex) {
                // Catches communication failures, the thrown null-message exceptions and
                // InterruptedException from the sleeps, and reports them all as msg.err69.
                Actions.showErrorDialog(RootData.language.getString("msg.err69") + "\n" + ex.getMessage());
            } finally {
                // Runs on every exit path. These Swing calls are made from the worker thread that
                // runs the Runnable.
                tree.setEnabled(true);
                loadingLabel.setVisible(false);
                CalibrationPanel.getCalibrationPanel().startTimer();
            }
        }
    };

    /**
     * Sends settings to the device via RS485 1.
     */
    private final Runnable updateBacnetRunnable1 = new Runnable() {
        @Override
        public void run() {
            try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port)) {
                    synchronized(communicator) {
                        communicator.open();

                        ModbusObjectData data = new ModbusObjectData();
                        data.addRegister(ModbusObjectRegisterType.SB, 32);
                        MonitorResponse response = communicator.monitor(plcAddress, data);
                        data.update(response);
                        
                        // BACnet is type 1, the value this Runnable writes to SB32 last. Any other
                        // stored type, such as 0 for Off, triggers restartPLC().
                        boolean restart = data.getValue(ModbusObjectRegisterType.SB, 32) != 1;

                        if (!CommUtils.forceVariable("SB32=0", communicator)) {
                            throw new Exception();
                        }

                        Thread.sleep(100);

                        if (!CommUtils.forceVariable("SB76=1", communicator)) {
                            throw new Exception();
                        }

                        // The (int) cast relies on macAddress1's Integer model. SB33 receives a
                        // value from 0 to 127.
                        if (!CommUtils.forceVariable("SB33=" + (int) macAddress1.getValue(), communicator)) {
                            throw new Exception();
                        }

                        // The 22-bit id is split into two 16-bit words for SW20 and SW21. For
                        // example, 100000 gives low 100000 & 0xFFFF = 34464 and high 100000 >> 16
                        // = 1.
                        long devID = (long) deviceId1.getValue();
                        long devIDLow = devID & 0xFFFF;
                        long devIDHigh = (devID >> 16) & 0xFFFF;

                        if (!CommUtils.forceVariable("SW20=" + devIDLow, communicator)) {
                            throw new Exception();
                        }

                        if (!CommUtils.forceVariable("SW21=" + devIDHigh, communicator)) {
                            throw new Exception();
                        }

                        // Baud rate is split the same way for SW18 and SW19. For example, 115200
                        // gives low 49664 and high 1, and 38400 gives low 38400 and high 0.
                        long baudRateVal = Long.parseLong((String) baudRate1.getSelectedItem());
                        long baudRateLow = baudRateVal & 0xFFFF;
                        long baudRateHigh = (baudRateVal >> 16) & 0xFFFF;

                        if (!CommUtils.forceVariable("SW18=" + baudRateLow, communicator)) {
                            throw new Exception();
                        }

                        if (!CommUtils.forceVariable("SW19=" + baudRateHigh, communicator)) {
                            throw new Exception();
                        }

                        // SB34 and SB35 take the BACnet max master and max info frames. The Modbus
                        // and SiNET paths reuse these registers for other settings.
                        if (!CommUtils.forceVariable("SB34=" + maxMaster1.getValue(), communicator)) {
                            throw new Exception();
                        }

                        if (!CommUtils.forceVariable("SB35=" + maxInfoFrames1.getValue(), communicator)) {
                            throw new Exception();
                        }

                        // The type goes to SB32 only after every parameter has been written. It
                        // was cleared to 0 at the start.
                        if (!CommUtils.forceVariable("SB32=" + "1", communicator)) {
                            throw new Exception();
                        }

                        // Same flash write, SB10 check and restart-or-SB77 sequence as the Off
                        // Runnable.
                        if (!CommUtils.forceVariable(WRITE_TO_FLASH_COMMAND, communicator)) {
                            throw new Exception();
                        }

                        Thread.sleep(100);

                        data = new ModbusObjectData();
                        data.addRegister(WRITE_TO_FLASH_ADR);
                        response = communicator.monitor(plcAddress, data);
                        data.update(response);

System.out.println("SB10 RESULT*****");
                        if (data.getValue(ModbusObjectRegisterType.SB, 10) != 0) {
                            Actions.showErrorDialog(RootData.language.getString("msg.err67"));
                            return;
                        }

                        if (restart) {
                            communicator.close();
                            restartPLC();
                        } else {
                            if (!CommUtils.forceVariable("SB77=1", communicator)) {
                                throw new Exception();
                            }

                            Thread.sleep(200);

                            if (!checkRestart(communicator, plcAddress, ModbusObjectRegisterType.SB, 77)) {
                                return;
                            }
                        }

                        Actions.showMessageDialog(RootData.language.getString("msg.ok05"));
                    }
                } catch (Exception ex) {
                    Actions.showErrorDialog(RootData.language.getString("msg.err69") + "\n" + ex.getMessage());
                } finally {
                    tree.setEnabled(true);
                    loadingLabel.setVisible(false);
                    CalibrationPanel.getCalibrationPanel().startTimer();
            }
        }
    };

    /**
     * Sends settings to the device via RS485 1.
     */
    private final Runnable updateModbusRunnable1 = new Runnable() {
        @Override
        public void run() {
            try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port)) {
                    synchronized(communicator) {
                        communicator.open();

                        ModbusObjectData data = new ModbusObjectData();
                        data.addRegister(ModbusObjectRegisterType.SB, 32);
                        MonitorResponse response = communicator.monitor(plcAddress, data);
                        data.update(response);

                        // The target type is index + 2: RTU (index 0) gives 2 and ASCII (index 1)
                        // gives 3. A stored 3 while RTU is chosen, or a stored 0, means
                        // restartPLC().
                        boolean restart = data.getValue(ModbusObjectRegisterType.SB, 32) != modbusCommType1.getSelectedIndex() + 2;
                        
                        if (!CommUtils.forceVariable("SB32=0", communicator)) {
                            throw new Exception();
                        }

                        Thread.sleep(100);

                        if (!CommUtils.forceVariable("SB76=1", communicator)) {
                            throw new Exception();
                        }

                        // The selected Modbus rate is split into SW18 (low word) and SW19 (high
                        // word). For example, 57600 fits in the low word, so SW19 gets 0.
                        long baudRateVal = Long.parseLong((String) modbusBaudRate1.getSelectedItem());
                        long baudRateLow = baudRateVal & 0xFFFF;
                        long baudRateHigh = (baudRateVal >> 16) & 0xFFFF;

                        if (!CommUtils.forceVariable("SW18=" + baudRateLow, communicator)) {
                            throw new Exception();
                        }

                        if (!CommUtils.forceVariable("SW19=" + baudRateHigh, communicator)) {
                            throw new Exception();
                        }

                        // SB40 receives "8" for RTU and "7" for ASCII, mirroring what the
                        // dataBits1 label shows.
                        if (!CommUtils.forceVariable("SB40=" + (modbusCommType1.getSelectedIndex() == 0 ? "8" : "7"), communicator)) {
                            throw new Exception();
                        }

                        // Plus 1 because index 0 = 1 stop bit, index 1 = 2 stop bits
                        if (!CommUtils.forceVariable("SB35=" + (stopBits1Combo.getSelectedIndex() + 1), communicator)) {
                            throw new Exception();
                        }

                        // The parity index 0..2 goes to SB34 unchanged. A read selects it back as
                        // the combo index.
                        if (!CommUtils.forceVariable("SB34=" + modbusParity1.getSelectedIndex(), communicator)) {
                            throw new Exception();
                        }

                        // SB33 receives the 1..247 slave address. For BACnet the same register
                        // holds the MAC address.
                        if (!CommUtils.forceVariable("SB33=" + modbusSlaveAddress1.getValue(), communicator)) {
                            throw new Exception();
                        }

                        // The Modbus type, 2 or 3, is written last, after all parameters.
                        if (!CommUtils.forceVariable("SB32=" + (modbusCommType1.getSelectedIndex() + 2), communicator)) {
                            throw new Exception();
                        }

                        if (!CommUtils.forceVariable(WRITE_TO_FLASH_COMMAND, communicator)) {
                            throw new Exception();
                        }

                        Thread.sleep(100);

                        data = new ModbusObjectData();
                        data.addRegister(WRITE_TO_FLASH_ADR);
                        response = communicator.monitor(plcAddress, data);
                        data.update(response);

System.out.println("SB10 RESULT*****");
                        if (data.getValue(ModbusObjectRegisterType.SB, 10) != 0) {
                            Actions.showErrorDialog(RootData.language.getString("msg.err67"));
                            return;
                        }

                        if (restart) {
                            communicator.close();
                            restartPLC();
                        } else {
                            if (!CommUtils.forceVariable("SB77=1", communicator)) {
                                throw new Exception();
                            }

                            Thread.sleep(200);

                            if (!checkRestart(communicator, plcAddress, ModbusObjectRegisterType.SB, 77)) {
                                return;
                            }
                        }
                        Actions.showMessageDialog(RootData.language.getString("msg.ok05"));
                    }
                }  catch (Exception ex) {
                    Actions.showErrorDialog(RootData.language.getString("msg.err69") + "\n" + ex.getMessage());
                } finally {
                    tree.setEnabled(true);
                    loadingLabel.setVisible(false);
                    CalibrationPanel.getCalibrationPanel().startTimer();
            }
        }
    };

    /**
     * Sends settings to the device via RS485 1.
     */
    private final Runnable updateSiNetRunnable1 = new Runnable() {
        @Override
        public void run() {

            try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port)) {
                    synchronized(communicator) {
                        communicator.open();

                        // SiNET skips the SB32 read and fixes restart at true, so a successful
                        // flash write is always followed by restartPLC().
                        boolean restart = true;
                        if (!CommUtils.forceVariable("SB32=0", communicator)) {
                            throw new Exception();
                        }

                        Thread.sleep(100);

                        if (!CommUtils.forceVariable("SB76=1", communicator)) {
                            throw new Exception();
                        }

                        // SiNET rates of at most 38400 fit in 16 bits, so the high word written to
                        // SW19 is 0.
                        long baudRateVal = Long.parseLong((String) sinetBaudRate1.getSelectedItem());
                        long baudRateLow = baudRateVal & 0xFFFF;
                        long baudRateHigh = (baudRateVal >> 16) & 0xFFFF;

                        if (!CommUtils.forceVariable("SW18=" + baudRateLow, communicator)) {
                            throw new Exception();
                        }

                        if (!CommUtils.forceVariable("SW19=" + baudRateHigh, communicator)) {
                            throw new Exception();
                        }

                        // SB33 and SB34 take the SiNET unit and group addresses, each 0..31.
                        if (!CommUtils.forceVariable("SB33=" + sinetUnitAddressSpinner1.getValue(), communicator)) {
                            throw new Exception();
                        }

                        if (!CommUtils.forceVariable("SB34=" + sinetGroupAddressSpinner1.getValue(), communicator)) {
                            throw new Exception();
                        }

                        // Type 10 is the value a read maps back to the SiNET radio button.
                        if (!CommUtils.forceVariable("SB32=10", communicator)) {
                            throw new Exception();
                        }

                        if (!CommUtils.forceVariable(WRITE_TO_FLASH_COMMAND, communicator)) {
                            throw new Exception();
                        }

                        Thread.sleep(100);

                        ModbusObjectData data = new ModbusObjectData();
                        data.addRegister(WRITE_TO_FLASH_ADR);
                        MonitorResponse response = communicator.monitor(plcAddress, data);
                        data.update(response);

System.out.println("SB10 RESULT*****");
                        if (data.getValue(ModbusObjectRegisterType.SB, 10) != 0) {
                            Actions.showErrorDialog(RootData.language.getString("msg.err67"));
                            return;
                        }

                        if (restart) {
                            communicator.close();
                            restartPLC();
                        } else {
                            if (!CommUtils.forceVariable("SB77=1", communicator)) {
                                throw new Exception();
                            }
                            Thread.sleep(200);

                            if (!checkRestart(communicator, plcAddress, ModbusObjectRegisterType.SB, 77)) {
                                return;
                            }
                        }

                        Actions.showMessageDialog(RootData.language.getString("msg.ok05"));
                    }
                } catch (Exception ex) {
                    Actions.showErrorDialog(RootData.language.getString("msg.err69") + "\n" + ex.getMessage());
                } finally {
                    tree.setEnabled(true);
                    loadingLabel.setVisible(false);
                    CalibrationPanel.getCalibrationPanel().startTimer();
            }
        }
    };

    /**
     * Sends settings to the device via RS485 2.
     */
    private final Runnable updateOffRunnable2 = new Runnable() {
        @Override
        public void run() {

            try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port)) {
                    synchronized(communicator) {
                        communicator.open();
                        
                        ModbusObjectData data = new ModbusObjectData();
                        // Port 2 reads its type from COM2_TYPE_ADR (SB109) rather than SB32. Any
                        // nonzero value means restartPLC().
                        data.addRegister(COM2_TYPE_ADR);
                        MonitorResponse response = communicator.monitor(plcAddress, data);
                        data.update(response);

                        boolean restart = data.getValue(ModbusObjectRegisterType.SB, 109) != 0;

                        // Port 2 starts its own way: type cleared, a 100 ms pause, then
                        // COM2_TTG_ADDR set to 1 before any other write.
                        if (!CommUtils.forceVariable(COM2_TYPE_ADR + "=0", communicator)) {
                            throw new Exception();
                        }

                        Thread.sleep(100);

                        if (!CommUtils.forceVariable(COM2_TTG_ADDR + "=" + "1", communicator)) {
                            throw new Exception();
                        }

                        if (!CommUtils.forceVariable(WRITE_TO_FLASH_COMMAND, communicator)) {
                            throw new Exception();
                        }

                        Thread.sleep(100);

                        data = new ModbusObjectData();
                        data.addRegister(WRITE_TO_FLASH_ADR);
                        response = communicator.monitor(plcAddress, data);
                        data.update(response);

System.out.println("SB10 RESULT*****");
                        if (data.getValue(ModbusObjectRegisterType.SB, 10) != 0) {
                            Actions.showErrorDialog(RootData.language.getString("msg.err67"));
                            return;
                        }

                        if (restart) {
                            communicator.close();
                            restartPLC();
                        } else {
                            // Without restart, COM2_SYNC_ADR is set to 1. checkRestart() on
                            // register 111 only requires reads to succeed, because its value check
                            // applies to register 77 alone.
                            if (!CommUtils.forceVariable(COM2_SYNC_ADR + "=" + "1", communicator)) {
                                throw new Exception();
                            }

                            Thread.sleep(200);

                            if (!checkRestart(communicator, plcAddress, ModbusObjectRegisterType.SB, 111)) {
                                return;
                            }
                        }

                        // Port 2 success uses its own message key, msg.ok.com2.
                        Actions.showMessageDialog(RootData.language.getString("msg.ok.com2"));
                    }
                } catch (Exception ex) {
                    Actions.showErrorDialog(RootData.language.getString("msg.err69") + "\n" + ex.getMessage());
                } finally {
                    tree.setEnabled(true);
                    loadingLabel.setVisible(false);
                    CalibrationPanel.getCalibrationPanel().startTimer();
            }
        }
    };

    /**
     * Sends settings to the device via RS485 2.
     */
    private final Runnable updateModbusRunnable2 = new Runnable() {
        @Override
        public void run() {

            try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port)) {
                    synchronized(communicator) {
                        communicator.open();

                        ModbusObjectData data = new ModbusObjectData();
                        data.addRegister(COM2_TYPE_ADR);
                        MonitorResponse response = communicator.monitor(plcAddress, data);
                        data.update(response);

                        // Same target rule as port 1: master RTU gives 2 and master ASCII gives 3.
                        // Any other stored type in SB109 means restartPLC().
                        boolean restart = data.getValue(ModbusObjectRegisterType.SB, 109) != modbusCommType2.getSelectedIndex() + 2;
                       
                        if (!CommUtils.forceVariable(COM2_TYPE_ADR + "=0", communicator)) {
                            throw new Exception();
                        }

                        Thread.sleep(100);

                        if (!CommUtils.forceVariable(COM2_TTG_ADDR + "=" + "1", communicator)) {
                            throw new Exception();
                        }

                        // The port 2 rate is split into COM2_MODBUS_M_BAUD_RATE_LOW_ADR and
                        // _HIGH_ADR. For example, 115200 gives 49664 and 1.
                        long baudRateVal = Long.parseLong((String) modbusBaudRate2.getSelectedItem());
                        long baudRateLow = baudRateVal & 0xFFFF;
                        long baudRateHigh = (baudRateVal >> 16) & 0xFFFF;

                        if (!CommUtils.forceVariable(COM2_MODBUS_M_BAUD_RATE_LOW_ADR + "=" + baudRateLow, communicator)) {
                            throw new Exception();
                        }

                        if (!CommUtils.forceVariable(COM2_MODBUS_M_BAUD_RATE_HIGH_ADR + "=" + baudRateHigh, communicator)) {
                            throw new Exception();
                        }

                        // Data bits follow the comm type: "8" for RTU and "7" for ASCII, as on
                        // port 1.
                        if (!CommUtils.forceVariable(COM2_MODBUS_M_DATA_B_ADR + "=" + (modbusCommType2.getSelectedIndex() == 0 ? "8" : "7"), communicator)) {
                            throw new Exception();
                        }

                        // Plus 1 because index 0 = 1 stop bit, index 1 = 2 stop bits
                        if (!CommUtils.forceVariable(COM2_MODBUS_M_STOP_B_ADR + "=" + (stopBits2Combo.getSelectedIndex() + 1), communicator)) {
                            throw new Exception();
                        }

                        // The parity index 0..2 is written unchanged.
                        if (!CommUtils.forceVariable(COM2_MODBUS_M_PARITY_ADR + "=" + modbusParity2.getSelectedIndex(), communicator)) {
                            throw new Exception();
                        }

                        // The type is written last, after the parameters, as on port 1.
                        if (!CommUtils.forceVariable(COM2_TYPE_ADR + "=" + (modbusCommType2.getSelectedIndex() + 2), communicator)) {
                            throw new Exception();
                        }

                        if (!CommUtils.forceVariable(WRITE_TO_FLASH_COMMAND, communicator)) {
                            throw new Exception();
                        }

                        Thread.sleep(100);

                        data = new ModbusObjectData();
                        data.addRegister(WRITE_TO_FLASH_ADR);
                        response = communicator.monitor(plcAddress, data);
                        data.update(response);

System.out.println("SB10 RESULT*****");
                        if (data.getValue(ModbusObjectRegisterType.SB, 10) != 0) {
                            Actions.showErrorDialog(RootData.language.getString("msg.err67"));
                            return;
                        }

                        if (restart) {
                            communicator.close();
                            restartPLC();
                        } else {
                            if (!CommUtils.forceVariable(COM2_SYNC_ADR + "=" + "1", communicator)) {
                                throw new Exception();
                            }

                            Thread.sleep(200);

                            if (!checkRestart(communicator, plcAddress, ModbusObjectRegisterType.SB, 111)) {
                                return;
                            }
                        }

                        Actions.showMessageDialog(RootData.language.getString("msg.ok.com2"));
                    }
                } catch (Exception ex) {
                    Actions.showErrorDialog(RootData.language.getString("msg.err69") + "\n" + ex.getMessage());
                } finally {
                    tree.setEnabled(true);
                    loadingLabel.setVisible(false);
                    CalibrationPanel.getCalibrationPanel().startTimer();
            }
        }
    };

    /**
     * Checks if PLC restarted properly by reading the given register three times.
     * 
     * @param communicator communicator instance
     * @param plcAddress device address
     * @param type register type (SW or SB)
     * @param register register number
     * @return is PLC restarted properly
     * @throws Exception if the last read attempt fails
     */
    private boolean checkRestart(ModbusCommunicator communicator, int plcAddress,
                                 ModbusObjectRegisterType type, int register) throws Exception {
        // Three attempts, each preceded by a 200 ms sleep, so a run with no early exit takes at
        // least 600 ms.
        int connectAttempts = 3;
        int i = 0;
        while (i < connectAttempts) {
            Thread.sleep(200);
            try {
                ModbusObjectData data = new ModbusObjectData();
                data.addRegister(type, register);

                MonitorResponse response;
                // Locks the communicator again. The caller already holds it, and Java monitors are
                // reentrant.
                synchronized (communicator) {
                    response = communicator.monitor(plcAddress, data);
                }
                data.update(response);

                // Only register 77 has its value checked: a nonzero SB77 shows an error and
                // returns false at once. For any other register, each read only has to succeed.
                if (register == 77 && data.getValue(type, register) != 0L) {
                    Actions.showErrorDialog("Error in loading new parameters");
                    return false;
                }
            } catch (Exception ex) {
                // Failures on the first two attempts are ignored. A failure on the third is
                // rethrown to the caller's catch.
                if (i + 1 == connectAttempts) {
                    throw ex;
                }
            }
            i++;
        }
        // Returns true after three passes with no nonzero SB77, even if the first two reads
        // failed.
        return true;
    }

    /**
     * Sends the restart command to the PLC and restarts its USB device.
     */
    private void restartPLC() {
        // Opens a separate communicator on port. The Runnables close theirs before calling this
        // method.
        try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port)) {
            synchronized(communicator) {
                // Only open() runs under the lock. The writes below run without it.
                communicator.open();
            }
            
            // SW3 is written with this constant value, and the forceVariable result is not
            // checked.
            CommUtils.forceVariable("SW3=42405", communicator);
            Thread.sleep(500);
            // On Windows, the external tool at RootData.DEVICE_MANAGER_PATH is asked to restart
            // the USB device matching the hardware id pattern. Runtime.exec returns without
            // waiting for the tool.
            if (RootData.WINDOWS) {
                String[] command = {RootData.DEVICE_MANAGER_PATH, "restart", "USB\\VID_03EB&PID_6116*"};
                Runtime.getRuntime().exec(command);
            } else {
                // Elsewhere the port stays and the device comes back by itself: wait (at most 10 s)
                // until it answers again.
                ModbusObjectData data = new ModbusObjectData();
                data.addRegister(ModbusObjectRegisterType.SW, 3);
                // The first monitor call that answers ends the loop. After 50 failures the loop
                // ends without any message.
                for (int i = 0; i < 50; i++) {
                    try {
                        communicator.monitor(plcAddress, data);
                        break;
                    } catch (Exception ex) {
                        Thread.sleep(200);
                    }
                }
            }
            
        } catch (IOException ex) {
            // Only IOException is logged. Interrupts and other exceptions are dropped, so the
            // caller still goes on to its success dialog.
            Logger.getLogger(BiosParamsTab.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            
        } catch (Exception ex) {
            
        }
    }

    /**
     * Was NTC calibration panel changed?
     * 
     * @return was NTC calibration panel changed
     */
    public boolean isNTCPanelChanged() {
        // Before any calibration init, reports false without asking the calibration panel.
        if (isCalibrationInitDone) {
            return CalibrationPanel.getCalibrationPanel().isNTCPanelChanged();
        }
        return false;
    }

    /**
     * Was calibration panel changed?
     * 
     * @return was calibration panel changed
     */
    public boolean isCalibrationChanged() {
        // Like isNTCPanelChanged(), this answers false until calibration init has run.
        if (isCalibrationInitDone) {
            return CalibrationPanel.getCalibrationPanel().isCalibrationChanged();
        }
        return false;
    }

    /**
     * Initializes communication panel values from captured PLC values. 
     */
    private void readCommunicationParameters() {
System.out.println("RID");
        // Every register of both ports is fetched in one monitor request, then applied to the
        // widgets of all panels.
        try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port)) {
                synchronized(communicator) {

                    ModbusObjectData data = new ModbusObjectData();
                    // Port 1 registers: type SB32, device id words SW20/SW21, the shared
                    // SB33–SB35, baud words SW18/SW19 and data bits SB40.
                    data.addRegister(ModbusObjectRegisterType.SB, 32);
                    data.addRegister(ModbusObjectRegisterType.SW, 20);
                    data.addRegister(ModbusObjectRegisterType.SW, 21);
                    data.addRegister(ModbusObjectRegisterType.SB, 33);
                    data.addRegister(ModbusObjectRegisterType.SB, 34);
                    data.addRegister(ModbusObjectRegisterType.SB, 35);
                    data.addRegister(ModbusObjectRegisterType.SW, 18);
                    data.addRegister(ModbusObjectRegisterType.SW, 19);
                    data.addRegister(ModbusObjectRegisterType.SB, 40);

                    // Port 2 registers, addressed by name through the constants: type, baud words,
                    // data bits, stop bits and parity.
                    data.addRegister(COM2_TYPE_ADR);
                    data.addRegister(COM2_MODBUS_M_BAUD_RATE_LOW_ADR);
                    data.addRegister(COM2_MODBUS_M_BAUD_RATE_HIGH_ADR);
                    data.addRegister(COM2_MODBUS_M_DATA_B_ADR);
                    data.addRegister(COM2_MODBUS_M_STOP_B_ADR);
                    data.addRegister(COM2_MODBUS_M_PARITY_ADR);
                    
                    // Here the communicator is opened only after the request is built, and closed
                    // right after the single monitor call.
                    communicator.open();
                    MonitorResponse response = communicator.monitor(plcAddress, data);
                    communicator.close();
                    
                    data.update(response);

                    // Word pairs collect in these locals and are applied after the loop, because
                    // the combo boxes need the full 32-bit value.
                    long devID1 = 0;
                    long baudRateVal1 = 0;
                    long baudRateVal2 = 0;
                    // an unsupported RS485 1 type stops reading the remaining registers
                    registers:
                    for (ModbusObjectDataUnit unit : data.getData()) {
                        // The cast relies on every unit being a register, which holds for the
                        // units added above.
                        ModbusObjectDataRegister register = (ModbusObjectDataRegister) unit;
                        String registerName = register.getRegister();
                        // Values are narrowed to int before use.
                        int num = register.getValue().intValue();

                        switch (registerName) {
                            case "SB32":
                                // If the device reports a type whose radio button is hidden, break
                                // registers ends the whole loop and no later register is applied.
                                // An unknown type selects Off and the remaining registers are
                                // still read. The finally block still re-enables the tree.
                                switch (num) {
                                    // Types 1, 2, 3 and 10 select a port 1 button only if
                                    // initCommPanel() left it visible. A hidden type ends the loop
                                    // instead.
                                    case 1: // BACnet
                                        if (bacnetRadioButton1.isVisible()) {
                                            bacnetRadioButton1.setSelected(true);
                                            bacnetRadioButton1ActionPerformed(null);
                                            break;
                                        } else {
                                            break registers;
                                        }
                                    case 2: // Modbus Slave RTU (485)
                                    case 3: // Modbus Slave ASCII
                                        if (modbusRadioButton1.isVisible()) {
                                            modbusRadioButton1.setSelected(true);
                                            modbusRadioButton1ActionPerformed(null);
                                            // num - 2 turns type 2 or 3 into combo index 0 or 1.
                                            // The listener then sets dataBits1 to "8" or "7".
                                            modbusCommType1.setSelectedIndex(num - 2);
                                            break;
                                        } else {
                                            break registers;
                                        }
                                    case 10: // SiNet
                                        if (sinetRadioButton1.isVisible()) {
                                            sinetRadioButton1.setSelected(true);
                                            sinetRadioButton1ActionPerformed(null);
                                            break;
                                        } else {
                                            break registers;
                                        }
                                    // Any other stored type, 0 included, selects Off and shows the
                                    // empty card.
                                    default: // Off
                                        offRadioButton1.setSelected(true);
                                        offRadioButton1ActionPerformed(null);
                                        break;
                                }
                                break;

                            case "SW20":
                                devID1 = num;
                                break;

                            case "SW21":
                                // For example, SW20 = 34464 and SW21 = 1 give 34464 + (1 << 16) =
                                // 100000.
                                devID1 += num << 16;
                                break;

                            // SB33 fills three widgets at once, whatever the type: the BACnet MAC
                            // address, the Modbus slave address and the SiNET unit address.
                            case "SB33": // MAC address / sinet unit address
                                macAddress1.setValue(num);
                                modbusSlaveAddress1.setValue(num);
                                sinetUnitAddressSpinner1.setValue(num);
                                break;

                            // SB34 likewise fills the BACnet max master, the Modbus parity index
                            // and the SiNET group address.
                            case "SB34": // Max master / sinet group address
                                maxMaster1.setValue(num);
                                try {
                                    // JComboBox throws IllegalArgumentException for an index of 3
                                    // or more. The empty catch keeps the previous parity in that
                                    // case.
                                    modbusParity1.setSelectedIndex(num);
                                } catch(Exception ex) {
                                    
                                }
                                sinetGroupAddressSpinner1.setValue(num);
                                break;

                            // SB35 serves as both max info frames and stop bits. A stored 1
                            // selects index 0, and any other value, 0 included, selects index 1
                            // ("2").
                            case "SB35": // Max info frames
                                maxInfoFrames1.setValue(num);
                                if (num == 1) {
                                    stopBits1Combo.setSelectedIndex(0);
                                } else {
                                    stopBits1Combo.setSelectedIndex(1);
                                }
                                break;

                            case "SB40":
                                // The value read replaces the "8"/"7" text that the comm type
                                // listener set.
                                dataBits1.setText(num + "");
                                break;

                            case "SW18":
                                baudRateVal1 = num;
                                break;

                            case "SW19":
                                // For example, SW18 = 49664 and SW19 = 1 give 49664 + 65536 =
                                // 115200.
                                baudRateVal1 += num << 16;
                                break;


                            // Port 2 types have no visibility check, so a stored 1 or 10 selects a
                            // button that init() hid.
                            case COM2_TYPE_ADR:
                                switch (num) {
                                    case 1: // BACnet
                                        bacnetRadioButton2.setSelected(true);
                                        bacnetRadioButton2ActionPerformed(null);
                                        break;

                                    case 2: // Modbus Master RTU (485)
                                    case 3: // Modbus Master ASCII
                                        modbusRadioButton2.setSelected(true);
                                        modbusRadioButton2ActionPerformed(null);
                                        // num - 2 gives the master RTU or ASCII index, and the
                                        // listener updates dataBits2.
                                        modbusCommType2.setSelectedIndex(num - 2);
                                        break;

                                    case 10: // SiNet
                                        sinetRadioButton2.setSelected(true);
                                        sinetRadioButton2ActionPerformed(null);
                                        break;

                                    // Any other port 2 type selects Off.
                                    default: // Off
                                        offRadioButton2.setSelected(true);
                                        offRadioButton2ActionPerformed(null);
                                }
                                break;

                            case COM2_MODBUS_M_BAUD_RATE_LOW_ADR:
                                baudRateVal2 = num;
                                break;

                            case COM2_MODBUS_M_BAUD_RATE_HIGH_ADR:
                                baudRateVal2 += num << 16;
                                break;

                            case COM2_MODBUS_M_DATA_B_ADR:
                                // Shows the raw stored data-bit count for port 2.
                                dataBits2.setText(num + "");
                                break;

                            case COM2_MODBUS_M_STOP_B_ADR:
                                // The port 2 stop-bit value is also copied into maxInfoFrames2. A
                                // stored 1 selects index 0, and anything else selects index 1.
                                maxInfoFrames2.setValue(num);
                                if (num == 1) {
                                    stopBits2Combo.setSelectedIndex(0);
                                } else {
                                    stopBits2Combo.setSelectedIndex(1);
                                }
                                break;

                            case COM2_MODBUS_M_PARITY_ADR:
                                // The port 2 parity value is also copied into maxMaster2 and
                                // sinetGroupAddressSpinner2. An index of 3 or more leaves the
                                // parity combo unchanged.
                                maxMaster2.setValue(num);
                                 try {
                                    modbusParity2.setSelectedIndex(num);
                                } catch(Exception ex) {
                                    
                                }
                                sinetGroupAddressSpinner2.setValue(num);
                                break;
                        }
                    }

                    // If the BACnet, Modbus and SiNET buttons of port 1 are all hidden, Off is
                    // selected and the id and baud values are not applied.
                    if (!bacnetRadioButton1.isVisible() && !modbusRadioButton1.isVisible()
                            && !sinetRadioButton1.isVisible() && !sinetRadioButton1.isVisible()) {
                        offRadioButton1.setSelected(true);
                        offRadioButton1ActionPerformed(null);
                    } else {
                        // Otherwise the collected id and rates fill every panel of both ports,
                        // whichever type is selected.
                        deviceId1.setValue(devID1);
                        // Values are turned into text to match the items. A value with no matching
                        // item leaves that combo unchanged, e.g. 115200 in the SiNET list.
                        baudRate1.setSelectedItem(baudRateVal1 + "");
                        modbusBaudRate1.setSelectedItem(baudRateVal1 + "");
                        sinetBaudRate1.setSelectedItem(baudRateVal1 + "");
                        baudRate2.setSelectedItem(baudRateVal2 + "");
                        modbusBaudRate2.setSelectedItem(baudRateVal2 + "");
                        sinetBaudRate2.setSelectedItem(baudRateVal2 + "");

                        // The first read after reInit() stays silent and sets the flag. Later
                        // reads, such as from the Read button, show msg.ok06.
                        if (showReadMsgInfo) {
                            Actions.showMessageDialog(RootData.language.getString("msg.ok06"));
                        } else {
                            showReadMsgInfo = true;
                        }
                    }
                }
            } catch (Exception ex) {
                // Communication or widget errors end the read with msg.err69. Widgets already
                // updated keep their new values.
                Actions.showErrorDialog(RootData.language.getString("msg.err69") + "\n" + ex.getMessage());
            } finally {
                // Re-enables the tree and hides the label but leaves the calibration timer alone.
                // readButtonActionPerformed() restarts it.
                tree.setEnabled(true);
                loadingLabel.setVisible(false);
            }
    }

    /**
     * Stops only the calibration panel's timer. The connection timer keeps polling.
     */
    public static void stopCommunication() {
        CalibrationPanel.getCalibrationPanel().stopTimer();
    }

    /**
     * Loads the communication tab and initializes all necessary properties. 
     */
    private void load() {
        // The address and port are reread from settings on each load, so the Runnables and the
        // connection timer use the current values.
        plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
        port = Settings.getSettings().getCommunicationSettings().getComPort();
        // The loading card is shown before the calibration panel loads, and the main card after
        // it.
        loadingBIOSLabel.setVisible(true);
        ((CardLayout) getLayout()).show(this, "loadingBiosCard");             
        // This must come before initCommPanel(), which reads the descriptor segments from the
        // calibration panel.
        CalibrationPanel.getCalibrationPanel().load();
        // Marks calibration as initialized, so a Device Info click goes straight to showData.
        isCalibrationInitDone = true;
        
        ((CardLayout) getLayout()).show(this, "mainBiosCard");   
        ((CardLayout) cardPanel.getLayout()).show(cardPanel, "commPanel");
        
        loadingBIOSLabel.setVisible(false);
        
        // Prunes the tabs and buttons and reads the registers. It can throw IllegalStateException
        // when descriptors lack the expected entries.
        initCommPanel();
        // Restarts polling, which closeTab() stops.
        biosParamsTab.connectionTimer.start();
    }
    
    /**
     * Shows only the tabs and port 1 types that the device and OS descriptors report, then reads
     * the current settings.
     */
    private void initCommPanel() {
        // readCommunicationParameters() re-enables the tree. If there is no device descriptor
        // segment, the early return below leaves it disabled.
        tree.setEnabled(false);
        // communication resources are read from the first descriptor segment
        java.util.List<DeviceDescriptorSegment> deviceDescriptorSegments = CalibrationPanel.getCalibrationPanel().getDeviceDescriptorSegments();
        // An empty list becomes null, which leads to the early return.
        DeviceDescriptorSegment deviceDescriptorSegment = deviceDescriptorSegments.isEmpty() ? null : deviceDescriptorSegments.get(0);
        OSDescriptorSegment osDescriptorSegment = CalibrationPanel.getCalibrationPanel().getOSDescriptorSegment();
        
        if (deviceDescriptorSegment == null) {
            return;
        }
        // Picks any resource with the communication code. If there is none, the method ends in
        // IllegalStateException in the final else.
        Optional<Resource> commResourceOptional = deviceDescriptorSegment.getResources().stream().filter(r -> r.getCode() == Resource.CODE_COMMUNICATION).findAny();
        
        if (commResourceOptional.isPresent()) {
            Resource commResource = commResourceOptional.get();
            boolean hasUSB = false;
            int rs485Cnt = 0;
            // Each subresource is iterated as bytes: byte 1 sets hasUSB and each byte 2 counts one
            // RS485 port. For example, bytes 1, 2, 2 give USB and two ports. Other bytes are
            // ignored.
            for (Subresource s : commResource.getSubresources()) {
                for (Byte type : s) {
                    switch(type) {
                        case (byte) 1:
                            hasUSB = true;
                            break;
                        case (byte) 2:
                            rs485Cnt++;
                            break;
                    }
                }
            }
            
            if (!hasUSB) {
                // Without USB the third tab goes away. With USB its address and rate labels are
                // refreshed from the settings.
                commTabbedPane.remove(usbTabPanel);
            } else {
                usbSlaveAddress.setText(" " + Settings.getSettings().getCommunicationSettings().getPLCAddress());
                usbBaudRate.setText(" " + Settings.getSettings().getCommunicationSettings().getBaudrateAsString());
            }
            
            if (rs485Cnt == 0) {
                // With no RS485 port, both RS485 tabs are removed and only a read follows. The
                // port 1 buttons keep their previous visibility.
                commTabbedPane.remove(rs485TabPanel1);
                commTabbedPane.remove(rs485TabPanel2);
                CalibrationPanel.getCalibrationPanel().stopTimer();
                readButtonActionPerformed(null);
            } else {
                if (rs485Cnt == 1) {
                    // A single port removes only the second tab. A count of two or more keeps
                    // both.
                    commTabbedPane.remove(rs485TabPanel2);
                }
                
                // The OS info with code 11 supplies the protocol bytes tested below. Without it
                // the method throws IllegalStateException.
                Optional<Info> optional = osDescriptorSegment.getInfos().stream().filter(i -> i.getCode() == (byte) 11).findAny();
                
                if (!optional.isPresent()) {
                    throw new IllegalStateException("NE BI TREBALO NIKAD DA SE DESI: "
                        + "OS Segment ne sadrzi podrzane komunikacije za RS485"
                    );
                }
                
                Info info = optional.get();

                // Here byte 1 marks Modbus ASCII and byte 2 Modbus RTU. Either one makes the
                // Modbus button visible.
                boolean modbusASCII = info.contains((byte) 1);
                boolean modbusRTU = info.contains((byte) 2);
                modbusRadioButton1.setVisible(modbusASCII || modbusRTU);

                // With only one Modbus variant the combo is locked to it: no ASCII forces RTU, and
                // no RTU forces ASCII. With both, the user chooses.
                if (!modbusASCII) {
                    modbusCommType1.setSelectedItem("Modbus Slave RTU");
                    modbusCommType1.setEnabled(false);
                } else {
                    if (!modbusRTU) {
                        modbusCommType1.setSelectedItem("Modbus Slave ASCII");
                        modbusCommType1.setEnabled(false);
                    } else {
                        modbusCommType1.setEnabled(true);
                    }
                }
                // Byte 16 controls the BACnet button and byte 64 the SiNET button.
                bacnetRadioButton1.setVisible(info.contains((byte) 16));
                sinetRadioButton1.setVisible(info.contains((byte) 64));

                // Visibility is set before the read, because the read stops at a stored type whose
                // button is hidden.
                CalibrationPanel.getCalibrationPanel().stopTimer();
                readButtonActionPerformed(null);
                // Enables the tree after the read, which already did so in its finally block.
                tree.setEnabled(true);
            }
        } else {
            throw new IllegalStateException("NE BI TREBALO NIKAD DA SE DESI: "
                    + "Ne postoji resurs za komunikaciju"
            );
        }
    }

    /**
     * Initializes the properties of the navigational tree.
     * @return is the tree successfully initialized
     */
    public boolean treeUpdate() {
        // The tree is rebuilt only when at least one device descriptor segment exists. Otherwise
        // the method returns false and the current model stays.
        if (CalibrationPanel.getCalibrationPanel().getDeviceDescriptorSegments() != null &&
            !CalibrationPanel.getCalibrationPanel().getDeviceDescriptorSegments().isEmpty()) {
            DeviceDescriptorSegment deviceDescriptorSegment = CalibrationPanel.getCalibrationPanel().getDeviceDescriptorSegments().get(0);
            String deviceTypeName = deviceDescriptorSegment.getDeviceType();
            // The device type is looked up by name in the "C2 Series" family. An unknown name
            // shows a dialog and returns false, keeping the old tree.
            Type deviceType = Settings.getSettings().getPlcSettings().getDeviceType("C2 Series", deviceTypeName);
            if (deviceType == null) {
                JOptionPane.showMessageDialog(null, "Device " + deviceTypeName + " is not supported in sybeTro!");
                return false;
            }
            
            tree.setFont(new Font("Arial", Font.PLAIN, 12));
            DefaultMutableTreeNode treeNode1 = new DefaultMutableTreeNode("BIOS Parameters");
            DefaultMutableTreeNode treeNode2 = new DefaultMutableTreeNode("Communication parameters");
            treeNode1.add(treeNode2);

            // Optional nodes are added in a fixed order: UI, NTC, QT, AOut calibration and Dimming
            // mode, then Device Info in every case.
            if (deviceType.getUniversalInputs() != null && !deviceType.getUniversalInputs().isEmpty()) {
                treeNode2 = new DefaultMutableTreeNode("UI calibration");
                treeNode1.add(treeNode2);
            }

            // The NTC node needs both the descriptor's hasNTC() and a non-empty TIns list.
            if (deviceDescriptorSegment.hasNTC() && deviceType.getTIns() != null && !deviceType.getTIns().isEmpty()) { 
                treeNode2 = new DefaultMutableTreeNode("NTC calibration");
                treeNode1.add(treeNode2);
            }

            if (deviceType.getTasters() > 0) {
                treeNode2 = new DefaultMutableTreeNode("QT calibration");
                treeNode1.add(treeNode2);
            }

            if (deviceType.getAnalogOutputs() != null && !deviceType.getAnalogOutputs().isEmpty()) {
                treeNode2 = new DefaultMutableTreeNode("AOut calibration");
                treeNode1.add(treeNode2);
            }
            
            if (deviceType.getDimmerChannels() > 0) {
                treeNode2 = new DefaultMutableTreeNode("Dimming mode");
                treeNode1.add(treeNode2);             
            }
            
            treeNode2 = new DefaultMutableTreeNode("Device Info");
            treeNode1.add(treeNode2);
            
            // Each expander becomes "Expander (i)", numbered from 1, with optional "UI calibration
            // (i)" and "AOut calibration (i)" children. An unknown expander returns false before
            // the model is replaced.
            if (deviceType.getIoExpNames() != null && !deviceType.getIoExpNames().isEmpty()) {
                int i = 1;
                for (String ioExpName : deviceType.getIoExpNames()) {
                    treeNode2 = new DefaultMutableTreeNode("Expander (" + i + ")");
                    IoExpander ioExpType = Settings.getSettings().getPlcSettings().getIOExpanderType("C2 Series", ioExpName);
                    if (ioExpType == null) {
                        JOptionPane.showMessageDialog(null, "IO Expander " + ioExpName + " is not supported in sybeTro!");
                        return false;
                    }
                    if (ioExpType.getUniversalInputs() != null && !ioExpType.getUniversalInputs().isEmpty()) {
                        DefaultMutableTreeNode treeNode3 = new DefaultMutableTreeNode("UI calibration (" + i + ")");
                        treeNode2.add(treeNode3);
                    }
                    if (ioExpType.getAnalogOutputs() != null && !ioExpType.getAnalogOutputs().isEmpty()) {
                        DefaultMutableTreeNode treeNode3 = new DefaultMutableTreeNode("AOut calibration (" + i + ")");
                        treeNode2.add(treeNode3);
                    }
                    treeNode1.add(treeNode2);
                    i++;
                }
            }

            // The model is swapped only after every node is built, so an early return leaves the
            // old tree whole.
            tree.setModel(new DefaultTreeModel(treeNode1)); 

            return true;
        }
        return false;
    }
    
    /**
     * Resets the tab and stops the connection check when the tab is closed.
     */
    public void closeTab() {
        // Resets the port state so the next open starts clean, shows the loading card, hides the
        // calibration panel and stops polling until load() restarts it.
        noPortLabel.setVisible(false);
        portWasMissing = false;
        ((CardLayout) getLayout()).show(this, "loadingBiosCard");
        CalibrationPanel.getCalibrationPanel().setVisible(false);
        connectionTimer.stop();
    }

    /**
     * Defines a cell for communication tab.
     */
    private final class TreeCellRenderer extends DefaultTreeRenderer {
        /**
         * Icons load once per renderer instance from absolute classpath paths under /icons.
         */
        private ImageIcon commIcon = new ImageIcon(getClass().getResource("/icons/communication.png"));
        private ImageIcon calibrationIcon = new ImageIcon(BiosParamsTab.class.getResource("/icons/calibration.png"));
        private ImageIcon ntcCalIcon = new ImageIcon(BiosParamsTab.class.getResource("/icons/calibration.png"));
        private ImageIcon qtCalIcon = new ImageIcon(BiosParamsTab.class.getResource("/icons/calibration.png"));
        private ImageIcon aOutCalIcon = new ImageIcon(BiosParamsTab.class.getResource("/icons/calibration.png"));
        private ImageIcon dmIcon = new ImageIcon(BiosParamsTab.class.getResource("/icons/d.png"));
        private ImageIcon infoIcon = new ImageIcon(BiosParamsTab.class.getResource("/icons/info.png"));
        private ImageIcon ioExpIcon = new ImageIcon(BiosParamsTab.class.getResource("/icons/io_exp.png"));

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The cast relies on the SwingX DefaultTreeRenderer returning a WrappingIconPanel.
            WrappingIconPanel label = (WrappingIconPanel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

            // Unselected cells get a white background. Selected ones keep the renderer's selection
            // colours.
            if (!selected) {
                label.setBackground(Color.WHITE);
            }

            // Icons are chosen by node text: exact names first, then prefixes for the numbered
            // expander nodes and their children.
            switch (value.toString()) {
                case "BIOS Parameters":
                    // The root node reuses the dock key's icon.
                    label.setIcon(icon);
                    break;
                case "Communication parameters":
                    label.setIcon(commIcon);
                    break;
                case "UI calibration": 
                    label.setIcon(calibrationIcon);
                    break;
                case "NTC calibration":
                    label.setIcon(ntcCalIcon);
                    break;
                case "QT calibration":
                    label.setIcon(qtCalIcon);
                    break;
                case "AOut calibration":
                    label.setIcon(aOutCalIcon);
                    break;
                case "Device Info":
                    label.setIcon(infoIcon);
                    break;
                case "Dimming mode":
                    label.setIcon(dmIcon);
                    break;
                default:
                    // Text that matches neither an exact case nor one of these prefixes keeps the
                    // icon the base renderer set.
                    if (value.toString().startsWith("Expander")) { 
                        label.setIcon(ioExpIcon);
                    } else if (value.toString().startsWith("UI calibration (")) {
                        label.setIcon(calibrationIcon);
                    } else if (value.toString().startsWith("AOut calibration (")) {
                        label.setIcon(aOutCalIcon);
                    } else if (value.toString().startsWith("Device Info (")) {
                        label.setIcon(infoIcon);
                    }
                    
                    break;
            }
                    
            return label;
        }
    }

}
