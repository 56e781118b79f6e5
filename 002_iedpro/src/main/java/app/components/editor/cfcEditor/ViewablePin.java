package app.components.editor.cfcEditor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * A connection point of an element, at a fixed cell offset from the element's grid point.
 */
public abstract class ViewablePin {

    private final ViewableElement parent;
    private int dx;
    private int dy;
    private final List<ViewablePin> otherSidePins = new ArrayList<>();
    private final List<ViewableLinkGroup> linkGroups = new ArrayList<>();

    protected ViewablePin(ViewableElement parent, int dx, int dy) {
        this.parent = parent;
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * Moves the pin to another cell offset from its element.
     */
    public void setOffset(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * @return true when the signal through this pin is inverted.
     */
    public boolean isNegated() {
        return false;
    }

    /**
     * Context menu entries for this pin.
     */
    public List<JMenuItem> getMenuItems() {
        return new ArrayList<>();
    }

    /**
     * The stub from the centre of its cell to the element's edge, with a small circle at the edge
     * when negated.
     */
    public void paint(Graphics2D g) {
        CFCEditorContext context = parent.getViewEditor();
        double cw = context.getCellWidth();
        double ch = context.getCellHeight();
        GridPoint p = getGridPoint();
        int y = (int) Math.round((p.getY() + 0.5) * ch);
        int centre = (int) Math.round((p.getX() + 0.5) * cw);
        int edge;
        if (dx < 0) {
            edge = (int) Math.round((p.getX() + 1) * cw);
        } else if (dx >= parent.getGridWidth()) {
            edge = (int) Math.round(p.getX() * cw);
        } else {
            return;
        }
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(1f));
        int d = Math.max(3, (int) (cw / 2));
        if (isNegated()) {
            int x = dx < 0 ? edge - d : edge;
            g.drawOval(x, y - d / 2, d, d);
            edge = dx < 0 ? edge - d : edge + d;
        }
        g.drawLine(centre, y, edge, y);
    }

    public ViewableElement getParent() {
        return parent;
    }

    /**
     * @return the absolute cell of this pin.
     */
    public GridPoint getGridPoint() {
        return parent.getGridPoint().translate(dx, dy);
    }

    /**
     * @return true for a pin that takes a signal, false for one that gives it.
     */
    public abstract boolean isInput();

    public abstract String getName();

    public ObjectPin getObjectPin() {
        return new ObjectPin(parent.getCommonBlockObject() == null ? null : parent.getCommonBlockObject().getName(), getName());
    }

    public List<ViewablePin> getOtherSidePins() {
        return otherSidePins;
    }

    public void addOtherSidePin(ViewablePin pin) {
        otherSidePins.add(pin);
    }

    public void removeOtherSidePin(ViewablePin pin) {
        otherSidePins.remove(pin);
    }

    public void addViewableLinkGroup(ViewableLinkGroup group) {
        if (!linkGroups.contains(group)) {
            linkGroups.add(group);
        }
    }

    public void removeViewableLinkGroup(ViewableLinkGroup group) {
        linkGroups.remove(group);
    }

    public List<ViewableLinkGroup> getViewableLinkGroups() {
        return linkGroups;
    }
}
