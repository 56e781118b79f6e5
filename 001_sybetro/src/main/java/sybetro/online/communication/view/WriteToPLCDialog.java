/*
 * Runs a modal dialog that sends a project archive or firmware image to a PLC and switches the PLC
 * between run and idle, with a coloured status line and a progress bar. The project's device picks
 * the route: M4 Series goes through the shared static CPU21, PLC Sim through files and the eplc.sh
 * script in ~/plcsim, and C2 Series and firmware upgrades through Modbus RTU register SW 3 on the
 * configured COM port. For M4 and PLC Sim a one-second daemon timer feeds polled modes into
 * setMode. Send needs the idle status and runs the transfer on its own thread. While it runs, the
 * poll is paused by nulling the timer task, and setMode then ignores everything but the download
 * state.
 */
package sybetro.online.communication.view;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.enums.ModbusObjectRegisterType;
import com.velvefen.modbus.services.object.MonitorResponse;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicProgressBarUI;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.online.communication.actions.WriteToPLCAction;
import sybetro.online.communication.messages.Mode;
import sybetro.online.communication.raw.CPU21;
import sybetro.online.communication.raw.exceptions.CommunicationException;
import sybetro.project.Projects;
import sybetro.settings.Settings;
import sybetro.utils.FileUtils;
import sybetro.window.dialogs.AboutBox;
import sybetro.window.dialogs.DeepLine;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * The constructor builds and shows the dialog. Because the dialog is made modal before setVisible,
 * the constructor, and so each show method, returns only once the dialog is hidden. The exceptions
 * are an unsupported device and a no-response reading during setup, which keep the dialog hidden.
 */
public class WriteToPLCDialog extends JDialog
{
    private JPanel jContentPane = null;
    private JButton jBtnOk = null;
    private JButton jBtnIdle = null;
    private JButton jBtnRun = null;
    private JButton jBtnRestart = null;
    private JButton jBtnSend = null;
    private JLabel jLabel1 = null;
    /**
     * Shows the current mode as text and colour. Send compares its text with the localized idle
     * string, so this label is also the idle check.
     */
    private JLabel statusLabel = null;
    private JLabel projectFileLabel = null;
    private JLabel jLabel4 = null;
    /**
     * Hidden for C2 and upgrades until Send starts; the transfer thread fills it through the
     * Progress callback.
     */
    private JProgressBar progressBar = null;
    /**
     * Always this dialog; the OK listener disposes through it.
     */
    private JDialog dlg;
    /**
     * Every setMode call resets it to true, and only setMode's no-response branch clears it.
     * initialize reads it to decide whether to show the dialog and whether to run the
     * auto-download clicks.
     */
    private boolean visibleDialog = true;
    /**
     * Device name from the active project configuration, compared with the literals M4 Series, PLC
     * Sim and C2 Series throughout. On the upgrade path it is assigned only near the end of
     * initialize.
     */
    private String device;

    /**
     * Shared by every instance and used by every M4 Series call: the mode poll, Run, Idle and
     * Restart. It has to be set through CreateCPU21 or SetCPU21 before an M4 dialog opens, because
     * the poll starts with no delay.
     */
    private static CPU21 cpu21 = null;
    /**
     * Created only for M4 Series and PLC Sim downloads. While this timer is non-null and its task
     * is null, a transfer is running, and setMode ignores every mode except DOWNLOAD.
     */
    private java.util.Timer statusRefreshTimer;
    private java.util.TimerTask statusRefreshTimerTask;

    /**
     * Simulator directory under the user's home: status.txt is read from it, eplc.sh runs in it,
     * and Send copies the archive to new/eplcapp.tar.gz inside it.
     */
    private File plcSimDir = new File(System.getProperty("user.home") + File.separator + "plcsim");
    /**
     * Project archive or firmware image to send; its name is shown in the file label.
     */
    private File binFile;
    /**
     * Selects the firmware upgrade path, which skips the project device checks and talks to the
     * board over Modbus.
     */
    private boolean updateFirmvare;
    /**
     * When set, initialize clicks Idle and then Send by itself, and a successful C2 send then
     * clicks Run.
     */
    private boolean autoDownload;
    /**
     * Passed unchanged to Actions.updateFirmware and used only on the upgrade path.
     */
    private String boardType;

    public String GetDevice()
    {
        return device;
    }

    public void SetDevice(String device)
    {
        this.device = device;
    }

