package sybetro.project.functions;

import core.persist.Persistable;

import java.util.Objects;

/**
 * One user C function prototype: its name and its types, the return type first.
 */
public class FunctionsEntry implements Persistable {

    private String functionName = "";
    private Types types = new Types();

    public FunctionsEntry() {
    }

    public FunctionsEntry(String functionName, Types types) {
        this.functionName = functionName;
        this.types = types;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public Types getTypes() {
        return types;
    }

    public void setTypes(Types types) {
        this.types = types;
    }

    /**
     * Brings an entry read from an older project file up to date: a missing name becomes "" and
     * missing types an empty list.
     */
    public void convert() {
        if (functionName == null) {
            functionName = "";
        }
        if (types == null) {
            types = new Types();
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(functionName == null ? "" : functionName, types);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FunctionsEntry)) {
            return false;
        }
        FunctionsEntry o = (FunctionsEntry) obj;
        return Objects.equals(functionName == null ? "" : functionName, o.functionName == null ? "" : o.functionName)
                && Objects.equals(types, o.types);
    }

    @Override
    public String toString() {
        return functionName;
    }
}
