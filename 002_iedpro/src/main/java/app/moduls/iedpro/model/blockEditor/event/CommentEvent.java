package app.moduls.iedpro.model.blockEditor.event;

import app.moduls.iedpro.model.blockEditor.Comment;

/**
 * A comment of a block; type 0 = added ("commentAdd"). Width and height are its size in grid cells.
 */
public class CommentEvent {

    private final int type;
    private final Comment comment;
    private final int width;
    private final int height;

    public CommentEvent(int type, Comment comment, int width, int height) {
        this.type = type;
        this.comment = comment;
        this.width = width;
        this.height = height;
    }

    public int getType() {
        return type;
    }

    public Comment getComment() {
        return comment;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
