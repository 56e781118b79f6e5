/*
 * Builds a main block with one TON instance having two inputs, an output, a parameter and a local,
 * plus a non-physical input and a physical output with enable, wraps them in viewables of a
 * FunctionBlock with its own function inputs, parameters and locals, and sends it through a JAXB
 * marshal and unmarshal. The assertions read the copy as loading and code generation do: names,
 * priorities, pin types, back references from pins to their owners, and values set on the instance
 * rather than the block's defaults.
 */
package app.moduls.iedpro.model.blockEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.Viewable;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.blockEditor.viewables.ViewableIn;
import app.moduls.iedpro.blockEditor.viewables.ViewableOut;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

import sybetro.project.fb.FunctionBlock;

/**
 * A .jfb file is the JAXB form of a FunctionBlock; the model objects inside its viewables must come
 * back with what loading and code generation read from them.
 */
public class FunctionBlockXmlTest {

    @Test
    public void functionBlockWithModelObjectsRoundTrips() throws Exception {
        CFCModel model = new CFCModel();
        model.createMainBlock();
        Block main = model.getMainBlock();
        BlockMemento ton = new BlockMemento();
        ton.setName("TON");
        ton.setBlockType(3);
        ton.add(new InMemento("IN", "BIT"));
        ton.add(new InMemento("PT", "DWORD"));
        ton.add(new OutMemento("Q", "BIT"));
        // Arguments are in the same order the read-back check lists the getters: name, type,
        // value, inc, min, max.
        ton.add(new BlockParameterMemento("k", "FLOAT", "1.0", "0.1", "0", "10"));
        ton.add(new LocalMemento("acc", "WORD", "0"));
        BlockObject blockObject = new BlockObject(main, new Block(model, ton));
        main.addBlockObject(blockObject, -1);
        // These two instance edits differ from the block's defaults, so the read-back shows that
        // the instance's pin type and value survive rather than the memento's.
        blockObject.getInList().get(0).setPinType(1);
        blockObject.getParameters().get(0).setValue("2.5");
        In in = new In(main, new InMemento("x", "BIT"), false, false);
        main.addIn(in);
        Out out = new Out(main, new OutMemento("QX0", "BIT"), true, false);
        out.setHaveEnable(true);
        main.addOut(out);

        FunctionBlock fb = new FunctionBlock("F", false);
        fb.getFunctionIO().addFunctionIn("x", "BIT");
        fb.getFunctionIO().addFunctionParam("p", "FLOAT", "1.5", "0.5", "-1", "2");
        fb.getFunctionIO().addFunctionLocal("l", "WORD", "7");
        List<Viewable> viewables = Arrays.asList(new ViewableBlockObject(blockObject, new GridPoint(5, 5)),
                new ViewableIn(in, new GridPoint(1, 2), 1), new ViewableOut(out, new GridPoint(20, 2), 1));
        // Gets main's blocks and outs along with the viewables; the copy's priorities match that
        // list, block 0 and out 1.
        fb.updateViewables(viewables, main.getBlocksAndOuts());

        JAXBContext context = JAXBContext.newInstance(FunctionBlock.class);
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(fb, xml);
        FunctionBlock read = (FunctionBlock) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));

        BlockParameterMemento p = read.getFunctionIO().getFunctionParams().get(0);
        assertEquals(Arrays.asList("p", "FLOAT", "1.5", "0.5", "-1", "2"),
                Arrays.asList(p.getName(), p.getTypeC(), p.getValue(), p.getInc(), p.getMin(), p.getMax()));
        assertEquals("7", read.getFunctionIO().getFunctionLocals().get(0).getInitValue());
        assertEquals("x", read.getFunctionIO().getFunctionIns().get(0).getName());

        BlockObject bo = read.getBlockObjects().get(0).getBlockObject();
        // Name and priority come back as main assigned them, TON_1 at 0.
        assertEquals("TON_1", bo.getName());
        assertEquals(0, bo.getBlockPriority());
        assertEquals("TON", bo.getBlockName());
        assertTrue(bo.getBlock().containsFixedFunction());
        assertEquals(2, bo.getInPinsNo());
        Pin pin = bo.getInPin(0);
        assertEquals(1, pin.getPinType());
        // Pins must point back to the unmarshalled instance, not to a detached copy.
        assertSame(bo, pin.getCommonBlockObject());
        assertEquals("IN", pin.getPinIn().getName());
        assertEquals("DWORD", bo.getInPin(1).getPinIn().getTypeC());
        assertEquals("Q", bo.getOutList().get(0).getPinOut().getName());
        assertEquals("2.5", bo.getParameters().get(0).getValue());
        // The parameter keeps the 2.5 set on the instance, the local its memento's initial 0.
        assertEquals("0", bo.getLocals().get(0).getValue());

        Out readOut = read.getOuts().get(0).getOut();
        assertEquals(1, readOut.getPriority());
        assertTrue(readOut.isPhysicalOut() && readOut.isHaveEnable());
        assertEquals("QX0", readOut.getSymbolRealName());
        In readIn = read.getIns().get(0).getIn();
        assertFalse(readIn.isPhysicalIn());
        // The physical out keeps its name, while the non-physical in x comes back as _x.
        assertEquals("_x", readIn.getSymbolRealName());
        assertSame(readIn, readIn.getPin().getCommonBlockObject());
    }
}
