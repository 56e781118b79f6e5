package sybetro.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.Viewable;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.blockEditor.viewables.ViewableIn;
import app.moduls.iedpro.blockEditor.viewables.ViewableOut;
import app.moduls.iedpro.model.blockEditor.Block;
import app.moduls.iedpro.model.blockEditor.BlockObject;
import app.moduls.iedpro.model.blockEditor.CFCModel;
import app.moduls.iedpro.model.blockEditor.In;
import app.moduls.iedpro.model.blockEditor.InMemento;
import app.moduls.iedpro.model.blockEditor.Out;
import app.moduls.iedpro.model.blockEditor.OutMemento;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.ModbusObjectData;
import com.velvefen.modbus.ModbusObjectDataRegister;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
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
import sybetro.project.fb.blockEditor.BlockEditorContext;
import sybetro.project.fb.def.BlockDefinition;
import sybetro.project.fb.view.FBModuleView;
import sybetro.window.view.mainWindow.MainWindow;

/**
 * Online > Monitor on MAIN_FB of a C2 PLC on Modbus RTU (the PLC stand-in on a socat pty): pin
 * values follow the stand-in's memory, a selected pin is forced, a user FB's instance view is
 * opened, monitor off restores the tabs.
 */
public class MonitorTest {

    /**
     * Null when socat is missing; the first two tests then skip themselves through assumeTrue.
     */
    private static Process plc;
    private static int tcpPort;
    private static String line;

