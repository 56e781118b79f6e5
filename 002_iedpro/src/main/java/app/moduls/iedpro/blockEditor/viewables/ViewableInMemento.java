/*
 * Holds a snapshot of an input box for copy and paste. Every field lives in ViewableInOutMemento,
 * and this subclass only adds type code 4, which marks an input copy.
 */
package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewablePinMemento;
import app.moduls.iedpro.model.blockEditor.Pin;

import java.util.List;

/**
 * Copy of an input box.
 */
public class ViewableInMemento extends ViewableInOutMemento {

    public ViewableInMemento(GridPoint offset, List<ViewablePinMemento> pins, String name, String typeC, boolean physical, Pin pin, int orderNum) {
        super(offset, pins, name, typeC, physical, pin, orderNum);
    }

    @Override
    public int getElementType() {
        return 4;
    }
}
