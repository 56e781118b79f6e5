/*
 * Immutable event value that pairs a change code with the block object concerned; both are fixed
 * in the constructor and read back through the two getters.
 */
package app.moduls.iedpro.model.blockEditor.event;

import app.moduls.iedpro.model.blockEditor.BlockObject;

/**
 * A block object of a block; type 0 = added ("blockObjectAdd").
 */
public class BlockObjectEvent {

    private final int type;
    private final BlockObject blockObject;

    public BlockObjectEvent(int type, BlockObject blockObject) {
        this.type = type;
        this.blockObject = blockObject;
    }

    public int getType() {
        return type;
    }

    public BlockObject getBlockObject() {
        return blockObject;
    }
}
