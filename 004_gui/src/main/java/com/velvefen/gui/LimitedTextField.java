/*
 * Text field whose document is a LimitedPlainDocument built from the limit and uppercase settings
 * held in the two fields. Each constructor sets the fields first and then installs the document,
 * so the document gets the chosen values. Constructors that take no limit use the default of 100.
 */
package com.velvefen.gui;

import javax.swing.JTextField;

@SuppressWarnings("serial")
public class LimitedTextField extends JTextField {
	private int limit = 100;
	private boolean toUppercase = false;
	
	public LimitedTextField(){
		setDocument(new LimitedPlainDocument(limit));
	}
	public LimitedTextField(int limit, String s){
		super(s);
		this.limit = limit;
		setDocument(new LimitedPlainDocument(limit));
		// the new document replaces the one holding the initial text
		setText(s);
	}
	public LimitedTextField(int limit){
		this.limit = limit;
		setDocument(new LimitedPlainDocument(limit));
	}
	public LimitedTextField(boolean toUppercase, String s){
		super(s);
		this.toUppercase = toUppercase;
		setDocument(new LimitedPlainDocument(limit, toUppercase));
		setText(s);
	}
	public LimitedTextField(boolean toUppercase){
		this.toUppercase = toUppercase;
		setDocument(new LimitedPlainDocument(limit, toUppercase));
	}
	public LimitedTextField(int limit, boolean toUppercase, String s){
		super(s);
		this.limit = limit;
		this.toUppercase = toUppercase;
		setDocument(new LimitedPlainDocument(limit, toUppercase));
		setText(s);
	}
	public LimitedTextField(int limit, boolean toUppercase){
		this.limit = limit;
		this.toUppercase = toUppercase;
		setDocument(new LimitedPlainDocument(limit, toUppercase));
	}
    public int getLimit() {
		return limit;
	}
	/**
	 * Updates both the field and the installed document; the cast needs the current document to
	 * still be a LimitedPlainDocument.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
		((LimitedPlainDocument)getDocument()).setLimit(limit);
	}
	public boolean isToUppercase() {
		return toUppercase;
	}
	/**
	 * The document is rebuilt with the new case mode; the text is kept.
	 */
	public void setToUppercase(boolean toUppercase) {
		this.toUppercase = toUppercase;
		// The text is read before the swap because the document holding it is about to be
		// replaced.
		String text = getText();
		setDocument(new LimitedPlainDocument(limit, toUppercase));
		setText(text);
	}
}
