/*
 * Builds a palette library from its memento: for each block definition it makes a LibBlock tied to
 * this library and to the model, and keeps the blocks in definition order. Blocks leave the list
 * only through the package-private remove, which LibBlock.remove calls.
 */
package app.moduls.iedpro.model.blockEditor.lib;

import app.moduls.iedpro.model.blockEditor.CFCModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A block library of the palette, holding one LibBlock per block definition.
 */
public class PrimitiveLib {

    private final CFCModel cfcModel;
    private final String libName;
    private final List<LibBlock> blocks = new ArrayList<>();

    public PrimitiveLib(CFCModel cfcModel, PrimitiveLibMemento m) {
        this.cfcModel = cfcModel;
        this.libName = m.getLibName();
        for (LibBlockMemento blockMemento : m.getLibBlocks()) {
            LibBlock libBlock = new LibBlock(this, blockMemento);
            // The model passed here is the same one the LibBlock constructor took from
            // lib.getCFCModel(), because the field was set above; the memento is loaded once more.
            libBlock.updateBlock(cfcModel, blockMemento);
            blocks.add(libBlock);
        }
    }

    public CFCModel getCFCModel() {
        return cfcModel;
    }

    public String getLibName() {
        return libName;
    }

    public int getBlockCount() {
        return blocks.size();
    }

    /**
     * Valid indexes run from 0 to getBlockCount() - 1; any other index throws
     * IndexOutOfBoundsException.
     */
    public LibBlock getBlock(int index) {
        return blocks.get(index);
    }

    void remove(LibBlock libBlock) {
        blocks.remove(libBlock);
    }
}
