/*
 * Reads a device's parameter segments, shows one editing view at a time (device info,
 * universal-input, NTC, QT, analog-output and dimmer calibration, with expander variants) and
 * writes edited segments back. init loads the FAT tables, descriptors and segments into shared
 * fields. initView and showData then rebuild the channel panels for a view name and register that
 * view's monitor registers. A daemon UpdateTimer polls those registers over Modbus RTU each second
 * and passes the values to the panels by position. Saving writes a segment built from the panels
 * on a worker thread, rewrites the following files when its length changed, and re-reads the
 * device.
 */
package sybetro.system.biosparams.view;

import com.velvefen.cmanufactureutility.devicedecriptor.DeviceDescriptorSegment;
import com.velvefen.cmanufactureutility.devicedecriptor.Resource;
import com.velvefen.cmanufactureutility.devicedecriptor.Subresource;
import com.velvefen.cmanufactureutility.segment.Segment;
import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.exceptions.BadRegisterCode;
import com.velvefen.modbus.exceptions.MaximumDataReached;
import com.velvefen.modbus.exceptions.MonitoringStartedCantChangeData;
import com.velvefen.modbus.exceptions.RegisterAlreadyAdded;
import com.velvefen.modbus.services.object.MonitorResponse;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

import sybetro.actions.Actions;
import sybetro.online.communication.actions.WriteToPLCAction;
import sybetro.online.communication.view.WriteFileRunnable;
import sybetro.online.synctime.view.ReadDateTime;
import sybetro.project.Projects;
import sybetro.project.universalInputs.UniversalInput;
import sybetro.settings.Settings;
import sybetro.settings.plcSettings.IoExpander;
import sybetro.settings.plcSettings.Type;
import sybetro.system.biosparams.FATTable;
import sybetro.system.biosparams.FATTableEntry;
import sybetro.system.biosparams.ReadBIOSParameters;
import sybetro.system.biosparams.calibration.calibrationsegment.aout.AOutChannel;
import sybetro.system.biosparams.calibration.calibrationsegment.aout.CalibrationSegmentAOut;
import sybetro.system.biosparams.calibration.calibrationsegment.qt.CalibrationSegmentQT;
import sybetro.system.biosparams.calibration.calibrationsegment.qt.QtTaster;
import sybetro.system.biosparams.calibration.calibrationsegment.ts.CalibrationSegmentTSonda;
import sybetro.system.biosparams.calibration.calibrationsegment.ts.TSondaChannel;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.Calibration;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.CalibrationChannel;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.CalibrationSegmentUI;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.ICalibration;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.NTCCalibration;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.NTCPullDownCalibration;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.NTCPullUpCalibration;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.NiPt1000Calibration;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.UCalibration;
import sybetro.system.biosparams.calibration.representationalsegment.RepresentationalSegment;
import sybetro.system.biosparams.dimmersegment.DimmerChannel;
import sybetro.system.biosparams.dimmersegment.DimmerSegment;
import sybetro.system.biosparams.ossegment.OSDescriptorSegment;
import sybetro.system.biosparams.upg.UPGInfo;
import sybetro.system.biosparams.view.panels.AOutCalibrationPanel;
import sybetro.system.biosparams.view.panels.DeviceInfoPanel;
import sybetro.system.biosparams.view.panels.DimmerPanel;
import sybetro.system.biosparams.view.panels.NTCCalibrationPanel;
import sybetro.system.biosparams.view.panels.QTCalibrationPanel;
import sybetro.system.biosparams.view.panels.UICalibrationPanel;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * One shared instance is reached through getCalibrationPanel. Its top level is a CardLayout that
 * switches between the main card and a loading card. The main card holds the button bar and a
 * second CardLayout of channel views; the loading card is shown while the device is read or
 * written.
 */
public class CalibrationPanel extends javax.swing.JPanel {

    /**
     * Texts for the loading card that showLoadingPanel sets: reading is used by load, init by the
     * threaded view build in showData, and saving by every save method that runs without a
     * progress dialog.
     */
    private static final String LOADING_LABEL_READING = "Reading parameters from device. Please wait...";
    private static final String LOADING_LABEL_INIT = "Loading channels information. Please wait...";
    private static final String LOADING_LABEL_SAVING = "Saving new channels parameters. Please wait...";

    /**
     * Card names inside cardPanel. They hold the same strings that initComponents passes as
     * literals, so a show call with either form selects the same card.
     */
    private static final String CARD_NTC = "ntcPanel";
    private static final String CARD_QT = "qtPanel";
    private static final String CARD_AOUT = "aOutPanel";
    private static final String CARD_CAL_CHANNELS = "calChannels";
    private static final String CARD_DEVICE_INFO = "deviceInfoPanel";
    private static final String CARD_DIMMING_MODE = "dimmingModePanel";

    /**
     * Period in milliseconds for both UpdateTimer instances. Each one first runs 10 ms after it is
     * scheduled and then keeps this spacing between runs.
     */
    private static final int TIMER_REPEAT_PERIOD = 1000;
    /**
     * Holds the single shared panel. It is created lazily by getCalibrationPanel and replaced
     * outright by restartCalibrationPanel.
     */
    private static CalibrationPanel calibrationPanel = null;
    /**
     * Name of the current view, taken from the tree node text; the polling action, the save button
     * and the card switch all branch on its prefix. The starting value matches no view, and
     * timerAction returns at once while it is still set.
     */
    private String viewString = "BIOS Parameters";
    /**
     * Progress sink for writes made without a ProgressDialog. SaveFileRunnable picks it when its
     * dialog is null, and it moves this panel's own bar on the loading card.
     */
    public WriteToPLCAction.Progress progress = new WriteToPLCAction.Progress() {

        @Override
        public void setPercent(int percent) {
            progressBar.setValue(percent);
        }

        @Override
        public void forceMode(int MB_WRITE) {

        }

    };

    /**
     * Progress sink used when a ProgressDialog is given. It forwards each percentage to the shared
     * dialog instead of this panel's bar.
     */
    public WriteToPLCAction.Progress progressOnDialog = new WriteToPLCAction.Progress() {

        @Override
        public void setPercent(int percent) {
            ProgressDialog.getProgressDialog().setProgress(percent);
        }

        @Override
        public void forceMode(int MB_WRITE) {

        }

    };

