package app.moduls.iedpro.model.blockEditor.lib;

import app.moduls.iedpro.model.blockEditor.Block;
import app.moduls.iedpro.model.blockEditor.BlockMemento;
import app.moduls.iedpro.model.blockEditor.CFCModel;

/**
 * A block of a library, with its C function. It is listed in its library only when the library
 * built it; blocks made for placing refer to the library without being listed there.
 */
public class LibBlock extends Block {

    private PrimitiveLib lib;
    private String functionPrototype;
    private String updateFunctionCode;
    private int maxUseCount;

    protected LibBlock() {
    }

    public LibBlock(PrimitiveLib lib, LibBlockMemento m) {
        this.lib = lib;
        if (lib != null) {
            setCFCModel(lib.getCFCModel());
        }
        setLibBlockMemento(m);
    }

    /** Binds the block to the model and builds it again from the memento. */
    public void updateBlock(CFCModel cfcModel, BlockMemento m) {
        setCFCModel(cfcModel);
        if (m instanceof LibBlockMemento) {
            setLibBlockMemento((LibBlockMemento) m);
        } else {
            load(m);
        }
    }

    /** Same block name and the same number of inputs and outputs. */
    public boolean isAppropriate(LibBlockMemento m) {
        return getName() != null && getName().equals(m.getName())
                && getIns().size() == m.getIns().size() && getOuts().size() == m.getOuts().size();
    }

    /** Loads the memento into this block; listeners stay attached. */
    public void setLibBlockMemento(LibBlockMemento m) {
        load(m);
        functionPrototype = m.getFunctionPrototype();
        updateFunctionCode = m.getUpdateFunctionCode();
        maxUseCount = m.getMaxUseCount();
    }

    public String getFunctionPrototype() {
        return functionPrototype;
    }

    public String getUpdateFunctionCode() {
        return updateFunctionCode;
    }

    /** A block that may be placed a limited number of times is not offered once it is used up. */
    @Override
    public boolean isUseable() {
        return super.isUseable() && (maxUseCount == 0 || getChileCount() < maxUseCount);
    }

    /** Takes the block out of its library and sends BlockEvent 1. */
    @Override
    public void remove() {
        if (lib != null) {
            lib.remove(this);
        }
        super.remove();
    }
}
