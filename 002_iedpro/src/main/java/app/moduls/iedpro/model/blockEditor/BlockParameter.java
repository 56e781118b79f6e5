/*
 * Keeps a copy of a BlockParameterMemento's six fields; BlockObject's constructor reads them to
 * seed each new instance's BlockObjectParameter, so editing an instance's value never alters this
 * default.
 */
package app.moduls.iedpro.model.blockEditor;

/**
 * A parameter of a block type with its default value and bounds.
 */
public class BlockParameter {

    private final String name;
    private final String typeC;
    private final String value;
    private final String inc;
    private final String min;
    private final String max;

    /**
     * All values are copied here into final fields and never change afterwards.
     */
    public BlockParameter(BlockParameterMemento m) {
        this.name = m.getName();
        this.typeC = m.getTypeC();
        this.value = m.getValue();
        this.inc = m.getInc();
        this.min = m.getMin();
        this.max = m.getMax();
    }

    public String getName() {
        return name;
    }

    public String getTypeC() {
        return typeC;
    }

    public String getValue() {
        return value;
    }

    public String getInc() {
        return inc;
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }
}
