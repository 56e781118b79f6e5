package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.CFCEditorContext;
import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewableLinkGroup;
import app.components.editor.cfcEditor.ViewableLinkGroupMemento;
import app.components.editor.cfcEditor.ViewablePin;
import app.components.editor.cfcEditor.ViewablePinMemento;
import app.moduls.iedpro.model.blockEditor.Link;
import app.moduls.iedpro.model.blockEditor.Pin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A link group over a model link between two block pins.
 */
public class ViewableBlockLinkGroup extends ViewableLinkGroup {

    private Link link;

    /**
     * Only joins the parts; the segments and the pins' registration are left to the caller.
     */
    public ViewableBlockLinkGroup(CFCEditorContext context, ViewablePin startPin, ViewablePin endPin, Link link) {
        super(context, startPin, endPin);
        this.link = link;
    }

    /**
     * Pastes a copied group between the pasted pins: the model link, the segments at the copy's
     * offsets from origin and the pins' registration. Nothing is made when a pin was not pasted.
     */
    public ViewableBlockLinkGroup(CFCEditorContext context, GridPoint origin, ViewableBlockLinkGroupMemento memento, Map<ViewablePinMemento, ViewablePin> pins) {
        super(context, pins.get(memento.getStartPin()), pins.get(memento.getEndPin()));
        if (getStartPin() == null || getEndPin() == null) {
            return;
        }
        Pin start = ((ViewableBlockPin) getStartPin()).getPin();
        Pin end = ((ViewableBlockPin) getEndPin()).getPin();
        link = new Link(start, end);
        start.connectingLink(link);
        end.connectingLink(link);
        attach();
        List<GridPoint> points = new ArrayList<>();
        for (GridPoint p : memento.getPoints()) {
            points.add(origin.translate(p.getX(), p.getY()));
        }
        addSegments(points);
    }

    public Link getLink() {
        return link;
    }

    public ViewableLinkGroupMemento copy(GridPoint origin, Map<ViewablePin, ViewablePinMemento> pins) {
        ViewableBlockLinkGroupMemento memento = new ViewableBlockLinkGroupMemento();
        copyInto(memento, origin, pins);
        return memento;
    }

    @Override
    protected void removeModelLink() {
        if (link != null) {
            link.remove(((ViewableBlockPin) getStartPin()).getPin());
            link.remove(((ViewableBlockPin) getEndPin()).getPin());
        }
    }
}
