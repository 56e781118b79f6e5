/*
 * Drives the running desktop program end to end against a separate PLC process reached over a
 * serial port. Setup launches that process, waits for its ready line, opens the main window and a
 * single new project, and starts a daemon thread that records and confirms each option dialog. The
 * tests run in name order because they share the device state and the open tab, and the last one
 * stops the device. Helpers pause the tab's polling before opening their own Modbus connection on
 * the same port to read files and registers or force values, and they find Swing components by
 * type, or by private field name through reflection.
 */
package sybetro.system.biosparams.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.enums.ModbusObjectRegisterType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.project.Projects;
import sybetro.settings.Settings;
import sybetro.system.biosparams.ReadBIOSParameters;
import sybetro.system.biosparams.calibration.calibrationsegment.aout.AOutChannel;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.Calibration;
import sybetro.system.biosparams.calibration.calibrationsegment.ui.UCalibration;
import sybetro.system.biosparams.view.panels.AOutCalibrationPanel;
import sybetro.system.biosparams.view.panels.DeviceInfoPanel;
import sybetro.system.biosparams.view.panels.DimmerPanel;
import sybetro.system.biosparams.view.panels.NTCCalibrationPanel;
import sybetro.system.biosparams.view.panels.QTCalibrationPanel;
import sybetro.system.biosparams.view.panels.UICalibrationPanel;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * The BIOS parameters tab of a C2 project against the PLC stand-in (stubs/plc) on Modbus RTU through a socat pty,
 * from the program's start: the tab, the device info, the communication parameters with the restart, each
 * calibration panel, the calibration defaults file and the tab without the device. Message
 * boxes are answered Yes/OK as they come up and their texts kept.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BiosParamsTabTest {

    /**
     * The PLC process; its merged output is read line by line on a daemon thread.
     */
    private static Process plc;
    /**
     * Serial port name used both by the program's settings and by every direct Modbus connection
     * the helpers open.
     */
    private static String port;
    /**
     * Texts of every option dialog the answerer saw, in order; it is locked on itself because the
     * answerer adds from the event thread while tests read.
     */
    private static final List<String> messages = new ArrayList<>();
    /**
     * Daemon thread that answers option dialogs; stop interrupts it.
     */
    private static Thread answerer;

    @BeforeClass
    public static void startProgramAndStandIn() throws Exception {
        // Skips the class rather than failing it when no PATH entry holds an executable socat.
        Assume.assumeTrue("socat is not installed",
                Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(d -> Files.isExecutable(Paths.get(d, "socat"))));
        // The fresh home folder is applied only when no main window exists yet, since an existing
        // window means the program already started in this JVM.
        Path home = Files.createTempDirectory("w7home");
        if (MainWindow.getMainWindow() == null) {
            System.setProperty("user.home", home.toString());
        }
        // The application folder falls back to stubs/appdir under the build base folder unless it
        // is already set.
        if (System.getProperty("sybetro.appDir") == null) {
            System.setProperty("sybetro.appDir", new File(System.getProperty("basedir", "."), "stubs/appdir").getAbsolutePath());
        }
        // a name jssc lists (and the tab watches) where /dev can be written, else a link in a temporary folder
        port = Files.isWritable(Paths.get("/dev")) ? "/dev/ttyACM" + (70 + ProcessHandle.current().pid() % 20) : home.resolve("COM8").toString();
        String standIn = new File(System.getProperty("basedir", "."), "stubs/plc/PlcStandIn.java").getPath();
        // Runs the PLC program from its source file with the test's own java, giving it the device
        // type and the port; error output is merged so that one reader sees everything.
        plc = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), standIn, "tcp=0", "c2=C2.FCC.04", "rtu=" + port)
                .redirectErrorStream(true).start();
        // Lines are queued so that the main thread can wait with a timeout instead of blocking on
        // the stream.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                new BufferedReader(new InputStreamReader(plc.getInputStream())).lines().forEach(lines::add);
            } catch (UncheckedIOException ex) {
                // the stand-in was stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Discards lines until one is exactly ready; each poll allows 60 seconds, and a null means
        // no line came in that time, which fails the setup.
        for (String line; !"ready".equals(line = lines.poll(60, TimeUnit.SECONDS)); ) {
            if (line == null) {
                fail("the PLC stand-in did not start");
            }
        }

        // Creates root data, settings and the language, shares the language with the library's
        // root data, then builds and shows the main window on the event thread.
        if (MainWindow.getMainWindow() == null) {
            RootData.getRootData();
            Settings.getSettings();
            RootData.language = sybetro.utils.Language.getLanguage(null, true);
            com.velvefen.il2c.rootdata.RootData.language = RootData.language;
            SwingUtilities.invokeAndWait(MainWindow::new);
            SwingUtilities.invokeAndWait(() -> MainWindow.getMainWindow().setVisible(true));
        }
        // The program talks over the serial port to PLC address 1, the address every helper below
        // uses too.
        Settings.getSettings().getCommunicationSettings().setProtocol("COM");
        Settings.getSettings().getCommunicationSettings().setComPort(port);
        Settings.getSettings().getCommunicationSettings().setPLCAddress(1);
        // a new C2 Series project, the only one open
        while (Projects.getProjects().getProjectCount() > 0) {
            Projects.getProjects().closeProject(Projects.getProjects().getProject(0));
        }
        Projects.getProjects().newProject0();

        // Every 100 ms it scans all windows on the event thread. Each showing dialog whose first
        // content component is an option pane has its message recorded, and it is answered with
        // YES_OPTION, which has the same value as OK_OPTION and so also closes plain message
        // boxes.
        answerer = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                                    && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                                JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                                synchronized (messages) {
                                    messages.add(String.valueOf(pane.getMessage()));
                                }
                                pane.setValue(JOptionPane.YES_OPTION);
                            }
                        }
                    });
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    // An interrupt during the sleep or the event-thread call ends the thread;
                    // other exceptions fall through to the next round.
                    return;
                } catch (Exception ex) {
                    // next round
                }
            }
        });
        answerer.setDaemon(true);
        answerer.start();

        // Setup returns only once the tab is visible, descriptor segments are loaded and its tree
        // is enabled, so each test starts from a completely read device.
        Actions.biosParameter();
        CalibrationPanel calibration = CalibrationPanel.getCalibrationPanel();
        // the tab loads in one event-thread task, so it is looked at between tasks, never half way
        waitFor("the tab reads the device", () -> sybetro.ToolsJobSupport.onEdt(() -> BiosParamsTab.isTabVisible() && calibration.getDeviceDescriptorSegments() != null
                && !calibration.getDeviceDescriptorSegments().isEmpty() && field(BiosParamsTab.getBiosParamsTab(), "tree", javax.swing.JTree.class).isEnabled()));
    }

    @AfterClass
    public static void stop() throws Exception {
        // The null checks cover a setup that was skipped before these were created; the PLC is
        // given ten seconds to exit.
        if (answerer != null) {
            answerer.interrupt();
        }
        if (plc != null) {
            plc.destroy();
            plc.waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test(timeout = 20000)
    public void a_theTabShowsDescriptorOsDescriptorProgramAndClock() throws Exception {
        // The labels of the tree's top-level nodes must match this list in this order, both
        // expanders included.
        javax.swing.tree.TreeModel tree = field(BiosParamsTab.getBiosParamsTab(), "tree", javax.swing.JTree.class).getModel();
        List<String> nodes = new ArrayList<>();
        for (int i = 0; i < tree.getChildCount(tree.getRoot()); i++) {
            nodes.add(tree.getChild(tree.getRoot(), i).toString());
        }
        assertEquals(List.of("Communication parameters", "UI calibration", "NTC calibration", "QT calibration", "AOut calibration",
                "Dimming mode", "Device Info", "Expander (1)", "Expander (2)"), nodes);

        // Labels are gathered from every nested container of the device info panel after the view
        // switch has finished on the event thread.
        onEdt(() -> CalibrationPanel.getCalibrationPanel().initView("Device Info", true));
        List<String> texts = new ArrayList<>();
        collect(DeviceInfoPanel.getDeviceInfoPanel(), JLabel.class, l -> texts.add(l.getText()));
        for (String shown : new String[]{"C2.FCC.04", "AT91SAM4S8", "01.12.2026", "1200", "1.0", "Stand-in program", "01.12.2026 08:00:00", "256",
                "Modbus ASCII, Modbus RTU, BACnet, SiNet"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // The clock is checked only through its year because its time moves: a label that ends
        // with the current year and a dot is enough.
        String year = new java.text.SimpleDateFormat("yyyy").format(new java.util.Date());
        waitFor("the device clock is shown", () -> texts(DeviceInfoPanel.getDeviceInfoPanel()).stream().anyMatch(t -> t.endsWith(year + ".")));
        // A fresh read must give these entries in the first FAT table in this order, with file
        // numbers in hex; for example, file 0x101 of length 256 becomes 101:256.
        List<String> fat = new ArrayList<>();
        for (sybetro.system.biosparams.FATTableEntry entry : read().getFatTable().get(0)) {
            fat.add(Integer.toHexString(entry.getFileNumber()) + ":" + entry.getFileLenght());
        }
        assertEquals(List.of("101:256", "102:512", "104:256", "105:256", "106:256", "107:256"), fat);
    }

    @Test(timeout = 20000)
    public void b_communicationParametersAreWrittenAndTheDeviceRestarts() throws Exception {
        BiosParamsTab tab = BiosParamsTab.getBiosParamsTab();
        // QW1 is forced to 77 beforehand so that a restart can be seen: the last expected register
        // value is 0.
        force("QW1", 77);
        // from the view the tab opens with (it polls nothing, so the write has the line to itself)
        onEdt(() -> {
            CalibrationPanel.getCalibrationPanel().initView("Dimming mode", true);
            field(tab, "modbusRadioButton1", AbstractButton.class).doClick();
            field(tab, "modbusCommType1", javax.swing.JComboBox.class).setSelectedIndex(0);
            field(tab, "modbusBaudRate1", javax.swing.JComboBox.class).setSelectedItem("57600");
            field(tab, "modbusSlaveAddress1", javax.swing.JSpinner.class).setValue(5);
            field(tab, "modbusRadioButton2", AbstractButton.class).doClick();
            field(tab, "modbusBaudRate2", javax.swing.JComboBox.class).setSelectedItem("19200");
            // Update writes both ports; the answerer confirms each message box, and the wait looks
            // up the success texts from the language strings.
            field(tab, "updateButton", AbstractButton.class).doClick();
        });
        waitFor("both ports are written", () -> messages().containsAll(List.of(RootData.language.getString("msg.ok05"),
                RootData.language.getString("msg.ok.com2"))));
        // the types changed from off to Modbus RTU, so the device was restarted: its forces are gone
        assertArrayEquals(new long[]{2, 57600, 0, 5, 2, 19200, 0, 0}, registers("SB32", "SW18", "SW19", "SB33", "SB109", "SW44", "SW3", "QW1"));
    }

    @Test(timeout = 60000)
    public void c_eachCalibrationIsSavedAndReadBackEqual() throws Exception {
        CalibrationPanel panel = CalibrationPanel.getCalibrationPanel();
        // NTC: the live increments with a known resistor give Rin, saved to the T-sonda segment
        force("IW0", 2048);
        // Live values appear with a leading space, as in every expected label text in these tests.
        onEdt(() -> panel.initView("NTC calibration", true));
        NTCCalibrationPanel ntc = only(panel, NTCCalibrationPanel.class, 0);
        waitFor("the live NTC value", () -> texts(ntc).contains(" 2048"));
        // the live value is shown in the bundled seven-segment font
        List<String> shown = new ArrayList<>();
        collect(ntc, JLabel.class, l -> shown.add(l.getText() + " in " + l.getFont().getFamily()));
        assertTrue(shown.toString(), shown.contains(" 2048 in DSEG7 Classic"));
        // The first text field of exactly JTextField gets the known resistance and the first
        // button is clicked; with 2048 increments the panel derives Rin 9995.
        onEdt(() -> {
            first(ntc, JTextField.class, true).setText("10000");
            first(ntc, AbstractButton.class, false).doClick();
        });
        assertEquals(9995, ntc.getRin());
        // whole then compares device file 0x0104 with the bytes of the segment read back.
        save(panel);
        assertEquals(9995, whole(read().getCalibrationSegmentTSonda(), 0x0104).getChannels().get(0).getRin());

        // QT: the key's RAM file shows it detected once its delta reaches the threshold; the settings are saved
        quiet();
        // With polling paused, a direct connection writes four bytes as two records to the QT RAM
        // file; after that the panel shows 28.
        try (ModbusCommunicator c = ModbusCommunicator.createModbusRTUCommunicator(port)) {
            c.open();
            c.writeFile(1, QTCalibrationPanel.FILENUMBER_RAM, 0, 2, new byte[]{(byte) 0x10, 2, (byte) 0xF4, 1});
        }
        onEdt(() -> panel.initView("QT calibration", true));
        QTCalibrationPanel qt = only(panel, QTCalibrationPanel.class, 0);
        waitFor("the live QT values", () -> texts(qt).contains(" 28"));
        onEdt(() -> first(qt, JTextField.class, true).setText("40"));
        save(panel);
        assertEquals(40, whole(read().getCalibrationSegmentQT(), 0x0105).getTasters().get(0).getThreshold());

        // AOut: Calibrate sends gain 1.0 to the channel's RAM file, a forced output is read live, Apply sends the gain
        // and offset fitted to the two measured voltages; then the segment
        onEdt(() -> panel.initView("AOut calibration", true));
        // The second AOut panel found corresponds to channel 1 saved below and to RAM file 0x1031.
        AOutCalibrationPanel aOut = only(panel, AOutCalibrationPanel.class, 1);
        onEdt(() -> field(aOut, "calibrateButton", AbstractButton.class).doClick());
        // Gain 1.0 is stored as 65536, that is, with 16 fractional bits, followed by offset 0,
        // both as little-endian ints.
        assertArrayEquals(le(65536, 0), file(0x1031, 4));
        onEdt(() -> {
            String[][] values = {{"textVmin", "0"}, {"textVmax", "10"}, {"textQW_1", "0"}, {"textVout1", "0.1"}, {"textQW_2", "4095"}, {"textVout2", "9.9"}};
            for (String[] v : values) {
                field(aOut, v[0], JTextField.class).setText(v[1]);
            }
            field(aOut, "forceButton2", AbstractButton.class).doClick();
        });
        // forceButton2 sends the second point's output value and the live label shows 4095 back.
        assertEquals(" 4095", field(aOut, "labelTextQW_x", JLabel.class).getText());
        onEdt(() -> field(aOut, "applyButton", AbstractButton.class).doClick());
        // For 0.1 V measured at 0 and 9.9 V at 4095 over a 0 to 10 V range, the raw value r that
        // satisfies 0.1 + r·9.8/4095 = 10·QW/4095 is 1.0204·QW − 41.786, and times 65536 these
        // give 66873 and −2738468.
        assertArrayEquals(le(66873, -2738468), file(0x1031, 4));
        save(panel);
        AOutChannel saved = whole(read().getCalibrationSegmentAOUTsMap().get("C2.FCC.04"), 0x0106).getChannels().get(1);
        assertEquals(66873, saved.getA());
        assertEquals(-2738468, saved.getB());

        // dimmer: the chosen modes are saved
        onEdt(() -> panel.initView("Dimming mode", true));
        DimmerPanel dimmer = only(panel, DimmerPanel.class, 1);
        // Index 2 in the first combo box of the second dimmer panel must come back as value 2 for
        // channel 1.
        onEdt(() -> first(dimmer, javax.swing.JComboBox.class, false).setSelectedIndex(2));
        save(panel);
        assertEquals(2, whole(read().getDimmerSegment(), 0x0107).getChannelValue(1));

        // universal inputs: Calibrate sends the neutral calibration, the live increments are taken into the table,
        // Apply fits gain and offset (Q12) to the two points and sends them to the channel's RAM file; then the segment
        force("IW3", 1234);
        onEdt(() -> panel.initView("UI calibration", true));
        // The UI panel for index 1 is the one whose RAM file 0x1001 and stored channel 1 are
        // checked below.
        UICalibrationPanel ui = panel.getUICalibrationPanel(1);
        // building the view sends each channel's RAM structure and restarts the poll after each; start it once they are all sent
        quiet();
        onEdt(() -> field(ui, "calibrateButton", AbstractButton.class).doClick());
        waitFor("the live UI value", () -> texts(ui).contains(" 1234"));
        javax.swing.JTable table = field(ui, "parameters", javax.swing.JTable.class);
        // Only messages after this point count, so an earlier success message cannot satisfy the
        // wait.
        int before = messages().size();
        onEdt(() -> {
            // Row 0 takes the live 1234 through the increment button and gets 3.0; row 1 is set by
            // hand to 8.0 at 3500 increments.
            table.setRowSelectionInterval(0, 0);
            field(ui, "writeIncrementButton", AbstractButton.class).doClick();
            table.setValueAt(3.0, 0, 0);
            table.setValueAt(8.0, 1, 0);
            table.setValueAt(3500, 1, 1);
            field(ui, "applyButton2", AbstractButton.class).doClick();
        });
        waitFor("the RAM structure is sent", () -> messages().subList(before, messages().size()).contains("Parameters are successfully sent."));
        UCalibration fitted = new UCalibration(3701L, 464851);
        // 21 two-byte records are read, and only as many leading bytes as the fitted calibration's
        // RAM form are compared.
        assertArrayEquals(fitted.toRAMBytes(), java.util.Arrays.copyOf(file(0x1001, 21), fitted.toRAMBytes().length));
        save(panel);
        Calibration stored = whole(read().getCalibrationSegmentUIsMap().get("C2.FCC.04"), 0x0102).getChannels().get(1).getCalibrations().get(0);
        // The first stored calibration of channel 1 must serialize byte for byte like the fitted
        // one.
        assertArrayEquals(bytes(fitted.toBytes()), bytes(stored.toBytes()));
    }

    @Test(timeout = 20000)
    public void e_calibrationDefaultsAreSavedToTheFileAndLoadedBack() throws Exception {
        CalibrationPanel panel = CalibrationPanel.getCalibrationPanel();
        // The defaults file is backed up first and then restored or deleted in finally, so the
        // test leaves it as it found it even on failure.
        Path calparam = Paths.get(RootData.getAppDir(), "settings", "calparam.obj");
        byte[] before = Files.exists(calparam) ? Files.readAllBytes(calparam) : null;
        String[][] values = {{"textVmin", "0.5"}, {"textVmax", "9.5"}, {"textQW_1", "100"}, {"textQW_2", "4000"}};
        try {
            onEdt(() -> panel.initView("AOut calibration", true));
            AOutCalibrationPanel aOut = only(panel, AOutCalibrationPanel.class, 0);
            onEdt(() -> {
                field(aOut, "calibrateButton", AbstractButton.class).doClick();
                for (String[] v : values) {
                    field(aOut, v[0], JTextField.class).setText(v[1]);
                }
                field(aOut, "saveDefaultButton", AbstractButton.class).doClick();
            });
            // Asserted without waiting, which relies on the message box being shown modally inside
            // the click, so the answerer records it before onEdt returns.
            assertTrue(messages().contains("Default parameters are saved successfully"));

            // A new view followed by Calibrate must fill the four fields with the saved defaults.
            onEdt(() -> panel.initView("AOut calibration", true));
            AOutCalibrationPanel again = only(panel, AOutCalibrationPanel.class, 0);
            onEdt(() -> field(again, "calibrateButton", AbstractButton.class).doClick());
            for (String[] v : values) {
                assertEquals(v[1], field(again, v[0], JTextField.class).getText());
            }
        } finally {
            if (before == null) {
                Files.deleteIfExists(calparam);
            } else {
                Files.write(calparam, before);
            }
        }
    }

    @Test(timeout = 20000)
    public void f_invalidEntriesSendNothing() throws Exception {
        CalibrationPanel panel = CalibrationPanel.getCalibrationPanel();
        // an NTC calibration without a usable reading keeps Rin
        force("IW1", 0);
        onEdt(() -> panel.initView("NTC calibration", true));
        NTCCalibrationPanel ntc = only(panel, NTCCalibrationPanel.class, 1);
        waitFor("the live NTC value", () -> texts(ntc).contains(" 0"));
        // Rin is captured before the click so that the assertion proves the click changed nothing.
        long rin = ntc.getRin();
        onEdt(() -> {
            first(ntc, JTextField.class, true).setText("10000");
            first(ntc, AbstractButton.class, false).doClick();
        });
        assertEquals(rin, ntc.getRin());
        assertTrue(messages().contains("No valid value has been read from the input yet."));
        // a QT threshold that is no byte stops the save before anything is written
        onEdt(() -> panel.initView("QT calibration", true));
        QTCalibrationPanel qt = only(panel, QTCalibrationPanel.class, 1);
        onEdt(() -> {
            first(qt, JTextField.class, true).setText("300");
            // Threshold 300 is out of byte range for key 2, and saveQTPanel is called directly in
            // the same event-thread task.
            panel.saveQTPanel(null);
        });
        assertTrue(messages().contains("Key 2: the threshold must be a number from 1 to 255."));
        // A fresh read still shows the earlier threshold 15 for key 2, so nothing reached the
        // device.
        assertEquals(15, read().getCalibrationSegmentQT().getTasters().get(1).getThreshold());
    }

    @Test(timeout = 20000)
    public void z_withoutTheDeviceTheTabReportsTheCommunicationError() throws Exception {
        // The name sorts last because this test stops the PLC for good; any read after it would
        // fail.
        plc.destroy();
        plc.waitFor(10, TimeUnit.SECONDS);
        onEdt(() -> field(BiosParamsTab.getBiosParamsTab(), "readButton", AbstractButton.class).doClick());
        String error = RootData.language.getString("msg.err69");
        // Only the start of the message is matched, so text that follows the language string does
        // not matter.
        waitFor("the communication error", () -> messages().stream().anyMatch(m -> m.startsWith(error)));
    }

    /* ------------------------------------------------------------------ helpers */

    /** Save as the user does, answering Yes; done once the tab has read the device again and polls on. */
    private static void save(CalibrationPanel panel) throws Exception {
        // Only messages after this point count toward the save.
        int before = messages().size();
        onEdt(() -> field(panel, "saveButton", AbstractButton.class).doClick());
        waitFor("the segment is saved", () -> messages().subList(before, messages().size()).contains("Parameters are successfully saved."));
        // The second wait keeps the next step from starting while the tab is still reading the
        // device again.
        waitFor("the device is read again", () -> "Online".equals(field(panel, "timerStatus", JLabel.class).getText()));
    }

    /** The segment read back is whole on the device: its file holds exactly the segment's bytes, check byte last. */
    private static <S extends com.velvefen.cmanufactureutility.segment.Segment> S whole(S segment, int fileNumber) throws Exception {
        byte[] bytes = bytes(segment.toBytes());
        // Records are two bytes, so half the byte count reads exactly the segment; for example, a
        // 256-byte dimmer segment reads 128 records.
        assertArrayEquals(bytes, file(fileNumber, bytes.length / 2));
        return segment;
    }

    /**
     * Stops the tab's poll timer and waits 250 ms so that a request already on the line can finish
     * before a helper opens its own connection on the port.
     */
    private static void quiet() throws InterruptedException {
        CalibrationPanel.getCalibrationPanel().stopTimer();
        Thread.sleep(250);
    }

    /**
     * Copies only up to the limit, since the backing array can be longer than the data written.
     */
    private static byte[] bytes(java.nio.ByteBuffer buffer) {
        return java.util.Arrays.copyOf(buffer.array(), buffer.limit());
    }

    /**
     * Packs two ints little-endian into 8 bytes, the gain and offset layout compared with the AOut
     * RAM file; le(65536, 0) gives 00 00 01 00 00 00 00 00.
     */
    private static byte[] le(int a, int b) {
        return java.nio.ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(a).putInt(b).array();
    }

    /**
     * Reads every BIOS parameter afresh with polling paused, running the reader on the calling
     * thread.
     */
    private static ReadBIOSParameters read() throws InterruptedException {
        quiet();
        ReadBIOSParameters parameters = new ReadBIOSParameters();
        parameters.run();
        return parameters;
    }

    /**
     * Reads at most 64 records per request and appends each part; for example, 128 records take
     * two requests, starting at 0 and at 64.
     */
    private static byte[] file(int number, int records) throws Exception {
        quiet();
        try (ModbusCommunicator c = ModbusCommunicator.createModbusRTUCommunicator(port)) {
            c.open();
            byte[] all = new byte[0];
            for (int at = 0; at < records; at += 64) {
                byte[] part = c.readFile(1, number, at, Math.min(64, records - at));
                all = java.util.Arrays.copyOf(all, all.length + part.length);
                System.arraycopy(part, 0, all, all.length - part.length, part.length);
            }
            return all;
        }
    }

    /**
     * Splits a name like IW3 into type IW, by removing the digits, and index 3, by removing the
     * rest, then forces the value on PLC 1.
     */
    private static void force(String register, long value) throws Exception {
        quiet();
        try (ModbusCommunicator c = ModbusCommunicator.createModbusRTUCommunicator(port)) {
            c.open();
            c.forceValue(1, ModbusObjectRegisterType.valueOf(register.replaceAll("\\d", "")), Integer.parseInt(register.replaceAll("\\D", "")), (int) value);
        }
    }

    /**
     * All names go into one object set that a single monitor request fills; each value is cast to
     * long in the order of the names.
     */
    private static long[] registers(String... names) throws Exception {
        quiet();
        ModbusObjectData data = new ModbusObjectData();
        for (String name : names) {
            data.addRegister(name);
        }
        try (ModbusCommunicator c = ModbusCommunicator.createModbusRTUCommunicator(port)) {
            c.open();
            data.update(c.monitor(1, data));
        }
        long[] values = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            values[i] = (long) data.getValue(i);
        }
        return values;
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate while the answerer adds.
     */
    private static List<String> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /**
     * Returns the match at index in a depth-first walk below the panel; get throws when fewer are
     * found.
     */
    private static <T> T only(CalibrationPanel panel, Class<T> type, int index) {
        List<T> found = new ArrayList<>();
        collect(panel, type, found::add);
        return found.get(index);
    }

    /**
     * With exactly set, subclasses of the type are skipped; get throws when nothing matches.
     */
    private static <T> T first(Container c, Class<T> type, boolean exactly) {
        List<T> found = new ArrayList<>();
        collect(c, type, found::add);
        return found.stream().filter(t -> !exactly || t.getClass() == type).findFirst().get();
    }

    private static List<String> texts(Container c) {
        List<String> texts = new ArrayList<>();
        collect(c, JLabel.class, l -> texts.add(l.getText()));
        return texts;
    }

    /**
     * Depth-first walk, each parent before its children, in component order, so indexes in only
     * and first follow the layout order.
     */
    private static <T> void collect(Container c, Class<T> type, java.util.function.Consumer<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.accept(type.cast(child));
            }
            if (child instanceof Container) {
                collect((Container) child, type, found);
            }
        }
    }

    /**
     * Looks only at fields declared on the object's own class, not inherited ones; a missing field
     * becomes an IllegalStateException and a wrong type a ClassCastException.
     */
    private static <T> T field(Object owner, String name, Class<T> type) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return type.cast(f.get(owner));
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void onEdt(Runnable r) throws Exception {
        // An exception in the task reaches the test wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 100 ms for up to 15 seconds, within every test timeout, and on failure lists
        // the recorded messages to show which dialogs appeared.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (condition.call()) {
                return;
            }
        }
        fail("timed out waiting for " + what + "; messages: " + messages());
    }
}
