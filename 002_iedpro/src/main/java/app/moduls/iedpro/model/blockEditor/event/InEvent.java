package app.moduls.iedpro.model.blockEditor.event;

import app.moduls.iedpro.model.blockEditor.In;

/**
 * An input of a block; type 0 = added ("inAdd").
 */
public class InEvent {

    private final int type;
    private final In in;

    public InEvent(int type, In in) {
        this.type = type;
        this.in = in;
    }

    public int getType() {
        return type;
    }

    public In getIn() {
        return in;
    }
}