    public static CPU21 GetCPU21()
    {
        return WriteToPLCDialog.cpu21;
    }

    public static void SetCPU21(CPU21 cpu)
    {
        WriteToPLCDialog.cpu21 = cpu;
    }

    /**
     * Delegates with no file, no auto-download and no board type.
     */
    @Deprecated
    public WriteToPLCDialog(boolean updateFirmware)
    {
        this(null, updateFirmware, false, null);
    }

    /**
     * For a download, checks the project's device and then builds and shows the dialog through
     * initialize. An unsupported device gets msg.err37 and is disposed before any window is built.
     * The upgrade path skips the device check, and device stays unset until initialize reads it.
     */
    public WriteToPLCDialog(File binFile, boolean updateFirmware, boolean autoDownload, String boardType)
    {
        // Owned by the main window; initialize also centres the dialog on it.
        super(MainWindow.getMainWindow());
        this.binFile = binFile;
        this.updateFirmvare = updateFirmware;
        this.autoDownload = autoDownload;
        this.boardType = boardType;

        dlg = this;

        if (!updateFirmvare)
        {
            device = Projects.getProjects().getActiveProject().getConfiguration().getPLCDevice();

            // Any name other than the three supported literals stops here. The C2 branch and the
            // M4/PLC Sim branch below both call initialize, which branches on device again.
            if (!device.equals("M4 Series") && !device.equals("PLC Sim") && !device.equals("C2 Series"))
            {
                Actions.showErrorDialog(RootData.language.getString("msg.err37"));
                dispose();
            }
            else if (device.equals("C2 Series"))
            {
                initialize();
            }
            else if (device.equals("M4 Series") || device.equals("PLC Sim"))
            {
                initialize();
            }
            else
            {
                dispose();
            }
        }
        else
        {
            initialize();
        }
    }

    /**
     * Lays out the window, sets the title and the buttons that apply to the device, and can
     * perform the auto-download clicks. It then starts the status poll for M4 and PLC Sim and
     * finally shows the modal dialog. The size is set before getJContentPane, so the separators
     * built there get the 500-pixel width.
     */
    private void initialize()
    {
        Toolkit theKit = this.getToolkit();
        theKit.getScreenSize();
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setResizable(false);
        this.setSize(500, 290);
        this.setContentPane(getJContentPane());
        
        if (updateFirmvare)
        {
            this.setTitle(RootData.language.getString("writetoplcdialog.title.upgrade"));
        }
        else
        {
            this.setTitle(RootData.language.getString("writetoplcdialog.title.download"));
        }

        this.getRootPane().setDefaultButton(jBtnOk);
        // Being modal, the setVisible(true) at the end blocks the constructor until the dialog is
        // hidden.
        this.setModal(true);

        // Restart is offered only for M4 Series and PLC Sim downloads, where it restarts through
        // SSH or the script.
        if (!updateFirmvare && (device.equals("M4 Series") || device.equals("PLC Sim")))
        {
            this.projectFileLabel.setText(RootData.language.getString("label.projfile") + " " + binFile.getName());

            this.jBtnRestart.setVisible(true);
        }
        else
        {
            this.jBtnRestart.setVisible(false);
        }

        // Run starts enabled for downloads and disabled for upgrades; the branches and setMode
        // calls below can change it again.
        this.jBtnRun.setEnabled(!updateFirmvare);

        if (updateFirmvare || device.equals("C2 Series"))
        {
            if (updateFirmvare)
                this.projectFileLabel.setText("Upgrade file: " + binFile.getName());
            else
                this.projectFileLabel.setText(RootData.language.getString("label.projfile") + " " + binFile.getName());

            if (updateFirmvare)
            {
                this.jBtnRun.setEnabled(false);

                // Forced, so the status shows run without reading the register. Send stays off
                // until Idle succeeds.
                setMode(Mode.RUN, true);
                this.jBtnSend.setEnabled(false);
            }
            else
            {
                this.jBtnRun.setEnabled(true);

                // Not forced, so setMode replaces RUN with the value read from register SW 3; the
                // status and buttons follow what the board reports.
                setMode(Mode.RUN, false);
            }

            // The bar appears only once Send starts a transfer.
            progressBar.setVisible(false);

            // doClick runs each listener at once on this thread, so Send sees the status Idle
            // left. If Idle failed, Send finds no idle text and shows msg.err38. A no-response
            // reading during setup clears visibleDialog and skips both clicks.
            if (visibleDialog && autoDownload)
            {
                jBtnIdle.doClick();
                jBtnSend.doClick();
            }
        }

        // On the upgrade path device is first assigned here. The checks above short-circuit on
        // updateFirmvare before they touch device, and so does the timer decision: an upgrade
        // never polls the project's device.
        device = Projects.getProjects().getActiveProject().getConfiguration().getPLCDevice();
        // Polls at once and then every second on a daemon thread. The task cancels itself when
        // getMode reports no response or a status read error, and the status stays as last shown.
        if (!updateFirmvare && (device.equals("M4 Series") || device.equals("PLC Sim")))
        {
            statusRefreshTimer = new java.util.Timer(true);
            statusRefreshTimerTask = new java.util.TimerTask()
            {
                @Override
                public void run()
                {
                    boolean stopTimer = getMode();

                    if (stopTimer)
                        this.cancel();
                }
            };

            statusRefreshTimer.schedule(statusRefreshTimerTask, 0, 1000);

            // Same auto-download sequence as for C2; here Idle goes through the CPU21 or the
            // simulator script.
            if (visibleDialog && autoDownload)
            {
                jBtnIdle.doClick();
                jBtnSend.doClick();
            }
        }

        // Centring and showing come after every branch above. With visibleDialog false the dialog
        // stays hidden and the constructor returns at once.
        this.setLocationRelativeTo(MainWindow.getMainWindow());
        this.setVisible(visibleDialog);
    }

