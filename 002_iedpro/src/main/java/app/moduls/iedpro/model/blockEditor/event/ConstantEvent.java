/*
 * Immutable event value that pairs a change code with the constant concerned; a listener reads
 * both through the getters, and neither can change after construction.
 */
package app.moduls.iedpro.model.blockEditor.event;

import app.moduls.iedpro.model.blockEditor.Constant;

/**
 * A constant of a block; type 0 = added ("constantAdd").
 */
public class ConstantEvent {

    private final int type;
    private final Constant constant;

    public ConstantEvent(int type, Constant constant) {
        this.type = type;
        this.constant = constant;
    }

    public int getType() {
        return type;
    }

    public Constant getConstant() {
        return constant;
    }
}
