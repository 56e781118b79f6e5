package sybetro.gui.components;

import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * A button group of a drop-down button's menu items, selected and read by item text.
 */
public class DBButtonGroup extends ButtonGroup {

    /**
     * Text of the selected item, or null when none is selected.
     */
    public String getSelectedButtonText() {
        for (AbstractButton button : Collections.list(getElements())) {
            if (button.isSelected()) {
                return button.getText();
            }
        }
        return null;
    }

    /**
     * Selects the first item with this text; with no such item nothing stays selected.
     */
    public void setSelectedButtonByText(String text) {
        for (AbstractButton button : Collections.list(getElements())) {
            if (button.getText().equals(text)) {
                setSelected(button.getModel(), true);
                return;
            }
        }
        clearSelection();
    }
}
