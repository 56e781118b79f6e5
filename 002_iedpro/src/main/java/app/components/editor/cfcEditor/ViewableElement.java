package app.components.editor.cfcEditor;

import app.moduls.iedpro.model.blockEditor.CommonBlockObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.xml.bind.annotation.XmlElement;

/**
 * A box on the grid: block, input, output, comment, constant or connector. Its top-left cell is
 * persisted; the pins hang on it at fixed offsets.
 */
public abstract class ViewableElement extends Viewable {

    @XmlElement
    private GridPoint gridPoint;

    protected ViewableElement() {
    }

    protected ViewableElement(GridPoint gridPoint) {
        this.gridPoint = gridPoint;
    }

    public abstract CommonBlockObject getCommonBlockObject();

    /**
     * @return the width in cells.
     */
    public abstract int getGridWidth();

    /**
     * @return the height in cells.
     */
    public abstract int getGridHeight();

    /**
     * Copies this element with its position relative to origin, and registers a memento for each
     * of its pins in pins.
     */
    public abstract ViewableElementMemento copy(GridPoint origin, Map<ViewablePin, ViewablePinMemento> pins);

    /**
     * Removes the model object from its parent.
     */
    protected abstract void removeModelObject();

    /**
     * @return true when the size can be changed by dragging the lower right cell.
     */
    public boolean isResizable() {
        return false;
    }

    /**
     * Sets the size in cells, for resizable elements.
     */
    public void resize(int gridWidth, int gridHeight) {
    }

    /**
     * The entries of the pin under the pointer, when it is one of this element's.
     */
    @Override
    public List<JMenuItem> getMenuItems() {
        ViewablePin pin = getViewEditor() == null || getViewEditor().isMonitoring() ? null : getViewEditor().getMouseOverPin();
        return pin != null && pin.getParent() == this ? pin.getMenuItems() : new ArrayList<>();
    }

    /**
     * Fills and frames the element's cells, thicker and blue when selected.
     */
    protected void paintBox(Graphics2D g, Color fill, Color border) {
        int x = px(gridPoint.getX());
        int y = py(gridPoint.getY());
        int w = px(gridPoint.getX() + getGridWidth()) - x;
        int h = py(gridPoint.getY() + getGridHeight()) - y;
        g.setColor(fill);
        g.fillRect(x, y, w, h);
        g.setColor(isSelected() ? Color.BLUE : border);
        g.setStroke(new BasicStroke(isSelected() ? 2f : 1f));
        g.drawRect(x, y, w, h);
    }

    protected void paintPins(Graphics2D g) {
        for (ViewablePin pin : getPins()) {
            pin.paint(g);
        }
    }

    public List<? extends ViewablePin> getPins() {
        return Collections.emptyList();
    }

    public GridPoint getGridPoint() {
        return gridPoint;
    }

    public void setGridPoint(GridPoint gridPoint) {
        this.gridPoint = gridPoint;
    }

    public void move(int dx, int dy) {
        gridPoint = gridPoint.translate(dx, dy);
    }

    @Override
    public boolean contains(GridPoint p) {
        return p.getX() >= gridPoint.getX() && p.getX() < gridPoint.getX() + getGridWidth()
                && p.getY() >= gridPoint.getY() && p.getY() < gridPoint.getY() + getGridHeight();
    }

    /**
     * @return the pin at the cell, or null.
     */
    public ViewablePin getPinAt(GridPoint p) {
        for (ViewablePin pin : getPins()) {
            if (pin.getGridPoint().equals(p)) {
                return pin;
            }
        }
        return null;
    }

    /**
     * Removes the link groups on its pins, the model object and this element from the editor.
     */
    public void remove() {
        for (ViewablePin pin : getPins()) {
            for (ViewableLinkGroup group : new ArrayList<>(pin.getViewableLinkGroups())) {
                group.remove();
            }
        }
        removeModelObject();
        if (getViewEditor() != null) {
            getViewEditor().removeViewable(this);
        }
    }

    /**
     * Mementos of the pins in pin order; each is registered in pins.
     */
    protected List<ViewablePinMemento> copyPins(Map<ViewablePin, ViewablePinMemento> pins) {
        List<ViewablePinMemento> mementos = new ArrayList<>();
        for (ViewablePin pin : getPins()) {
            ViewablePinMemento memento = new ViewablePinMemento(mementos.size());
            pins.put(pin, memento);
            mementos.add(memento);
        }
        return mementos;
    }

    /**
     * Maps each copied pin memento to the pin of the same index of this (pasted) element.
     */
    protected void pastePins(ViewableElementMemento memento, Map<ViewablePinMemento, ViewablePin> pins) {
        List<? extends ViewablePin> own = getPins();
        for (ViewablePinMemento pinMemento : memento.getPins()) {
            if (pinMemento.getIndex() < own.size()) {
                pins.put(pinMemento, own.get(pinMemento.getIndex()));
            }
        }
    }

    protected static GridPoint relative(GridPoint p, GridPoint origin) {
        return new GridPoint(p.getX() - origin.getX(), p.getY() - origin.getY());
    }

    protected static GridPoint absolute(GridPoint offset, GridPoint origin) {
        return origin.translate(offset.getX(), offset.getY());
    }
}
