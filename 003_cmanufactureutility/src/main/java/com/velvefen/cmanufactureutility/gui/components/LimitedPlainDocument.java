package com.velvefen.cmanufactureutility.gui.components;

/**
 * Plain document that holds at most limit characters and can upper-case what is inserted: the 004
 * component's behaviour under this part's name.
 */
public class LimitedPlainDocument extends com.velvefen.gui.LimitedPlainDocument {

    public LimitedPlainDocument(int limit) {
        super(limit);
    }

    public LimitedPlainDocument(int limit, boolean toUppercase) {
        super(limit, toUppercase);
    }
}
