package app.components.editor.cfcEditor;

import java.util.List;

/**
 * Copy of an element: its offset from the copy origin and its pins' mementos.
 */
public abstract class ViewableElementMemento {

    private final GridPoint offset;
    private final List<ViewablePinMemento> pins;

    protected ViewableElementMemento(GridPoint offset, List<ViewablePinMemento> pins) {
        this.offset = offset;
        this.pins = pins;
    }

    /**
     * @return 2 comment, 3 connector, 4 in, 5 out, 6 constant, 7 block object.
     */
    public abstract int getElementType();

    public GridPoint getOffset() {
        return offset;
    }

    public List<ViewablePinMemento> getPins() {
        return pins;
    }
}
