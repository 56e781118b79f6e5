package com.velvefen.cmanufactureutility.gui.components;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Plain document that holds at most limit characters and can upper-case what is inserted. Text
 * that does not fit is cut to the room left; lowering the limit keeps the text already there.
 */
public class LimitedPlainDocument extends PlainDocument {

    private int limit;
    private final boolean toUppercase;

    public LimitedPlainDocument(int limit) {
        this(limit, false);
    }

    public LimitedPlainDocument(int limit, boolean toUppercase) {
        this.limit = limit;
        this.toUppercase = toUppercase;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        if (str == null) {
            return;
        }
        int room = limit - getLength();
        if (room <= 0) {
            return;
        }
        if (str.length() > room) {
            str = str.substring(0, room);
        }
        super.insertString(offset, toUppercase ? str.toUpperCase() : str, attr);
    }
}
