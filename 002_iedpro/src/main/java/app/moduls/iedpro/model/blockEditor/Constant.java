/*
 * Holds a constant's value and C type as XML attributes and builds its output pin from them, both
 * in the constructor and after unmarshalling, since the pin is not written; the pin's name is the
 * value itself.
 */
package app.moduls.iedpro.model.blockEditor;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A constant value on the canvas, given to the diagram through its one pin.
 */
public class Constant implements CommonBlockObject {

    @XmlAttribute
    private String value;
    @XmlAttribute
    private String typeC;
    private Pin pin;
    private Block parent;

    protected Constant() {
    }

    public Constant(Block parent, String value, String typeC) {
        this.parent = parent;
        this.value = value;
        this.typeC = typeC;
        this.pin = new Pin(this, null, value, typeC, false, 0);
    }

    public String getValue() {
        return value;
    }

    public String getTypeC() {
        return typeC;
    }

    public Pin getPin() {
        return pin;
    }

    @Override
    public int getObjectType() {
        return 5;
    }

    @Override
    public String getName() {
        return value;
    }

    @Override
    public Block getParent() {
        return parent;
    }

    @Override
    public void remove() {
        pin.disconnectAll();
        if (parent != null) {
            parent.removeConstant(this);
        }
    }

    /**
     * JAXB calls this after reading the attributes; without it a loaded constant would have no pin
     * and remove() would meet a null pin.
     */
    void afterUnmarshal(Unmarshaller unmarshaller, Object xmlParent) {
        pin = new Pin(this, null, value, typeC, false, 0);
    }
}
