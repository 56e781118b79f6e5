/*
 * Shows a model Constant on the block editor canvas as a one-row box WIDTH cells wide, with its
 * value as text and one output pin. Copying produces a ViewableConstantMemento that holds the
 * position relative to a copy origin, the value and the C type. Pasting builds a new Constant from
 * that memento, registers it in the parent block without an event and reconnects pins through the
 * shared pin map. Removing the view removes the model constant.
 */
package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.CFCEditorContext;
import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewableElement;
import app.components.editor.cfcEditor.ViewableElementMemento;
import app.components.editor.cfcEditor.ViewablePin;
import app.components.editor.cfcEditor.ViewablePinMemento;
import app.moduls.iedpro.model.blockEditor.Block;
import app.moduls.iedpro.model.blockEditor.CommonBlockObject;
import app.moduls.iedpro.model.blockEditor.Constant;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A constant value: a box with one output pin on its right edge.
 */
public class ViewableConstant extends ViewableElement {

    /**
     * Grid width of the box, which is also the x offset given to the output pin so that it sits on
     * the right edge.
     */
    public static final int WIDTH = 6;

    private Constant constant;
    private ViewableBlockPin viewablePin;

    private ViewableConstant() {
    }

    public ViewableConstant(Constant constant, GridPoint gridPoint) {
        super(gridPoint);
        this.constant = constant;
    }

    /**
     * Pastes a copied constant into parent, at the copy's offset from origin.
     */
    public ViewableConstant(CFCEditorContext context, Block parent, GridPoint origin, ViewableConstantMemento memento, Map<ViewablePinMemento, ViewablePin> pins) {
        // The model constant must exist before parent.addConstant and pastePins below can use it;
        // absolute maps the stored offset back onto the canvas from origin.
        this(new Constant(parent, memento.getValue(), memento.getTypeC()), absolute(memento.getOffset(), origin));
        // false keeps Block from firing constantAdd for this paste, because the view for the
        // constant is this object.
        parent.addConstant(constant, false);
        pastePins(memento, pins);
    }

    public Constant getConstant() {
        return constant;
    }

    @Override
    public CommonBlockObject getCommonBlockObject() {
        return constant;
    }

    @Override
    public List<ViewableBlockPin> getPins() {
        // The pin view is built on first request and then reused, so every call returns the same
        // pin object at x = WIDTH, row 0.
        if (viewablePin == null) {
            viewablePin = new ViewableBlockPin(this, constant.getPin(), WIDTH, 0, false);
        }
        return Collections.singletonList(viewablePin);
    }

    @Override
    public int getViewableType() {
        return 0;
    }

    @Override
    public int getGridWidth() {
        return WIDTH;
    }

    @Override
    public int getGridHeight() {
        return 1;
    }

    /**
     * A box with the value and its output pin.
     */
    @Override
    public void paint(Graphics2D g) {
        paintBox(g, new Color(235, 235, 235), Color.BLACK);
        g.setColor(Color.BLACK);
        drawText(g, constant.getValue(), getGridPoint().getX(), getGridPoint().getY(), WIDTH, true);
        paintPins(g);
    }

    @Override
    public ViewableElementMemento copy(GridPoint origin, Map<ViewablePin, ViewablePinMemento> pins) {
        // The position is stored relative to origin so the copy can be pasted elsewhere; of the
        // model only value and C type are kept, and pin state goes through copyPins and the shared
        // map.
        return new ViewableConstantMemento(relative(getGridPoint(), origin), copyPins(pins), constant.getValue(), constant.getTypeC());
    }

    @Override
    protected void removeModelObject() {
        constant.remove();
    }
}
