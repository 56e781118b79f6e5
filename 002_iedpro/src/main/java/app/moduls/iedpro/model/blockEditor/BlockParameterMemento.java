/*
 * Carries a parameter definition between XML and the model: JAXB fills the six attributes through
 * the public no-argument constructor, a BlockParameter is built from it, and
 * BlockObject.updateParameters reads name, type, value and bounds from it when the definition
 * changes.
 */
package app.moduls.iedpro.model.blockEditor;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Definition of a parameter of a block with its default value and bounds:
 * {@code <parameter name typeC value inc min max/>}.
 */
public class BlockParameterMemento {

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

    public BlockParameterMemento() {
    }

    public BlockParameterMemento(String name, String typeC, String value, String inc, String min, String max) {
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

    public String getInc() {
        return inc;
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    /**
     * Gives the parameter's member name in the generated C struct, with the same "_" prefix that
     * inputs and locals use; for name "T" it returns "_T".
     */
    public String getSymbolRealName() {
        return "_" + name;
    }
}
