/*
 * Text field whose document is a LimitedPlainDocument built from this field's limit, 100 unless a
 * constructor sets it, and an optional uppercase flag. Each constructor installs that document
 * after the superclass constructor has run. The setters keep the field's own copies of the
 * settings in step with the document.
 */
package com.velvefen.cmanufactureutility.gui.components;

import javax.swing.JTextField;

public class LimitedTextField extends JTextField {

    private int limit = 100;
    private boolean toUppercase = false;

    public LimitedTextField(){
        super();
        setDocument(new LimitedPlainDocument(this.limit));
    }
    
    public LimitedTextField(int limit) {
        super();
        this.limit = limit;
        setDocument(new LimitedPlainDocument(this.limit));
    }
    
    public LimitedTextField(boolean toUppercase){
        super();
        this.toUppercase = toUppercase;
        setDocument(new LimitedPlainDocument(this.limit, this.toUppercase));
    }

    public LimitedTextField(int limit, String text) {
        super(text);
        this.limit = limit;
        setDocument(new LimitedPlainDocument(this.limit));
        // the new document replaces the one holding the initial text
        setText(text);
    }

    public LimitedTextField(int limit, boolean toUppercase){
        super();
        this.limit = limit;
        this.toUppercase = toUppercase;
        setDocument(new LimitedPlainDocument(this.limit, this.toUppercase));
    }
    
    public LimitedTextField(boolean toUppercase, String text) {
        super(text);
        this.toUppercase = toUppercase;
        setDocument(new LimitedPlainDocument(this.limit, this.toUppercase));
        setText(text);
    }

    public LimitedTextField(int limit, boolean toUppercase, String text){
        super(text);
        this.limit = limit;
        this.toUppercase = toUppercase;
        setDocument(new LimitedPlainDocument(this.limit, this.toUppercase));
        setText(text);
    }

    public int getLimit(){
        return limit;
    }
    
    /**
     * Updates the current document in place; getDocument must still return a LimitedPlainDocument,
     * or the cast throws ClassCastException.
     */
    public void setLimit(int limit){
        this.limit = limit;
        ((LimitedPlainDocument)this.getDocument()).setLimit(limit);
    }
    
    public boolean isToUppercase(){
        return this.toUppercase;
    }
    
    /**
     * Here the uppercase flag reaches a document only through its constructor, so a new document
     * is built. The text is read from the old document first and set again afterwards, or it would
     * be lost along with that document.
     */
    public void setToUppercase(boolean toUppercase){
        this.toUppercase = toUppercase;
        String text = this.getText();
        setDocument(new LimitedPlainDocument(this.limit, this.toUppercase));
        this.setText(text);
    }

}