    /**
     * Monitor register sets keyed by view name. setupTimerMonitorVariables builds them and the
     * polling action reads them on the timer thread; every access to the map itself happens inside
     * a block synchronized on the map.
     */
    private final HashMap<String, ModbusObjectData> timerMonitorVariables;
    /**
     * Polling action that timer runs once a second on its own background thread, always with a
     * null event. It opens a Modbus RTU communicator on the configured port and reads the current
     * view's registers in one monitor request. Each value then goes to the channel panel at the
     * matching position; QT views instead have each QT panel read its own structure.
     */
    private final ActionListener timerAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ev) {
            if (viewString.equals("BIOS Parameters")) {
                return;
            }
            int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
            String port = Settings.getSettings().getCommunicationSettings().getComPort();
            // try-with-resources closes the communicator when the tick ends, including on the
            // early returns below and on any exception.
            try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port)) {
  
                // Parsed before any branch, so a node name such as "UI calibration (x)" throws
                // NumberFormatException into the first catch. Names without a parenthesis give -1,
                // which the offset checks below treat as the main device.
                int expanderNum = getExpanderNumber(viewString);

                if (viewString.startsWith("QT calibration")) {
                    for (int i = 0; i < qtPanel.getComponentCount(); i++) {
                        QTCalibrationPanel qtPanelTmp = ((QTCalibrationPanel) qtPanel.getComponent(i));
                        qtPanelTmp.readRAMStructure();
                    }
                } else {
                    ModbusObjectData monitorData;
                    // Only the map lookup is under the map lock. A concurrent
                    // setupTimerMonitorVariables swaps in a new object rather than changing this
                    // one, so this tick finishes on the set it fetched.
                    synchronized (timerMonitorVariables) {
                        // No entry means this view never registered a set, as with Dimming mode or
                        // a UI view built without a stored calibration segment. The tick then does
                        // nothing.
                        if (!timerMonitorVariables.containsKey(viewString)) {
                            return;
                        }
                        monitorData = timerMonitorVariables.get(viewString);
                    }
                    // Locking the set keeps one monitor request and its update paired, so two
                    // ticks never interleave on the same set.
                    synchronized (monitorData) {
                        communicator.open();
                        // The code below reads values back by position: getValue(k) is used for
                        // the k-th register that setupTimerMonitorVariables added from the comma
                        // list.
                        MonitorResponse response = communicator.monitor(plcAddress, monitorData);
                        monitorData.update(response);
                        communicator.close(); 

                        // count skips the registers placed before this view's channels, in the
                        // order fillChannelsPanel appends them. First come the NTC temperature
                        // inputs, then the HDC temperature and humidity inputs. An expander view
                        // adds the main device's universal inputs and the inputs of earlier
                        // expanders that have a UI calibration segment.
                        if (viewString.startsWith("UI calibration")) {
                            int count = 0;
                            String deviceTypeName = deviceDescriptorSegments.get(0).getDeviceType();
                            Type deviceType = Settings.getSettings().getPlcSettings().getDeviceType("C2 Series", deviceTypeName);

                            if (deviceDescriptorSegments.get(0).hasNTC() && deviceType.getTIns() != null) {
                                count += deviceType.getTIns().size();
                            }
                            if (deviceDescriptorSegments.get(0).hasHDC()) {
                                if (deviceType.getTIns() != null) {
                                    count += deviceType.getTIns().size();
                                }
                                if (deviceType.getRhIns() != null) {
                                    count += deviceType.getRhIns().size();
                                }
                            }
                            // Worked case: "UI calibration (2)" with NTC on, 2 TIns, no HDC, 8
                            // main universal inputs, and a first expander with 4 inputs and a
                            // stored segment. count becomes 2 + 8 + 4 = 14, so that view's panel 0
                            // shows register 14.
                            if (expanderNum > 0) {
                                if (deviceType.getUniversalInputs() != null) {
                                    count += deviceType.getUniversalInputs().size();
                                }
                                // Earlier expanders with a UI calibration segment have their
                                // registers listed before the selected expander's.
                                if (deviceType.getIoExpNames() != null) {
                                    int expIndex = 0;
                                    for (String ioExpName : deviceType.getIoExpNames()) {
                                        // expIndex is compared before it is incremented, so only
                                        // the first expanderNum - 1 names are counted. For
                                        // expander 2 the loop counts the first name and then
                                        // breaks on the second.
                                        if (expIndex++ >= expanderNum - 1) {
                                            break;
                                        }
                                        IoExpander ioExpander = Settings.getSettings().getPlcSettings().getIOExpanderType("C2 Series", ioExpName);
                                        if (calibrationSegmentUIsMap.get(ioExpName) != null && ioExpander.getUniversalInputs() != null) {
                                            count += ioExpander.getUniversalInputs().size();
                                        }
                                    }
                                }

                            }

                            // Child index i maps to register i + count; a JLabel child takes up an
                            // index but is passed over without a value.
                            for (int i = 0; i < calChannelsPanel.getComponentCount(); i++) {

                                if (calChannelsPanel.getComponent(i) instanceof JLabel) {
                                    System.out.println("");

                                } else {

                                    // The cast from Object to long needs the stored value to be a
                                    // Long. Any other type throws ClassCastException, which the
                                    // general catch below reports before stopping polling.
                                    long value = (long) monitorData.getValue(i + count);

                                    UICalibrationPanel uiPanelTmp = ((UICalibrationPanel) calChannelsPanel.getComponent(i));
                                    uiPanelTmp.setCurrentValues(value);

                                }

                            }
                        } else if (viewString.startsWith("NTC calibration")) {
                            // NTC registers start at IW0 with no offset, one per panel in the
                            // order the panels were added.
                            for (int i = 0; i < ntcPanel.getComponentCount(); i++) {
                                long value = (long) monitorData.getValue(i);
                                NTCCalibrationPanel ntcPanelTmp = ((NTCCalibrationPanel) ntcPanel.getComponent(i));
                                ntcPanelTmp.readRAMStructure(value);
                            }

                        } else if (viewString.startsWith("AOut calibration")) {
                            // On an expander AOut view the main device's outputs come first in the
                            // QW list, so their number is the offset. For example, 2 main outputs
                            // make that view's panel 0 read register 2.
                            int count = 0;
                            if (expanderNum > 0) {
                                String deviceTypeName = deviceDescriptorSegments.get(0).getDeviceType();
                                Type deviceType = Settings.getSettings().getPlcSettings().getDeviceType("C2 Series", deviceTypeName);
                                if (deviceType.getAnalogOutputs() != null) {
                                    count += deviceType.getAnalogOutputs().size();
                                }

                            }
                            for (int i = 0; i < aOutPanel.getComponentCount(); i++) {
                                long value = (long) monitorData.getValue(i + count);
                                AOutCalibrationPanel aOutPanelTmp = ((AOutCalibrationPanel) aOutPanel.getComponent(i));
                                aOutPanelTmp.readRAMStructure(value);
                            }
                        }

                    }

                }
            } catch (NumberFormatException e) {
                // Reached when the character after "(" in the node name is not a digit. Polling
                // stops until Start or a view change restarts it.
                Actions.showErrorDialog("Error in reading parameters! INVALID TREE NODE NAME");

                System.err.println(e.getMessage());
                timer.stop();
            } catch (Exception e) {
 
                // A null message, or one naming a missing port or an empty-list index, is only
                // printed and shows no dialog. Every failure stops polling, so the user must start
                // it again.
                if (e.getMessage() != null) {
                    if (!e.getMessage().contains("Port not found") && !e.getMessage().contains("Index: 0, Size: 0")) { 
                        Actions.showErrorDialog("<html>Error in reading parameters!<br/>"
                                + (e.getMessage() != null ? e.getMessage() : ""));
                    }
                }

                System.err.println(e.getMessage());
                timer.stop();
            }
        }
    };  

    /**
     * Swing timer that flips the status icon between green and white every 500 ms while a poll
     * timer runs. Its stop override always leaves the white icon showing.
     */
    private final Timer iconTimer;
    /**
     * Polls the device clock into the device info panel; only the Device Info view uses it.
     */
    private UpdateTimer readDateTimeTimer;
    /**
     * Polls the current channel view through timerAction. Start, stop and restart also drive the
     * shared button text, status label and icon.
     */
    private UpdateTimer timer;
    private Icon greenIcon = new ImageIcon(getClass().getResource("/icons/circle_green.png"));
    private Icon whiteIcon = new ImageIcon(getClass().getResource("/icons/circle_white.png"));
    /**
     * FAT tables from the last read. Index 0 belongs to the main device and index 1 to the
     * expander, and the save runnables pick between them by isExpander.
     */
    private java.util.List<FATTable> fatTables;
    /**
     * Index 0 is the main device's descriptor. Index 1 holds the expander's, present only when the
     * main descriptor has an expander and the read returned a second one.
     */
    private List<DeviceDescriptorSegment> deviceDescriptorSegments;
    /**
     * UI calibration segments keyed by device type name for the main device and by expander name
     * for expanders. updateUIChannels replaces an existing entry after a UI segment is written.
     */
    private HashMap<String, CalibrationSegmentUI> calibrationSegmentUIsMap;
    private HashMap<String, CalibrationSegmentAOut> calibrationSegmentAOUTsMap;
    private CalibrationSegmentTSonda calibrationSegmentTSonda;
    private CalibrationSegmentQT calibrationSegmentQT;
    private OSDescriptorSegment osDescriptorSegment;
    private DimmerSegment dimmerSegment;
    private UPGInfo upgInfo;
    /**
     * Both save runnables set this on failure and clear it when they start. It is shared by every
     * save thread, so it reflects whichever save last touched it.
     */
    private boolean savingError;
    private javax.swing.JPanel aOutPanel;
    private javax.swing.JScrollPane aOutScrollPane;
    private javax.swing.JPanel calChannelsPanel;
    private javax.swing.JScrollPane calChannelsScrollPane;
    private javax.swing.JPanel cardPanel;
    private javax.swing.JLabel commIndicator;
    private javax.swing.JScrollPane dimmModeScrollPane1;
    private javax.swing.JPanel dmPanel1;
    private javax.swing.JLabel loadingLabel;
    private javax.swing.JPanel loadingPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel ntcPanel;
    private javax.swing.JScrollPane ntcScrollPane;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JPanel qtPanel;
    private javax.swing.JScrollPane qtScrollPane;

    private javax.swing.JButton refreshButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JSeparator separator;

    private javax.swing.JPanel southPanel;
    private javax.swing.JButton startStopCommButton;
    private javax.swing.JLabel timerStatus;

    /**
     * Creates the instance on the first call and returns that same instance on every later call
     * until restartCalibrationPanel replaces it.
     */
    public static CalibrationPanel getCalibrationPanel() {
        if (calibrationPanel == null) {
            calibrationPanel = new CalibrationPanel();
        }
        return calibrationPanel;
    }

    /**
     * Replaces the shared instance with a fresh one. References taken earlier keep pointing at the
     * old panel, its timers and its data.
     */
    public static void restartCalibrationPanel() {
        calibrationPanel = new CalibrationPanel();
    }

    /**
     * initComponents must run first, because every step below uses the components it creates.
     */
    private CalibrationPanel() {
        initComponents();
        // A 16-pixel step makes wheel scrolling move usefully over the tall lists of channel
        // panels. The AOut and dimmer panes keep the default step.
        this.calChannelsScrollPane.getVerticalScrollBar().setUnitIncrement(16);
        this.ntcScrollPane.getVerticalScrollBar().setUnitIncrement(16);
        this.qtScrollPane.getVerticalScrollBar().setUnitIncrement(16);

        progressBar.setVisible(false);

        // Created before the timers, since timerAction reads this map on its first tick.
        timerMonitorVariables = new HashMap<>();

        timer = new UpdateTimer(timerAction);

        // The listener keeps its own green flag, so each tick shows the opposite icon from the
        // last one.
        iconTimer = new Timer(500, new ActionListener() {
            private boolean green = true;

            @Override
            public void actionPerformed(ActionEvent ev) {
                commIndicator.setIcon(green ? greenIcon : whiteIcon);
                green = !green;
            }
        }) {

            @Override
            public void stop() {
                super.stop();
                commIndicator.setIcon(whiteIcon);
            }

        };

        // Writes the formatted device time into the device info panel each tick. Any failure stops
        // this timer, and its stop method then sets the shown time to "-".
        readDateTimeTimer = new UpdateTimer(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    DeviceInfoPanel.getDeviceInfoPanel().setDateTime(ReadDateTime.getInstance().readFormatted());
                } catch (Exception ex) {
                    System.err.println(ex.getMessage());
                    readDateTimeTimer.stop();
                }
            }
        });

        // The device info card is added here, after initComponents, and wraps the shared
        // DeviceInfoPanel instance rather than a new one.
        JScrollPane deviceInfoScrollPane = new JScrollPane(DeviceInfoPanel.getDeviceInfoPanel());
        deviceInfoScrollPane.getVerticalScrollBar().setUnitIncrement(15);
        cardPanel.add(deviceInfoScrollPane, CARD_DEVICE_INFO);

    } 

    /**
     * Builds the component tree. The top-level CardLayout gets the main card first, so it shows at
     * start, and the loading card second. The main card holds the button bar at the bottom and
     * cardPanel in the centre, where the first card added, NTC, is the default until another is
     * shown.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        mainPanel = new javax.swing.JPanel();
        southPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        refreshButton = new javax.swing.JButton();
        timerStatus = new javax.swing.JLabel();
        separator = new javax.swing.JSeparator();
        startStopCommButton = new javax.swing.JButton();
        commIndicator = new javax.swing.JLabel();
        cardPanel = new javax.swing.JPanel();
        ntcScrollPane = new javax.swing.JScrollPane();
        ntcPanel = new javax.swing.JPanel();
        calChannelsScrollPane = new javax.swing.JScrollPane();
        calChannelsPanel = new javax.swing.JPanel();
        qtScrollPane = new javax.swing.JScrollPane();
        qtPanel = new javax.swing.JPanel();
        aOutScrollPane = new javax.swing.JScrollPane();
        aOutPanel = new javax.swing.JPanel();
        dimmModeScrollPane1 = new javax.swing.JScrollPane();
        dmPanel1 = new javax.swing.JPanel();
        loadingPanel = new javax.swing.JPanel();
        loadingLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();

        setLayout(new java.awt.CardLayout());

        mainPanel.setLayout(new java.awt.BorderLayout());

        southPanel.setPreferredSize(new java.awt.Dimension(544, 50));

        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        refreshButton.setText("Refresh");
        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshButtonActionPerformed(evt);
            }
        });

        timerStatus.setText("Offline");

        separator.setOrientation(javax.swing.SwingConstants.VERTICAL);

        startStopCommButton.setText("Start");
        startStopCommButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startStopCommButtonActionPerformed(evt);
            }
        });

        commIndicator.setFont(commIndicator.getFont().deriveFont(commIndicator.getFont().getStyle() | java.awt.Font.BOLD));
        commIndicator.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/circle_white.png"))); // NOI18N
        commIndicator.setText("Communication status:");

        javax.swing.GroupLayout southPanelLayout = new javax.swing.GroupLayout(southPanel);
        southPanel.setLayout(southPanelLayout);
        southPanelLayout.setHorizontalGroup(
            southPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, southPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(refreshButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(separator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(startStopCommButton, javax.swing.GroupLayout.PREFERRED_SIZE, 68, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(commIndicator)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(timerStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 62, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 195, Short.MAX_VALUE)
                .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 86, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Refresh and Save share one width here and one height further down; the start button and
        // the status indicator share a height.
        southPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {refreshButton, saveButton});

        southPanelLayout.setVerticalGroup(
            southPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, southPanelLayout.createSequentialGroup()
                .addContainerGap(16, Short.MAX_VALUE)
                .addGroup(southPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(southPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(saveButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(refreshButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(timerStatus)
                        .addComponent(startStopCommButton)
                        .addComponent(commIndicator))
                    .addComponent(separator))
                .addContainerGap())
        );

        southPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {refreshButton, saveButton});

        southPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {commIndicator, startStopCommButton});

        mainPanel.add(southPanel, java.awt.BorderLayout.SOUTH);

        // Each channel list is a vertical BoxLayout inside its own scroll pane. fillChannelsPanel
        // adds one child per channel, and the polling and save code read the children back by
        // index.
        cardPanel.setLayout(new java.awt.CardLayout());

        ntcPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 5, 1, 5));
        ntcPanel.setLayout(new javax.swing.BoxLayout(ntcPanel, javax.swing.BoxLayout.PAGE_AXIS));
        ntcScrollPane.setViewportView(ntcPanel);

        cardPanel.add(ntcScrollPane, "ntcPanel");

        calChannelsPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 5, 1, 5));
        calChannelsPanel.setLayout(new javax.swing.BoxLayout(calChannelsPanel, javax.swing.BoxLayout.PAGE_AXIS));
        calChannelsScrollPane.setViewportView(calChannelsPanel);

        cardPanel.add(calChannelsScrollPane, "calChannels");

        qtPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 5, 1, 5));
        qtPanel.setLayout(new javax.swing.BoxLayout(qtPanel, javax.swing.BoxLayout.PAGE_AXIS));
        qtScrollPane.setViewportView(qtPanel);

        cardPanel.add(qtScrollPane, "qtPanel");

        aOutPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 5, 1, 5));
        aOutPanel.setLayout(new javax.swing.BoxLayout(aOutPanel, javax.swing.BoxLayout.PAGE_AXIS));
        aOutScrollPane.setViewportView(aOutPanel);

        cardPanel.add(aOutScrollPane, "aOutPanel");

        dmPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 5, 1, 5));
        dmPanel1.setLayout(new javax.swing.BoxLayout(dmPanel1, javax.swing.BoxLayout.Y_AXIS));

        dimmModeScrollPane1.setViewportView(dmPanel1);

        cardPanel.add(dimmModeScrollPane1, "dimmingModePanel");

        mainPanel.add(cardPanel, java.awt.BorderLayout.CENTER);

        // "mainPanel" and "loadingLabel" are the names that showLoadingPanel and the restore calls
        // after reading or saving pass to the top-level CardLayout.
        add(mainPanel, "mainPanel");

        loadingPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 10, 10));
        loadingPanel.setLayout(new java.awt.BorderLayout());

        loadingLabel.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 14)); // NOI18N
        loadingLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        loadingLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/loading.gif"))); // NOI18N
        loadingLabel.setText("Reading parameters from device. Please wait...");
        loadingLabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        loadingLabel.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        loadingPanel.add(loadingLabel, java.awt.BorderLayout.CENTER);

        // The constructor hides this bar; showLoadingPanel shows it only for saves, starting from
        // 0.
        loadingPanel.add(progressBar, java.awt.BorderLayout.SOUTH);

        add(loadingPanel, "loadingLabel");
    }//GEN-END:initComponents

    /**
     * An exact "UI calibration" or "AOut calibration" match saves the main device, with descriptor
     * 0. The forms with " (" save the expander, with descriptor 1. After a yes the save thread
     * re-reads the device once its segment is written; after a no init(false) re-reads it here.
     */
    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        // The NTC, QT and Dimming mode views always save main device files. A view name matching
        // no branch, such as Device Info, does nothing after a yes.
        if (Actions.showYesNoDialog("Are sure that you want to apply changes?") == JOptionPane.YES_OPTION) {
            if (viewString.equals("UI calibration")) {
                saveUICalibration(null, deviceDescriptorSegments.get(0).getDeviceType(), false);
            } else if (viewString.startsWith("UI calibration (")) {
                saveUICalibration(null, deviceDescriptorSegments.get(1).getDeviceType(), true);
            } else if (viewString.equals("NTC calibration")) {
                saveNTCPanel(null);
            } else if (viewString.equals("QT calibration")) {
                saveQTPanel(null);
            } else if (viewString.equals("AOut calibration")) {
                saveAOutPanel(null, deviceDescriptorSegments.get(0).getDeviceType(), false);
            } else if (viewString.startsWith("AOut calibration (")) {
                saveAOutPanel(null, deviceDescriptorSegments.get(1).getDeviceType(), true);
            } else if (viewString.startsWith("Dimming mode")) {
                saveDMPanel(null);
            }
        } else {
            init(false);
        }
    }//GEN-LAST:event_saveButtonActionPerformed

    /**
     * Refresh rebuilds the current view from the segments already in memory. It does not call
     * init, so the device's files are not read again.
     */
    private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_refreshButtonActionPerformed
        initView(viewString, true);
    }//GEN-LAST:event_refreshButtonActionPerformed

    /**
     * Start/Stop toggles whichever timer belongs to the current view: the clock timer on Device
     * Info and the register poller everywhere else. The button label follows from UpdateTimer's
     * start, stop and restart.
     */
    private void startStopCommButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_startStopCommButtonActionPerformed
        if (!viewString.startsWith("Device Info")) {
            if (timer.isRunning()) {
                timer.stop();
            } else {
                timer.restart();
            }
        } else {
            if (readDateTimeTimer.isRunning()) {
                readDateTimeTimer.stop();
            } else {
                readDateTimeTimer.restart();
            }
        }
    }//GEN-LAST:event_startStopCommButtonActionPerformed

    /**
     * Entry point for a full read: it shows the loading card, reads with the missing-file prompts
     * on, refreshes the tree, and then builds each view the main device supports in turn.
     */
    public void load() {
 
        showLoadingPanel(LOADING_LABEL_READING, false); 
        init(true);
        BiosParamsTab.getBiosParamsTab().treeUpdate();
        // init replaces the descriptor list with a new empty one before reading. A failed read
        // therefore leaves it empty, and the method stops here with no view built.
        DeviceDescriptorSegment deviceDescriptorSegment = deviceDescriptorSegments.isEmpty() ? null : deviceDescriptorSegments.get(0);

        if (deviceDescriptorSegment == null) { 
            return;
        }

        // Each initView call empties every channel panel before building its own. After this
        // sequence only the Dimming mode panel stays filled and is the current view, while the
        // register sets built for the earlier views remain in timerMonitorVariables.
        initView("Device Info", false);
        if (deviceDescriptorSegment.hasUniversalInputs()) {
            initView("UI calibration", false);
        }
        if (deviceDescriptorSegment.hasNTC()) {
            initView("NTC calibration", false);
        }
        if (deviceDescriptorSegment.hasTST()) {
            initView("QT calibration", false);
        }
        if (deviceDescriptorSegment.hasAOUT()) {
            initView("AOut calibration", false);
        }
        initView("Dimming mode", false);
    }

    /**
     * Reads every parameter segment from the device into the shared fields. With
     * checkIfFilesExists it also offers to write default files that are missing or whose channel
     * count does not fit the descriptor.
     */
    private void init(boolean checkIfFilesExists) {
        // Both timers stop first, so no poll tick runs while the device is being read.
        stopTimer();
        try {
            MainWindow.getMainWindow().getConsole().clear();
            ReadBIOSParameters readBiosParameters = new ReadBIOSParameters();
            DeviceDescriptorSegment deviceDescriptorSegment = null;
            DeviceDescriptorSegment deviceDescriptorSegmentExp = null;
            deviceDescriptorSegments = new ArrayList<>();
            // The read runs on the calling thread, so the caller waits for it to finish.
            readBiosParameters.run();

            // A failed read empties the channel panels and throws with no message, so the dialog
            // in the catch shows only its heading.
            if (readBiosParameters.getStatus() == false) {
                ntcPanel.removeAll();
                qtPanel.removeAll();
                aOutPanel.removeAll();
                calChannelsPanel.removeAll();
                throw new Exception();
            }

            // fatTables must be set before the default-file writes below, because SaveFileRunnable
            // picks its FAT table from this field.
            fatTables = readBiosParameters.getFatTable();
            FATTable fatTable = fatTables.get(0);
            if (fatTable == null) {
                throw new Exception("No FAT table.");
            }

            deviceDescriptorSegment = readBiosParameters.getDeviceDescriptorSegments().get(0);
            if (deviceDescriptorSegment == null) {
                throw new Exception("No device descriptor found.");
            }
            deviceDescriptorSegments.add(deviceDescriptorSegment);

            osDescriptorSegment = readBiosParameters.getOSDescriptorSegment();
            if (osDescriptorSegment == null) {
                throw new Exception("No OS descriptor found.");
            }
            upgInfo = readBiosParameters.getUPGInfo();
            if (upgInfo == null) {
                throw new Exception("No UPG information found.");
            }

            // Without a second descriptor the list keeps a single entry. The warning lets the read
            // continue with the main device only.
            if (deviceDescriptorSegment.hasEXPANDER()) {
                if (readBiosParameters.getDeviceDescriptorSegments().size() > 1) {
                    deviceDescriptorSegmentExp = readBiosParameters.getDeviceDescriptorSegments().get(1);
                    deviceDescriptorSegments.add(deviceDescriptorSegmentExp);
                } else {
                    JOptionPane.showMessageDialog(null, "No device descriptor found for the expander.", "No IO expander", JOptionPane.WARNING_MESSAGE);
                }
            }

            // These fields are replaced on every read. The save methods compare a new segment's
            // length against them to choose between a single write and a rewrite of the following
            // files.
            calibrationSegmentUIsMap = readBiosParameters.getCalibrationSegmentUIsMap();
            calibrationSegmentTSonda = readBiosParameters.getCalibrationSegmentTSonda();
            calibrationSegmentQT = readBiosParameters.getCalibrationSegmentQT();
            calibrationSegmentAOUTsMap = readBiosParameters.getCalibrationSegmentAOUTsMap();
            dimmerSegment = readBiosParameters.getDimmerSegment();

            // Sorts the FAT table and writes a zero-filled buffer of the total size at the first
            // entry's file number. Then every entry that has a cached segment is rewritten from it
            // in sorted
            // order. The sort has to come first, because the clearing write uses the first entry
            // after sorting and the entries are written in that order.
            if (readBiosParameters.isDuplicatesFound()) {
                Collections.sort(fatTable);
                ByteBuffer buffer = ByteBuffer.allocate(readBiosParameters.getTotalSize());
                WriteFileRunnable writeFileRunnable = new WriteFileRunnable(null, buffer, fatTable.get(0).getFileNumber(), true, false);
                writeFileRunnable.run();
                for (FATTableEntry fatTableEntry : fatTable) {
                    if (fatTableEntry.getSegment() == null) {
                        continue;
                    }
                    writeFileRunnable = new WriteFileRunnable(null, fatTableEntry.getSegment().toBytes(), fatTableEntry.getFileNumber(), true, false);
                    writeFileRunnable.run();
                }
            }

            // load passes true and every later re-read passes false, so the missing-file prompts
            // appear only on the first read.
            if (checkIfFilesExists) {
 
                if (deviceDescriptorSegment.hasUniversalInputs()) {
                    CalibrationSegmentUI calibrationSegmentUI = calibrationSegmentUIsMap.get(deviceDescriptorSegment.getDeviceType());
                    // A stored UI segment counts as missing when it is absent or when its channel
                    // count differs from the descriptor's universal-input subresources. For
                    // example, 8 subresources against 6 stored channels brings up the prompt.
                    if (calibrationSegmentUI == null || calibrationSegmentUI.getChannels().size() != deviceDescriptorSegment.getUniversalInputsResource().getSubresources().length) {
                        int answer = Actions.showYesNoDialog("<html>Calibrational UI file was not found.<br/>Do you want to send a new file to device, with default parameters?");
                        if (answer == JOptionPane.YES_OPTION) {
                            // singleFileSend is false, so the write shows no success message and,
                            // unless it fails, leaves the card and timers to this method.
                            SaveFileRunnable saveFileRunnable = new SaveFileRunnable(getDefaultCalibrationUI(deviceDescriptorSegment), Segment.FILE_NUMBER_CALIBRATION_UI, false, null, deviceDescriptorSegment.getDeviceType(), false);
                            saveFileRunnable.run();
                            if (saveFileRunnable.isError()) {
                                // Throwing skips every remaining check, and the catch below shows
                                // this message.
                                throw new Exception("There was an error in sending a new calibrational-UI file with default parameters.");
                            } else {
                                Actions.showWarningDialog("<html>New file with default parameters was sent to device.<br/>"
                                        + "<font color=\"red\"><b>To apply this new parameters you must turn off and then turn on device.</b></font><br/>"
                                        + "Then press <i>Refresh</i> button.");
                            }
                        }
                    }
                }
 
                if (deviceDescriptorSegment.hasNTC()) {
                    // NTC and QT files are checked only for presence, not for a channel count.
                    if (readBiosParameters.getCalibrationSegmentTSonda() == null) {
                        int answer = Actions.showYesNoDialog("<html>Calibrational NTC file was not found.<br/>Do you want to send a new file to device, with default parameters?");
                        if (answer == JOptionPane.YES_OPTION) {
                            SaveFileRunnable saveFileRunnable = new SaveFileRunnable(getDefaultCalibrationTSonda(), Segment.FILE_NUMBER_T_SONDA, false, null, null, false);
                            saveFileRunnable.run();
                            if (saveFileRunnable.isError()) {
                                throw new Exception("There was an error in sending a new calibrational-NTC file with default parameters.");
                            } else {
                                Actions.showWarningDialog("<html>New file with default parameters was sent to device.<br/>"
                                        + "<font color=\"red\"><b>To apply this new parameters you must turn off and then turn on device.</b></font><br/>"
                                        + "Then press <i>Refresh</i> button.");
                            }
                        }
                    }
                }
 
                if (deviceDescriptorSegment.hasTST()) {
                    if (readBiosParameters.getCalibrationSegmentQT() == null) {
                        int answer = Actions.showYesNoDialog("<html>Calibrational QT file was not found.<br/>Do you want to send a new file to device, with default parameters?");
                        if (answer == JOptionPane.YES_OPTION) {
                            SaveFileRunnable saveFileRunnable = new SaveFileRunnable(getDefaultCalibrationQT(), Segment.FILE_NUMBER_QT, false, null, null, false);
                            saveFileRunnable.run();
                            if (saveFileRunnable.isError()) {
                                throw new Exception("There was an error in sending a new calibrational-QT file with default parameters.");
                            } else {
                                Actions.showWarningDialog("<html>New file with default parameters was sent to device.<br/>"
                                        + "<font color=\"red\"><b>To apply this new parameters you must turn off and then turn on device.</b></font><br/>"
                                        + "Then press <i>Refresh</i> button.");
                            }
                        }
                    }
                }
 
                if (deviceDescriptorSegment.hasAOUT()) {
                    CalibrationSegmentAOut calibrationSegmentAOut = calibrationSegmentAOUTsMap.get(deviceDescriptorSegment.getDeviceType());
                    if (calibrationSegmentAOut == null || calibrationSegmentAOut.getChannels().size() != deviceDescriptorSegment.getAnalogOutputsResource().getSubresources().length) {
                        int answer = Actions.showYesNoDialog("<html>Calibrational AOUT file was not found.<br/>Do you want to send a new file to device, with default parameters?");
                        if (answer == JOptionPane.YES_OPTION) {
                            SaveFileRunnable saveFileRunnable = new SaveFileRunnable(getDefaultCalibrationAOUT(deviceDescriptorSegment), Segment.FILE_NUMBER_AOUT, false, null, deviceDescriptorSegment.getDeviceType(), false);
                            saveFileRunnable.run();
                            if (saveFileRunnable.isError()) {
                                throw new Exception("There was an error in sending a new calibrational-AOUT file with default parameters.");
                            } else {
                                Actions.showWarningDialog("<html>New file with default parameters was sent to device.<br/>"
                                        + "<font color=\"red\"><b>To apply this new parameters you must turn off and then turn on device.</b></font><br/>"
                                        + "Then press <i>Refresh</i> button.");
                            }
                        }
                    }
                }
 
                // Expander files use their own file numbers and the expander's device type.
                // isExpander is true, so the write goes through FAT table 1.
                if (deviceDescriptorSegmentExp != null) {
                    if (deviceDescriptorSegmentExp.hasUniversalInputs()) {
                        CalibrationSegmentUI calibrationSegmentUI_Exp = calibrationSegmentUIsMap.get(deviceDescriptorSegmentExp.getDeviceType());
                        if (calibrationSegmentUI_Exp == null || calibrationSegmentUI_Exp.getChannels().size() != deviceDescriptorSegmentExp.getUniversalInputsResource().getSubresources().length) {
                            int answer = Actions.showYesNoDialog("<html>Calibrational UI file (EXPANDER) was not found or is invalid.<br/>Do you want to send a new file to device, with default parameters?");
                            if (answer == JOptionPane.YES_OPTION) {
                                SaveFileRunnable saveFileRunnable = new SaveFileRunnable(getDefaultCalibrationUI(deviceDescriptorSegmentExp), Segment.FILE_NUMBER_CALIBRATION_UI_EXP, false, null, deviceDescriptorSegmentExp.getDeviceType(), true);
                                saveFileRunnable.run();
                                if (saveFileRunnable.isError()) {
                                    throw new Exception("There was an error in sending a new calibrational-UI file (EXPANDER) with default parameters.");
                                } else {
                                    Actions.showWarningDialog("<html>New file with default parameters was sent to device.<br/>"
                                            + "<font color=\"red\"><b>To apply this new parameters you must turn off and then turn on device.</b></font><br/>"
                                            + "Then press <i>Refresh</i> button.");
                                }
                            }
                        }
                    }
                    if (deviceDescriptorSegmentExp.hasAOUT()) {
                        CalibrationSegmentAOut calibrationSegmentAOut_Exp = calibrationSegmentAOUTsMap.get(deviceDescriptorSegmentExp.getDeviceType());
                        if (calibrationSegmentAOut_Exp == null || calibrationSegmentAOut_Exp.getChannels().size() != deviceDescriptorSegmentExp.getAnalogOutputsResource().getSubresources().length) {
                            int answer = Actions.showYesNoDialog("<html>Calibrational AOUT file (EXPANDER) was not found or is invalid.<br/>Do you want to send a new file to device, with default parameters?");
                            if (answer == JOptionPane.YES_OPTION) {
                                SaveFileRunnable saveFileRunnable = new SaveFileRunnable(getDefaultCalibrationAOUT(deviceDescriptorSegmentExp), Segment.FILE_NUMBER_AOUT_EXP, false, null, deviceDescriptorSegmentExp.getDeviceType(), true);
                                saveFileRunnable.run();
                                if (saveFileRunnable.isError()) {
                                    throw new Exception("There was an error in sending a new calibrational-AOUT file (EXPANDER) with default parameters.");
                                } else {
                                    Actions.showWarningDialog("<html>New file with default parameters was sent to device.<br/>"
                                            + "<font color=\"red\"><b>To apply this new parameters you must turn off and then turn on device.</b></font><br/>"
                                            + "Then press <i>Refresh</i> button.");
                                }
                            }
                        }
                    }
                }
 
                // A missing dimmer file is only reported. The dimmer view then has no channels,
                // because dimmerSegment is null.
                if (deviceDescriptorSegment.hasDimmer()) {
                    if (readBiosParameters.getDimmerSegment() == null) {
                        Actions.showMessageDialog("<html>Dimmer file was not found on device.<br/>Default values of the parameters will be set to 0.");
                    }
                }
            }
        } catch (Exception e) {
            // A null message, or any message without "Port not found", shows an error dialog;
            // missing-port errors stay silent.
            if (e.getMessage() == null || !e.getMessage().contains("Port not found")) {
                Actions.showErrorDialog("<html>Error in reading parameters!<br/>"
                        + (e.getMessage() != null ? e.getMessage() : ""));
            }
            // On failure every channel panel is emptied, the channel buttons are hidden and the
            // device info is reset, so no values from an earlier read stay on screen.
            calChannelsPanel.removeAll();
            ntcPanel.removeAll();
            qtPanel.removeAll();
            aOutPanel.removeAll();
            this.viewString = viewString;
            setChannelButtonsVisible(false);
            DeviceInfoPanel.getDeviceInfoPanel().reset();
        } finally {
            ((CardLayout) getLayout()).show(this, "mainPanel");
            // The tree is enabled again and the main card shown on both success and failure.
            BiosParamsTab.getBiosParamsTab().setTreeEnabled(true);
        }
    }

    /**
     * Rebuilds one view by name from the data in memory and then resumes polling for it. refresh
     * forces a rebuild even when the name is unchanged.
     */
    public void initView(String view, boolean refresh) { 
        // Both timers stop first, so no tick reads registers while the panels are being replaced.
        stopTimer();
        try {
            calChannelsPanel.removeAll();
            ntcPanel.removeAll();
            qtPanel.removeAll();
            aOutPanel.removeAll();
            dmPanel1.removeAll();

            // inThread is false, so the view is fully built on this thread before startTimer runs.
            showData(view, false, refresh);

        } catch (Exception e) { 
            if (e.getMessage() == null || !e.getMessage().contains("Port not found")) {
                Actions.showErrorDialog("<html>Error in reading parameters!<br/>"
                        + (e.getMessage() != null ? e.getMessage() : ""));
            }
            calChannelsPanel.removeAll();
            ntcPanel.removeAll();
            qtPanel.removeAll();
            aOutPanel.removeAll();
            this.viewString = view;
            setChannelButtonsVisible(false);
            DeviceInfoPanel.getDeviceInfoPanel().reset();
        } finally {
            ((CardLayout) getLayout()).show(this, "mainPanel");
            BiosParamsTab.getBiosParamsTab().setTreeEnabled(true);
        }
        // startTimer runs even after an error. It restarts the clock timer on Device Info and the
        // register poller on any other view, and the poller stops itself at its first failing
        // tick.
        startTimer();
    }

    /**
     * Switches to a view, building it when the name is new or refresh is set, or otherwise only
     * resumes polling for it.
     */
    public void showData(String view, final boolean inThread, boolean refresh) {

        // A new view name or a refresh rebuilds the view; the same name with no refresh goes to
        // the resume branch.
        if (refresh || !viewString.equals(view)) {
            viewString = view;
            if (!inThread) {
                fillChannelsPanel(true);
            } else { 
                showLoadingPanel(LOADING_LABEL_INIT, false);
                // The worker thread calls fillChannelsPanel(!inThread), which is false here. It
                // therefore re-initialises existing UI panels instead of building new ones, and
                // then restores the main card and the tree.
                new Thread() {
                    @Override
                    public void run() {
                        fillChannelsPanel(!inThread);
                        ((CardLayout) getLayout()).show(CalibrationPanel.this, "mainPanel");
                        BiosParamsTab.getBiosParamsTab().setTreeEnabled(true);
                    }
                }.start();
            }
        } else if (!timer.isRunning() || !readDateTimeTimer.isRunning()) {

            if (view.startsWith("UI calibration")) {
                if (readDateTimeTimer.isRunning()) {
                    readDateTimeTimer.stop();
                }
                if (calChannelsPanel.getComponentCount() == 0) {
                    return;
                }
                timer.restart();
            } else if (view.startsWith("NTC calibration")) {
                if (readDateTimeTimer.isRunning()) {
                    readDateTimeTimer.stop();
                }
                if (ntcPanel.getComponentCount() == 0) {
                    return;
                }
                timer.restart();
            } else if (view.startsWith("QT calibration")) {
                if (readDateTimeTimer.isRunning()) {
                    readDateTimeTimer.stop();
                }
                if (qtPanel.getComponentCount() == 0) {
                    return;
                }
                timer.restart();
            } else if (view.startsWith("AOut calibration")) {
                if (readDateTimeTimer.isRunning()) {
                    readDateTimeTimer.stop();
                }
                if (aOutPanel.getComponentCount() == 0) {
                    return;
                }
                timer.restart();
            } else if (view.startsWith("Device Info")) {
                // Device Info stops the register poller and restarts the clock timer; this branch
                // does not check the descriptor for an RTC.
                if (timer.isRunning()) {
                    timer.stop();
                }
                readDateTimeTimer.restart();
            } else if (view.startsWith("Dimming mode")) {
                if (readDateTimeTimer.isRunning()) {
                    readDateTimeTimer.stop();
                }
                if (dmPanel1.getComponentCount() == 0) {
                    return;
                }
                timer.restart();
            }
        }
    }

    /**
     * Builds the channel panels and the register list for viewString when addChannels is true, or
     * re-initialises the UI panels when it is false. It then shows the view's card and starts or
     * stops polling according to whether the panel got children.
     */
    private void fillChannelsPanel(boolean addChannels) {

        // Settings are looked up only by the main descriptor's device type. Expander views reach
        // expander data through that type's expander names.
        DeviceDescriptorSegment deviceDescriptorSegment = deviceDescriptorSegments.get(0);

        if (deviceDescriptorSegment == null) { 
            return;
        }
        String deviceTypeName = deviceDescriptorSegment.getDeviceType();
        // When the device type is not in the settings, nothing is built, but the card switch and
        // timer handling below still run.
        Type deviceType = Settings.getSettings().getPlcSettings().getDeviceType("C2 Series", deviceTypeName);
        if (deviceType != null) {
            if (addChannels) {
                if (viewString.equals("UI calibration")) {
                    int i = 0;
                    int j = 0;
                    int count = 0;
                    // variables collects "IW<n>," entries in exactly the order the poller later
                    // reads them back by position.
                    StringBuilder variables = new StringBuilder();

                    // Temperature inputs take the first registers. A list missing from the
                    // settings shows an error and returns before the card switch.
                    if (deviceDescriptorSegment.hasNTC()) {
                        if (deviceType.getTIns() == null) {
                            JOptionPane.showMessageDialog(null, "Missing resource in plcSettings.xml file", "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        int appendSize = deviceType.getTIns().size();
                        for (j = 0; j < appendSize; j++) {
                            variables.append("IW").append(count).append(",");
                            count++;
                        }
                    }
                    if (deviceDescriptorSegment.hasHDC()) {
                        if (deviceType.getTIns() == null || deviceType.getRhIns() == null) {
                            JOptionPane.showMessageDialog(null, "Missing resource in plcSettings.xml file", "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        int appendSize = deviceType.getTIns().size() + deviceType.getRhIns().size();
                        for (j = 0; j < appendSize; j++) {
                            variables.append("IW").append(count).append(",");
                            count++;
                        }
                    }

                    // Panels and registers are built only when a UI segment is stored for this
                    // device type. Otherwise no register set is made and polling does nothing for
                    // this view.
                    CalibrationSegmentUI calibrationUI = calibrationSegmentUIsMap.get(deviceTypeName);
                    if (calibrationUI != null) {
                        if (deviceType.getUniversalInputs() != null && !deviceType.getUniversalInputs().isEmpty()) {
                            for (UniversalInput universalInput : deviceType.getUniversalInputs()) {
                                String[] types = getAvailableTypesFromUI(universalInput);
                                byte firstAvailableType = getFirstAvailableTypeFromUI(universalInput);
                                List<Calibration> calibrations = new ArrayList<>();
                                // When the segment has fewer channels than the settings list
                                // inputs, the extra panels start with an empty calibration list.
                                if (calibrationUI.getChannels().size() > i) {
                                    calibrations = calibrationUI.getChannels().get(i).getCalibrations();
                                }
                                UICalibrationPanel uIChannelCalibration = new UICalibrationPanel(i, types, firstAvailableType, universalInput, calibrations, deviceTypeName, UIChannel.FILENUMBER_RAM);
                                calChannelsPanel.add(uIChannelCalibration);
                                uIChannelCalibration.sendRAMStructure2(calibrationUI);

                                variables.append("IW").append(count).append(",");
                                i++;
                                count++;
                            }

                            // Expander inputs follow the main ones in the list, and an extra comma
                            // after each expander leaves an empty entry that
                            // setupTimerMonitorVariables skips. With NTC on, 2 TIns, 4 main inputs
                            // and one 4-input expander, the list runs IW0..IW9 and panel 0 reads
                            // IW2.
                            if (deviceType.getIoExpNames() != null) {
                                for (String ioExpName : deviceType.getIoExpNames()) {

                                    IoExpander ioExpander = Settings.getSettings().getPlcSettings().getIOExpanderType("C2 Series", ioExpName);
                                    if (ioExpander.getUniversalInputs() != null && !ioExpander.getUniversalInputs().isEmpty()) {
                                        for (UniversalInput uIn : ioExpander.getUniversalInputs()) {
                                            variables.append("IW").append(count).append(",");
                                            count++;
                                        }

                                    }
                                    variables.append(",");

                                }
                            }
                            setupTimerMonitorVariables(variables, viewString);
                        }
                    }

                } else if (viewString.equals("NTC calibration")) {
                    StringBuilder variables = new StringBuilder();
                    int i = 0;
                    if (deviceType.getTIns() != null && !deviceType.getTIns().isEmpty()) {
                        // One panel and one register per temperature input, numbered from 0 with
                        // no offset.
                        for (Integer tIn : deviceType.getTIns()) {
                            NTCCalibrationPanel nTCCalibrationPanel = new NTCCalibrationPanel(i, tIn);
                            ntcPanel.add(nTCCalibrationPanel);

                            variables.append("IW").append(i).append(",");
                            i++;
                        }
                    }
                    setupTimerMonitorVariables(variables, viewString);
                } else if (viewString.equals("QT calibration")) { 
                    // QT panels get no register list, because the poller asks each QT panel to
                    // read its own structure instead.
                    for (int i = 0; i < deviceType.getTasters(); i++) {
                        QTCalibrationPanel qtCalibrationPanel = new QTCalibrationPanel(i, greenIcon, whiteIcon);
                        qtPanel.add(qtCalibrationPanel);
                    }
                } else if (viewString.equals("AOut calibration")) {
                    StringBuilder variables = new StringBuilder();
                    int i = 0;
                    double A, B;
                    // Channel i of the stored segment supplies the A and B shown in panel i. The
                    // segment needs at least as many channels as the settings list outputs, or
                    // get(i) throws.
                    CalibrationSegmentAOut calibrationSegmentAout_EXP = calibrationSegmentAOUTsMap.get(deviceTypeName);
                    if (calibrationSegmentAout_EXP != null) {
                        if (deviceType.getAnalogOutputs() != null && !deviceType.getAnalogOutputs().isEmpty()) {
                            for (Integer aOut : deviceType.getAnalogOutputs()) {
                                A = calibrationSegmentAout_EXP.getChannels().get(i).getA();
                                B = calibrationSegmentAout_EXP.getChannels().get(i).getB();
                                AOutCalibrationPanel aOutCalibrationPanel = new AOutCalibrationPanel(i, aOut, AOutCalibrationPanel.FILENUMBER_RAM, A, B);
                                aOutPanel.add(aOutCalibrationPanel);
                                // Analog outputs use QW registers numbered from 0, one per panel.
                                variables.append("QW").append(i).append(",");
                                i++;
                            }
                        }
                    }

                    setupTimerMonitorVariables(variables, viewString);
                } else if (viewString.equals("Dimming mode")) {
                    if (dimmerSegment != null) {
                        int channelValue;
                        // One dimmer panel per channel count in the device type, each starting
                        // from the stored channel value. No panels are built when no dimmer file
                        // was read.
                        for (int i = 0; i < deviceType.getDimmerChannels(); i++) {
                            channelValue = dimmerSegment.getChannelValue(i);
                            DimmerPanel dmPanel = new DimmerPanel(i, channelValue);
                            dmPanel1.add(dmPanel);
                        }
                    }
                } else if (viewString.startsWith("UI calibration (")) {
                    // getExpanderNumber counts from 1 in the node name, and this index counts from
                    // 0 to match the expander counter i below.
                    int expanderNum = getExpanderNumber(viewString) - 1;
                    int i = 0;
                    int j = 0;

                     
                    int count = 0;
                    StringBuilder variables = new StringBuilder();

                    // The same prefix registers as the main UI view come first, so each register
                    // keeps the same position across views.
                    if (deviceDescriptorSegment.hasNTC()) {
                        if (deviceType.getTIns() == null) {
                            JOptionPane.showMessageDialog(null, "Missing resource for expander in plcSettings.xml file", "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        int appendSize = deviceType.getTIns().size();
                        for (i = 0; i < appendSize; i++) {
                            variables.append("IW").append(count).append(",");
                            count++;
                        }
                    }
                    if (deviceDescriptorSegment.hasHDC()) {
                        if (deviceType.getTIns() == null || deviceType.getRhIns() == null) {
                            JOptionPane.showMessageDialog(null, "Missing resource for expander in plcSettings.xml file", "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        int appendSize = deviceType.getTIns().size() + deviceType.getRhIns().size();
                        for (j = 0; j < appendSize; j++) {
                            variables.append("IW").append(count).append(",");
                            count++;
                        }
                    }
                    // The main device's universal inputs take registers in this view but get no
                    // panels.
                    if (deviceDescriptorSegment.hasUniversalInputs()) {
                        if (deviceType.getUniversalInputs() == null) {
                            JOptionPane.showMessageDialog(null, "Missing resource in plcSettings.xml file", "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        for (j = 0; j < deviceType.getUniversalInputs().size(); j++) {
                            variables.append("IW").append(count).append(",");
                            count++;
                        }
                    }

                    i = 0;
                    // i advances for every expander name, with or without a segment, so the node
                    // number is the expander's position in the settings list. Registers are added
                    // only for expanders that have a UI segment, the same rule the poller uses for
                    // its offset.
                    if (deviceType.getIoExpNames() != null) {
                        for (String ioExpName : deviceType.getIoExpNames()) {
                            IoExpander ioExpander = Settings.getSettings().getPlcSettings().getIOExpanderType("C2 Series", ioExpName);
                            j = 0;
                            CalibrationSegmentUI calibrationSegmentUI_EXP = calibrationSegmentUIsMap.get(ioExpName);
                            if (calibrationSegmentUI_EXP != null) {
                                if (ioExpander.getUniversalInputs() != null && !ioExpander.getUniversalInputs().isEmpty()) {
                                    for (UniversalInput universalInput : ioExpander.getUniversalInputs()) {
                                        // Only the chosen expander gets panels, numbered j from 0
                                        // within it and bound to the expander RAM file number. For
                                        // "UI calibration (2)", expanderNum is 1, so the first
                                        // expander only adds registers and the second one's inputs
                                        // become panels.
                                        if (i == expanderNum) {
                                            String[] types = getAvailableTypesFromUI(universalInput);
                                            byte firstAvailableType = getFirstAvailableTypeFromUI(universalInput);
                                            List<Calibration> calibrations = new ArrayList<>();
                                            if (calibrationSegmentUI_EXP.getChannels().size() > j) {
                                                calibrations = calibrationSegmentUI_EXP.getChannels().get(j).getCalibrations();
                                            }
                                            UICalibrationPanel uIChannelCalibration = new UICalibrationPanel(j, types, firstAvailableType, universalInput, calibrations, ioExpName, UIChannel.FILENUMBER_RAM_EXP);
                                            calChannelsPanel.add(uIChannelCalibration);
                                            uIChannelCalibration.sendRAMStructure2(calibrationSegmentUI_EXP);
                                        }
                                        variables.append("IW").append(count).append(",");
                                        count++;
                                        j++;
                                    }
                                }
                            }
                              
                            i++;

                            variables.append(",");
                        } 
                    } 
                    setupTimerMonitorVariables(variables, viewString);
                } else if (viewString.startsWith("AOut calibration (")) {

                    // Every expander with a stored AOut segment gets panels here, not just the one
                    // named in the node. Panel index i runs across expanders, while j restarts at
                    // 0 for each expander's segment channels.
                    int i = 0;
                    int j = 0;
                    int count = 0;
                    StringBuilder variables = new StringBuilder();
                    if (deviceDescriptorSegment.hasAOUT()) {
                        if (deviceType.getAnalogOutputs() == null) {
                            JOptionPane.showMessageDialog(null, "Missing Analog OUT resource for expander in plcSettings.xml file", "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // The main device's outputs take the first QW registers but get no panels
                        // in this view.
                        for (j = 0; j < deviceType.getAnalogOutputs().size(); j++) {
                            variables.append("QW").append(count).append(",");
                            count++;
                        }
                    }

                    i = 0;
                    double A, B;

                    if (deviceType.getIoExpNames() != null) {
                        for (String ioExpName : deviceType.getIoExpNames()) {
                            IoExpander ioExpander = Settings.getSettings().getPlcSettings().getIOExpanderType("C2 Series", ioExpName);
                            CalibrationSegmentAOut calibrationSegmentAout_EXP = calibrationSegmentAOUTsMap.get(ioExpName);
                            if (calibrationSegmentAout_EXP != null) {
                                if (ioExpander.getAnalogOutputs() != null && !ioExpander.getAnalogOutputs().isEmpty()) {
                                    j = 0;
                                    for (Integer aOut : ioExpander.getAnalogOutputs()) {
                                        A = calibrationSegmentAout_EXP.getChannels().get(j).getA();
                                        B = calibrationSegmentAout_EXP.getChannels().get(j).getB();
                                        AOutCalibrationPanel aOutCalibrationPanel = new AOutCalibrationPanel(i, aOut, AOutCalibrationPanel.FILENUMBER_RAM_EXP, A, B);
                                        aOutPanel.add(aOutCalibrationPanel);
                                        variables.append("QW").append(count).append(",");
                                        count++;
                                        i++;
                                        j++;
                                    }
                                }
                            }
                        }
                    }
                    setupTimerMonitorVariables(variables, viewString);
                }
            } else { 
                // With addChannels false the existing UI panels are re-initialised in place, and
                // no panels or registers are added.
                if (deviceDescriptorSegment.hasUniversalInputs()) {
                    if (viewString.startsWith("UI calibration")) {
                        for (Component component : calChannelsPanel.getComponents()) {
                            ((UICalibrationPanel) component).reInit();
                        }
                    }
                }
            }
        }
        // After building, the view's card is shown, and polling plus the save, start and status
        // controls are enabled only when the view's panel has children.
        if (viewString.startsWith("UI calibration")) {
            if (readDateTimeTimer.isRunning()) {
                readDateTimeTimer.stop();
            }
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, "calChannels");
            // Both operands require children. The expander flag lets expander UI views qualify
            // even when the main device itself has no universal inputs.
            if (deviceDescriptorSegment.hasUniversalInputs() && calChannelsPanel.getComponentCount() > 0
                    || (deviceDescriptorSegment.hasEXPANDER() && calChannelsPanel.getComponentCount() > 0)) {
                setChannelButtonsVisible(true);
                timer.restart();
            } else {
                setChannelButtonsVisible(false);
                timer.stop();
            }
        } else if (viewString.startsWith("NTC calibration")) {
            if (readDateTimeTimer.isRunning()) {
                readDateTimeTimer.stop();
            }
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, CARD_NTC);
            if (deviceDescriptorSegment.hasNTC() && ntcPanel.getComponentCount() > 0) {
                setChannelButtonsVisible(true);
                timer.restart();
            } else {
                setChannelButtonsVisible(false);
                timer.stop();
            }
        } else if (viewString.startsWith("QT calibration")) {
            if (readDateTimeTimer.isRunning()) {
                readDateTimeTimer.stop();
            }
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, CARD_QT);

            if (qtPanel.getComponentCount() > 0) {
                setChannelButtonsVisible(true);
                timer.restart();
            } else {
                setChannelButtonsVisible(false);
                timer.stop();
            }
        } else if (viewString.startsWith("AOut calibration")) {
            if (readDateTimeTimer.isRunning()) {
                readDateTimeTimer.stop();
            }
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, CARD_AOUT);
            if (aOutPanel.getComponentCount() > 0) {
                setChannelButtonsVisible(true);
                timer.restart();
            } else {
                setChannelButtonsVisible(false);
                timer.stop();
            }
        } else if (viewString.startsWith("Device Info")) {
            // Device Info gets fresh descriptor, OS and upgrade data on every call. The clock
            // timer runs only with an RTC, and the save button stays hidden either way.
            DeviceInfoPanel.getDeviceInfoPanel().reInit(deviceDescriptorSegments, osDescriptorSegment, upgInfo);
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, CARD_DEVICE_INFO);
            if (timer.isRunning()) {
                timer.stop();
            }
            if (deviceDescriptorSegment.hasRTC()) {
                readDateTimeTimer.restart();
                setChannelButtonsVisible(true, false);
            } else {
                if (readDateTimeTimer.isRunning()) {
                    readDateTimeTimer.stop();
                }
                setChannelButtonsVisible(false);
            }

        } else if (viewString.startsWith("Dimming mode")) {
            if (readDateTimeTimer.isRunning()) {
                readDateTimeTimer.stop();
            }
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, CARD_DIMMING_MODE);
            if (dmPanel1.getComponentCount() > 0) {
                setChannelButtonsVisible(true);
                timer.restart();
            } else {
                setChannelButtonsVisible(false);
                timer.stop();
            }
        }
    }

    /**
     * Reads only the one character after the first "(", so the number is a single digit. "UI
     * calibration (2)" gives 2 and a name without "(" gives -1; a letter there throws
     * NumberFormatException, and a "(" at the very end throws StringIndexOutOfBoundsException.
     */
    private int getExpanderNumber(String viewStringNode) throws NumberFormatException {
        int expNum = -1;
        if (viewStringNode.contains("(")) {
            int index = viewStringNode.indexOf("(") + 1;
            expNum = Integer.parseInt(viewStringNode.substring(index, index + 1));
        }
        return expNum;
    }

    /**
     * Maps each type code of the input to its display name through the settings, keeping the
     * input's order.
     */
    private String[] getAvailableTypesFromUI(UniversalInput universalInput) {
        String[] types = new String[universalInput.size()];
        for (int i = 0; i < universalInput.size(); i++) {
            byte typeCode = universalInput.get(i).byteValue();
            types[i] = Settings.getSettings().getPlcSettings().getTypeAsString(typeCode);
        }
        return types;
    }

    /**
     * Returns the input's first type code, or 0 when the input lists none.
     */
    private byte getFirstAvailableTypeFromUI(UniversalInput universalInput) {
        byte firstType = 0;
        if (universalInput.size() > 0) {
            firstType = universalInput.get(0).byteValue();
        }
        return firstType;
    }

    /**
     * Returns the live list, which init replaces with a new list on every read.
     */
    public List<DeviceDescriptorSegment> getDeviceDescriptorSegments() {
        return deviceDescriptorSegments;
    }

    /**
     * Returns the live map from the last read; updateUIChannels writes into it after a UI segment
     * is saved.
     */
    public HashMap<String, CalibrationSegmentUI> getCalibrationSegmentUIsMap() {
        return calibrationSegmentUIsMap;
    }

    public HashMap<String, CalibrationSegmentAOut> getCalibrationSegmentAOUTsMap() {
        return calibrationSegmentAOUTsMap;
    }

    public OSDescriptorSegment getOSDescriptorSegment() {
        return osDescriptorSegment;
    }

    public CalibrationSegmentTSonda getCalibrationSegmentTSonda() {
        return calibrationSegmentTSonda;
    }

    public CalibrationSegmentQT getCalibrationSegmentQT() {
        return calibrationSegmentQT;
    }

    /**
     * Returns the current view name, not a device type.
     */
    public String getType() {
        return viewString;
    }

    public void resetTimerMonitorVaribales() {

    }

    /**
     * Turns a comma list such as "IW0,IW1,,IW2," into a fresh register set and stores it under the
     * view name. Empty entries are ignored.
     */
    private void setupTimerMonitorVariables(StringBuilder variables, String view) {
        synchronized (timerMonitorVariables) {
            // The placeholder entry lets the replace below succeed on the first call for a view.
            if (!timerMonitorVariables.containsKey(view)) {
                timerMonitorVariables.put(view, new ModbusObjectData());
            }
        }
        // The new set is built outside the lock and then swapped in whole, so a running tick keeps
        // the set it already holds.
        ModbusObjectData dataNew = new ModbusObjectData();
        String[] addresses = variables.toString().split(",");
        for (String address : addresses) {
            // Empty entries come from the extra commas written after each expander's registers.
            if (!address.trim().isEmpty()) {
                try {
                    dataNew.addRegister(address);

                } catch (MaximumDataReached | MonitoringStartedCantChangeData | RegisterAlreadyAdded | BadRegisterCode ex) {
                    // A rejected register is logged and skipped, so every later register sits one
                    // position lower in the set.
                    Logger.getLogger(CalibrationPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        synchronized (timerMonitorVariables) {
            timerMonitorVariables.replace(view, dataNew);
        }
    }

    /**
     * Stops both timers; each stop also resets the shared button, label and icon.
     */
    public void stopTimer() {
        if (timer.isRunning()) {
            timer.stop();
        }
        if (readDateTimeTimer.isRunning()) {
            readDateTimeTimer.stop();
        }
    }

    /**
     * Restarts the clock timer on Device Info and the register poller on every other view. restart
     * cancels any pending task, so calling this repeatedly never schedules two tasks on one timer.
     */
    public void startTimer() {
        if (!viewString.startsWith("Device Info")) {
            timer.restart();
        } else {
            readDateTimeTimer.restart();
        }
    }

    /**
     * channelNumber indexes calChannelsPanel's children directly, so it must be in range and the
     * UI card must already be built.
     */
    public Object[] getCalibrationForPaste(int channelNumber) {
        return ((UICalibrationPanel) calChannelsPanel.getComponent(channelNumber)).getCalibrationForPaste();
    }

    public Object[] getNTCPanelForPaste(int channelNumber) {
        return null;
    }

    /**
     * Reports the flag that the save runnables set or clear, for callers that check afterwards.
     */
    public boolean isSavingError() {
        return savingError;
    }

    /**
     * Builds an NTC segment from the panels and writes it on a new thread. The loading card shows
     * only when no progress dialog is passed.
     */
    protected void saveNTCPanel(ProgressDialog progressDialog) {

        CalibrationSegmentTSonda calibrationTSonda = new CalibrationSegmentTSonda();

        List<TSondaChannel> channels = new LinkedList<>();
        // One channel per NTC panel, in panel order, each taking that panel's Rin value.
        for (int i = 0; i < ntcPanel.getComponentCount(); i++) {
            NTCCalibrationPanel ntcCalPanel = (NTCCalibrationPanel) ntcPanel.getComponent(i);
            channels.add(new TSondaChannel(ntcCalPanel.getRin()));
        }
        calibrationTSonda.setChannels(channels);

        // Without a progress dialog the loading card with its progress bar covers the panel until
        // the save runnable restores the main card.
        if (progressDialog == null) {
            showLoadingPanel(LOADING_LABEL_SAVING, true);
        }

        calibrationTSonda.calculateSegmentLenght();
        // A length change means the files stored after this one must be rewritten, so the
        // following-files save is used. Equal length, or no stored segment to compare with, writes
        // this file alone.
        if (calibrationSegmentTSonda != null && calibrationTSonda.getSegmentLenght() != calibrationSegmentTSonda.getSegmentLenght()) {
            new Thread(new SaveWithFollowingFiles(calibrationTSonda, Segment.FILE_NUMBER_T_SONDA, true, progressDialog, null, false)).start();
        } else {
            // Runs on a new thread, so the loading card can repaint while the device is written.
            new Thread(new SaveFileRunnable(calibrationTSonda, Segment.FILE_NUMBER_T_SONDA, true, progressDialog, null, false)).start();
        }
    }

    /**
     * Builds a QT segment from the panels and writes it on a new thread, choosing between a single
     * write and a following-files rewrite the same way the NTC save does.
     */
    protected void saveQTPanel(ProgressDialog progressDialog) {

        CalibrationSegmentQT calibrationQT = new CalibrationSegmentQT();

        List<QtTaster> tasters = new LinkedList<>();
        QTCalibrationPanel qtCalPanel;
        for (int i = 0; i < qtPanel.getComponentCount(); i++) {
            qtCalPanel = (QTCalibrationPanel) qtPanel.getComponent(i);
            int threshold = qtCalPanel.getThreshold();
            // A threshold of -1 from any panel cancels the whole save before the loading card
            // appears. A valid threshold is narrowed to a byte.
            if (threshold == -1) { 
                return;
            }
            tasters.add(new QtTaster(qtCalPanel.getAksGroup(), (byte) threshold, qtCalPanel.getHisterezis()));
        }
        calibrationQT.setTasters(tasters);

        if (progressDialog == null) {
            showLoadingPanel(LOADING_LABEL_SAVING, true);
        }

        calibrationQT.calculateSegmentLenght();
        if (calibrationSegmentQT != null && calibrationQT.getSegmentLenght() != calibrationSegmentQT.getSegmentLenght()) {
            new Thread(new SaveWithFollowingFiles(calibrationQT, Segment.FILE_NUMBER_QT, true, progressDialog, null, false)).start();
        } else {
            new Thread(new SaveFileRunnable(calibrationQT, Segment.FILE_NUMBER_QT, true, progressDialog, null, false)).start();
        }
    }

    /**
     * Builds an AOut segment from the panels for the main device or the expander and writes it on
     * a new thread.
     */
    protected void saveAOutPanel(ProgressDialog progressDialog, String deviceType, boolean isExpander) {

        CalibrationSegmentAOut newCalibrationSegmentAOut = new CalibrationSegmentAOut();
        // A stored segment for deviceType is required here, because its segment type and version
        // are copied onto the new segment.
        CalibrationSegmentAOut calibrationSegmentAOut = calibrationSegmentAOUTsMap.get(deviceType);
        newCalibrationSegmentAOut.setSegmentType(calibrationSegmentAOut.getSegmentType());
        newCalibrationSegmentAOut.setSegmentVersion(calibrationSegmentAOut.getSegmentVersion());

        List<AOutChannel> channels = new LinkedList<>();
        AOutCalibrationPanel aOutCalPanel;
        double A, B;

        for (int i = 0; i < aOutPanel.getComponentCount(); i++) {
            aOutCalPanel = (AOutCalibrationPanel) aOutPanel.getComponent(i);
            A = aOutCalPanel.getA();
            B = aOutCalPanel.getB();
            // A and B are cast to int, dropping any fraction: 12.7 is stored as 12 and -12.7 as
            // -12.
            channels.add(new AOutChannel((int) A, (int) B));
        }
        newCalibrationSegmentAOut.setChannels(channels);

        if (progressDialog == null) {
            showLoadingPanel(LOADING_LABEL_SAVING, true);
        }

        newCalibrationSegmentAOut.calculateSegmentLenght();

        // The expander flag picks the file number here and, inside the runnables, FAT table 1
        // instead of 0.
        int fileNumber;
        if (isExpander) {
            fileNumber = Segment.FILE_NUMBER_AOUT_EXP;
        } else {
            fileNumber = Segment.FILE_NUMBER_AOUT;
        }

        if (calibrationSegmentAOut != null && newCalibrationSegmentAOut.getSegmentLenght() != calibrationSegmentAOut.getSegmentLenght()) {
            new Thread(new SaveWithFollowingFiles(newCalibrationSegmentAOut, fileNumber, true, progressDialog, deviceType, isExpander)).start();
        } else {
            new Thread(new SaveFileRunnable(newCalibrationSegmentAOut, fileNumber, true, progressDialog, deviceType, isExpander)).start();
        }

    }

    /**
     * Builds a UI segment from the panels, keeping the stored segment's type and version, and
     * writes it on a new thread for the main device or the expander.
     */
    protected void saveUICalibration(ProgressDialog progressDialog, String deviceType, boolean isExpander) {

        CalibrationSegmentUI newCalibrationSegment = new CalibrationSegmentUI();
        CalibrationSegmentUI calibrationSegmentUI = calibrationSegmentUIsMap.get(deviceType);

        if (calibrationSegmentUI != null) {

            newCalibrationSegment.setSegmentType(calibrationSegmentUI.getSegmentType());
            newCalibrationSegment.setSegmentVersion(calibrationSegmentUI.getSegmentVersion());

            List<CalibrationChannel> channels = new LinkedList<>();
            UICalibrationPanel uIChannelCalibration;
            // One channel per UI panel, in panel order, carrying that panel's current calibration
            // list.
            for (int i = 0; i < calChannelsPanel.getComponentCount(); i++) {
                uIChannelCalibration = (UICalibrationPanel) calChannelsPanel.getComponent(i);
                List<Calibration> calibrations = uIChannelCalibration.getCalibrations();
                if (i < calibrationSegmentUI.getChannels().size() || i < calChannelsPanel.getComponents().length) {
                    channels.add(new CalibrationChannel(calibrations));
                }
            }
            newCalibrationSegment.setChannels(channels);

            if (progressDialog == null) {
                showLoadingPanel(LOADING_LABEL_SAVING, true);
            }

            newCalibrationSegment.calculateSegmentLenght();

            int fileNumber;
            if (isExpander) {
                fileNumber = Segment.FILE_NUMBER_CALIBRATION_UI_EXP;
            } else {
                fileNumber = Segment.FILE_NUMBER_CALIBRATION_UI;
            }

            // The stored segment is known non-null here, so the lengths are always compared.
            if (newCalibrationSegment.getSegmentLenght() != calibrationSegmentUI.getSegmentLenght()) {
                new Thread(new SaveWithFollowingFiles(newCalibrationSegment, fileNumber, true, progressDialog, deviceType, isExpander)).start();
            } else {
                new Thread(new SaveFileRunnable(newCalibrationSegment, fileNumber, true, progressDialog, deviceType, isExpander)).start();
            }

        } else {
            // With no stored segment for this device type nothing is written and the loading card
            // is never shown.
            JOptionPane.showMessageDialog(null, "There is no calibration segment UI for device " + deviceType);
        }

    }

    /**
     * Builds a dimmer segment from the panels and writes it on a new thread. It then shows the
     * power-cycle notice.
     */
    protected void saveDMPanel(ProgressDialog progressDialog) {
        DimmerSegment dimmerSegment2 = new DimmerSegment();

        List<DimmerChannel> channels = new LinkedList<>();
        DimmerPanel dimmerPanel;
        byte channelValue;

        for (int i = 0; i < dmPanel1.getComponentCount(); i++) {
            dimmerPanel = (DimmerPanel) dmPanel1.getComponent(i);
            // Each panel's parameter is narrowed to a byte, so values outside -128..127 wrap
            // around.
            channelValue = (byte) dimmerPanel.getParameter();
            channels.add(new DimmerChannel(channelValue));
        }
        dimmerSegment2.setChannels(channels);

        if (progressDialog == null) {
            showLoadingPanel(LOADING_LABEL_SAVING, true);
        }

        dimmerSegment2.calculateSegmentLenght();
        if (dimmerSegment != null && dimmerSegment2.getSegmentLenght() != dimmerSegment.getSegmentLenght()) {
            new Thread(new SaveWithFollowingFiles(dimmerSegment2, Segment.FILE_NUMBER_DIMMER, true, progressDialog, null, false)).start();
        } else {
            new Thread(new SaveFileRunnable(dimmerSegment2, Segment.FILE_NUMBER_DIMMER, true, progressDialog, null, false)).start();
        }

        Actions.showWarningDialog("<html><b>To apply this new parameters you must turn off and then turn on device.</b></font><br/>"
                + "Then press <i>Refresh</i> button.");
    }

    /**
     * Lets the user pick a .bin file, parses it as a device descriptor and writes it to the
     * descriptor file number on a new thread.
     */
    protected void newDeviceDescriptor(ProgressDialog progressDialog, String deviceType) {
        DeviceDescriptorSegment deviceDescriptorSegment = null;

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setDialogTitle("Izaberite datoteku koja sadrzi deskriptorski segmnet");
        fileChooser.setApproveButtonText("Ucitaj");
        // Only directories and files ending in .bin, in any letter case, are listed, and the
        // all-files filter is turned off below.
        fileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                return f.getName().toLowerCase().endsWith(".bin");
            }

            public String getDescription() {
                return "BIN datoteka (*.bin)";
            }
        });
        fileChooser.setAcceptAllFileFilterUsed(false);
        // The last chosen file is kept in a static field of the library's Actions class and
        // preselected here the next time.
        fileChooser.setSelectedFile(com.velvefen.cmanufactureutility.Actions.selectedFile);
 
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            com.velvefen.cmanufactureutility.Actions.selectedFile = fileChooser.getSelectedFile();

            byte[] input;
            try {
                input = Files.readAllBytes(com.velvefen.cmanufactureutility.Actions.selectedFile.toPath());

            } catch (IOException ex) {
                Actions.showErrorDialog("Error in reading file.\n" + ex.getMessage());
                if (progressDialog != null) {
                    progressDialog.dispose();
                }
                return;
            }

            // An empty file, or one the descriptor constructor rejects, leaves the descriptor
            // null.
            if (input.length > 0) {
                try {
                    deviceDescriptorSegment = new DeviceDescriptorSegment(input);
                } catch (Exception ex) {
                    System.err.println(ex);
                    javax.swing.JOptionPane.showMessageDialog(null, "Neispravna ulazna datoteka!", "Greska", javax.swing.JOptionPane.ERROR_MESSAGE);
                }

            }
        }

        // Cancelling, a read error and an invalid file all dispose the dialog and write nothing.
        if (deviceDescriptorSegment == null) {
            if (progressDialog != null) {
                progressDialog.dispose();
            }
            return;
        }

        int fileNumber = Segment.FILE_NUMBER_DEVICE_DESCRIPTOR;

        // Written as a single-file send with isExpander false, so it goes through FAT table 0 and
        // ends with a re-read.
        new Thread(new SaveFileRunnable(deviceDescriptorSegment, fileNumber, true, progressDialog, deviceType, false)).start();

    }

    /**
     * Returns false when no project is active; otherwise it returns true whenever the main device
     * has NTC.
     */
    protected boolean isNTCPanelChanged() {
        if (Projects.getProjects().getActiveProject() == null) { 
            return false;
        }
        DeviceDescriptorSegment deviceDescriptorSegment = deviceDescriptorSegments.get(0);
        if (deviceDescriptorSegment != null) {
            if (deviceDescriptorSegment.hasNTC()) {

                return true;
            }
        }
        return false;
    }

    protected boolean isCalibrationChanged() {
        if (Projects.getProjects().getActiveProject() == null) { 
            return false;
        }
        DeviceDescriptorSegment deviceDescriptorSegment = deviceDescriptorSegments.get(0);
        if (deviceDescriptorSegment != null) {
            if (deviceDescriptorSegment.hasUniversalInputs()) {

                return false;
            }
        }
        return false;
    }

    /**
     * Disables the tree and covers the panel with the loading card. The progress bar is reset to 0
     * and shown only for saves.
     */
    private void showLoadingPanel(String labelText, boolean progressBarVisible) {
        BiosParamsTab.getBiosParamsTab().setTreeEnabled(false);
        loadingLabel.setText(labelText);
        if (progressBarVisible) {
            progressBar.setValue(0);
            progressBar.setVisible(true);
        } else {
            progressBar.setVisible(false);
        }
        ((CardLayout) getLayout()).show(this, "loadingLabel");
    }

    /**
     * The separator, Start/Stop button, indicator and status label always share one visibility;
     * the save button can differ, as on Device Info.
     */
    private void setChannelButtonsVisible(boolean visible, boolean saveButtonVisible) {
        separator.setVisible(visible);
        startStopCommButton.setVisible(visible);
        commIndicator.setVisible(visible);
        timerStatus.setVisible(visible);
        saveButton.setVisible(saveButtonVisible);
    }

    private void setChannelButtonsVisible(boolean visible) {
        setChannelButtonsVisible(visible, visible);
    }

    /**
     * Writes a segment whose length changed, then rewrites every file stored after it in FAT
     * order, each from its cached segment. The save methods use it only when the new length
     * differs from the stored one.
     */
    private final class SaveWithFollowingFiles implements Runnable {

        private Segment segment;
        private int fileNumber;
        private ProgressDialog progressDialog;
        private boolean error;
        private boolean showDialogs;
        private String deviceType;
        private boolean isExpander;

        public SaveWithFollowingFiles(Segment segment, int fileNumber, boolean showDialogs, ProgressDialog progressDialog, String deviceType, boolean isExpander) {
            this.segment = segment;
            this.fileNumber = fileNumber;
            this.showDialogs = showDialogs;
            this.progressDialog = progressDialog;
            this.deviceType = deviceType;
            this.isExpander = isExpander;
        }

        @Override
        public void run() {
            // Polling stops so that no monitor request runs during the writes. The thread then
            // waits 500 ms before writing; an interrupt only shortens the wait.
            stopTimer();
            FATTable fatTable;
            if (isExpander) {
                fatTable = CalibrationPanel.this.fatTables.get(1);
            } else {
                fatTable = CalibrationPanel.this.fatTables.get(0);
            }
            WriteFileRunnable writeFileRunnable;

            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            }
            error = false;
            savingError = false;
            boolean segmentIsSmaller = false;
            SaveFileRunnable saveSegment;
            int size = 0;

            // Sum the sizes of the edited file and all files stored after it
            FATTableEntry fATTableEntry;
            // Take entries A (10 bytes), B (20, edited), C (30) and D (5), with a new B of 15
            // bytes. The flag turns on at B and stays on, so size is 20 + 30 + 5 = 55; a longer B
            // sets no flag and leaves size at 0.
            for (int i = 0; i < fatTable.size(); i++) {
                fATTableEntry = fatTable.get(i);
                if (fATTableEntry.getFileNumber() == fileNumber) {
                    // Every entry from the edited one onward must have a cached segment, because
                    // its length is read without a null check.
                    segmentIsSmaller = (segment.getSegmentLenght() < fATTableEntry.getSegment().getSegmentLenght());
                }
                if (segmentIsSmaller) {
                    size += fATTableEntry.getSegment().getSegmentLenght();
                }
            }

            // A shrinking segment first gets a zero-filled buffer of that total size written at
            // its own file number, before the new content is written.
            if (segmentIsSmaller) {

                ByteBuffer buffer = ByteBuffer.allocate(size);
                try {
                    writeFileRunnable = new WriteFileRunnable(null, buffer, fileNumber, true, false);
                } catch (Exception ex) {
                    Actions.showErrorDialog("Error in sending parametes.\n" + ex.getMessage());
                    error = true;
                    savingError = true;
                    return;
                }
                writeFileRunnable.run();
            }

            // singleFileSend false keeps the inner write quiet and leaves the success dialog, the
            // card restore and the re-read to this method.
            saveSegment = new SaveFileRunnable(segment, fileNumber, false, progressDialog, deviceType, isExpander);
            saveSegment.run();

            if (saveSegment.isError()) { 
                error = true;
                savingError = true;
                return;
            } else { 
                updateUIChannels(segment, deviceType);
            }

            boolean save = false;

            // save turns on after the edited entry, so only later entries with a cached segment
            // are rewritten, each to its own file number in FAT order.
            for (int i = 0; i < fatTable.size(); i++) {
                fATTableEntry = fatTable.get(i);
                if (save && fATTableEntry.getSegment() != null) {
                    // The bar restarts from 0 for each following file, because each write reports
                    // its own percentages.
                    progressBar.setValue(0);
                    saveSegment = new SaveFileRunnable(fATTableEntry.getSegment(), fATTableEntry.getFileNumber(), false, progressDialog, deviceType, isExpander);
                    saveSegment.run();
                    if (saveSegment.isError()) {
                        error = true;
                        savingError = true;
                        return;
                    }
                }
                if (fATTableEntry.getFileNumber() == fileNumber) {
                    save = true;
                }
            }

            // showDialogs is true at every call site, so a full success always ends with this
            // message.
            if (showDialogs) {
                Actions.showMessageDialog("Parameters are successfully saved.");
            }

            BiosParamsTab.getBiosParamsTab().setTreeEnabled(true);
            progressBar.setVisible(false);
            ((CardLayout) getLayout()).show(CalibrationPanel.this, "mainPanel");
            if (progressDialog != null) {
                progressDialog.dispose();
            }

            // The device is read again only now that the segments are written, then polling goes on.
            javax.swing.SwingUtilities.invokeLater(() -> { init(false); startTimer(); });
        }

        public boolean isError() {
            return error;
        }

    }

    /**
     * Writes one segment to one file number and, on success, caches representational and UI
     * segments in the matching FAT entry. With singleFileSend true it owns the whole save: the
     * success message, the card restore and a re-read. With false it stays quiet and leaves those
     * to its caller unless it fails.
     */
    private final class SaveFileRunnable implements Runnable {

        private Segment segment;
        private int fileNumber;
        private ProgressDialog progressDialog;
        private boolean singleFileSend;
        private boolean error;
        private String deviceType;
        private boolean isExpander;

        public SaveFileRunnable(Segment segment, int fileNumber, boolean singleFileSend, ProgressDialog progressDialog, String deviceType, boolean isExpander) {
            this.segment = segment;
            this.fileNumber = fileNumber;
            this.progressDialog = progressDialog;
            this.singleFileSend = singleFileSend;
            this.deviceType = deviceType;
            this.isExpander = isExpander;
        }

        @Override
        public void run() {
            FATTable fatTable;
            stopTimer();
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            }
            savingError = false;
            error = false;
            boolean written;
            try {
                // The FAT table is chosen inside the try, so a missing expander table at index 1
                // is reported as a send error.
                if (isExpander) {
                    fatTable = CalibrationPanel.this.fatTables.get(1);
                } else {
                    fatTable = CalibrationPanel.this.fatTables.get(0);
                }
 
                ByteBuffer buffer = segment.toBytes();
                // Percentages go to this panel's bar when no dialog was passed, otherwise to the
                // shared dialog.
                WriteFileRunnable runnable = new WriteFileRunnable(progressDialog == null ? progress : progressOnDialog, buffer, fileNumber, true, false);
                runnable.run();
                written = runnable.getResult();

                if (written) {
                    // Only representational and UI segments are stored into the FAT entry, and the
                    // following-files rewrite later reads those back. Other segment kinds leave
                    // the entry as it was.
                    if (segment instanceof RepresentationalSegment || segment instanceof CalibrationSegmentUI) {
                        if (singleFileSend) {
                            updateUIChannels(segment, deviceType);
                        }

                        for (int i = 0; i < fatTable.size(); i++) {
                            if (fatTable.get(i).getFileNumber() == fileNumber) {
                                fatTable.get(i).setSegment(segment);
                                break;
                            }
                        }
                    }

                    if (singleFileSend) {
                        Actions.showMessageDialog("Parameters are successfully saved.");
                    }

                } else {
                    error = true;
                    savingError = true;
                }

            } catch (Exception e) {
                Actions.showErrorDialog("Error in sending parametes.\n" + e.getMessage());
                error = true;
                savingError = true;
                return;

            } finally {
                // finally also runs after the return in the catch. With singleFileSend false and
                // no error it does nothing, so the caller keeps the loading card.
                if (error || singleFileSend) {
                    BiosParamsTab.getBiosParamsTab().setTreeEnabled(true);
                    progressBar.setVisible(false);
                    ((CardLayout) getLayout()).show(CalibrationPanel.this, "mainPanel");
                    if (progressDialog != null) {
                        progressDialog.dispose();
                    }
                    if (singleFileSend) {
                        // The device is read again only now that the segment is written, then polling goes on.
                        javax.swing.SwingUtilities.invokeLater(() -> { init(false); startTimer(); });
                    } else {
                        // A quiet write that failed resumes polling directly, without a re-read.
                        CalibrationPanel.this.startTimer();
                    }
                }
            }

            // A write that reports no result without throwing is flagged in the try block, so the
            // finally block cleans up; its message is shown here.
            if (!written) {
                error = true;
                savingError = true;
                Actions.showErrorDialog("Error in sending parametes.");
            }

        }

        public boolean isError() {
            return error;
        }

    }

    /**
     * Only UI segments are applied. The map entry for deviceType is replaced if it exists, and
     * each UI panel i receives channel i's calibrations, so the segment needs at least as many
     * channels as there are panels.
     */
    private void updateUIChannels(Segment segment, String deviceType) {
        if (segment instanceof CalibrationSegmentUI) {
            calibrationSegmentUIsMap.replace(deviceType, (CalibrationSegmentUI) segment);
            for (int i = 0; i < calChannelsPanel.getComponentCount(); i++) {
                ((UICalibrationPanel) calChannelsPanel.getComponent(i)).setCalibrations(((CalibrationSegmentUI) segment).getChannels().get(i).getCalibrations());
            }
        }
    }

    /**
     * Builds a default UI segment from the descriptor, with one channel per universal-input
     * subresource across every matching resource.
     */
    private CalibrationSegmentUI getDefaultCalibrationUI(DeviceDescriptorSegment deviceDescriptorSegment) {
        CalibrationSegmentUI defaultCalibrationSegment = new CalibrationSegmentUI();
        List<CalibrationChannel> channels = new LinkedList<>();

        for (Resource resource : deviceDescriptorSegment.getResources()) {
            if (resource.getCode() == Resource.CODE_UNIVERSAL_INPUTS) {
                for (Subresource subresource : resource.getSubresources()) {
                    List<Calibration> calibrations = new ArrayList<>();
                    // One default calibration per type byte, in the listed order; codes outside
                    // the six cases add nothing. A subresource listing TYPE_U then TYPE_NTC gives
                    // a UCalibration followed by an NTCCalibration.
                    for (Byte calType : subresource) {
                        switch (calType) {
                            case Calibration.TYPE_U:
                                calibrations.add(new UCalibration());
                                break;
                            case Calibration.TYPE_I:
                                calibrations.add(new ICalibration());
                                break;
                            case Calibration.TYPE_NI_PT_1000:
                                calibrations.add(new NiPt1000Calibration());
                                break;
                            case Calibration.TYPE_NTC:
                                calibrations.add(new NTCCalibration());
                                break;
                            case Calibration.TYPE_NTC_PULL_UP:
                                calibrations.add(new NTCPullUpCalibration());
                                break;
                            case Calibration.TYPE_NTC_PULL_DOWN:
                                calibrations.add(new NTCPullDownCalibration());
                                break;
                        }
                    }
                    channels.add(new CalibrationChannel(calibrations));
                }
            }
        }
        defaultCalibrationSegment.setChannels(channels);

        return defaultCalibrationSegment;
    }

    /**
     * One default channel per subresource of the main descriptor's temperature-input resource.
     */
    private CalibrationSegmentTSonda getDefaultCalibrationTSonda() {
        CalibrationSegmentTSonda defaultCalibrationSegmentTSonda = new CalibrationSegmentTSonda();
        List<TSondaChannel> channels = new LinkedList<>();

        for (Resource resource : deviceDescriptorSegments.get(0).getResources()) {
            if (resource.getCode() == Resource.CODE_T_IN) {
                for (Subresource subresource : resource.getSubresources()) {
                    channels.add(new TSondaChannel());
                }
            }
        }
        defaultCalibrationSegmentTSonda.setChannels(channels);

        return defaultCalibrationSegmentTSonda;
    }

    /**
     * One default taster per subresource of the main descriptor's TST resource.
     */
    private CalibrationSegmentQT getDefaultCalibrationQT() {
        CalibrationSegmentQT defaultCalibrationSegmentQT = new CalibrationSegmentQT();
        List<QtTaster> tasters = new LinkedList<>();

        for (Resource resource : deviceDescriptorSegments.get(0).getResources()) {
            if (resource.getCode() == Resource.CODE_TST) {
                for (Subresource subresource : resource.getSubresources()) {
                    // Every default taster gets the same three bytes, passed in the order
                    // saveQTPanel uses for the AKS group, the threshold and getHisterezis.
                    tasters.add(new QtTaster((byte) 0x00, (byte) 0x0F, (byte) 0x02));
                }
            }
        }
        defaultCalibrationSegmentQT.setTasters(tasters);

        return defaultCalibrationSegmentQT;
    }

    /**
     * One default channel per analog-output subresource of the given descriptor, main or expander.
     */
    private CalibrationSegmentAOut getDefaultCalibrationAOUT(DeviceDescriptorSegment deviceDescriptorSegment) {
        CalibrationSegmentAOut defaultCalibrationSegment = new CalibrationSegmentAOut();
        List<AOutChannel> channels = new LinkedList<>();

        for (Resource resource : deviceDescriptorSegment.getResources()) {
            if (resource.getCode() == Resource.CODE_ANALOG_OUTPUTS) {
                for (Subresource subresource : resource.getSubresources()) {
                    channels.add(new AOutChannel());
                }
            }
        }
        defaultCalibrationSegment.setChannels(channels);

        return defaultCalibrationSegment;
    }

    /**
     * A java.util.Timer that runs its action with a null event on its own thread. Each start, stop
     * and restart also updates the shared Start/Stop text, status label, blinking icon and device
     * info time.
     */
    private final class UpdateTimer extends java.util.Timer {

        private TimerTask timerTask;
        private boolean running = false;
        private ActionListener action;

        public UpdateTimer(ActionListener timerAction) {
            // true makes the timer thread a daemon, so it does not keep the program running.
            super(true);
            this.action = timerAction;
        }

        public void start() {
            timerTask = crateNewTimerTask();
            // A periodic schedule with fixed delay: runs happen one at a time on the timer thread,
            // and a slow run pushes the next one back.
            schedule(timerTask, 10, TIMER_REPEAT_PERIOD);
            iconTimer.start();
            startStopCommButton.setText("Stop");
            timerStatus.setText("Online");
            DeviceInfoPanel.getDeviceInfoPanel().setDateTime("Reading...");
            running = true;
        }

        public void stop() {
            if (timerTask != null) {
                // cancel removes only the task; the timer thread stays alive for the next restart.
                timerTask.cancel();
            }
            iconTimer.stop();
            startStopCommButton.setText("Start");
            timerStatus.setText("Offline");
            DeviceInfoPanel.getDeviceInfoPanel().setDateTime("-");
            running = false;
        }

        public void restart() {
            if (timerTask != null) {
                timerTask.cancel();
            }
            // A cancelled TimerTask cannot be scheduled again, so restart cancels the old task and
            // makes a new one, leaving at most one task scheduled per timer.
            timerTask = crateNewTimerTask();
            schedule(timerTask, 10, TIMER_REPEAT_PERIOD);
            iconTimer.restart();
            startStopCommButton.setText("Stop");
            timerStatus.setText("Online");
            DeviceInfoPanel.getDeviceInfoPanel().setDateTime("Reading...");
            running = true;
        }

        /**
         * Tracks the last start, stop or restart call rather than the task itself.
         */
        public boolean isRunning() {
            return running;
        }

        private TimerTask crateNewTimerTask() {
            return new TimerTask() {
                @Override
                public void run() {
                    // The event argument is always null here, so actions passed in must not read
                    // it.
                    action.actionPerformed(null);
                }
            };
        }
    }

    /**
     * index must fall within calChannelsPanel's children, and every child there must be a
     * UICalibrationPanel or the cast throws.
     */
    public UICalibrationPanel getUICalibrationPanel(int index) {
        Component[] components = calChannelsPanel.getComponents();
        return (UICalibrationPanel) components[index];
    }

}
