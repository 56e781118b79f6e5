/*
 * Shows a model connector as a junction dot in one grid cell, with a single pin, and copies or
 * pastes it as a memento. The pin sits at offset 0,0, so links end in the connector's own cell.
 * Removing the element touches no model object. Pasting builds a new model connector; only the
 * offset and the pin copies come from the memento.
 */
package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.CFCEditorContext;
import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewableConnector;
import app.components.editor.cfcEditor.ViewableElementMemento;
import app.components.editor.cfcEditor.ViewablePin;
import app.components.editor.cfcEditor.ViewablePinMemento;
import app.moduls.iedpro.model.blockEditor.CommonBlockObject;
import app.moduls.iedpro.model.blockEditor.Connector;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A junction of links in one cell, over a model connector; it is not part of the block model.
 */
public class ViewableBlockConnector extends ViewableConnector {

    private Connector connector;
    private ViewableBlockPin viewablePin;

    public ViewableBlockConnector(GridPoint gridPoint, Connector connector) {
        super(gridPoint);
        this.connector = connector;
    }

    /**
     * Pastes a copied connector at the copy's offset from origin.
     */
    public ViewableBlockConnector(CFCEditorContext context, GridPoint origin, ViewableBlockConnectorMemento memento, Map<ViewablePinMemento, ViewablePin> pins) {
        // A fresh Connector is made because the memento keeps only the offset and the pin copies.
        // pastePins is handed the same map from which pasted link groups look up their start and
        // end pins.
        this(absolute(memento.getOffset(), origin), new Connector());
        pastePins(memento, pins);
    }

    @Override
    public CommonBlockObject getCommonBlockObject() {
        return connector;
    }

    @Override
    public List<ViewableBlockPin> getPins() {
        // The pin is made on the first call and reused after that, so every caller gets the same
        // object. The link groups and other-side pins registered on it would be lost if a new pin
        // were built on each call.
        if (viewablePin == null) {
            viewablePin = new ViewableBlockPin(this, connector.getPin(), 0, 0, false);
        }
        return Collections.singletonList(viewablePin);
    }

    /**
     * A dot in its cell.
     */
    @Override
    public void paint(Graphics2D g) {
        g.setColor(isSelected() ? Color.BLUE : Color.BLACK);
        // The dot is px(0.5) across but never under 3 pixels. It is centred on the cell centre by
        // shifting its corner back by d/2.
        int d = Math.max(3, px(0.5));
        g.fillOval(px(getGridPoint().getX() + 0.5) - d / 2, py(getGridPoint().getY() + 0.5) - d / 2, d, d);
    }

    @Override
    public ViewableElementMemento copy(GridPoint origin, Map<ViewablePin, ViewablePinMemento> pins) {
        // The position is kept relative to origin so a paste can rebuild the copy at another
        // origin. The pins map is shared with the copies of link groups.
        return new ViewableBlockConnectorMemento(relative(getGridPoint(), origin), copyPins(pins));
    }

    /**
     * Left empty: deleting a connector removes only its view.
     */
    @Override
    protected void removeModelObject() {
    }
}
