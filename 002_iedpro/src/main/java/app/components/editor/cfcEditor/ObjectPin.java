/*
 * Names a pin by its owning object's name and the pin's name, both stored as XML attributes;
 * either may be null and still compares and hashes consistently.
 */
package app.components.editor.cfcEditor;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One pin of one diagram object, by object name and pin name. Equal by value.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class ObjectPin {

    @XmlAttribute
    private String object;
    @XmlAttribute
    private String pin;

    public ObjectPin() {
    }

    public ObjectPin(String object, String pin) {
        this.object = object;
        this.pin = pin;
    }

    public String getObject() {
        return object;
    }

    public String getPin() {
        return pin;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals lets two null names match.
        return o instanceof ObjectPin && Objects.equals(object, ((ObjectPin) o).object) && Objects.equals(pin, ((ObjectPin) o).pin);
    }

    @Override
    public int hashCode() {
        return Objects.hash(object, pin);
    }

    @Override
    public String toString() {
        // Prints as object.pin, so pin in on object A shows as A.in, and a null part prints as
        // null.
        return object + "." + pin;
    }
}
