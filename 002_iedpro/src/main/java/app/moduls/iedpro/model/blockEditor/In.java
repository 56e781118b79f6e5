package app.moduls.iedpro.model.blockEditor;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * An input. As a block's definition it names one input pin of the block's objects; placed on the
 * canvas it feeds the diagram through its pin (an output on the canvas). A physical input carries an
 * address, symbol, constant or literal as its name and is used in C as it is.
 */
public class In extends InOut implements CommonBlockObject {

    @XmlAttribute
    private boolean physicalIn;

    protected In() {
    }

    /** A definition rebuilt from a pin read from a file; it belongs to no block. */
    In(String name, String typeC) {
        super(null, name, typeC, null, false);
    }

    /**
     * Takes name and type from the memento and the negation from its pin, if any. With register the
     * input is put into parent at once, without an "inAdd" event (for views that add themselves).
     */
    public In(Block parent, InMemento m, boolean physicalIn, boolean register) {
        super(parent, m.getName(), m.getTypeC(), m.getPin(), false);
        this.physicalIn = physicalIn;
        if (register) {
            parent.addIn(this, false);
        }
    }

    public boolean isPhysicalIn() {
        return physicalIn;
    }

    @Override
    public String getSymbolRealName() {
        return physicalIn ? name : super.getSymbolRealName();
    }

    @Override
    public int getObjectType() {
        return 1;
    }

    @Override
    public void remove() {
        pin.disconnectAll();
        if (parent != null) {
            parent.removeIn(this);
        }
    }
}
