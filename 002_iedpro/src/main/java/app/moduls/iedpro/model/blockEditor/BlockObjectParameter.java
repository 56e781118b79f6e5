/*
 * Stores one parameter of a placed block as six XML attributes; BlockObject copies them from a
 * BlockParameter on creation and rebuilds them in updateParameters, where only a same-named old
 * value carries over while type and bounds come from the new definition.
 */
package app.moduls.iedpro.model.blockEditor;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * The value of a parameter of one placed block, with the definition's bounds (strings, parsed by the
 * editor according to the type).
 */
public class BlockObjectParameter {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private String typeC;
    @XmlAttribute
    private String value;
    @XmlAttribute
    private String inc;
    @XmlAttribute
    private String min;
    @XmlAttribute
    private String max;

    protected BlockObjectParameter() {
    }

    BlockObjectParameter(String name, String typeC, String value, String inc, String min, String max) {
        this.name = name;
        this.typeC = typeC;
        this.value = value;
        this.inc = inc;
        this.min = min;
        this.max = max;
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

    /**
     * The only setter: name, type and bounds change only when updateParameters builds a new
     * object.
     */
    public void setValue(String value) {
        this.value = value;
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
