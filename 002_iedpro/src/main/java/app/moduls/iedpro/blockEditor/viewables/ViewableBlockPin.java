package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.ViewableElement;
import app.components.editor.cfcEditor.ViewablePin;
import app.moduls.iedpro.model.blockEditor.Pin;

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
}
