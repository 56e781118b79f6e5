package app.moduls.iedpro.model.blockEditor.event;

import app.moduls.iedpro.model.blockEditor.Block;

/**
 * Change of a block, sent on its "blockChange" list (and on the model's "addBlock" list). Types: 0 added, 1 removed, 2 renamed, 5 the number of block objects using it changed.
 */
public class BlockEvent {

    private final int type;
    private final Block block;

    public BlockEvent(int type, Block block) {
        this.type = type;
        this.block = block;
    }

    public int getType() {
        return type;
    }

    public Block getBlock() {
        return block;
    }
}
