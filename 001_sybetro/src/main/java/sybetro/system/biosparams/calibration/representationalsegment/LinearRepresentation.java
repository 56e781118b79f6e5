package sybetro.system.biosparams.calibration.representationalsegment;

import java.nio.ByteBuffer;

/**
 * Linear representation: the gain, unsigned 4 bytes, then the signed 4-byte offset, both little-endian, as
 * RepresentationalSegment reads them back.
 */
public class LinearRepresentation extends Representation {

    private long linGain;
    private int linOffset;

    public LinearRepresentation(long linGain, int linOffset, byte channelType, int mwAddress) {
        super(channelType, TYPE_LINEAR_REP, mwAddress);
        this.linGain = linGain;
        this.linOffset = linOffset;
    }

    public long getLinGain() {
        return linGain;
    }

    public int getLinOffset() {
        return linOffset;
    }

    @Override
    protected void setParametersBytes(ByteBuffer bytes) {
        // Only the low 32 bits of the gain are written; read back unsigned they give the same value.
        bytes.putInt((int) linGain);
        bytes.putInt(linOffset);
    }

    @Override
    public String toString() {
        return "LinearRepresentation{" + super.toString() + ", linGain=" + linGain + ", linOffset=" + linOffset + '}';
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + super.hashCode();
        hash = 17 * hash + Long.hashCode(this.linGain);
        hash = 17 * hash + this.linOffset;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        final LinearRepresentation other = (LinearRepresentation) obj;
        return this.linGain == other.linGain && this.linOffset == other.linOffset;
    }
}
