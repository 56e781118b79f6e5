/*
 * Keeps a copy of a LocalMemento; BlockObject reads its initial value to seed each new instance's
 * BlockObjectLocal.
 */
package app.moduls.iedpro.model.blockEditor;

/**
 * A local variable of a block type.
 */
public class Local {

    private final String name;
    private final String typeC;
    private final String initValue;

    /**
     * The fields are final, so the default stays fixed after this copy.
     */
    public Local(LocalMemento m) {
        this.name = m.getName();
        this.typeC = m.getTypeC();
        this.initValue = m.getInitValue();
    }

    public String getName() {
        return name;
    }

    public String getTypeC() {
        return typeC;
    }

    public String getInitValue() {
        return initValue;
    }
}
