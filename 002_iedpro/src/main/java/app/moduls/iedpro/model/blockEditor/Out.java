package app.moduls.iedpro.model.blockEditor;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * An output. As a block's definition it names one output pin of the block's objects; placed on the
 * canvas it takes a signal through its pin and, with execution control, an enable signal through a
 * second pin named "En". Canvas outputs are executed in the order of the parent's blocks and outs.
 */
public class Out extends InOut implements CommonBlockObject {

    @XmlAttribute
    private boolean physicalOut;
    @XmlAttribute
    private boolean haveEnable;
    @XmlAttribute
    private int priority;
    private Pin enablePin;

    protected Out() {
    }

    /** A definition rebuilt from a pin read from a file; it belongs to no block. */
    Out(String name, String typeC) {
        super(null, name, typeC, null, true);
    }

    /**
     * Takes name and type from the memento and the negation from its pin, if any. With register the
     * output is put into parent at once, without an "outAdd" event (for views that add themselves).
     */
    public Out(Block parent, OutMemento m, boolean physicalOut, boolean register) {
        super(parent, m.getName(), m.getTypeC(), m.getPin(), true);
        this.physicalOut = physicalOut;
        if (register) {
            parent.addOut(this, false);
        }
    }

    public boolean isPhysicalOut() {
        return physicalOut;
    }

    public void setPhysicalOut(boolean physicalOut) {
        this.physicalOut = physicalOut;
    }

    @Override
    public String getSymbolRealName() {
        return physicalOut ? name : super.getSymbolRealName();
    }

    public boolean isHaveEnable() {
        return haveEnable;
    }

    /** Switching execution control off cuts the links of the enable pin. */
    public void setHaveEnable(boolean haveEnable) {
        this.haveEnable = haveEnable;
        if (!haveEnable && enablePin != null) {
            enablePin.disconnectAll();
        }
    }

    /** The enable pin, or null without execution control. */
    public Pin getEnablePin() {
        if (!haveEnable) {
            return null;
        }
        if (enablePin == null) {
            enablePin = new Pin(this, null, "En", "BIT", true, 0);
        }
        return enablePin;
    }

    /** Index in the parent's blocks and outs, i.e. the execution order. */
    public int getPriority() {
        return priority;
    }

    void setPriority(int priority) {
        this.priority = priority;
    }

    /** The pin that drives the data pin of out, or null if it is not wired. */
    public Pin getOtherSideOut(Out out) {
        return source(out.getPin());
    }

    /** The pin that drives the enable pin of out, or null without enable or wiring. */
    public Pin getOtherSideEnable(Out out) {
        return source(out.getEnablePin());
    }

    private static Pin source(Pin pin) {
        if (pin == null) {
            return null;
        }
        for (Pin other : pin.getOtherSide()) {
            if (!other.isIsIn()) {
                return other;
            }
        }
        return null;
    }

    @Override
    public int getObjectType() {
        return 2;
    }

    @Override
    public void remove() {
        pin.disconnectAll();
        if (enablePin != null) {
            enablePin.disconnectAll();
        }
        if (parent != null) {
            parent.removeOut(this);
        }
    }
}
