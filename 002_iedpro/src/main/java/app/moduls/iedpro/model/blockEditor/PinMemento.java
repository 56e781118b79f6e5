package app.moduls.iedpro.model.blockEditor;

import java.io.Serializable;

/**
 * Copy of a pin for the clipboard: the name and C type of its input or output and its negation.
 */
public class PinMemento implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String inOut;
    private final String inOutType;
    private final int pinType;

    public PinMemento(String inOut, String inOutType, int pinType) {
        this.inOut = inOut;
        this.inOutType = inOutType;
        this.pinType = pinType;
    }

    public String getInOut() {
        return inOut;
    }

    public String getInOutType() {
        return inOutType;
    }

    public int getPinType() {
        return pinType;
    }
}
