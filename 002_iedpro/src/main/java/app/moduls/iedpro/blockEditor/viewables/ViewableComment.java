/*
 * Shows a model comment as a resizable text box and copies or pastes it with its text, colour and
 * size. The size is kept here as cell counts, and the fields are bound to XML. Painting wraps the
 * text to the box width and shows only as many lines as the box has rows.
 */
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

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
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

    /**
     * Private no-argument constructor needed by JAXB to build the object before it fills the
     * annotated fields.
     */
    private ViewableComment() {
    }

    public ViewableComment(Comment comment, GridPoint gridPoint, int gridWidth, int gridHeight) {
        super(gridPoint);
        this.comment = comment;
        // Any size not above 0, negative ones included, takes the default; for example 0 by -2
        // gives 10 by 3.
        this.gridWidth = gridWidth > 0 ? gridWidth : DEFAULT_WIDTH;
        this.gridHeight = gridHeight > 0 ? gridHeight : DEFAULT_HEIGHT;
    }

    /**
     * Pastes a copied comment into parent, at the copy's offset from origin.
     */
    public ViewableComment(CFCEditorContext context, Block parent, GridPoint origin, ViewableCommentMemento memento) {
        // The new Comment has to exist before this(...) runs, so its text and colour are copied
        // onto it afterwards.
        this(new Comment(parent), absolute(memento.getOffset(), origin), memento.getGridWidth(), memento.getGridHeight());
        comment.setComment(memento.getComment());
        comment.setCommentColor(memento.getCommentColor());
        // gridWidth and gridHeight are read after the defaults were applied, so a memento with
        // size 0 registers 10 by 3.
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
    public boolean isResizable() {
        return true;
    }

    /**
     * At least 2 cells across and 1 down.
     */
    @Override
    public void resize(int gridWidth, int gridHeight) {
        // Sizes are clamped, not rejected: a drag to 0 by 0 gives 2 by 1.
        this.gridWidth = Math.max(2, gridWidth);
        this.gridHeight = Math.max(1, gridHeight);
    }

    /**
     * A pale box with the text wrapped at words in the comment's colour, one line a row, and a
     * grip in the lower right cell for resizing.
     */
    @Override
    public void paint(Graphics2D g) {
        paintBox(g, new Color(250, 250, 235), Color.GRAY);
        Color color;
        // A null or unparsable colour string falls back to black, so the paint does not fail.
        try {
            color = Color.decode(comment.getCommentColor());
        } catch (RuntimeException e) {
            color = Color.BLACK;
        }
        g.setColor(color);
        List<String> lines = new ArrayList<>();
        // Box width in pixels less a 4-pixel margin; each line is measured against it with the
        // current font.
        int room = px(getGridPoint().getX() + gridWidth) - px(getGridPoint().getX()) - 4;
        FontMetrics fm = g.getFontMetrics();
        for (String paragraph : String.valueOf(comment.getComment() == null ? "" : comment.getComment()).split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                // A word starts a new line only when the current line already holds text. A single
                // word wider than room is therefore still placed alone on a line.
                if (line.length() > 0 && fm.stringWidth(line + " " + word) > room) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(line.length() > 0 ? " " : "").append(word);
            }
            // Each paragraph closes its last line, so two newlines in a row give an empty row.
            lines.add(line.toString());
        }
        // Lines past gridHeight are dropped: a 3-row box shows only the first 3 wrapped lines.
        for (int i = 0; i < lines.size() && i < gridHeight; i++) {
            drawText(g, lines.get(i), getGridPoint().getX(), getGridPoint().getY() + i, gridWidth, false);
        }
        g.setColor(Color.GRAY);
        int x = px(getGridPoint().getX() + gridWidth);
        int y = py(getGridPoint().getY() + gridHeight);
        int d = Math.max(3, px(0.5));
        // The grip is one diagonal stroke just inside the lower right corner. Its length d is half
        // a cell but at least 3 pixels.
        g.drawLine(x - d, y - 1, x - 1, y - d);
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
