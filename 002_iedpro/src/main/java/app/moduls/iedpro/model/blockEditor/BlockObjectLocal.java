/*
 * Stores a placed block's local as three XML attributes; BlockObject creates these from a
 * definition's Local and, in updateLocals, replaces them while carrying over the value of a
 * same-named old local.
 */
package app.moduls.iedpro.model.blockEditor;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A local variable of one placed block, starting from the definition's initial value.
 */
public class BlockObjectLocal {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private String typeC;
    @XmlAttribute
    private String value;

    protected BlockObjectLocal() {
    }

    BlockObjectLocal(String name, String typeC, String value) {
        this.name = name;
        this.typeC = typeC;
        this.value = value;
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
}
