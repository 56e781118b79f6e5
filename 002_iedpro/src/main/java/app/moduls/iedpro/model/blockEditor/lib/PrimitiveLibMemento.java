/*
 * Holds a library's name and its block definitions in the order they were added; PrimitiveLib
 * reads both to build one LibBlock per definition.
 */
package app.moduls.iedpro.model.blockEditor.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition of a block library: its name and block definitions.
 */
public class PrimitiveLibMemento {

    private String libName;
    private final List<LibBlockMemento> libBlocks = new ArrayList<>();

    public String getLibName() {
        return libName;
    }

    public void setLibName(String libName) {
        this.libName = libName;
    }

    public void add(LibBlockMemento libBlock) {
        libBlocks.add(libBlock);
    }

    /**
     * Returns the live list, so changes made through it show in this memento.
     */
    public List<LibBlockMemento> getLibBlocks() {
        return libBlocks;
    }
}
