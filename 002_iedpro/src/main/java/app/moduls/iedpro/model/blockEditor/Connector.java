package app.moduls.iedpro.model.blockEditor;

/**
 * A junction of links. Its one pin joins every link that ends on it into one net; Pin.getOtherSide()
 * looks through it.
 */
public class Connector implements CommonBlockObject {

    private final Pin pin = new Pin(this, null, "", null, false, 0);

    public Connector() {
    }

    public Pin getPin() {
        return pin;
    }

    @Override
    public int getObjectType() {
        return 3;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public Block getParent() {
        return null;
    }

    @Override
    public void remove() {
        pin.disconnectAll();
    }
}
