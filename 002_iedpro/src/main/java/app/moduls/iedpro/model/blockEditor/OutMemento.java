package app.moduls.iedpro.model.blockEditor;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Definition of an output: name and C type, and optionally a pin whose negation the output takes over.
 * Written as {@code <output name=".." typeC=".."/>}; the pin is not written.
 */
public class OutMemento {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private String typeC;
    private Pin pin;

    public OutMemento() {
    }

    public OutMemento(String name, String typeC) {
        this.name = name;
        this.typeC = typeC;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeC() {
        return typeC;
    }

    public void setTypeC(String typeC) {
        this.typeC = typeC;
    }

    /** The name of the member in the generated C struct. */
    public String getSymbolRealName() {
        return "_" + name;
    }

    public Pin getPin() {
        return pin;
    }

    public void setPin(Pin pin) {
        this.pin = pin;
    }
}
