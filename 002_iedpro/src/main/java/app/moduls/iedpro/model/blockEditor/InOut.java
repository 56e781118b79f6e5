package app.moduls.iedpro.model.blockEditor;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * An input or output: either a definition of a block's pin, or an input/output placed on the
 * canvas of the edited block, which then owns one pin of its own.
 */
public abstract class InOut {

    @XmlAttribute
    protected String name;
    @XmlAttribute
    protected String typeC;
    @XmlElement(name = "pin")
    protected Pin pin;
    protected Block parent;

    protected InOut() {
    }

    protected InOut(Block parent, String name, String typeC, Pin template, boolean pinIn) {
        this.parent = parent;
        this.name = name;
        this.typeC = typeC;
        this.pin = new Pin((CommonBlockObject) this, null, name, typeC, pinIn, template == null ? 0 : template.getPinType());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        pin.setName(name);
    }

    public String getTypeC() {
        return typeC;
    }

    public void setTypeC(String typeC) {
        this.typeC = typeC;
        pin.setTypeC(typeC);
    }

    /** The member of the generated C struct: "_" + name. */
    public String getSymbolRealName() {
        return "_" + name;
    }

    public Pin getPin() {
        return pin;
    }

    public Block getParent() {
        return parent;
    }

    void afterUnmarshal(Unmarshaller unmarshaller, Object xmlParent) {
        if (pin == null) {
            pin = new Pin((CommonBlockObject) this, null, name, typeC, this instanceof Out, 0);
        } else {
            pin.setOwner((CommonBlockObject) this);
        }
    }
}