    /**
     * Builds the content pane once with absolute positions; later calls return the same panel.
     * initButtons runs before the initial setMode, because setMode enables and disables the
     * buttons it creates.
     */
    private JPanel getJContentPane()
    {
        if (jContentPane == null)
        {
            jContentPane = new JPanel();
            jContentPane.setLayout(null);

            jLabel1 = new JLabel();
            jLabel1.setText(null);
            // A missing banner resource is ignored, and the label stays without an image.
            try
            {
                jLabel1.setIcon(new ImageIcon(sybetro.window.dialogs.AboutBox.class.getResource("/icons/symbolsOnLineBanner.gif")));
            }
            catch(Exception ex)
            {
            }
            jLabel1.setLocation(0, 0);
            jLabel1.setSize(600, 66);

            jLabel4 = new JLabel();
            jLabel4.setText(RootData.language.getString("writetoplcdialog.title"));
            jLabel4.setFont(new Font("MS Sans Serif", Font.BOLD, 11));
            jLabel4.setLocation(10, 20);
            jLabel4.setSize(400, 35);
            jLabel4.setVerticalAlignment(SwingConstants.CENTER);

            projectFileLabel = new JLabel();
            projectFileLabel.setText(RootData.language.getString("label.projfile"));
            projectFileLabel.setFont(new Font("MS Sans Serif", Font.BOLD, 11));
            projectFileLabel.setLocation(12, 70);
            projectFileLabel.setSize(470, 35);

            statusLabel = new JLabel();
            statusLabel.setFont(new Font("MS Sans Serif", Font.BOLD, 11));
            statusLabel.setLocation(10, 110);
            statusLabel.setSize(475, 25);
            statusLabel.setBorder(BorderFactory.createEtchedBorder());
            statusLabel.setOpaque(true);
            statusLabel.setHorizontalAlignment(SwingConstants.CENTER);

            // getWidth is 500 here because initialize sizes the dialog before building the pane.
            DeepLine separator1 = new DeepLine(this.getWidth());
            separator1.setLocation(0, 66);

            DeepLine separator2 = new DeepLine(this.getWidth());
            separator2.setLocation(0, 220);

            jContentPane.add(statusLabel, null);
            jContentPane.add(projectFileLabel, null);
            jContentPane.add(jLabel4, null);
            jContentPane.add(jLabel1, null);

            initButtons();

            jContentPane.add(separator1);
            jContentPane.add(separator2);

            progressBar = new JProgressBar();
            progressBar.setBounds(10, 190, 475, 20);
            // Draws the percent or message text over the bar in black on both the filled and the
            // empty part.
            progressBar.setUI(new BasicProgressBarUI()
            {
                @Override
                protected Color getSelectionBackground()
                {
                    return Color.BLACK;
                }

                @Override
                protected Color getSelectionForeground()
                {
                    return Color.BLACK;
                }

            });
            jContentPane.add(progressBar);

            // Escape closes the dialog; Send rebinds the key while a transfer runs and restores it
            // afterwards.
            ActionListener exitListener = new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    dispose();
                }
            };

            KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            jContentPane.registerKeyboardAction(exitListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

            // M4 Series and PLC Sim show the run status before the first poll, while C2 and
            // upgrades set their status in initialize. device is unset on the upgrade path, so the
            // upgrade test has to come first.
            if (!updateFirmvare && !device.equals("C2 Series"))
            {
                setMode(Mode.START, true);
            }
        }

        return jContentPane;
    }

    /**
     * Creates the five buttons through getJBtn and attaches their listeners. The listeners share
     * the dialog's fields and call setMode to update the status and the buttons.
     */
    private void initButtons()
    {
        // Hides the dialog first, which lets the modal constructor return, then stops the status
        // poll and disposes.
        jBtnOk = getJBtn(RootData.language.getString("button.text.ok"), 395, 230,
                e ->
                {
                    WriteToPLCDialog.this.setVisible(false);
                    if (statusRefreshTimer != null)
                    {
                        statusRefreshTimerTask.cancel();
                        statusRefreshTimer.cancel();
                    }

                    if (dlg != null)
                        dlg.dispose();
                });

        this.getRootPane().setDefaultButton(jBtnOk);

        jContentPane.add(jBtnOk, null);

        jBtnRun = getJBtn(RootData.language.getString("button.text.run"), 10, 150, new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // Address and port are read on each click, so a settings change made while
                        // the dialog is open takes effect.
                        int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
                        String port = Settings.getSettings().getCommunicationSettings().getComPort();
                        // The communicator is built for every device but opened only on the Modbus
                        // paths; try-with-resources closes it on every exit.
                        try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port))
                        {
                            // only the device register paths talk Modbus; M4 and PLC Sim use SSH or the script
                            if (updateFirmvare || device.equals("C2 Series"))
                                communicator.open();

                            boolean ok = false;
                            if (updateFirmvare)
                            {
                                // Run writes 1 to register SW 3, the same value the C2 branch
                                // writes.
                                communicator.forceValue(plcAddress, ModbusObjectRegisterType.SW, 3, 1);
                                communicator.close();

                                ok = true;
                            }
                            else if (device.equals("M4 Series")) ok = cpu21.SetMode(Mode.RUN); // Run
                            else if (device.equals("PLC Sim")) ok = setPLCSimMode(Mode.RUN); // Run
                            else if (device.equals("C2 Series"))
                            {
                                communicator.forceValue(plcAddress, ModbusObjectRegisterType.SW, 3, 1);
                                communicator.close();

                                ok = true;
                            }

                            // Idle is enabled only if the mode change succeeded; Send is off after
                            // any Run attempt that did not throw.
                            jBtnIdle.setEnabled(ok);
                            jBtnRun.setEnabled(true);
                            jBtnSend.setEnabled(false);

                            if (ok)
                            {
                                // Not forced: on C2 and upgrades setMode reads the register back,
                                // and on M4 and PLC Sim it shows RUN unless a transfer is running.
                                setMode(Mode.RUN, false);
                                progressBar.setString(null);
                                progressBar.setVisible(false);
                            }
                        }
                        catch (Exception ex)
                        {
                            // Any failure, including the Modbus open or write, only reports its
                            // message; the buttons keep their state.
                            Actions.showErrorDialog(ex.getMessage());
                        }
                    }
                });
        jContentPane.add(jBtnRun, null);

        jBtnSend = getJBtn(RootData.language.getString("button.text.send"), 395, 150, new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        progressBar.setValue(0);
                        // The transfer starts only when the status label shows the localized idle
                        // text; otherwise msg.err38 is shown.
                        if (statusLabel.getText().equals(RootData.language.getString("label.status.idle")))
                        {
                            // Cancelling the task and nulling it makes setMode ignore all but
                            // DOWNLOAD until the transfer thread builds a new timer. The timer
                            // field stays non-null, which tells that thread to restart polling.
                            if (statusRefreshTimer != null)
                            {
                                statusRefreshTimerTask.cancel();
                                statusRefreshTimer.cancel();
                                statusRefreshTimerTask = null;
                            }

                            // Every button and both close routes stay blocked until the transfer
                            // thread ends.
                            jBtnOk.setEnabled(false);
                            jBtnIdle.setEnabled(false);
                            jBtnRun.setEnabled(false);
                            jBtnSend.setEnabled(false);
                            jBtnRestart.setEnabled(false);
                            progressBar.setVisible(true);
                            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

                            KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
                            // Rebinding Escape without a listener replaces the exit binding, so
                            // Escape does nothing during the transfer.
                            jContentPane.registerKeyboardAction(null, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

                            // The write routines report percent and forced mode changes through
                            // this callback.
                            final WriteToPLCAction.Progress progress = new WriteToPLCAction.Progress()
                            {
                                @Override
                                public void setPercent(int value)
                                {
                                    progressBar.setValue(value);
                                }

                                @Override
                                public void forceMode(int mode)
                                {
                                    setMode(mode, true);
                                }
                            };
                            // Runs the transfer off the event thread, and every follow-up state
                            // change below also happens on this thread.
                            Runnable dowriteToPLC = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // DOWNLOAD is the one mode setMode accepts while the poll is
                                    // paused.
                                    setMode(Mode.DOWNLOAD, true);

                                    progressBar.setStringPainted(true);
                                    progressBar.setForeground(Color.GREEN);
                                    progressBar.setString(RootData.language.getString("msg.send.info03"));

                                    boolean sendResult;

                                    if (!updateFirmvare)
                                    {
                                        // The simulator is loaded by copying the file to
                                        // new/eplcapp.tar.gz under plcSimDir; the bar goes to 50
                                        // and then to 100.
                                        if (device.equals("PLC Sim"))
                                        {
                                            try
                                            {
                                                progress.setPercent(50);

                                                FileUtils.copyFile(binFile, new File(plcSimDir.getPath() + File.separator + "new" + File.separator + "eplcapp.tar.gz"));

                                                progress.setPercent(100);

                                                sendResult = true;
                                                WriteToPLCAction.showMessageDialog("Write to PLC successuful.");
                                            }
                                            catch (IOException ex)
                                            {
                                                Logger.getLogger(WriteToPLCDialog.class.getName()).log(Level.SEVERE, null, ex);

                                                sendResult = false;
                                                Actions.showErrorDialog("Write to PLC wasn't successuful");
                                            }
                                        }
                                        else
                                        {
                                            // M4 Series and C2 Series use the shared writer, while
                                            // upgrades pass the image and board type instead.
                                            sendResult = Actions.writeToPLC(progress);
                                        }
                                    }
                                    else
                                    {
                                        sendResult = Actions.updateFirmware(progress, binFile, boardType);
                                    }

                                    // Only C2 and upgrades act on the result here; M4 and PLC Sim
                                    // get their status from the restarted poll below.
                                    if (updateFirmvare || device.equals("C2 Series"))
                                    {
                                        if (sendResult)
                                        {
                                            progressBar.setString(RootData.language.getString("msg.send.info04"));
                                            jBtnRun.setEnabled(true);
                                            if (updateFirmvare)
                                            {
                                                // After an upgrade the board must be reconnected
                                                // before Run, which is why Run was just enabled.
                                                JOptionPane.showMessageDialog(WriteToPLCDialog.this, "Send successed. Reconnect device than press Run.", "SybeTro", JOptionPane.WARNING_MESSAGE);
                                            }
                                            else if (autoDownload)
                                            {
                                                jBtnIdle.setEnabled(true);

                                                // Auto-download ends by clicking Run. Its listener
                                                // runs here on the transfer thread and writes the
                                                // run value over Modbus.
                                                jBtnRun.doClick();
                                            }
                                        }
                                        else
                                        {
                                            // On failure the bar turns red with the error text,
                                            // and Idle is disabled.
                                            progressBar.setForeground(Color.RED);
                                            progressBar.setString(RootData.language.getString("msg.title.error"));
                                            jBtnIdle.setEnabled(false);
                                            if (!updateFirmvare)
                                            {
                                                jBtnRun.setEnabled(true);
                                            }
                                        }
                                    }
                                    jBtnOk.setEnabled(true);
                                    // Send comes back after a manual download or after any
                                    // failure. For example, autoDownload true with sendResult true
                                    // gives false, while updateFirmvare true with sendResult false
                                    // gives true.
                                    if ((!autoDownload && !updateFirmvare) || !sendResult)
                                        jBtnSend.setEnabled(true);
                                    jBtnRestart.setEnabled(true);

                                    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

                                    if (sendResult)
                                        progressBar.setString(RootData.language.getString("msg.send.info04"));

                                    ActionListener exitListener = new ActionListener()
                                    {
                                        @Override
                                        public void actionPerformed(ActionEvent e)
                                        {
                                            dispose();
                                        }
                                    };

                                    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
                                    jContentPane.registerKeyboardAction(exitListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

                                    // A non-null timer means Send paused an M4 or PLC Sim poll.
                                    // The task is assigned before setMode(IDLE) because setMode
                                    // drops updates while the task is null; the new poll then
                                    // shows the device's real mode.
                                    if (statusRefreshTimer != null)
                                    {
                                        statusRefreshTimer = new java.util.Timer(true);
                                        statusRefreshTimerTask = new java.util.TimerTask()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                if (getMode())
                                                    this.cancel();
                                            }
                                        };

                                        setMode(Mode.IDLE, true);

                                        statusRefreshTimer.schedule(statusRefreshTimerTask, 0, 1000);
                                    }
                                }
                            };

                            Thread writeToPLCThread = new Thread(dowriteToPLC);

                            writeToPLCThread.start();
                        }
                        else
                        {
                            Actions.showErrorDialog(RootData.language.getString("msg.err38"));
                        }
                    }
                });

        jContentPane.add(jBtnSend, null);

        jBtnIdle = getJBtn(RootData.language.getString("button.text.idle"), 110, 150, new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
                        String port = Settings.getSettings().getCommunicationSettings().getComPort();
                        try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port))
                        {
                            // only the device register paths talk Modbus; M4 and PLC Sim use SSH or the script
                            if (updateFirmvare || device.equals("C2 Series"))
                                communicator.open();

                            boolean ok = false;

                            // On the upgrade path Idle writes 0xF5F5 to register SW 3 where C2
                            // writes 0; Run writes 1 in both cases.
                            if (updateFirmvare)
                            {
                                communicator.forceValue(plcAddress, ModbusObjectRegisterType.SW, 3, 0xF5F5);
                                communicator.close();

                                ok = true;
                            }
                            else if (device.equals("M4 Series"))
                                ok = cpu21.SetMode(Mode.IDLE);
                            else if (device.equals("PLC Sim"))
                                ok = setPLCSimMode(Mode.IDLE);
                            else if (device.equals("C2 Series"))
                            {
                                communicator.forceValue(plcAddress, ModbusObjectRegisterType.SW, 3, 0);
                                communicator.close();

                                ok = true;
                            }

                            if (ok)
                            {
                                jBtnIdle.setEnabled(false);
                                jBtnSend.setEnabled(true);

                                // For an upgrade the mode is forced to IDLE, so no register read
                                // follows, and the user is told to reconnect before Send. C2 reads
                                // the register back instead.
                                if (updateFirmvare)
                                {
                                    JOptionPane.showMessageDialog(WriteToPLCDialog.this, "Reconnect PLC, then press Send", "SybeTro", JOptionPane.WARNING_MESSAGE);

                                    setMode(Mode.IDLE, true);
                                }
                                else
                                {
                                    setMode(Mode.IDLE, false);
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            Actions.showErrorDialog(ex.getMessage());
                        }
                    }
                });
        jContentPane.add(jBtnIdle, null);

        jBtnRestart = getJBtn(RootData.language.getString("button.text.restart"), 210, 150, new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        try
                        {
                            jBtnOk.setEnabled(false);
                            jBtnIdle.setEnabled(false);
                            jBtnRun.setEnabled(false);
                            jBtnSend.setEnabled(false);
                            jBtnRestart.setEnabled(false);
                            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

                            // Shows idle while the restart runs. The status poll is not stopped,
                            // so its next reading can replace this text.
                            statusLabel.setOpaque(true);
                            statusLabel.setBackground(Color.YELLOW);
                            statusLabel.setText(RootData.language.getString("label.status.idle"));

                            // The restart runs off the event thread: PLC Sim uses eplc.sh restart,
                            // and M4 Series uses the CPU21's SSH restart.
                            Thread sshThread = new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        boolean ok;
                                        if (device.equals("PLC Sim"))
                                        {
                                            ok = restartPLCSim();
                                        }
                                        else
                                        {
                                            ok = cpu21.RestartSSH();
                                        }

                                        if (ok)
                                        {
                                            // Not forced, but for M4 and PLC Sim this only shows
                                            // RUN; the poll then reports the real mode.
                                            setMode(Mode.RUN, false); // Run
                                        }

                                    }
                                    catch (CommunicationException ex)
                                    {
                                        Actions.showErrorDialog(ex.getMessage());
                                    }
                                    // the buttons and closing come back after a failed restart too
                                    jBtnOk.setEnabled(true);
                                    jBtnIdle.setEnabled(true);
                                    // After a restart, Run stays off and Idle and Send come on,
                                    // whatever setMode showed.
                                    jBtnRun.setEnabled(false);
                                    jBtnSend.setEnabled(true);
                                    jBtnRestart.setEnabled(true);
                                    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                                }
                            };
                            sshThread.start();
                        }
                        catch (Exception exc)
                        {
                            Actions.showErrorDialog(exc.getMessage());
                        }
                    }
                });
        jContentPane.add(jBtnRestart, null);
    }

    /**
     * Every button is 90 by 23 at the given position, with its listener attached once.
     */
    private JButton getJBtn(String text, int x, int y, java.awt.event.ActionListener action)
    {
        JButton tmp = new JButton();
        tmp.setText(text);
        tmp.setBounds(x, y, 90, 23);
        tmp.addActionListener(action);
        return tmp;
    }

    @Override
    public void dispose()
    {
        // Escape and the window's close button end here without OK, so the status poll stops here too.
        if (statusRefreshTimer != null)
            statusRefreshTimer.cancel();
        super.dispose();
    }

    // returns true - stop system timer
    private boolean getMode()
    {
        // Reads the mode from status.txt for PLC Sim and from the CPU21 for M4, then shows it
        // unforced; for these devices that causes no Modbus read.
        int mode;
        if (device.equals("PLC Sim"))
            mode = readPLCSimMode();
        else
            mode = cpu21.GetMode();

        setMode(mode, false);

        // No response or a status read error is reported and stops the poll; the timer thread
        // itself runs until the timer is cancelled.
        if (mode == Mode.NO_RESPONSE)
        {
            Actions.showErrorDialog("<html>Cannot ping PLC!<br/></html>");
            return true;
        }

        if (mode == Mode.ERROR)
        {
            Actions.showErrorDialog("<html>Error in reading /data/status.txt!<br/></html>");
            return true;
        }

        return false;
    }

    /**
     * Replaces the CPU21 shared by all dialogs, built from the address, the port and the HTTP user
     * name and password.
     */
    public static void CreateCPU21(String ipAddress, int port, String username, String password, String usernameHTTP, String passwordHTTP)
    {
        WriteToPLCDialog.cpu21 = new CPU21(ipAddress, port, usernameHTTP, passwordHTTP);
    }

    /**
     * Shows mode in the status label and sets Run, Send and Idle to match. While a transfer has
     * paused the poll, every call except DOWNLOAD is dropped. Unforced calls on C2 and upgrades
     * ignore the passed mode and read register SW 3; forced calls show the mode as passed.
     */
    private void setMode(int mode, boolean force)
    {
        if (mode != Mode.DOWNLOAD)
        {
            if (statusRefreshTimer != null && statusRefreshTimerTask == null)
            {
                return;
            }
        }

        // Every call starts visible, and only the no-response branch below clears it.
        visibleDialog = true;

        if (!force && (updateFirmvare || device.equals("C2 Series")))
        {
            mode = readC2SeriesMode();
        }

        if (statusLabel != null)
        {
            switch (mode)
            {
                // IDLE is the only state that enables Send; RUN and START disable it.
                case Mode.IDLE: // idle
                    statusLabel.setBackground(Color.YELLOW);
                    statusLabel.setText(RootData.language.getString("label.status.idle"));
                    jBtnRun.setEnabled(true);
                    jBtnSend.setEnabled(true);
                    jBtnIdle.setEnabled(false);
                    break;

                case Mode.RUN:
                // START is used for the first display of M4 and PLC Sim and looks exactly like
                // RUN.
                case Mode.START:
                    statusLabel.setBackground(Color.GREEN);
                    statusLabel.setText(RootData.language.getString("label.status.run"));
                    jBtnRun.setEnabled(false);
                    jBtnSend.setEnabled(false);
                    jBtnIdle.setEnabled(true);
                    break;

                // ERROR, DOWNLOAD and UNUSED change only the label and leave the buttons as they
                // were.
                case Mode.ERROR: // error
                    statusLabel.setBackground(Color.RED);
                    statusLabel.setText(RootData.language.getString("label.status.error"));
                    break;

                case Mode.DOWNLOAD:
                    statusLabel.setBackground(Color.CYAN);
                    statusLabel.setText(RootData.language.getString("label.status.download"));
                    break;

                case Mode.UNUSED:
                    statusLabel.setBackground(Color.LIGHT_GRAY);
                    statusLabel.setText(RootData.language.getString("label.status.unused")); // unused
                    break;

                // Any value not matched above shows no response. Clearing visibleDialog during
                // setup keeps initialize from showing the dialog.
                default:
                    statusLabel.setBackground(Color.RED);
                    statusLabel.setText(RootData.language.getString("msg.noresponse")); // no response at all
                    visibleDialog = false;
                    break;
            }
        }
    }

    /**
     * Opens the configured COM port, monitors register SW 3 at the configured PLC address and
     * returns its value as the mode. Any failure shows the error and returns Mode.NO_RESPONSE;
     * try-with-resources closes the port either way.
     */
    private int readC2SeriesMode()
    {
        int plcAddress = Settings.getSettings().getCommunicationSettings().getPLCAddress();
        String port = Settings.getSettings().getCommunicationSettings().getComPort();

        try (ModbusCommunicator communicator = ModbusCommunicator.createModbusRTUCommunicator(port))
        {
            communicator.open();

            ModbusObjectData data = new ModbusObjectData();
            data.addRegister(ModbusObjectRegisterType.SW, 3);

            MonitorResponse response = communicator.monitor(plcAddress, data);
            data.update(response);

            return (int) data.getValue(ModbusObjectRegisterType.SW, 3);
        }
        catch (Exception ex)
        {
            Actions.showErrorDialog(ex.getMessage());
        }

        return Mode.NO_RESPONSE;
    }

    /**
     * Joins all lines of status.txt without separators and compares them ignoring case. Idle on
     * one line, or id and le on two lines, both give IDLE, but idle with a trailing space does
     * not. Anything else, including a missing or unreadable file, counts as RUN, so only IDLE or
     * RUN is returned.
     */
    private int readPLCSimMode()
    {
        String status = "";

        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(new File(plcSimDir, "status.txt")));

            String str;
            while ((str = reader.readLine()) != null)
            {
                status += str;
            }
        }
        catch (IOException ex)
        {
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException ex)
                {
                }
            }
        }

        status = status.toLowerCase();
        if (status.equals("idle")) // idle
            return Mode.IDLE;
        else if (status.equals("run")) // run
            return Mode.RUN;
        else // unknown, set run
            return Mode.RUN;
    }

    /**
     * Runs eplc.sh in plcSimDir with stop for IDLE and start for any other mode, and waits for it
     * to exit; success means exit code 0. A failed start or an interrupt is logged and returns
     * false.
     */
    private boolean setPLCSimMode(int mode)
    {
        ProcessBuilder processBuilder = new ProcessBuilder("./eplc.sh", mode == Mode.IDLE ? "stop" : "start");
        processBuilder.directory(plcSimDir);
        try
        {
            Process process = processBuilder.start();
            process.waitFor();

            return process.exitValue() == 0;
        }
        catch (IOException ex)
        {
            Logger.getLogger(WriteToPLCDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (InterruptedException ex)
        {
            Logger.getLogger(WriteToPLCDialog.class.getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }

    /**
     * Same as setPLCSimMode with the restart argument; it blocks the calling thread until the
     * script exits.
     */
    private boolean restartPLCSim()
    {
        ProcessBuilder processBuilder = new ProcessBuilder("./eplc.sh", "restart");
        processBuilder.directory(plcSimDir);
        try
        {
            Process process = processBuilder.start();
            process.waitFor();

            return process.exitValue() == 0;
        }
        catch (IOException ex)
        {
            Logger.getLogger(WriteToPLCDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (InterruptedException ex)
        {
            Logger.getLogger(WriteToPLCDialog.class.getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }

    /**
     * Normal project download; returns once the modal dialog is closed.
     */
    public static void showDialog(File binFile)
    {
        new WriteToPLCDialog(binFile, false, false, null);
    }

    /**
     * Firmware upgrade for the given board type; the project device checks are skipped.
     */
    public static void showUpgradeDialog(File binFile, String boardType)
    {
        new WriteToPLCDialog(binFile, true, false, boardType);
    }

    /**
     * Download that clicks Idle and then Send by itself as the dialog opens.
     */
    public static void showAutoDownloadDialog(File binFile)
    {
        new WriteToPLCDialog(binFile, false, true, null);
    }
}
