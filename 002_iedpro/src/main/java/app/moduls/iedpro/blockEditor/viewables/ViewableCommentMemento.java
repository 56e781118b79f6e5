/*
 * Holds an immutable snapshot of a comment box for copy and paste. The offset and pin copies go to
 * ViewableElementMemento, while the text, colour string and size in grid cells are kept here. All
 * fields are final and set once in the constructor.
 */
package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewableElementMemento;
import app.components.editor.cfcEditor.ViewablePinMemento;

import java.util.List;

/**
 * Copy of a comment: text, colour and size.
 */
public class ViewableCommentMemento extends ViewableElementMemento {

    private final String comment;
    private final String commentColor;
    private final int gridWidth;
    private final int gridHeight;

    public ViewableCommentMemento(GridPoint offset, List<ViewablePinMemento> pins, String comment, String commentColor, int gridWidth, int gridHeight) {
        super(offset, pins);
        this.comment = comment;
        this.commentColor = commentColor;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
    }

    /**
     * Fixed type code 2 tells this copy apart from the constant, input and output copies, which
     * return 6, 4 and 5.
     */
    @Override
    public int getElementType() {
        return 2;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentColor() {
        return commentColor;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public int getGridHeight() {
        return gridHeight;
    }
}
