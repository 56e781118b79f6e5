/*
 * Comment part whose type is fixed to "return", which is the type Comment.getRetTypeDescription
 * looks for.
 */
package sybetro.project.libraries.parser;

public class ReturnPart extends CommentPart {

    public ReturnPart(String description) {
        super("return", description);
    }

    public ReturnPart() {
        super("return", null);
    }

    @Override
    public String toString() {
        return "type=" + type +
                ", description=" + description;
    }
}
