package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewableElementMemento;
import app.components.editor.cfcEditor.ViewableLinkGroupMemento;
import app.components.editor.cfcEditor.ViewablePinMemento;

import java.util.ArrayList;
import java.util.List;

/**
 * Copy of a connector.
 */
public class ViewableBlockConnectorMemento extends ViewableElementMemento {

    public ViewableBlockConnectorMemento(GridPoint offset, List<ViewablePinMemento> pins) {
        super(offset, pins);
    }

    @Override
    public int getElementType() {
        return 3;
    }

    /**
     * A connector that joins fewer than two of the copied link groups branches nothing in the
     * copy: such groups are taken out of groups.
     *
     * @return true when this connector is to be dropped from the copy.
     */
    public boolean refactorCopyConnector(List<ViewableLinkGroupMemento> groups) {
        List<ViewableLinkGroupMemento> touching = new ArrayList<>();
        for (ViewableLinkGroupMemento group : groups) {
            if (getPins().contains(group.getStartPin()) || getPins().contains(group.getEndPin())) {
                touching.add(group);
            }
        }
        if (touching.size() >= 2) {
            return false;
        }
        groups.removeAll(touching);
        return true;
    }
}
