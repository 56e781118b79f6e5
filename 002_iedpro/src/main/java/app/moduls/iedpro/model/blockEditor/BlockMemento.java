/*
 * Holds a block type's definition for Block.load. Load copies the header and flags and builds In,
 * Out, Local and BlockParameter objects from the four lists, in list order. Plain setters fill the
 * header. The add and remove methods and the getters work on the same live lists, so list order is
 * the order of inputs and outputs the block gets. Block stores the negated recursion flag as its
 * valid flag and uses the name when the description is null.
 */
package app.moduls.iedpro.model.blockEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition of a block type: header, flags and the lists of inputs, outputs, locals and
 * parameters. The lists are handed out live; callers edit them in place.
 */
public class BlockMemento {

    private String name;
    private String description;
    /** 0 graphical FB, 1 inline library block, 2 FB coded in C, 3 library block with a C function. */
    private int blockType;
    private boolean haveEnable;
    /**
     * Read through isRecursive. When it is true, Block.load sets valid to false and the block
     * reports isIsValid() == false.
     */
    private boolean recursion;
    /**
     * Defaults to true. After load, Block.isCorrect and Block.isUseable both report this value.
     */
    private boolean correct = true;
    private final List<InMemento> ins = new ArrayList<>();
    private final List<OutMemento> outs = new ArrayList<>();
    private final List<LocalMemento> locals = new ArrayList<>();
    private final List<BlockParameterMemento> parameters = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBlockType() {
        return blockType;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public boolean isHaveEnable() {
        return haveEnable;
    }

    public void setHaveEnable(boolean haveEnable) {
        this.haveEnable = haveEnable;
    }

    /** True when using the block would make a recursive FB. */
    public boolean isRecursive() {
        return recursion;
    }

    public void setRecursion(boolean recursion) {
        this.recursion = recursion;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public void add(InMemento in) {
        ins.add(in);
    }

    /**
     * Inserts at index and shifts later inputs back. The index must lie from 0 to the list size,
     * otherwise ArrayList throws IndexOutOfBoundsException.
     */
    public void add(int index, InMemento in) {
        ins.add(index, in);
    }

    public void add(OutMemento out) {
        outs.add(out);
    }

    /**
     * Same rule as for inputs: the index may range from 0 to the number of outputs, and appending
     * at the end is allowed.
     */
    public void add(int index, OutMemento out) {
        outs.add(index, out);
    }

    public void add(LocalMemento local) {
        locals.add(local);
    }

    public void add(BlockParameterMemento parameter) {
        parameters.add(parameter);
    }

    /**
     * Removes by position, not by object. An index outside 0 to size - 1 throws
     * IndexOutOfBoundsException.
     */
    public void removeIn(int index) {
        ins.remove(index);
    }

    public void removeOut(int index) {
        outs.remove(index);
    }

    public List<InMemento> getIns() {
        return ins;
    }

    public List<OutMemento> getOuts() {
        return outs;
    }

    public List<LocalMemento> getLocals() {
        return locals;
    }

    public List<BlockParameterMemento> getParameters() {
        return parameters;
    }

    public int getInsNumber() {
        return ins.size();
    }

    public int getOutsNumber() {
        return outs.size();
    }
}
