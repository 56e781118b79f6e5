package sybetro.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.enums.ModbusObjectRegisterType;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import sybetro.online.communication.view.DevInfoDialog;
import sybetro.online.communication.view.IOConfigDialog;
import sybetro.online.communication.view.IOParamDialog;
import sybetro.online.communication.view.SlotParamDialog;
import sybetro.online.synctime.view.SyncTimeDialog;
import sybetro.project.Project;

/**
 * Online tools against the stand-ins on the fixed ports the program uses on 127.0.0.1: the PLC
 * (Modbus TCP 502, and RTU on a pty), an M4 device's web side (HTTP 80) and a BACnet/IP device
 * (UDP 47808).
 */
public class OnlineToolsTest {

    /**
     * startIde creates no second window when one already exists, so test classes sharing the JVM
     * reuse the same program.
     */
    @BeforeClass
    public static void startIde() throws Exception {
        Online.startIde();
    }

    private static Process startOrSkip(String... command) throws Exception {
        Online.startIde();
        try {
            return Online.start(new ArrayList<>(), command);
        } catch (AssertionError portTaken) {
            assumeTrue("the stand-in's port is free: " + String.join(" ", command), false);
            return null;
        }
    }

    /**
     * Collects every JTextField in depth-first order. The predicate adds the field and returns
     * false, so find never stops early and visits the whole tree. Indexes such as get(1) depend on
     * this order.
     */
    private static List<JTextField> fields(JDialog d) throws Exception {
        return Online.onEdt(() -> {
            List<JTextField> all = new ArrayList<>();
            Online.find(d, JTextField.class, f -> !all.add(f));
            return all;
        });
    }

    /**
     * Sets the first values.length fields in order; passing more values than there are fields
     * makes the call fail.
     */
    private static void fill(JDialog d, String... values) throws Exception {
        List<JTextField> f = fields(d);
        Online.onEdt(() -> {
            for (int i = 0; i < values.length; i++) {
                f.get(i).setText(values[i]);
            }
            return null;
        });
    }

    /**
     * Writes known values, overwrites the fields with zeros and reads them back. A field that then
     * shows the written value, such as 0 becoming 51, can only have been filled from the device.
     */
    @Test
    public void readsAndWritesSlotParametersIOParametersAndTheIOConfiguration() throws Exception {
        Process plc = startOrSkip("stubs/plc/PlcStandIn.java", "502");
        try {
            Online.project("M4 Series");
            Online.communication("IP", "", "127.0.0.1");

            Online.later(Actions::slotParameter);
            JDialog slots = Online.dialog(d -> d instanceof SlotParamDialog, "slot parameters");
            fill(slots, "2", "51", "1", "2", "1", "2");
            Online.click(slots, "Write");
            assertEquals("The slot parameters have been written.", Online.message());
            fill(slots, "2", "0", "0", "0", "0", "0");
            Online.click(slots, "Read");
            // Read is clicked through invokeLater, so the result has to be polled for.
            Online.await(() -> "51".equals(fields(slots).get(1).getText()), 5000, "the slot type read back");
            assertEquals("2", fields(slots).get(3).getText());
            Online.click(slots, "Cancel");

            Online.later(Actions::ioParameter);
            JDialog io = Online.dialog(d -> d instanceof IOParamDialog, "IO parameters");
            fill(io, "2", "1", "100", "2000");
            Online.click(io, "Write");
            assertEquals("The IO parameters have been written.", Online.message());
            fill(io, "2", "1", "0", "0");
            Online.click(io, "Read");
            Online.await(() -> "100".equals(fields(io).get(2).getText()), 5000, "the offset read back");
            assertEquals("2000", fields(io).get(3).getText());
            Online.click(io, "Cancel");

            Online.later(Actions::ioConfig);
            JDialog config = Online.dialog(d -> d instanceof IOConfigDialog, "IO configuration");
            JTable cards = Online.find(config, JTable.class, t -> true);
            assertEquals(1, (int) Online.onEdt(cards::getRowCount));
            assertEquals("51", String.valueOf(Online.onEdt(() -> cards.getValueAt(0, 2))));
            Online.click(config, "OK");

            Online.later(Actions::writeIoConfig);
            // The write first asks for confirmation; this box is told apart from others by having
            // a title as well as an option pane.
            Online.click(Online.dialog(d -> d.getTitle() != null && Online.find(d, javax.swing.JOptionPane.class, x -> true) != null, "confirm"), "Yes");
            assertEquals("The IO configuration was written.", Online.message());
            Online.later(Actions::updateIoConfig);
            Online.click(Online.dialog(d -> Online.find(d, javax.swing.JOptionPane.class, x -> true) != null, "confirm"), "Yes");
            assertEquals("The IO configuration was updated.", Online.message());
        } finally {
            Online.stop(plc);
        }
        // a write that fails reports only its error
        Online.later(Actions::ioParameter);
        JDialog io = Online.dialog(d -> d instanceof IOParamDialog, "IO parameters");
        fill(io, "2", "1", "100", "2000");
        Online.click(io, "Write");
        assertEquals("The IO parameters cannot be read.", Online.message());
        Online.noMessage(1000);
        Online.click(io, "Cancel");
        Online.later(Actions::ioConfig);
        // The IO configuration action reports its read error first and still opens its dialog.
        assertEquals("The IO configuration cannot be read.", Online.message());
        Online.click(Online.dialog(d -> d instanceof IOConfigDialog, "IO configuration"), "OK");
    }

