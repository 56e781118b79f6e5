/*
 * A text field whose document is a LimitedPlainDocument built from its limit and uppercase
 * settings, with a default limit of 100. Constructors that take text set it again after swapping
 * in the new document. Changing the uppercase setting rebuilds the document while carrying the
 * current text across.
 */
package sybetro.gui.components;

import javax.swing.JTextField;

/**
 * TextField with limited length of text.
 */
public class LimitedTextField extends JTextField {

    /**
     * Limit used by constructors that take none; setLimit keeps it in step with the document's own
     * limit.
     */
    private int limit = 100;
    private boolean toUppercase = false;

    public LimitedTextField() {
        super();
        this.setDocument(new LimitedPlainDocument(limit));
    }

    public LimitedTextField(int limit, String text) {
        super(text);
        this.limit = limit;
        this.setDocument(new LimitedPlainDocument(limit));
        // the new document replaces the one holding the initial text
        this.setText(text);
    }

    public LimitedTextField(int limit) {
        super();
        this.limit = limit;
        this.setDocument(new LimitedPlainDocument(limit));
    }

    public LimitedTextField(boolean toUppercase, String text) {
        super(text);
        this.toUppercase = toUppercase;
        this.setDocument(new LimitedPlainDocument(limit, toUppercase));
        this.setText(text);
    }

    public LimitedTextField(boolean toUppercase) {
        super();
        this.toUppercase = toUppercase;
        this.setDocument(new LimitedPlainDocument(limit, toUppercase));
    }

    public LimitedTextField(int limit, boolean toUppercase, String text) {
        super(text);
        this.limit = limit;
        this.toUppercase = toUppercase;
        this.setDocument(new LimitedPlainDocument(limit, toUppercase));
        this.setText(text);
    }

    public LimitedTextField(int limit, boolean toUppercase) {
        super();
        this.limit = limit;
        this.toUppercase = toUppercase;
        this.setDocument(new LimitedPlainDocument(limit, toUppercase));
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Updates the existing document in place rather than replacing it. The cast requires the
     * document still to be a LimitedPlainDocument, otherwise a ClassCastException is thrown.
     */
    public void setLimit(int limit) {
        this.limit = limit;
        ((LimitedPlainDocument) (this.getDocument())).setLimit(limit);
    }

    public boolean isToUppercase() {
        return this.toUppercase;
    }

    public void setToUppercase(boolean toUppercase) {
        this.toUppercase = toUppercase;
        // The text is read before the swap and written back afterwards, since the new document
        // starts out without it.
        String text = this.getText();
        this.setDocument(new LimitedPlainDocument(limit, toUppercase));
        this.setText(text);
    }
}
