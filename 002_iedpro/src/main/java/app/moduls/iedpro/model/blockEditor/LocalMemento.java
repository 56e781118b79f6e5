/*
 * Carries a local's definition between XML and the model: JAXB fills it through the public
 * no-argument constructor, a Local is built from it, and BlockObject.updateLocals takes its
 * initial value for names it has not seen.
 */
package app.moduls.iedpro.model.blockEditor;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Definition of a local variable of a block: {@code <local name=".." typeC=".." initValue=".."/>}.
 */
public class LocalMemento {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private String typeC;
    @XmlAttribute
    private String initValue;

    public LocalMemento() {
    }

    public LocalMemento(String name, String typeC, String initValue) {
        this.name = name;
        this.typeC = typeC;
        this.initValue = initValue;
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

    /**
     * For name "cnt" this gives "_cnt".
     */
    public String getSymbolRealName() {
        return "_" + name;
    }
}
