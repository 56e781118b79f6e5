/*
 * Holds a canvas note whose text is written as a text element and whose colour as an attribute; as
 * a CommonBlockObject of type 4 it reports its text as its name, so that name changes with every
 * edit.
 */
package app.moduls.iedpro.model.blockEditor;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A text note on the canvas; the colour is "#rrggbb" (java.awt.Color.decode reads it).
 */
public class Comment implements CommonBlockObject {

    @XmlElement(name = "text")
    private String comment = "";
    @XmlAttribute(name = "color")
    private String commentColor = "#000000";
    private Block parent;

    /**
     * Used by JAXB, which leaves parent null, so remove() then does nothing.
     */
    protected Comment() {
    }

    public Comment(Block parent) {
        this.parent = parent;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentColor() {
        return commentColor;
    }

    public void setCommentColor(String commentColor) {
        this.commentColor = commentColor;
    }

    @Override
    public int getObjectType() {
        return 4;
    }

    @Override
    public String getName() {
        return comment;
    }

    @Override
    public Block getParent() {
        return parent;
    }

    @Override
    public void remove() {
        if (parent != null) {
            parent.removeComment(this);
        }
    }
}
