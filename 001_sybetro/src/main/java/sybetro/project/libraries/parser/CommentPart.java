package sybetro.project.libraries.parser;

/**
 * One tagged part of a doc comment, such as a parameter or the return value.
 */
public class CommentPart {

    protected String type;
    protected String description;

    public CommentPart(String type, String description) {
        this.type = type;
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "type=" + type + ", description=" + description;
    }
}
