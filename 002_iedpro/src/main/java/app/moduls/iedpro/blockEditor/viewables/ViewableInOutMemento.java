/*
 * Holds the fields an input or output box needs when it is pasted. ViewableIn and ViewableOut read
 * the name, C type, physical flag, pin and order number from it to build a new In or Out. All
 * fields are final and set once; the subclasses add the type code and, for outputs, the enable
 * flag.
 */
package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewableElementMemento;
import app.components.editor.cfcEditor.ViewablePinMemento;
import app.moduls.iedpro.model.blockEditor.Pin;

import java.util.List;

/**
 * Copy of an input or output box: name, C type, physical flag, a copy of its pin and its order
 * number.
 */
public abstract class ViewableInOutMemento extends ViewableElementMemento {

    private final String name;
    private final String typeC;
    private final boolean physical;
    /**
     * This is the pin object as passed in. ViewableIn and ViewableOut hand the result of copy() on
     * it to the new model object, not this instance.
     */
    private final Pin pin;
    private final int orderNum;

    protected ViewableInOutMemento(GridPoint offset, List<ViewablePinMemento> pins, String name, String typeC, boolean physical, Pin pin, int orderNum) {
        super(offset, pins);
        this.name = name;
        this.typeC = typeC;
        this.physical = physical;
        this.pin = pin;
        this.orderNum = orderNum;
    }

    public String getName() {
        return name;
    }

    public String getTypeC() {
        return typeC;
    }

    public boolean isPhysical() {
        return physical;
    }

    public Pin getPin() {
        return pin;
    }

    public int getOrderNum() {
        return orderNum;
    }
}
