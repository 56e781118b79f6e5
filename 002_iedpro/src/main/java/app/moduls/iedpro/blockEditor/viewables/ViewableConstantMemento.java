/*
 * Holds an immutable snapshot of a constant for copy and paste. The base memento keeps the offset
 * and pin copies, and the value and C type here are what ViewableConstant's paste constructor uses
 * to build a new Constant.
 */
package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewableElementMemento;
import app.components.editor.cfcEditor.ViewablePinMemento;

import java.util.List;

/**
 * Copy of a constant: value and C type.
 */
public class ViewableConstantMemento extends ViewableElementMemento {

    private final String value;
    private final String typeC;

    public ViewableConstantMemento(GridPoint offset, List<ViewablePinMemento> pins, String value, String typeC) {
        super(offset, pins);
        this.value = value;
        this.typeC = typeC;
    }

    /**
     * Type code 6 marks a constant copy.
     */
    @Override
    public int getElementType() {
        return 6;
    }

    public String getValue() {
        return value;
    }

    public String getTypeC() {
        return typeC;
    }
}
