/*
 * Immutable event value that pairs a change code with the block output concerned, set once in the
 * constructor and read through the getters.
 */
package app.moduls.iedpro.model.blockEditor.event;

import app.moduls.iedpro.model.blockEditor.Out;

/**
 * An output of a block; type 0 = added ("outAdd").
 */
public class OutEvent {

    private final int type;
    private final Out out;

    public OutEvent(int type, Out out) {
        this.type = type;
        this.out = out;
    }

    public int getType() {
        return type;
    }

    public Out getOut() {
        return out;
    }
}
