/*
 * Holds what is needed to paste a placed block: the offset and pin copies kept by the base
 * memento, plus the block object's own memento.
 */
package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewableElementMemento;
import app.components.editor.cfcEditor.ViewablePinMemento;
import app.moduls.iedpro.model.blockEditor.BlockObjectMemento;

import java.util.List;

/**
 * Copy of a placed block.
 */
public class ViewableBlockObjectMemento extends ViewableElementMemento {

    private final BlockObjectMemento blockObject;

    public ViewableBlockObjectMemento(GridPoint offset, List<ViewablePinMemento> pins, BlockObjectMemento blockObject) {
        super(offset, pins);
        this.blockObject = blockObject;
    }

    @Override
    public int getElementType() {
        // Fixed type code of this memento kind; the connector memento returns 3.
        return 7;
    }

    public BlockObjectMemento getBlockObject() {
        return blockObject;
    }
}
