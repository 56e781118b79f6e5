package app.moduls.iedpro.model.blockEditor.lib;

import app.moduls.iedpro.model.blockEditor.BlockMemento;

/**
 * Definition of a library block: a block memento with the block's C function (prototype and code)
 * and how often it may be placed (0 = any number).
 */
public class LibBlockMemento extends BlockMemento {

    private String functionPrototype;
    private String updateFunctionCode;
    private int maxUseCount;

    public LibBlockMemento() {
    }

    public LibBlockMemento(String name) {
        setName(name);
    }

    public String getFunctionPrototype() {
        return functionPrototype;
    }

    public void setFunctionPrototype(String functionPrototype) {
        this.functionPrototype = functionPrototype;
    }

    public String getUpdateFunctionCode() {
        return updateFunctionCode;
    }

    public void setUpdateFunctionCode(String updateFunctionCode) {
        this.updateFunctionCode = updateFunctionCode;
    }

    public int getMaxUseCount() {
        return maxUseCount;
    }

    public void setMaxUseCount(int maxUseCount) {
        this.maxUseCount = maxUseCount;
    }
}
