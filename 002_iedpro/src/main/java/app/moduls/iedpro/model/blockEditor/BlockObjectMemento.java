package app.moduls.iedpro.model.blockEditor;

import java.io.Serializable;
import java.util.List;

/**
 * Copy of a placed block for the clipboard: the block's name, its pins and whether it has
 * execution control (En/En0).
 */
public class BlockObjectMemento implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String block;
    private final List<PinMemento> inList;
    private final List<PinMemento> outList;
    private final boolean haveEnable;

    public BlockObjectMemento(String block, List<PinMemento> inList, List<PinMemento> outList, boolean haveEnable) {
        this.block = block;
        this.inList = inList;
        this.outList = outList;
        this.haveEnable = haveEnable;
    }

    /** The block name, e.g. "ADD2" or "TON". */
    public String getBlock() {
        return block;
    }

    public List<PinMemento> getInList() {
        return inList;
    }

    public List<PinMemento> getOutList() {
        return outList;
    }

    public boolean isHaveEnable() {
        return haveEnable;
    }
}
