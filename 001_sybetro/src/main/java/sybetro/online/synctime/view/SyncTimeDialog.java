/*
 * Swing dialog that shows the controller's date and time once a second and can set the
 * controller's clock from the PC clock. A javax.swing.Timer drives readDateTimeAction, which reads
 * through ReadDateTime when the active project's PLC device is "C2 Series" and through
 * BACnetCommunicator otherwise. The timer's overridden start, stop and restart keep the Start/Stop
 * button and the time label in step with the timer's state. Synchronize stops the timer, disables
 * the buttons and runs SyncTimeWorker off the event thread; its done() re-enables them and reports
 * the result. Showing the dialog starts polling, and hiding or disposing it stops polling.
 */
package sybetro.online.synctime.view;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.services.object.MonitorResponse;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import sybetro.actions.Actions;
import sybetro.online.communication.bacnet.BACnetCommunicator;
import sybetro.project.Projects;
import sybetro.settings.Settings;
import sybetro.utils.CommUtils;

public class SyncTimeDialog extends JDialog {
    
    private final ImageIcon loadIcon = new ImageIcon(getClass().getResource("/icons/loading.gif"));
        
    private final Timer readDateTimeTimer;
    
    public SyncTimeDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
        // readDateTimeAction is a field initializer, so it is already set when the constructor
        // body runs, even though it is declared further down; 1000 ms gives one tick per second,
        // the first one second after start.
        readDateTimeTimer = new Timer(1000, readDateTimeAction) {
            @Override
            public void start() {
                super.start();
                startStopButton.setText("Stop");
                deviceCurrentTime.setText("Reading...");
            }
            @Override
            public void stop() {
                super.stop();
                startStopButton.setText("Start");
                deviceCurrentTime.setText("-");
                // For any device other than "C2 Series", stopping also terminates the BACnet
                // communicator; the Modbus path closes its port inside each read, so it needs no
                // cleanup here.
                if(!Projects.getProjects()
                            .getActiveProject()
                                .getConfiguration()
                                    .getPLCDevice().equals("C2 Series")) {
                    BACnetCommunicator.getDefault().terminate();
                }
            }
            @Override
            public void restart() {
                super.restart();
                startStopButton.setText("Stop");
                deviceCurrentTime.setText("Reading...");
            }
        };
    }
    
    private void initComponents() {
        statusLabel = new JLabel();
        syncButton = new JButton();
        closeButton = new JButton();
        deviceCurrentTimeLabel = new JLabel();
        deviceCurrentTime = new JLabel();
        startStopButton = new JButton();
        
        // Closing the window calls dispose(), which is overridden below to stop the timer first.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Synchronize date and time");
        
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        statusLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        
        syncButton.setText("Synchronize");
        syncButton.addActionListener(this::syncButtonActionPerformed);
        
        closeButton.setText("Close");
        closeButton.addActionListener(this::closeButtonActionPerformed);
        
        deviceCurrentTimeLabel.setFont(new Font("Tahoma", Font.BOLD, 11)); // NOI18N
        deviceCurrentTimeLabel.setText("Device current datetime:");
        
        deviceCurrentTime.setText("-");
        
        startStopButton.setText("Start");
        startStopButton.addActionListener(this::startStopButtonActionPerformed);
        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 259, Short.MAX_VALUE)
                        .addComponent(syncButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(closeButton))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(deviceCurrentTimeLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deviceCurrentTime, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(startStopButton)))
                .addContainerGap())
        );
        // Gives the three buttons the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {closeButton, startStopButton, syncButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(deviceCurrentTimeLabel)
                    .addComponent(deviceCurrentTime)
                    .addComponent(startStopButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(syncButton)
                    .addComponent(closeButton))
                .addContainerGap())
        );

        pack();
    }

    private void syncButtonActionPerformed(ActionEvent evt) {
        
        // Stops polling before the worker starts, which also terminates the BACnet communicator
        // for non-"C2 Series" devices before sendTimeSync runs.
        readDateTimeTimer.stop();
        
        // Keeps the user from starting a second sync or closing the dialog mid-write;
        // SyncTimeWorker.done() enables both buttons again.
        syncButton.setEnabled(false);
        closeButton.setEnabled(false);
        
        statusLabel.setIcon(loadIcon);
        statusLabel.setText("Synchronizing time and date. Please wait...");
        
        new SyncTimeWorker().execute();
        
    }

    private void closeButtonActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    private void startStopButtonActionPerformed(ActionEvent evt) {
        if(readDateTimeTimer.isRunning()) {
            readDateTimeTimer.stop();
        } else {
            // Both restart and start show "Stop" and "Reading..." through the overrides above.
            readDateTimeTimer.restart();
        }
    }
    
    /**
     * Standalone launcher: the dialog gets a new parent frame, and closing it ends the process.
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                SyncTimeDialog dialog = new SyncTimeDialog(new JFrame(), true);
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    
    private final ActionListener readDateTimeAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            // A tick delivered after the timer was stopped does nothing.
            if (readDateTimeTimer.isRunning()) {
                try {
                    deviceCurrentTime.setText("-");
                    if(Projects.getProjects()
                            .getActiveProject()
                            .getConfiguration()
                            .getPLCDevice()
                            .equals("C2 Series")) {
                        
                        // The read runs on the event dispatch thread, so the dialog does not
                        // respond until the device answers.
                        deviceCurrentTime.setText(ReadDateTime.getInstance().readFormatted());
                    } else {
                        deviceCurrentTime.setText(BACnetCommunicator.getDefault().readDateTime(Settings.getSettings().getCommunicationSettings().getIP()));
                    }
                } catch (Exception ex) {
                    // After any read failure the error is shown and polling stays stopped until
                    // Start is pressed.
                    Actions.showErrorDialog(ex.getMessage());
                    readDateTimeTimer.stop();
                }
            }
        }
    };
    
    @Override
    public void setVisible(boolean visible) {
        if(visible) {
            // The timer must start first, because for a modal dialog super.setVisible(true)
            // returns only after the dialog is hidden again.
            readDateTimeTimer.start();
        } else {
            readDateTimeTimer.stop();
        }
        super.setVisible(visible);
    }
    
    @Override
    public void dispose() {
        // Stopping first means no tick reaches a disposed dialog, and the BACnet cleanup in stop()
        // runs.
        readDateTimeTimer.stop();
        super.dispose();
    }
    
    private JButton closeButton;
    private JLabel deviceCurrentTime;
    private JLabel deviceCurrentTimeLabel;
    private JButton startStopButton;
    private JLabel statusLabel;
    private JButton syncButton;
    
    /**
     * Writes the PC clock into the controller and returns true, or throws so that done() reports
     * an error.
     */
    private final class SyncTimeWorker extends SwingWorker<Boolean, Void> {

        /**
         * Each prefix is joined with a number to form the assignment string passed to
         * CommUtils.forceVariable.
         */
        private static final String SYS_RTC_YEAR = "SB118=";
        private static final String SYS_RTC_MONTH = "SB117=";
        private static final String SYS_RTC_DAY_OF_MONTH = "SB116=";
        private static final String SYS_RTC_DAY_OF_WEEK = "SB115=";
        private static final String SYS_RTC_HOURS = "SB114=";
        private static final String SYS_RTC_MINUTES = "SB113=";
        private static final String SYS_RTC_SECONDS = "SB112=";
        
        /**
         * The two flags have no "=" because they are used both for writing "=1" and as register
         * names for the readback.
         */
        private static final String SYS_DATE_SYNC = "SB120";
        private static final String SYS_TIME_SYNC = "SB119";
        
        @Override
        protected Boolean doInBackground() throws Exception {
            if(Projects.getProjects()
                        .getActiveProject()
                            .getConfiguration()
                                .getPLCDevice()
                                    .equals("C2 Series")) {
                // The conversions mirror ReadDateTime.read() in reverse: Calendar.MONTH 0 becomes
                // 1, Sunday (1) becomes 0, and the year is sent as its offset from 2000.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                
                int year = cal.get(Calendar.YEAR)-2000;
                int month = cal.get(Calendar.MONTH)+1;
                int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)-1;
                
                int hours = cal.get(Calendar.HOUR_OF_DAY);
                int minutes = cal.get(Calendar.MINUTE);
                int seconds = cal.get(Calendar.SECOND);
                int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
                String port = Settings.getSettings().getCommunicationSettings().getComPort();
                try (ModbusCommunicator comm = ModbusCommunicator.createModbusRTUCommunicator(port)) {
                    comm.open();
                    // The first failed write aborts the sync, and the two flags are written only
                    // after all seven values.
                    if(!CommUtils.forceVariable(SYS_RTC_YEAR + year, comm)) throw new Exception();
                    if(!CommUtils.forceVariable(SYS_RTC_MONTH + month, comm)) throw new Exception();
                    if(!CommUtils.forceVariable(SYS_RTC_DAY_OF_MONTH + dayOfMonth, comm)) throw new Exception();
                    if(!CommUtils.forceVariable(SYS_RTC_DAY_OF_WEEK + dayOfWeek, comm)) throw new Exception();
                    if(!CommUtils.forceVariable(SYS_RTC_HOURS + hours, comm)) throw new Exception();
                    if(!CommUtils.forceVariable(SYS_RTC_MINUTES + minutes, comm)) throw new Exception();
                    if(!CommUtils.forceVariable(SYS_RTC_SECONDS + seconds, comm)) throw new Exception();
                    if(!CommUtils.forceVariable(SYS_DATE_SYNC + "=1", comm)) throw new Exception();
                    if(!CommUtils.forceVariable(SYS_TIME_SYNC + "=1", comm)) throw new Exception();

                    // Sleeps the worker thread, not the event thread, before both flags are read
                    // back; any non-zero value counts as a failed sync.
                    Thread.sleep(3000);

                    ModbusObjectData data = new ModbusObjectData();
                    data.addRegister(SYS_TIME_SYNC);
                    data.addRegister(SYS_DATE_SYNC);
                    MonitorResponse response = comm.monitor(plcAddress, data);
                    data.update(response);
                    if((long) (data.getValue(0)) != 0 || (long) (data.getValue(1)) != 0) {
                        throw new Exception();
                    }
                    comm.close();
                } catch(Exception ex) {
                    throw ex;
                }
            } else {
                // The BACnet path has no readback: it succeeds unless sendTimeSync throws.
                BACnetCommunicator.getDefault().sendTimeSync(Settings.getSettings().getCommunicationSettings().getIP());
            }
            return true;
        }
        
        @Override
        protected void done() {
            // done() runs on the event thread and enables the buttons before checking the result,
            // so they return on both success and failure.
            syncButton.setEnabled(true);
            closeButton.setEnabled(true);
            statusLabel.setIcon(null);
            try {
                if(get()) {
                    statusLabel.setText("Date and time are successfully synchronized.");
                    // Polling resumes only after a successful sync, and only while the dialog
                    // is open; after an error it stays stopped.
                    if (isDisplayable()) {
                        readDateTimeTimer.restart();
                    }
                    return;
                }
            } catch (InterruptedException ex) {
                // Just do nothing and it will just say Error
            } catch(ExecutionException ex) {
                // The wrapped message is cut after its last colon, so "java.lang.Exception:
                // timeout" becomes "timeout"; a message with no colon, such as that of a bare new
                // Exception(), is shown whole.
                String message = ex.getMessage();
                int lastIndexOf = message.lastIndexOf(":");
                if(lastIndexOf != -1) {
                    message = message.substring(lastIndexOf + 1).trim();
                }
                Actions.showErrorDialog("Communication error: " + message);
            }
            // Reached on any failure, including an interrupted get(), which shows no error dialog.
            statusLabel.setText("Error");
        }
    }
}