    @BeforeClass
    public static void start() throws Exception {
        Online.startIde();
        List<String> out = new ArrayList<>();
        // Without socat nothing is started, and only the third test, which needs no PLC, runs.
        if (new File("/usr/bin/socat").canExecute()) {
            line = Online.home + "/COM5";
            // blocks of type 0 (no compile has numbered the types) answer 6 bytes: SUB's WORD IN, WORD OUT, BIT En
            plc = Online.start(out, "stubs/plc/PlcStandIn.java", "tcp=0", "rtu=" + line, "fb=0:6");
            tcpPort = Integer.parseInt(out.get(0).replaceAll(".*:(\\d+) .*", "$1"));
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        Online.stop(plc);
    }

    private static ModbusCommunicator tcp() throws Exception {
        // Each call opens a new connection, so callers close it with try-with-resources.
        ModbusCommunicator tcp = ModbusCommunicator.createModbusIPCommunicator("127.0.0.1", tcpPort);
        tcp.open();
        return tcp;
    }

    private static Block canvas(CFCModel model) {
        // The main block must be created before getMainBlock can return it as the canvas.
        model.createMainBlock();
        return model.getMainBlock();
    }

    /** The FB with what is placed on its canvas, as the editor saves it. */
    private static void save(Project p, FunctionBlock fb, Block canvas, Viewable... placed) throws Exception {
        // The placed viewables and the canvas's blocks and outs go into the FB before marshalling,
        // so the saved file holds the layout.
        fb.updateViewables(Arrays.asList(placed), canvas.getBlocksAndOuts());
        // The file name is the FB name plus ".jfb", the name that openFB and getFunctionalBlock
        // use later.
        JAXBContext.newInstance(FunctionBlock.class).createMarshaller().marshal(fb, new File(p.getDirectory(), fb.getName() + ".jfb"));
    }

    /** MAIN_FB with the input MW3 and the output QX0, as the editor saves it. */
    private static void writeMainFB(Project p) throws Exception {
        Block main = canvas(new CFCModel());
        In in = new In(main, new InMemento("MW3", "WORD"), true, false);
        main.addIn(in);
        Out out = new Out(main, new OutMemento("QX0", "BIT"), true, false);
        main.addOut(out);
        save(p, new FunctionBlock("MAIN_FB", false), main, new ViewableIn(in, new GridPoint(1, 2), 1), new ViewableOut(out, new GridPoint(20, 2), 1));
    }

    /**
     * The user FB SUB (input IN, output OUT, MW3 on its canvas) saved and made known to the block
     * definitions as the editor's save does, then placed in MAIN_FB as SUB_1.
     */
    private static void writeUserFB(Project p) throws Exception {
        FunctionBlock sub = new FunctionBlock("SUB", false);
        sub.getFunctionIO().addFunctionIn("IN", "WORD");
        sub.getFunctionIO().addFunctionOut("OUT", "WORD");
        Block canvas = canvas(new CFCModel());
        In in = new In(canvas, new InMemento("MW3", "WORD"), true, false);
        canvas.addIn(in);
        save(p, sub, canvas, new ViewableIn(in, new GridPoint(1, 2), 1));
        BlockDefinition.getInstance().fbModified(sub);
        CFCModel model = new CFCModel();
        Block main = canvas(model);
        BlockObject block = new BlockObject(main, new Block(model, BlockDefinition.getInstance().getFuncBlock("SUB", 1, null, null, false)));
        main.addBlockObject(block, -1, false);
        // The block's origin is cell (10, 4); the second test double-clicks cell (11, 5), one cell
        // right of and below it, to land on the block.
        save(p, new FunctionBlock("MAIN_FB", false), main, new ViewableBlockObject(block, new GridPoint(10, 4)));
    }

    /** A double click with the left button on the cell, as the canvas gets it. */
    private static void doubleClick(FBModuleView view, GridPoint cell) {
        BlockEditorContext ctx = Online.find(view, BlockEditorContext.class, c -> true);
        // Subtracting the scroll offset gives the visible cell, and adding 0.5 aims at its centre.
        // With cell x 11, scroll 0 and a cell width of 20, x = (11 - 0 + 0.5) * 20 = 230.
        int x = (int) ((cell.getX() - ctx.getHorizScrollbarModel().getValue() + 0.5) * ctx.getCellWidth());
        int y = (int) ((cell.getY() - ctx.getVertScrollbarModel().getValue() + 0.5) * ctx.getCellHeight());
        // Two press, release and click rounds with click counts 1 and 2 reproduce how AWT reports
        // a real double click.
        for (int n = 1; n <= 2; n++) {
            long now = System.currentTimeMillis();
            // Only the press carries BUTTON1_DOWN_MASK, because the button is down only during the
            // press.
            ctx.dispatchEvent(new MouseEvent(ctx, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, n, false, MouseEvent.BUTTON1));
            ctx.dispatchEvent(new MouseEvent(ctx, MouseEvent.MOUSE_RELEASED, now, 0, x, y, n, false, MouseEvent.BUTTON1));
            ctx.dispatchEvent(new MouseEvent(ctx, MouseEvent.MOUSE_CLICKED, now, 0, x, y, n, false, MouseEvent.BUTTON1));
        }
    }

    private static String pin(FBModuleView view, String address) {
        // The first input's view editor answers for any address, which lets the test read QX0
        // through it as well.
        Pair<Boolean, String> v = view.getInputs().get(0).getViewEditor().getInOutCurrentValue(address);
        // The left flag marks a forced value: a forced 1 reads "1 forced". No value known gives
        // null.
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
        // Polls until the opened FB has its editor tab, within 5000 ms.
        FBModuleView view = Online.await(() -> p.getFunctionalBlock("MAIN_FB.jfb").getFunctionalBlockEditorTab(), 5000, "MAIN_FB's view");
        Online.onEdt(() -> {
            p.setActiveTab("$userSymbols");
            return null;
        });

        Online.onEdt(() -> {
            Actions.monitor();
            return null;
        });
        // Checked right after the call returns on the EDT, so the flag must be set by then.
        assertTrue(OnlineStatus.getOnlineStatus().isMonitorActive());
        Online.await(() -> "42".equals(pin(view, "MW3")), 5000, "MW3 on the pin");
        try (ModbusCommunicator tcp = tcp()) {
            tcp.writeSingleRegister(1, 3, 7);
        }
        // A second, different value shows that the pin follows the register and does not keep one
        // reading.
        Online.await(() -> "7".equals(pin(view, "MW3")), 5000, "the new value of MW3");

        ViewableOut q = view.getOutputs().get(0);
        // The output is selected first; the third test shows that forcing with no selection fails.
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
        // Monitor off must leave MAIN_FB open.
        assertTrue(p.isModuleOpened("MAIN_FB.jfb"));
    }

    @Test
    public void doubleClickOnAUserFbShowsItsInstanceLiveAndMonitorOffClosesIt() throws Exception {
        assumeTrue("socat is needed for the RTU line", plc != null);
        Project p = Online.project("C2 Series");
        // SUB is created in the project first; writeUserFB then writes SUB's and MAIN_FB's files
        // into the project directory.
        Online.onEdt(() -> p.createFB("SUB", false, null));
        writeUserFB(p);
        Online.communication("COM", line, "127.0.0.1");
        try (ModbusCommunicator tcp = tcp()) {
            tcp.writeSingleRegister(1, 3, 1234);
        }
        Online.onEdt(() -> Actions.openFB(p, "MAIN_FB.jfb", false));
        FBModuleView main = Online.await(() -> p.getFunctionalBlock("MAIN_FB.jfb").getFunctionalBlockEditorTab(), 5000, "MAIN_FB's view");
        Online.onEdt(() -> {
            Actions.monitor();
            return null;
        });
        Online.onEdt(() -> {
            doubleClick(main, new GridPoint(11, 5));
            return null;
        });
        FBModuleView sub = Online.await(() -> MainWindow.getMainWindow().getCentralView().getFBView("SUB.jfb"), 5000, "SUB's instance view");
        // The instance view is bound to the placed block SUB_1 inside MAIN_FB.
        assertEquals("MAIN_FB/SUB_1", sub.getBlockPath());
        // SUB's canvas holds MW3, so the register written before monitoring shows inside the
        // instance view.
        Online.await(() -> "1234".equals(pin(sub, "MW3")), 5000, "MW3 in the instance view");
        assertTrue(OnlineStatus.getOnlineStatus().isMonitorActive());

        Online.onEdt(() -> {
            Actions.monitor();
            return null;
        });
        // Monitor off closes the instance view, so no SUB view is left.
        assertNull(MainWindow.getMainWindow().getCentralView().getFBView("SUB.jfb"));
        assertTrue(p.isModuleOpened("MAIN_FB.jfb"));
    }

    @Test
    public void monitoringAPlcThatIsNotThereAndForcingWithoutASelectionGetTheError() throws Exception {
        Project p = Online.project("C2 Series");
        Online.communication("COM", Online.home + "/NOPORT", "127.0.0.1");
        Online.onEdt(() -> Actions.openFB(p, "MAIN_FB.jfb", false));
        Online.later(Actions::monitor);
        // Any non-empty error message is accepted for the line that cannot be reached.
        assertTrue(Online.message().length() > 0);
        // After the failure the monitor must stop without a further call.
        Online.await(() -> !OnlineStatus.getOnlineStatus().isMonitorActive(), 5000, "the monitor to stop");
        Online.later(() -> Actions.forceBitValue(true));
        // With neither a running monitor nor a selection, forcing must give exactly this message.
        assertEquals("Start the monitor or the watch window first.", Online.message());
    }
}
