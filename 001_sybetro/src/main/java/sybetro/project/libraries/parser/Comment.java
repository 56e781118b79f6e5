/*
 * Holds a documentation comment as a brief sentence, the remaining details and a list of tagged
 * parts. The text constructors clean and split the description once; the setters store values
 * unchanged and never re-split.
 */
package sybetro.project.libraries.parser;

import java.util.ArrayList;
import java.util.List;

public class Comment {

    private String brief;
    private String details;
    private List<CommentPart> commentParts;

    public Comment() {
    }

    /**
     * A null description throws NullPointerException at trim; the no-argument constructor instead
     * leaves brief, details and parts all null.
     */
    public Comment(String description) {
        this.brief = description.trim();
        setupDescriptions();
    }

    public Comment(String description, List<CommentPart> commentParts) {
        this.brief = description.trim();
        this.commentParts = commentParts;
        setupDescriptions();
    }

    public List<CommentPart> getCommentParts() {
        return commentParts;
    }

    public void setCommentParts(List<CommentPart> commentParts) {
        this.commentParts = commentParts;
    }

    public void addCommentPart(CommentPart commentPart) {
        // The list is created on first add, so comments without parts keep a null list, which
        // getRetTypeDescription tolerates.
        if (commentParts == null) {
            commentParts = new ArrayList<>();
        }

        commentParts.add(commentPart);
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * Metoda koja priprema opis za ispis u obliku kratkog opisa te detaljnog.
     * Kratki opis je tekst do prve točke, a detaljan opis ostatak teksta.
     */
    private void setupDescriptions() {
        brief = brief.replaceAll("\\*", "");
        // Newlines are dropped with no space in their place, so "a\nb" becomes "ab".
        brief = brief.replaceAll("\n","");
        brief = brief.trim();

        // Splits only when a dot stands before the last two characters: "Adds x. Returns y" gives
        // brief "Adds x." and details "Returns y", while "Adds x." keeps details null.
        if (brief.indexOf(".") >= 0 && brief.indexOf(".") < (brief.length() - 2)) {
            details = brief.substring(brief.indexOf(".") + 1, brief.length()).trim();
            brief = brief.substring(0, brief.indexOf(".") + 1).trim();

        }

    }

    /**
     * Metoda koja služi za dohvaćanje opisa return dijela docstringa
     *
     * @return opis return dijela
     */
    public String getRetTypeDescription() {
        if (commentParts != null) {
            for (CommentPart c : commentParts) {
                if (c.getType().equals("return")) {
                    return c.getDescription();
                }
            }
        }

        // Returns an empty string, not null, when there are no parts or none typed return.
        return "";
    }

    @Override
    public String toString() {
        return "Comment{" +
                "brief=" + brief +
                ", details=" + details +
                ", commentParts=" + commentParts +
                '}';
    }
}
