package app.components.editor.cfcEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection point of an element, at a fixed cell offset from the element's grid point.
 */
public abstract class ViewablePin {

    private final ViewableElement parent;
    private final int dx;
    private final int dy;
    private final List<ViewablePin> otherSidePins = new ArrayList<>();
    private final List<ViewableLinkGroup> linkGroups = new ArrayList<>();

    protected ViewablePin(ViewableElement parent, int dx, int dy) {
        this.parent = parent;
        this.dx = dx;
        this.dy = dy;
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
