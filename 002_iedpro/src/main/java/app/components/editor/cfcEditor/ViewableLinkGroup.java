package app.components.editor.cfcEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The chain of segments of one link from a start pin to an end pin.
 */
public abstract class ViewableLinkGroup {

    private final CFCEditorContext context;
    private final String groupName = UUID.randomUUID().toString();
    private ViewablePin startPin;
    private ViewablePin endPin;
    private final List<ViewableLink> links = new ArrayList<>();

    protected ViewableLinkGroup(CFCEditorContext context, ViewablePin startPin, ViewablePin endPin) {
        this.context = context;
        this.startPin = startPin;
        this.endPin = endPin;
    }

    /**
     * Detaches the model link from its pins.
     */
    protected abstract void removeModelLink();

    public String getGroupName() {
        return groupName;
    }

    public ViewablePin getStartPin() {
        return startPin;
    }

    public ViewablePin getEndPin() {
        return endPin;
    }

    protected void setPins(ViewablePin startPin, ViewablePin endPin) {
        this.startPin = startPin;
        this.endPin = endPin;
    }

    public CFCEditorContext getContext() {
        return context;
    }

    public List<ViewableLink> getLinks() {
        return links;
    }

    /**
     * @return the pin that gives the signal: the start pin unless that is an input.
     */
    public ViewablePin getSourcePin() {
        return startPin.isInput() ? endPin : startPin;
    }

    /**
     * @return true when the cell lies on one of the segments.
     */
    public boolean contains(GridPoint p) {
        for (ViewableLink link : links) {
            if (link.contains(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves every segment by dx, dy cells.
     */
    public void translate(int dx, int dy) {
        for (ViewableLink link : links) {
            link.setStart(link.getStart().translate(dx, dy));
            link.setEnd(link.getEnd().translate(dx, dy));
        }
    }

    /**
     * Routes the link anew between its pins, after one of them moved.
     */
    public void reroute() {
        setPoints(context.route(startPin.getGridPoint(), endPin.getGridPoint()));
    }

    /**
     * Replaces the segments with ones through the points, keeping the group name.
     */
    public void setPoints(List<GridPoint> points) {
        boolean selected = false;
        for (ViewableLink link : links) {
            selected |= context.getSelectedViewables().contains(link);
            context.removeViewable(link);
        }
        links.clear();
        for (int i = 1; i < points.size(); i++) {
            ViewableLink link = new ViewableLink(this, points.get(i - 1).clone(), points.get(i).clone());
            link.setViewEditor(context);
            context.getViewables().add(link);
            addLastMissing(link);
            if (selected) {
                context.getSelectedViewables().add(link);
            }
        }
    }

    /**
     * Appends a segment at the end of the chain.
     */
    public void addLastMissing(ViewableLink link) {
        if (!links.isEmpty()) {
            links.get(links.size() - 1).setNextLinkExists(true);
            link.setPreviousLinkExists(true);
        }
        links.add(link);
    }

    /**
     * @return the drawn points: the start of every segment and the end of the last one.
     */
    public List<GridPoint> getPoints() {
        List<GridPoint> points = new ArrayList<>();
        for (ViewableLink link : links) {
            points.add(link.getStart());
        }
        if (!links.isEmpty()) {
            points.add(links.get(links.size() - 1).getEnd());
        }
        return points;
    }

    /**
     * Removes the segments from the editor, the group from its pins (and the pins from each
     * other's other side when no other group joins them) and the model link.
     */
    public void remove() {
        for (ViewableLink link : links) {
            context.removeViewable(link);
        }
        context.getSelectedLinkGroups().remove(this);
        if (startPin == null || endPin == null) {
            return;
        }
        startPin.removeViewableLinkGroup(this);
        endPin.removeViewableLinkGroup(this);
        boolean joined = false;
        for (ViewableLinkGroup other : startPin.getViewableLinkGroups()) {
            joined |= other.getStartPin() == endPin || other.getEndPin() == endPin;
        }
        if (!joined) {
            startPin.removeOtherSidePin(endPin);
            endPin.removeOtherSidePin(startPin);
        }
        removeModelLink();
    }

    /**
     * Registers the group on both pins and each pin on the other side of the other.
     */
    protected void attach() {
        startPin.addViewableLinkGroup(this);
        endPin.addViewableLinkGroup(this);
        if (!startPin.getOtherSidePins().contains(endPin)) {
            startPin.addOtherSidePin(endPin);
        }
        if (!endPin.getOtherSidePins().contains(startPin)) {
            endPin.addOtherSidePin(startPin);
        }
    }

    /**
     * Adds segments through the points to the editor.
     */
    protected void addSegments(List<GridPoint> points) {
        for (int i = 1; i < points.size(); i++) {
            ViewableLink link = new ViewableLink(this, points.get(i - 1).clone(), points.get(i).clone());
            context.addViewable(link);
            addLastMissing(link);
        }
    }

    /**
     * Fills the memento with the pins' mementos and the points relative to origin.
     */
    protected void copyInto(ViewableLinkGroupMemento memento, GridPoint origin, Map<ViewablePin, ViewablePinMemento> pins) {
        memento.setStartPin(pins.get(startPin));
        memento.setEndPin(pins.get(endPin));
        for (GridPoint p : getPoints()) {
            memento.getPoints().add(ViewableElement.relative(p, origin));
        }
    }
}
