package sybetro.gui.components;

/**
 * Document of LimitedTextField: text inserted beyond the limit is cut off, and with toUppercase
 * inserted text is upper-cased. The behaviour is the 004 component's.
 */
public class LimitedPlainDocument extends com.velvefen.gui.LimitedPlainDocument {

    private static final long serialVersionUID = 1L;

    public LimitedPlainDocument(int limit) {
        super(limit);
    }

    public LimitedPlainDocument(int limit, boolean toUppercase) {
        super(limit, toUppercase);
    }
}
