/*
 * Shows a model In, either one input of the function block's interface or a physical input, on the
 * canvas. Drawing, sizing, the cached pin and monitoring come from ViewableInOut, which calls back
 * getInOutName, isPhysical and createViewablePin here. The In is saved under the XML element "in".
 * Copy stores name, C type, physical flag, a pin from copy() and the order number in a
 * ViewableInMemento; paste rebuilds an In from those fields in the parent block without firing
 * inAdd.
 */
package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.CFCEditorContext;
import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewableElementMemento;
import app.components.editor.cfcEditor.ViewablePin;
import app.components.editor.cfcEditor.ViewablePinMemento;
import app.moduls.iedpro.model.blockEditor.Block;
import app.moduls.iedpro.model.blockEditor.CommonBlockObject;
import app.moduls.iedpro.model.blockEditor.In;
import app.moduls.iedpro.model.blockEditor.InMemento;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;

/**
 * An input of the function block on the canvas; its pin on the right edge gives the signal.
 */
public class ViewableIn extends ViewableInOut {

    @XmlElement(name = "in")
    private In in;

    private ViewableIn() {
    }

    public ViewableIn(In in, GridPoint gridPoint, int orderNum) {
        super(gridPoint, orderNum);
        this.in = in;
    }

    /**
     * Pastes a copied input into parent, at the copy's offset from origin.
     */
    public ViewableIn(CFCEditorContext context, Block parent, GridPoint origin, ViewableInMemento memento, Map<ViewablePinMemento, ViewablePin> pins) {
        // Position and order number are restored first. The model input is then built from a fresh
        // InMemento that carries the name, the C type and the result of copy() on the saved pin,
        // rather than the memento's own pin object.
        super(absolute(memento.getOffset(), origin), memento.getOrderNum());
        InMemento inMemento = new InMemento(memento.getName(), memento.getTypeC());
        inMemento.setPin(memento.getPin().copy());
        in = new In(parent, inMemento, memento.isPhysical(), false);
        in.setTypeC(memento.getTypeC());
        // false means Block fires no inAdd event, because the view for the new input is this
        // object.
        parent.addIn(in, false);
        pastePins(memento, pins);
    }

    @Override
    protected ViewableBlockPin createViewablePin() {
        return new ViewableBlockPin(this, in.getPin(), WIDTH, 0, false);
    }

    @Override
    protected String getInOutName() {
        return in.getName();
    }

    @Override
    protected boolean isPhysical() {
        return in.isPhysicalIn();
    }

    public In getIn() {
        return in;
    }

    public boolean isPhysicalIn() {
        return in.isPhysicalIn();
    }

    @Override
    public CommonBlockObject getCommonBlockObject() {
        return in;
    }

    @Override
    public ViewableElementMemento copy(GridPoint origin, Map<ViewablePin, ViewablePinMemento> pins) {
        // Stores the position relative to origin along with every field the paste constructor
        // reads back: name, C type, physical flag, pin and order number.
        return new ViewableInMemento(relative(getGridPoint(), origin), copyPins(pins), in.getName(), in.getTypeC(),
                in.isPhysicalIn(), in.getPin().copy(), getOrderNum());
    }

    @Override
    protected void removeModelObject() {
        in.remove();
    }
}
