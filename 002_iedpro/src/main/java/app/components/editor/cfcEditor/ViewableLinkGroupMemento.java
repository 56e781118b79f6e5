package app.components.editor.cfcEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * Copy of a link group: the mementos of its two pins and its points relative to the copy origin.
 */
public class ViewableLinkGroupMemento {

    private ViewablePinMemento startPin;
    private ViewablePinMemento endPin;
    private final List<GridPoint> points = new ArrayList<>();

    public ViewablePinMemento getStartPin() {
        return startPin;
    }

    public void setStartPin(ViewablePinMemento startPin) {
        this.startPin = startPin;
    }

    public ViewablePinMemento getEndPin() {
        return endPin;
    }

    public void setEndPin(ViewablePinMemento endPin) {
        this.endPin = endPin;
    }

    public List<GridPoint> getPoints() {
        return points;
    }
}
