package sybetro.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.ModbusObjectDataRegister;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sybetro.ToolsJobSupport;
import sybetro.project.Project;
import sybetro.online.communication.view.WriteToPLCDialog;

/**
 * Online > Write to PLC from the program's start: a C2 PLC on Modbus RTU (the PLC stand-in on a
 * socat pty, which also takes the firmware of Online > Upgrade PLC), the PLC Sim (its eplc.sh in
 * ~/plcsim) and an M4 device (its web side, and Debian's OpenSSH server with the device's eplc.sh
 * in root's home).
 */
public class WriteToPLCTest {

    /**
     * Stays null when socat is missing, which is the flag the RTU tests assume on.
     */
    private static Process plc;
    private static int tcpPort;
    /**
     * Path of the pty under Online.home that the dialog is pointed at as its COM port.
     */
    private static String line;

    @BeforeClass
    public static void start() throws Exception {
        Online.startIde();
        List<String> out = new ArrayList<>();
        if (new File("/usr/bin/socat").canExecute()) {
            line = Online.home + "/COM9";
            plc = Online.start(out, "stubs/plc/PlcStandIn.java", "tcp=0", "c2=C2.FCC.04", "rtu=" + line);
            tcpPort = Integer.parseInt(out.get(0).replaceAll(".*:(\\d+) .*", "$1"));
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        Online.stop(plc);
    }

    /**
     * The label is picked by its border and opacity rather than by text, because its text is what
     * is being read; the lookup runs on the event thread.
     */
    private static String status(JDialog d) throws Exception {
        return Online.onEdt(() -> Online.find(d, JLabel.class, l -> l.getBorder() != null && l.isOpaque()).getText());
    }

    private static JDialog writeDialog() throws Exception {
        return Online.dialog(d -> d instanceof WriteToPLCDialog, "the write dialog");
    }

    @Test
    public void writesTheProgramToAC2PlcAndRunsIt() throws Exception {
        assumeTrue("socat is needed for the RTU line", plc != null);
        Project p = Online.project("C2 Series");
        // an odd length: the last record is one byte short of a register
        byte[] program = new byte[301];
        // The cast wraps modulo 256, e.g. i = 40 gives 280, stored as 24, so the bytes are not a
        // plain counting sequence.
        for (int i = 0; i < program.length; i++) {
            program[i] = (byte) (i * 7);
        }
        Path bin = p.getDirectory().toPath().resolve("dist/P1.bin");
        Files.createDirectories(bin.getParent());
        Files.write(bin, program);
        Online.communication("COM", line, "127.0.0.1");

        Online.later(() -> Actions.writeToPLC(false));
        JDialog d = writeDialog();
        assertEquals("Idle", status(d));
        Online.click(d, "Send");
        // Waits up to 20 s for the progress bar's string to read "Done" before the read-back
        // starts.
        Online.await(() -> Online.find(d, javax.swing.JProgressBar.class, b -> "Done".equals(b.getString())), 20000, "the transfer");
        try (ModbusCommunicator tcp = ModbusCommunicator.createModbusIPCommunicator("127.0.0.1", tcpPort)) {
            tcp.open();
            byte[] stored = new byte[0];
            // 301 bytes fill 151 two-byte records. They are read as 50, 50, 50 and 1 records from
            // offsets 0, 50, 100 and 150, giving 302 bytes.
            for (int record = 0; record < 151; record += 50) {
                byte[] part = tcp.readFile(1, 1, record, Math.min(50, 151 - record));
                byte[] joined = Arrays.copyOf(stored, stored.length + part.length);
                System.arraycopy(part, 0, joined, stored.length, part.length);
                stored = joined;
            }
            // Only the first 301 bytes are compared, so the padding byte of the last record is not
            // checked.
            assertArrayEquals(program, Arrays.copyOf(stored, program.length));
        }
        Online.click(d, "Run");
        Online.await(() -> "Running".equals(status(d)), 5000, "the PLC to run");
        Online.click(d, "OK");
    }

    /**
     * Opens a fresh Modbus TCP connection on each call and returns the value of register SW6 from
     * unit 1; it is called repeatedly while polling for the build to change.
     */
    private static long sw6() throws Exception {
        try (ModbusCommunicator tcp = ModbusCommunicator.createModbusIPCommunicator("127.0.0.1", tcpPort)) {
            tcp.open();
            ModbusObjectData data = new ModbusObjectData();
            data.addRegister("SW6");
            data.update(tcp.monitor(1, data));
            return ((ModbusObjectDataRegister) data.getData().get(0)).getValue();
        }
    }

    @Test
    public void upgradesTheFirmwareOfAC2PlcFromTheOnlineMenu() throws Exception {
        assumeTrue("socat is needed for the RTU line", plc != null);
        // the C2 on the line is upgraded whatever the project's own device is
        Online.project("PLC Sim");
        byte[] image = new byte[100];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 3);
        }
        File bin = Files.write(Online.home.toPath().resolve("firmware.bin"), image).toFile();
        Online.communication("COM", line, "127.0.0.1");
        // The build before the upgrade, so the test can wait for it to become exactly one more.
        long build = sw6();

