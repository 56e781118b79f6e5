package app.components.editor.cfcEditor;

/**
 * Copy of a pin: its index in the element's pin list. Equal by identity only.
 */
public class ViewablePinMemento {

    private final int index;

    public ViewablePinMemento(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
