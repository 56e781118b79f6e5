package app.components.editor.cfcEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * A link being drawn: the start pin, the clicked bend points and, once finished, the end pin.
 */
public class TmpLine {

    private ViewablePin startPin;
    private ViewablePin endPin;
    private final List<GridPoint> drownGridPoint = new ArrayList<>();
    private GridPoint currentPoint;

    public TmpLine() {
    }

    public boolean isLineStart() {
        return startPin != null;
    }

    /**
     * Starts a new line at the pin; a line already started is dropped.
     */
    public void start(ViewablePin pin) {
        discardLink();
        startPin = pin;
        drownGridPoint.add(pin.getGridPoint());
    }

    /**
     * Appends a bend point; a repeat of the last point is ignored.
     */
    public void addPoint(GridPoint point) {
        if (drownGridPoint.isEmpty() || !drownGridPoint.get(drownGridPoint.size() - 1).equals(point)) {
            drownGridPoint.add(point.clone());
        }
    }

    public void end(ViewablePin pin) {
        endPin = pin;
        addPoint(pin.getGridPoint());
    }

    public void discardLink() {
        startPin = null;
        endPin = null;
        currentPoint = null;
        drownGridPoint.clear();
    }

    public ViewablePin getStartPin() {
        return startPin;
    }

    public ViewablePin getEndPin() {
        return endPin;
    }

    public List<GridPoint> getDrownGridPoint() {
        return drownGridPoint;
    }

    /**
     * The pointer's cell, the loose end of the preview.
     */
    public GridPoint getCurrentPoint() {
        return currentPoint;
    }

    public void setCurrentPoint(GridPoint currentPoint) {
        this.currentPoint = currentPoint;
    }
}
