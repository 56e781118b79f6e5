/*
 * Builds a main block in a fresh CFCModel and places small one-in, one-out blocks in it to check
 * ordering rules: names and priorities follow list position with outputs taking a priority slot,
 * links are seen through a Connector, and execution control adds and removes En pins. Every test
 * starts from setUp's empty main block.
 */
package app.moduls.iedpro.model.blockEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * Rules of the diagram that code generation rests on: execution order and instance names, which pin
 * feeds which, and execution control.
 */
public class BlockRulesTest {

    private CFCModel model;
    private Block main;

    @Before
    public void setUp() {
        model = new CFCModel();
        model.createMainBlock();
        main = model.getMainBlock();
    }

    /**
     * Builds a block type named name with a BIT input IN and a BIT output Q, wraps it in a
     * BlockObject and inserts it into main at index, where -1 appends and 0 puts it first.
     */
    private BlockObject place(String name, int index) {
        BlockMemento m = new BlockMemento();
        m.setName(name);
        m.add(new InMemento("IN", "BIT"));
        m.add(new OutMemento("Q", "BIT"));
        BlockObject blockObject = new BlockObject(main, new Block(model, m));
        main.addBlockObject(blockObject, index);
        return blockObject;
    }

    /**
     * Creates a link between two pins and registers it on each of them, so both ends list it.
     */
    private static Link link(Pin a, Pin b) {
        Link link = new Link(a, b);
        a.connectingLink(link);
        b.connectingLink(link);
        return link;
    }

    @Test
    public void instanceNamesAndPrioritiesFollowTheExecutionOrder() {
        BlockObject a = place("TON", -1);
        Out out = new Out(main, new OutMemento("y", "BIT"), false, false);
        main.addOut(out);
        BlockObject b = place("TON", -1);
        // Index 0 puts c first, giving c, a, out, b; names count blocks only, so out takes
        // priority 2 but no TON number.
        BlockObject c = place("TON", 0);
        assertEquals(Arrays.asList("TON_1", "TON_2", "TON_3"), Arrays.asList(c.getName(), a.getName(), b.getName()));
        assertEquals(Arrays.asList(0, 1, 2, 3), Arrays.asList(c.getBlockPriority(), a.getBlockPriority(), out.getPriority(), b.getBlockPriority()));
        assertEquals(3, c.getBlock().getChileCount() + a.getBlock().getChileCount() + b.getBlock().getChileCount());

        // Moving b to 0 gives b 0, c 1, a 2, out 3, and names follow. With four entries the
        // highest priority is 3, so 4 is refused.
        assertTrue(b.setBlockPriority(0));
        assertEquals("TON_1", b.getName());
        assertEquals(3, out.getPriority());
        assertFalse(b.setBlockPriority(4));

        c.remove();
        assertEquals(Arrays.asList(b, a, out), main.getBlocksAndOuts());
        assertEquals(Arrays.asList("TON_1", "TON_2"), Arrays.asList(b.getName(), a.getName()));
        assertEquals(0, c.getBlock().getChileCount());
    }

    @Test
    public void otherSideLooksThroughConnectorsAndListsTheSourceFirst() {
        BlockObject source = place("AND", -1);
        BlockObject sink = place("OR", -1);
        Out out = new Out(main, new OutMemento("y", "BIT"), false, false);
        main.addOut(out);
        Connector connector = new Connector();
        Pin q = source.getOutList().get(0);
        // The source's Q is linked to the connector last, yet the sink's input lists it before the
        // out pin, so the source side comes first whatever the link order.
        link(sink.getInPin(0), connector.getPin());
        Link toOut = link(connector.getPin(), out.getPin());
        link(q, connector.getPin());

        assertEquals(Arrays.asList(q, out.getPin()), sink.getInPin(0).getOtherSide());
        assertSame(q, out.getOtherSideOut(out));
        assertSame(out.getPin(), q.getOtherSide().get(1));
        assertSame(source, q.getCommonBlockObject());
        assertSame(source.getBlock().getOuts().get(0), q.getPinOut());
        assertNull(out.getOtherSideEnable(out));

        // Removing the link through one pin takes it off the connector too, leaving its other two
        // links.
        toOut.remove(out.getPin());
        assertTrue(out.getPin().getOtherSide().isEmpty());
        assertEquals(2, connector.getPin().getLinks().size());
        source.remove();
        assertTrue(sink.getInPin(0).getOtherSide().isEmpty());
    }

    @Test
    public void executionControlAddsAndRemovesEnPins() {
        BlockObject blockObject = place("ADD2", -1);
        Out out = new Out(main, new OutMemento("y", "BIT"), false, false);
        // Execution control inserts an En input and an En0 output at index 0, so the instance has
        // two inputs.
        blockObject.setHaveEnable(true);
        assertTrue(blockObject.getBlock().isHaveEnable());
        assertEquals("En", blockObject.getInPin(0).getPinName());
        assertEquals("En0", blockObject.getOutList().get(0).getPinName());
        assertEquals("En", blockObject.getInPin(0).getInOut().getName());
        assertEquals(2, blockObject.getInPinsNo());

        link(blockObject.getOutList().get(0), out.getPin());
        // Turning it off removes both En pins and drops the link on En0, leaving the out pin with
        // no other side.
        blockObject.setHaveEnable(false);
        assertEquals(Arrays.asList("IN", "Q"), Arrays.asList(blockObject.getInPin(0).getPinName(), blockObject.getOutList().get(0).getPinName()));
        assertEquals(1, blockObject.getBlock().getIns().size());
        assertTrue(out.getPin().getOtherSide().isEmpty());
    }
}
