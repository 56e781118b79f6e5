package sybetro.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import app.components.editor.cfcEditor.GridPoint;
import app.moduls.iedpro.blockEditor.viewables.ViewableIn;
import app.moduls.iedpro.blockEditor.viewables.ViewableOut;
import app.moduls.iedpro.model.blockEditor.Block;
import app.moduls.iedpro.model.blockEditor.CFCModel;
import app.moduls.iedpro.model.blockEditor.In;
import app.moduls.iedpro.model.blockEditor.InMemento;
import app.moduls.iedpro.model.blockEditor.Out;
import app.moduls.iedpro.model.blockEditor.OutMemento;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.ModbusObjectDataRegister;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sybetro.online.OnlineStatus;
import sybetro.project.Project;
import sybetro.project.fb.FunctionBlock;
import sybetro.project.fb.view.FBModuleView;

/**
 * Online > Monitor on MAIN_FB of a C2 PLC on Modbus RTU (the PLC stand-in on a socat pty): pin
 * values follow the stand-in's memory, a selected pin is forced, monitor off restores the tabs.
 */
public class MonitorTest {

    private static Process plc;
    private static int tcpPort;
    private static String line;

    @BeforeClass
    public static void start() throws Exception {
        Online.startIde();
        List<String> out = new ArrayList<>();
        if (new File("/usr/bin/socat").canExecute()) {
            line = Online.home + "/COM5";
            plc = Online.start(out, "stubs/plc/PlcStandIn.java", "tcp=0", "rtu=" + line);
            tcpPort = Integer.parseInt(out.get(0).replaceAll(".*:(\\d+) .*", "$1"));
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        Online.stop(plc);
    }

    private static ModbusCommunicator tcp() throws Exception {
        ModbusCommunicator tcp = ModbusCommunicator.createModbusIPCommunicator("127.0.0.1", tcpPort);
        tcp.open();
        return tcp;
    }

    /** MAIN_FB with the input MW3 and the output QX0, as the editor saves it. */
    private static void writeMainFB(Project p) throws Exception {
        CFCModel model = new CFCModel();
        model.createMainBlock();
        Block main = model.getMainBlock();
        In in = new In(main, new InMemento("MW3", "WORD"), true, false);
        main.addIn(in);
        Out out = new Out(main, new OutMemento("QX0", "BIT"), true, false);
        main.addOut(out);
        FunctionBlock fb = new FunctionBlock("MAIN_FB", false);
        fb.updateViewables(Arrays.asList(new ViewableIn(in, new GridPoint(1, 2), 1), new ViewableOut(out, new GridPoint(20, 2), 1)),
                main.getBlocksAndOuts());
        JAXBContext.newInstance(FunctionBlock.class).createMarshaller().marshal(fb, new File(p.getDirectory(), "MAIN_FB.jfb"));
    }

    private static String pin(FBModuleView view, String address) {
        Pair<Boolean, String> v = view.getInputs().get(0).getViewEditor().getInOutCurrentValue(address);
        return v == null ? null : v.getRight() + (v.getLeft() ? " forced" : "");
    }

    @Test
    public void monitorsMainFbLiveForcesASelectedPinAndRestoresTheTabs() throws Exception {
        assumeTrue("socat is needed for the RTU line", plc != null);
        Project p = Online.project("C2 Series");
        writeMainFB(p);
        Online.communication("COM", line, "127.0.0.1");
        try (ModbusCommunicator tcp = tcp()) {
            tcp.writeSingleRegister(1, 3, 42);
        }
        Online.onEdt(() -> Actions.openFB(p, "MAIN_FB.jfb", false));
        FBModuleView view = Online.await(() -> p.getFunctionalBlock("MAIN_FB.jfb").getFunctionalBlockEditorTab(), 5000, "MAIN_FB's view");
        Online.onEdt(() -> {
            p.setActiveTab("$userSymbols");
            return null;
        });

        Online.onEdt(() -> {
            Actions.monitor();
            return null;
        });
        assertTrue(OnlineStatus.getOnlineStatus().isMonitorActive());
        Online.await(() -> "42".equals(pin(view, "MW3")), 5000, "MW3 on the pin");
        try (ModbusCommunicator tcp = tcp()) {
            tcp.writeSingleRegister(1, 3, 7);
        }
        Online.await(() -> "7".equals(pin(view, "MW3")), 5000, "the new value of MW3");

        ViewableOut q = view.getOutputs().get(0);
        Online.onEdt(() -> q.getViewEditor().selectedViewable(Collections.singletonList(q)));
        Online.later(() -> Actions.forceBitValue(true));
        Online.await(() -> "1 forced".equals(pin(view, "QX0")), 5000, "QX0 forced on the pin");
        try (ModbusCommunicator tcp = tcp()) {
            ModbusObjectData data = new ModbusObjectData();
            data.addRegister("QX0");
            data.update(tcp.monitor(1, data));
            assertTrue(((ModbusObjectDataRegister) data.getData().get(0)).isForced());
        }

        Online.onEdt(() -> {
            Actions.monitor();
            return null;
        });
        assertFalse(OnlineStatus.getOnlineStatus().isMonitorActive());
        assertEquals("$userSymbols", p.getActiveTab());
        assertTrue(p.isModuleOpened("MAIN_FB.jfb"));
    }

    @Test
    public void monitoringAPlcThatIsNotThereAndForcingWithoutASelectionGetTheError() throws Exception {
        Project p = Online.project("C2 Series");
        Online.communication("COM", Online.home + "/NOPORT", "127.0.0.1");
        Online.onEdt(() -> Actions.openFB(p, "MAIN_FB.jfb", false));
        Online.later(Actions::monitor);
        assertTrue(Online.message().length() > 0);
        Online.await(() -> !OnlineStatus.getOnlineStatus().isMonitorActive(), 5000, "the monitor to stop");
        Online.later(() -> Actions.forceBitValue(true));
        assertEquals("Start the monitor or the watch window first.", Online.message());
    }
}
