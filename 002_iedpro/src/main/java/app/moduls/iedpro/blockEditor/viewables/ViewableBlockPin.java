/*
 * Ties a view pin to its model pin. The name and the negation are read from the model pin on every
 * call, and the direction is fixed when the pin is built. The context menu flips the negation on
 * the model pin and then tells the editor.
 */
package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.CFCEditorContext;
import app.components.editor.cfcEditor.ViewableElement;
import app.components.editor.cfcEditor.ViewablePin;
import app.moduls.iedpro.model.blockEditor.Pin;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * A pin of a block, input, output, constant or connector, over its model pin.
 */
public class ViewableBlockPin extends ViewablePin {

    private final Pin pin;
    private final boolean input;

    public ViewableBlockPin(ViewableElement parent, Pin pin, int dx, int dy, boolean input) {
        super(parent, dx, dy);
        this.pin = pin;
        this.input = input;
    }

    public Pin getPin() {
        return pin;
    }

    @Override
    public boolean isInput() {
        return input;
    }

    @Override
    public String getName() {
        return pin.getPinName();
    }

    @Override
    public boolean isNegated() {
        // Negation lives only in the model pin's type, so a change made anywhere shows on the next
        // paint.
        return pin.getPinType() == 1;
    }

    /**
     * Negating the pin or taking the negation off.
     */
    @Override
    public List<JMenuItem> getMenuItems() {
        List<JMenuItem> items = new ArrayList<>();
        JMenuItem negate = new JMenuItem((isNegated() ? "Remove negation of " : "Negate ") + getName());
        negate.addActionListener(e -> {
            // The state is read again on click, not when the menu is built, so the item toggles
            // from the current type: 1 becomes 0 and any other value becomes 1.
            pin.setPinType(isNegated() ? 0 : 1);
            CFCEditorContext context = getParent().getViewEditor();
            if (context != null) {
                context.viewablesModification();
                context.repaint();
            }
        });
        items.add(negate);
        return items;
    }
}