        // Online > Upgrade PLC asks for the image; Idle puts the device into its upgrade mode, Send writes the image
        ToolsJobSupport.menu("action.upgradePLC");
        // The chooser is looked up inside the showing window, and its selection is set and
        // approved on the event thread.
        JFileChooser chooser = ToolsJobSupport.find(ToolsJobSupport.showing(JFileChooser.class), c -> c instanceof JFileChooser);
        Online.onEdt(() -> {
            chooser.setSelectedFile(bin);
            chooser.approveSelection();
            return null;
        });
        JDialog d = writeDialog();
        Online.click(d, "Idle");
        // Pressing Idle must show a message that mentions Send before the image is written.
        assertTrue(Online.message().contains("press Send"));
        // nothing polls the project's PLC Sim over the forced state
        Thread.sleep(1500);
        // After the pause the label must still read Idle, so nothing has replaced the forced
        // state.
        assertEquals("Idle", status(d));
        Online.click(d, "Send");
        assertTrue(Online.message().contains("press Run"));
        try (ModbusCommunicator tcp = ModbusCommunicator.createModbusIPCommunicator("127.0.0.1", tcpPort)) {
            tcp.open();
            // The 100-byte image is exactly 50 two-byte records, so a single read from record 0
            // covers all of it.
            assertArrayEquals(image, tcp.readFile(1, 1, 0, 50));
        }
        // Run installs it: the device's build counts up
        Online.click(d, "Run");
        Online.await(() -> sw6() == build + 1, 5000, "the firmware installed");
        Online.click(d, "OK");
    }

    @Test
    public void aC2PlcThatDoesNotAnswerGetsTheError() throws Exception {
        // Needs no socat: the port path does not exist, so the write must end in a non-empty
        // message.
        Project p = Online.project("C2 Series");
        Files.createDirectories(p.getDirectory().toPath().resolve("dist"));
        Files.write(p.getDirectory().toPath().resolve("dist/P1.bin"), new byte[16]);
        Online.communication("COM", Online.home + "/NOPORT", "127.0.0.1");
        Online.later(() -> Actions.writeToPLC(false));
        assertTrue(Online.message().length() > 0);
    }

    @Test
    public void writesToThePlcSimAndRunsStopsAndRestartsIt() throws Exception {
        Path sim = Online.home.toPath().resolve("plcsim");
        Files.createDirectories(sim.resolve("new"));
        Files.copy(Paths.get("stubs/plcsim/eplc.sh"), sim.resolve("eplc.sh"), StandardCopyOption.REPLACE_EXISTING);
        // The sim script starts from "run", so the dialog's first status is expected to be
        // Running.
        Files.write(sim.resolve("status.txt"), "run\n".getBytes());
        Project p = Online.project("PLC Sim");
        Path app = Files.createTempDirectory(Online.home.toPath(), "app");
        // The program writes started.txt in its working directory and then sleeps, so it stays
        // alive while the test drives Restart and Idle.
        Files.write(app.resolve("eplcapp"), "#!/bin/sh\necho started > started.txt\nexec sleep 30\n".getBytes());
        app.resolve("eplcapp").toFile().setExecutable(true);
        Files.createDirectories(p.getDirectory().toPath().resolve("dist"));
        Path tar = p.getDirectory().toPath().resolve("dist/P1.tar.gz");
        // Exit code 0 is required so a broken archive fails here and not later in the dialog.
        assertEquals(0, new ProcessBuilder("tar", "czf", tar.toString(), "-C", app.toString(), "eplcapp").start().waitFor());

        Online.later(() -> Actions.writeToPLC(false));
        JDialog d = writeDialog();
        Online.await(() -> "Running".equals(status(d)), 5000, "the status from status.txt");
        Online.click(d, "Idle");
        Online.await(() -> "Idle".equals(status(d)), 5000, "idle");
        Online.click(d, "Send");
        String sent = Online.message();
        assertTrue(sent, sent.contains("Write to PLC"));
        // The sent archive must land byte for byte as new/eplcapp.tar.gz in the sim directory.
        assertArrayEquals(Files.readAllBytes(tar), Files.readAllBytes(sim.resolve("new/eplcapp.tar.gz")));
        Online.click(d, "Run");
        // The wait looks for started.txt under plcsim/app, so the program is expected to run there
        // once Run unpacks it.
        Online.await(() -> Files.exists(sim.resolve("app/started.txt")), 5000, "the program to start");
        assertEquals("run", new String(Files.readAllBytes(sim.resolve("status.txt"))).trim());
        Online.click(d, "Restart");
        Online.await(() -> "Running".equals(status(d)), 5000, "the restart");
        Online.click(d, "Idle");
        // Idle is checked on the device side, through status.txt, rather than through the label.
        Online.await(() -> "idle".equals(new String(Files.readAllBytes(sim.resolve("status.txt"))).trim()), 5000, "stop");
        // closed from its title bar, the dialog ends its status poll as OK does
        Online.onEdt(() -> {
            d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // java.util.Timer threads are named "Timer-" plus a number by default, so no such thread
        // left means the poll ended.
        Online.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")), 10000, "the status poll to end");
    }

    /**
     * Any connection refused or other I/O error counts as closed; used both to wait for sshd and
     * to make sure port 22 was free beforehand.
     */
    private static boolean sshPortOpen() {
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", 22)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Test
    public void writesToAnM4DeviceAndRunsStopsAndRestartsItOverSsh() throws Exception {
        assumeTrue("Debian's OpenSSH server and client, unshare and root are needed", new File("/usr/sbin/sshd").exists()
                && new File("/usr/bin/ssh").exists() && new File("/usr/bin/unshare").exists() && "root".equals(System.getProperty("user.name")));
        assumeTrue("127.0.0.1:22 is free", !sshPortOpen());
        Path dir = Files.createTempDirectory(Online.home.toPath(), "sshd");
        Path device = dir.resolve("home");
        Files.createDirectories(device.resolve("new"));
        Files.copy(Paths.get("stubs/plcsim/eplc.sh"), device.resolve("eplc.sh"));
        // The device script is put into its stopped state before the dialog opens, so the dialog's
        // first read is expected to be Idle.
        assertEquals(0, new ProcessBuilder(device.resolve("eplc.sh").toString(), "stop").start().waitFor());
        Project p = Online.project("M4 Series");
        Path build = Files.createDirectories(p.getDirectory().toPath().resolve("build"));
        // The key pair is made with an empty passphrase under the project's build directory, and
        // its public half becomes the server's authorized_keys.
        assertEquals(0, new ProcessBuilder("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", build.resolve("id_rsa").toString()).start().waitFor());
        Files.copy(build.resolve("id_rsa.pub"), dir.resolve("authorized_keys"));
        Path app = Files.createTempDirectory(Online.home.toPath(), "app");
        // After Run, this file is expected under the device's data directory, which shows the
        // archive was unpacked there.
        Files.write(app.resolve("version.conf"), "projectName=P1\n".getBytes());
        Path tar = Files.createDirectories(p.getDirectory().toPath().resolve("dist")).resolve("P1.tar.gz");
        assertEquals(0, new ProcessBuilder("tar", "czf", tar.toString(), "-C", app.toString(), "version.conf").start().waitFor());
        Process sshd = new ProcessBuilder("stubs/sshd/start-sshd.sh", dir.toString()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("sshd.log").toFile()).start();
        // Starts as null so the finally block can stop whatever was started.
        Process http = null;
        try {
            Online.await(WriteToPLCTest::sshPortOpen, 10000, "sshd");
            // The web side serves the device directory on port 80; the dialog reads the device
            // state over it.
            http = Online.start(new ArrayList<>(), "stubs/m4/M4Http.java", device.toString(), "80");
            // IP mode with an empty line, so only the address is used.
            Online.communication("IP", "", "127.0.0.1");
            Online.later(() -> Actions.writeToPLC(false));
            JDialog d = writeDialog();
            Online.await(() -> "Idle".equals(status(d)), 5000, "the state read over HTTP");
            Online.click(d, "Send");
            Online.await(() -> Online.find(d, javax.swing.JProgressBar.class, b -> "Done".equals(b.getString())), 15000, "the upload");
            assertArrayEquals(Files.readAllBytes(tar), Files.readAllBytes(device.resolve("new/eplcapp.tar.gz")));
            Online.click(d, "Run");
            Online.await(() -> "Running".equals(status(d)), 10000, "the device to run");
            assertTrue(new String(Files.readAllBytes(device.resolve("data/version.conf"))).contains("projectName=P1"));
            Online.click(d, "Idle");
            Online.await(() -> "Idle".equals(status(d)), 10000, "the device to stop");
            Online.click(d, "Restart");
            Online.await(() -> "run".equals(new String(Files.readAllBytes(device.resolve("status.txt"))).trim()), 10000, "the restart");
            // a restart that fails gives the buttons back
            sshd.destroy();
            Online.await(() -> !sshPortOpen(), 10000, "sshd to stop");
            Online.click(d, "Restart");
            // With sshd gone, Restart must fail with a message and leave the buttons usable for
            // OK.
            assertTrue(Online.message().length() > 0);
            // the poll after the transfer stops after its first error
            Online.stop(http);
            // Stopping the web side must make the poll report an error that names status.txt.
            assertTrue(Online.message().contains("status.txt"));
            Online.noMessage(2500);
            Online.click(d, "OK");
            // OK cancels the dialog's status poll (a java.util.Timer); one still running ends before
            // the web side stops, or its error would reach the next test
            Online.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")), 10000, "the status poll to end");
        } finally {
            // Runs on every exit path; sshd is waited on for at most 10 s so a stuck server cannot
            // hang the run.
            Online.stop(http);
            sshd.destroy();
            sshd.waitFor(10, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    @Test
    public void anM4DeviceWhoseWebSideStopsGetsTheError() throws Exception {
        Path device = Files.createTempDirectory(Online.home.toPath(), "m4");
        Files.createDirectories(device.resolve("data"));
        Files.write(device.resolve("data/status.txt"), "idle\n".getBytes());
        Process http = null;
        try {
            http = Online.start(new ArrayList<>(), "stubs/m4/M4Http.java", device.toString(), "80");
        } catch (AssertionError portTaken) {
            assumeTrue("port 80 of 127.0.0.1 is free", false);
        }
        try {
            Project p = Online.project("M4 Series");
            Files.createDirectories(p.getDirectory().toPath().resolve("dist"));
            // Ten zero bytes are enough, since no upload happens in this test.
            Files.write(p.getDirectory().toPath().resolve("dist/P1.tar.gz"), new byte[10]);
            Online.communication("IP", "", "127.0.0.1");
            Online.later(() -> Actions.writeToPLC(false));
            JDialog d = writeDialog();
            Online.await(() -> "Idle".equals(status(d)), 5000, "the state read over HTTP");
            // Stopped only after the dialog has read Idle once, so the error comes from the
            // running poll.
            Online.stop(http);
            assertTrue(Online.message().contains("status.txt"));
            Online.click(d, "OK");
        } finally {
            // A second stop covers failures between the start and the stop above.
            Online.stop(http);
        }
    }
}
