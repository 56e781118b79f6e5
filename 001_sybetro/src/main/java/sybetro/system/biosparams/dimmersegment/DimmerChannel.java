package sybetro.system.biosparams.dimmersegment;

import java.nio.ByteBuffer;

/**
 * One dimmer channel record: a length byte, then the dimming mode (0 OFF, 1 trailing edge, 2 leading edge).
 */
public class DimmerChannel {

    public static final int LENGTH_DIMMER = 1;

    private final byte value;

    public DimmerChannel(byte value) {
        this.value = value;
    }

    public int getValue() {
        return value & 0xFF;
    }

    public ByteBuffer toBytes() {
        ByteBuffer bb = ByteBuffer.allocate(LENGTH_DIMMER + 1);
        bb.put((byte) LENGTH_DIMMER);
        bb.put(value);
        return bb;
    }

    @Override
    public String toString() {
        return "DimmerChannel{value=" + value + '}';
    }
}