    @Test
    public void showsTheDeviceInfoOfAnM4Device() throws Exception {
        // M4Http serves this directory. It holds new/eplcapp.tar.gz containing version.conf (P1,
        // version 1.2) and a copy of eplc.sh whose "start" must exit with code 0.
        Path device = Files.createTempDirectory(Online.home.toPath(), "m4");
        Files.createDirectories(device.resolve("new"));
        Files.copy(Paths.get("stubs/plcsim/eplc.sh"), device.resolve("eplc.sh"));
        Path app = Files.createTempDirectory(Online.home.toPath(), "app");
        Files.write(app.resolve("version.conf"), "projectName=P1\nprojectVersion=1.2\n".getBytes());
        assertEquals(0, new ProcessBuilder("tar", "czf", device.resolve("new/eplcapp.tar.gz").toString(), "-C", app.toString(), "version.conf")
                .start().waitFor());
        assertEquals(0, new ProcessBuilder(device.resolve("eplc.sh").toString(), "start").start().waitFor());
        Process http = startOrSkip("stubs/m4/M4Http.java", device.toString(), "80");
        try {
            Online.project("M4 Series");
            Online.communication("IP", "", "127.0.0.1");
            Online.later(Actions::deviceInfo);
            JDialog info = Online.dialog(d -> d instanceof DevInfoDialog, "device info");
            // Both values from version.conf must appear as label texts.
            assertTrue(Online.onEdt(() -> Online.find(info, JLabel.class, l -> "P1".equals(l.getText())) != null
                    && Online.find(info, JLabel.class, l -> "1.2".equals(l.getText())) != null));
            Online.click(info, "OK");
        } finally {
            Online.stop(http);
        }
    }

    private static JDialog syncDialog() throws Exception {
        Online.later(() -> SwingActions.syncDateTime.actionPerformed(new ActionEvent(this_, 0, "sync")));
        return Online.dialog(d -> d instanceof SyncTimeDialog, "the date/time dialog");
    }

    private static final Object this_ = new Object();

    /**
     * Dates are recognised by how a label's text ends: "2030." for the date the device starts
     * with, then the current year plus a dot after Synchronize. The second wait allows 15 s.
     */
    private static void readsAndSynchronises(JDialog d) throws Exception {
        Online.await(() -> Online.find(d, JLabel.class, l -> l.getText() != null && l.getText().endsWith("2030.")), 8000, "the device's date");
        Online.click(d, "Synchronize");
        String now = Year.now() + ".";
        Online.await(() -> Online.find(d, JLabel.class, l -> l.getText() != null && l.getText().endsWith(now)), 15000, "the synchronised date");
        Online.click(d, "Close");
    }

    @Test
    public void readsAndSynchronisesTheClockOfAC2PlcOverRtu() throws Exception {
        assumeTrue("socat is needed for the RTU line", new File("/usr/bin/socat").canExecute());
        String line = Files.createTempDirectory(Online.home.toPath(), "rtu") + "/COM6";
        List<String> out = new ArrayList<>();
        Online.startIde();
        Process plc = Online.start(out, "stubs/plc/PlcStandIn.java", "tcp=0", "rtu=" + line);
        try (ModbusCommunicator tcp = ModbusCommunicator.createModbusIPCommunicator("127.0.0.1", Integer.parseInt(out.get(0).replaceAll(".*:(\\d+) .*", "$1")))) {
            tcp.open();
            tcp.forceValue(1, ModbusObjectRegisterType.SB, 116, 2);
            tcp.forceValue(1, ModbusObjectRegisterType.SB, 117, 1);
            tcp.forceValue(1, ModbusObjectRegisterType.SB, 118, 30);
            tcp.forceValue(1, ModbusObjectRegisterType.SB, 120, 1);
            // a C2 type with a clock (the SAM3S types have none)
            Project p = Online.project("C2 Series");
            p.getConfiguration().setDeviceType("C2.FCC.04");
            p.getConfiguration().setProcessorType("AT91SAM4S8");
            Online.communication("COM", line, "127.0.0.1");
            readsAndSynchronises(syncDialog());
        } finally {
            Online.stop(plc);
        }
    }

    @Test
    public void readsAndSynchronisesTheClockOverBacnet() throws Exception {
        Process device = startOrSkip("stubs/bacnet/BacnetDevice.java", "47808", "clock=2030-01-02T03:04:05");
        try {
            Online.project("M4 Series");
            Online.communication("IP", "", "127.0.0.1");
            readsAndSynchronises(syncDialog());
            // closed while its sync runs, the dialog polls no more once the sync is done
            JDialog closed = syncDialog();
            // The first sync set the device clock to the current year, so this match shows the new
            // dialog has read the device.
            Online.await(() -> Online.find(closed, JLabel.class, l -> l.getText() != null && l.getText().endsWith(Year.now() + ".")), 8000, "the device's date");
            // Synchronize and the close request run in one event-thread task, so the window closes
            // while its sync is still running.
            Online.onEdt(() -> {
                Online.find(closed, javax.swing.AbstractButton.class, b -> "Synchronize".equals(b.getText())).doClick();
                closed.dispatchEvent(new java.awt.event.WindowEvent(closed, java.awt.event.WindowEvent.WINDOW_CLOSING));
                return null;
            });
            Thread.sleep(1500);
        } finally {
            Online.stop(device);
        }
        // With the device stopped, sync reports a message containing "no answer", no other box
        // follows for 3 s, and the dialog still opens.
        Online.later(() -> SwingActions.syncDateTime.actionPerformed(new ActionEvent(this_, 0, "sync")));
        assertTrue(Online.message().contains("no answer"));
        Online.noMessage(3000);
        Online.click(Online.dialog(d -> d instanceof SyncTimeDialog, "the date/time dialog"), "Close");
    }
}
