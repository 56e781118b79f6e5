/*
 * Registers a Recorder on model objects by event name and checks which events reach its handlers;
 * the handler is found from the event name with on and a capital letter, as inAdd to onInAdd, and
 * each one stores what it receives in events, whose order the assertions read.
 */
package com.velvefen.util.fb.core.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import app.moduls.iedpro.model.blockEditor.Block;
import app.moduls.iedpro.model.blockEditor.CFCModel;
import app.moduls.iedpro.model.blockEditor.In;
import app.moduls.iedpro.model.blockEditor.InMemento;
import app.moduls.iedpro.model.blockEditor.event.BlockEvent;
import app.moduls.iedpro.model.blockEditor.event.InEvent;
import app.moduls.iedpro.model.blockEditor.lib.LibBlock;
import app.moduls.iedpro.model.blockEditor.lib.LibBlockMemento;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Editors follow the model through listeners registered by event name.
 */
public class ListenerUtilsTest {

    public static class Recorder {
        final List<Object> events = new ArrayList<>();

        public void onInAdd(InEvent e) {
            events.add(e.getIn());
        }

        public void onBlockChange(BlockEvent e) {
            events.add(e.getType());
        }

        public void onAddBlock(BlockEvent e) {
            events.add(e.getBlock());
        }
    }

    @Test
    public void namedEventsReachTheHandlers() throws Exception {
        CFCModel model = new CFCModel();
        Recorder recorder = new Recorder();
        // Registered before the main block exists, so its creation is the first event.
        ListenerUtils.addListener(model, recorder, "addBlock");
        model.createMainBlock();
        Block main = model.getMainBlock();
        assertSame(main, recorder.events.get(0));

        ListenerUtils.addListener(main, recorder, "inAdd");
        // Registering twice still delivers one event for addIn, and neither the second In nor
        // setName adds one, so the count is 2.
        ListenerUtils.addListener(main, recorder, "inAdd");
        In in = new In(main, new InMemento("x", "BIT"), false, false);
        main.addIn(in);
        new In(main, new InMemento("y", "BIT"), false, true);
        main.setName("F");
        assertEquals(2, recorder.events.size());
        assertSame(in, recorder.events.get(1));

        LibBlock libBlock = new LibBlock(null, new LibBlockMemento("DREC"));
        ListenerUtils.addListener(libBlock, recorder, "blockChange");
        // The first remove is recorded with type 1; after removeListener the second is not.
        libBlock.remove();
        ListenerUtils.removeListener(libBlock, recorder, "blockChange");
        libBlock.remove();
        assertEquals(1, recorder.events.get(2));
        assertEquals(3, recorder.events.size());
    }

    @Test
    public void unknownEventOrMissingHandlerIsRefused() {
        Block block = new Block(new CFCModel(), new LibBlockMemento("AND"));
        // An unknown name and a known one with no matching handler both throw.
        for (String event : new String[] {"noSuchEvent", "outAdd"}) {
            try {
                ListenerUtils.addListener(block, new Recorder(), event);
                fail(event);
            } catch (ListenerListException expected) {
                // Recorder has no onOutAdd
            }
        }
    }
}
