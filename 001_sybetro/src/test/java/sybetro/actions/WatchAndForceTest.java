package sybetro.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.ModbusObjectDataRegister;
import com.velvefen.modbus.ModbusObjectDataUnit;
import com.vlsolutions.swing.table.VLJTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sybetro.online.OnlineStatus;
import sybetro.online.WatchWindowMonitor;
import sybetro.project.Project;
import sybetro.project.watchWindow.WatchTable;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * The watch window and the force dialogs against a C2 PLC on Modbus RTU (the PLC stand-in on a
 * socat pty); what was forced is read back from the stand-in over Modbus TCP.
 */
public class WatchAndForceTest {

    /**
     * Stays null when socat is missing; the RTU test then skips itself, and Online.stop ignores
     * null.
     */
    private static Process plc;
    private static int tcpPort;
    private static String line;

    @BeforeClass
    public static void start() throws Exception {
        Online.startIde();
        List<String> out = new ArrayList<>();
        if (new File("/usr/bin/socat").canExecute()) {
            line = Online.home + "/COM7";
            plc = Online.start(out, "stubs/plc/PlcStandIn.java", "tcp=0", "rtu=" + line);
            tcpPort = Integer.parseInt(out.get(0).replaceAll(".*:(\\d+) .*", "$1"));
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        Online.stop(plc);
    }

    @After
    public void stopWatching() throws Exception {
        // All tests share one main window, so watching is switched off on the event thread before
        // the next test begins.
        Online.onEdt(() -> {
            OnlineStatus.getOnlineStatus().setWatchMonitorActive(false);
            return null;
        });
    }

    /** The stand-in's value of a register, and whether it is forced, over Modbus TCP. */
    private static String device(String register) throws Exception {
        // Opens a new connection on every call and reads one register from unit 1. The result is
        // its value, with " forced" added when forced: "1 forced" while QX0 is forced, "0" once
        // deforced.
        try (ModbusCommunicator tcp = ModbusCommunicator.createModbusIPCommunicator("127.0.0.1", tcpPort)) {
            tcp.open();
            ModbusObjectData data = new ModbusObjectData();
            data.addRegister(register);
            data.update(tcp.monitor(1, data));
            ModbusObjectDataUnit unit = data.getData().get(0);
            return ((ModbusObjectDataRegister) unit).getValue() + (((ModbusObjectDataRegister) unit).isForced() ? " forced" : "");
        }
    }

    private static Map<String, AbstractButton> buttons() {
        return MainWindow.getMainWindow().getWatchWindowsEditor().getWatchButtonsHashtable();
    }

    private static void clickOnRow(String button, int row) throws Exception {
        Online.onEdt(() -> {
            clickOnRow0(button, row);
            return null;
        });
    }

    /**
     * Selects the row and clicks as a user does. The monitor thread refreshes the table outside the
     * event thread and puts back the row that was selected when its cycle began, so the click holds
     * the watch monitor's lock: no cycle runs between the selection and the click.
     */
    private static void clickOnRow0(String button, int row) {
        synchronized (WatchWindowMonitor.getWatchWindowMonitor()) {
            MainWindow.getMainWindow().getWatchWindowsEditor().getTable().setRowSelectionInterval(row, row);
            buttons().get(button).doClick();
        }
    }

    /** Add watch, the variable typed into the new row and Enter, on the event thread. */
    private static void addWatch(String variable) {
        VLJTable table = MainWindow.getMainWindow().getWatchWindowsEditor().getTable();
        // The cast and stopCellEditing below require this click to leave the new row's cell in
        // edit mode. Stopping the edit commits the typed name.
        buttons().get("btnAddNewWatch").doClick();
        ((JTextField) table.getEditorComponent()).setText(variable);
        table.getCellEditor().stopCellEditing();
    }

    @Test
    public void watchesValuesForcesAndDeforcesThem() throws Exception {
        assumeTrue("socat is needed for the RTU line", plc != null);
        Project p = Online.project("C2 Series");
        Online.communication("COM", line, "127.0.0.1");
        WatchTable watch = p.getWatchTable();
        Online.onEdt(() -> {
            // PUMP names QX0, so the rows are 0 MW10, 1 PUMP and 2 QW1; the last is added to the
            // table directly.
            p.getUserSymbolsTable().addEntry0("PUMP", "QX0");
            addWatch("MW10");
            addWatch("PUMP");
            watch.addEntry("QW1");
            return null;
        });
        try (ModbusCommunicator tcp = ModbusCommunicator.createModbusIPCommunicator("127.0.0.1", tcpPort)) {
            tcp.open();
            // Register 10 is written before watching starts and must appear as MW10's value, 1234.
            tcp.writeSingleRegister(1, 10, 1234);
        }
        Online.onEdt(() -> {
            buttons().get("btnActivateWatch").doClick();
            return null;
        });
        Online.await(() -> "1234".equals(watch.getEntry(0).getValue())
                && "0".equals(MainWindow.getMainWindow().getWatchWindowsEditor().getWatchTableModel().getValueAt(1, 1)), 5000, "MW10 and PUMP in the watch window");
        try (ModbusCommunicator tcp = ModbusCommunicator.createModbusIPCommunicator("127.0.0.1", tcpPort)) {
            tcp.open();
            tcp.writeSingleRegister(1, 10, 99);
        }
        Online.await(() -> "99".equals(watch.getEntry(0).getValue()), 5000, "the new value of MW10");
        // In hex, 99 appears as 0x0063: four hex digits after a 0x prefix.
        clickOnRow("btnHex", 0);
        Online.await(() -> "0x0063".equals(MainWindow.getMainWindow().getWatchWindowsEditor().getWatchTableModel().getValueAt(0, 1)), 5000, "MW10 in hex");
        clickOnRow("btnFilter", 0);
        Online.await(() -> MainWindow.getMainWindow().getWatchWindowsEditor().getTable().isFilterHeaderVisible(), 5000, "the filter row");

        // Force 1 toggles. The first click forces QX0 to 1; the second clicks removes the force
        // and leaves plain "0".
        clickOnRow("btnForce1", 1);
        Online.await(() -> device("QX0").equals("1 forced"), 5000, "QX0 forced to 1 in the PLC");
        clickOnRow("btnForce1", 1);
        Online.await(() -> device("QX0").equals("0"), 5000, "QX0 deforced by switching Force 1 off");
        clickOnRow("btnForce0", 1);
        Online.await(() -> device("QX0").equals("0 forced"), 5000, "QX0 forced to 0 in the PLC");
        // Analogue force opens a modal input box, so the row click runs later on the event thread
        // while answer types 321. A second click on the row removes the force.
        Online.later(() -> clickOnRow0("btnForceAnalogue", 2));
        Online.answer("321");
        Online.await(() -> device("QW1").equals("321 forced"), 5000, "QW1 forced to 321");
        clickOnRow("btnForceAnalogue", 2);
        Online.await(() -> device("QW1").equals("0"), 5000, "QW1 deforced");

        // the force dialogs: "ADDR=value" and "ADDR", an invalid expression gets the error
        Online.later(Actions::forceDialog);
        // 0x1F is parsed as 31.
        Online.answer("MW5=0x1F");
        Online.await(() -> device("MW5").equals("31"), 5000, "MW5 forced");
        Online.later(Actions::forceDialog);
        Online.answer("MW5=abc");
        assertTrue(Online.message().contains("MW5=abc"));
        // a register the PLC does not have: the force is refused and the watch goes on
        Online.later(Actions::forceDialog);
        // The refusal must not stop the watch: 55 written afterwards still appears, as 0x0037,
        // because hex view remains on for row 0.
        Online.answer("MW2000=1");
        assertTrue(Online.message().length() > 0);
        try (ModbusCommunicator tcp = ModbusCommunicator.createModbusIPCommunicator("127.0.0.1", tcpPort)) {
            tcp.open();
            tcp.writeSingleRegister(1, 10, 55);
        }
        Online.await(() -> "0x0037".equals(MainWindow.getMainWindow().getWatchWindowsEditor().getWatchTableModel().getValueAt(0, 1)), 5000, "MW10 after the refused force");
        Online.later(Actions::deforceDialog);
        // Deforce accepts a symbol name as well as an address.
        Online.answer("PUMP");
        Online.await(() -> device("QX0").equals("0"), 5000, "QX0 deforced");

        // A second click on Activate stops watching, and the entry's value falls back to "<no
        // value>".
        Online.onEdt(() -> {
            buttons().get("btnActivateWatch").doClick();
            return null;
        });
        assertFalse(OnlineStatus.getOnlineStatus().isWatchMonitorActive());
        assertEquals("<no value>", watch.getEntry(0).getValue());
    }

    @Test
    public void watchingAPlcThatIsNotThereReportsTheError() throws Exception {
        Project p = Online.project("C2 Series");
        Online.communication("COM", Online.home + "/NOPORT", "127.0.0.1");
        p.getWatchTable().addEntry("MW10");
        Online.later(() -> buttons().get("btnActivateWatch").doClick());
        assertTrue(Online.message().length() > 0);
        Online.await(() -> !OnlineStatus.getOnlineStatus().isWatchMonitorActive(), 5000, "the watch to stop");
    }
}
