package app.moduls.iedpro.model.blockEditor;

/**
 * A wire between two pins. The creator attaches it with connectingLink on both pins.
 */
public class Link {

    private final Pin start;
    private final Pin end;

    public Link(Pin start, Pin end) {
        this.start = start;
        this.end = end;
    }

    public Pin getStart() {
        return start;
    }

    public Pin getEnd() {
        return end;
    }

    /** Cuts the link at pin and at the pin on its other end. */
    public void remove(Pin pin) {
        start.disconnect(this);
        end.disconnect(this);
    }

    public void remove() {
        remove(start);
    }
}
