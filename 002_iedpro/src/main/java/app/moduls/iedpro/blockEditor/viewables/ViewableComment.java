package app.moduls.iedpro.blockEditor.viewables;

import app.components.editor.cfcEditor.CFCEditorContext;
import app.components.editor.cfcEditor.GridPoint;
import app.components.editor.cfcEditor.ViewableElement;
import app.components.editor.cfcEditor.ViewableElementMemento;
import app.components.editor.cfcEditor.ViewablePin;
import app.components.editor.cfcEditor.ViewablePinMemento;
import app.moduls.iedpro.model.blockEditor.Block;
import app.moduls.iedpro.model.blockEditor.Comment;
import app.moduls.iedpro.model.blockEditor.CommonBlockObject;

import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A text note of gridWidth by gridHeight cells; a size of 0 takes the default size.
 */
public class ViewableComment extends ViewableElement {

    public static final int DEFAULT_WIDTH = 10;
    public static final int DEFAULT_HEIGHT = 3;

    @XmlElement(name = "comment")
    private Comment comment;
    @XmlAttribute
    private int gridWidth;
    @XmlAttribute
    private int gridHeight;

    private ViewableComment() {
    }

    public ViewableComment(Comment comment, GridPoint gridPoint, int gridWidth, int gridHeight) {
        super(gridPoint);
        this.comment = comment;
        this.gridWidth = gridWidth > 0 ? gridWidth : DEFAULT_WIDTH;
        this.gridHeight = gridHeight > 0 ? gridHeight : DEFAULT_HEIGHT;
    }

    /**
     * Pastes a copied comment into parent, at the copy's offset from origin.
     */
    public ViewableComment(CFCEditorContext context, Block parent, GridPoint origin, ViewableCommentMemento memento) {
        this(new Comment(parent), absolute(memento.getOffset(), origin), memento.getGridWidth(), memento.getGridHeight());
        comment.setComment(memento.getComment());
        comment.setCommentColor(memento.getCommentColor());
        parent.addComment(comment, gridWidth, gridHeight, false);
    }

    public Comment getComment() {
        return comment;
    }

    @Override
    public CommonBlockObject getCommonBlockObject() {
        return comment;
    }

    @Override
    public int getViewableType() {
        return 2;
    }

    @Override
    public int getGridWidth() {
        return gridWidth;
    }

    @Override
    public int getGridHeight() {
        return gridHeight;
    }

    @Override
    public ViewableElementMemento copy(GridPoint origin, Map<ViewablePin, ViewablePinMemento> pins) {
        return new ViewableCommentMemento(relative(getGridPoint(), origin), copyPins(pins), comment.getComment(), comment.getCommentColor(), gridWidth, gridHeight);
    }

    @Override
    protected void removeModelObject() {
        comment.remove();
    }
}
