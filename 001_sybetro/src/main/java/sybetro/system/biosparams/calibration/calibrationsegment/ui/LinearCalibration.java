/*
 * Base for calibration types with one slope and one intercept, serialized as two 4-byte
 * little-endian ints, the 8 bytes of TYPE_LINEAR_SIZE. Subclasses only choose the type code and
 * the toString prefix.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.ui;

import java.nio.ByteBuffer;

/**
 * This is Linear Calibration class
 *
 *
 */
public abstract class LinearCalibration extends Calibration{
    
    protected long slope;
    protected int yIntercept;

    public LinearCalibration(byte code) {
        super(code);
        // Default slope is 1 << 12 = 4096 and the intercept stays 0.
        slope = 1L<<12;
    }

    public LinearCalibration(long slope, int yIntercept, byte code) {
        super(code);
        this.slope = slope;
        this.yIntercept = yIntercept;
    }

    public long getSlope() {
        return slope;
    }

    public void setSlope(long slope) {
        this.slope = slope;
    }

    public int getyIntercept() {
        return yIntercept;
    }

    public void setyIntercept(int yIntercept) {
        this.yIntercept = yIntercept;
    }

    @Override
    protected void setParametersBytes(ByteBuffer buffer) {
        // Only the low 32 bits of slope are written, so a value outside the int range comes back
        // different when parsed.
        buffer.putInt((int)slope);
        buffer.putInt(yIntercept);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + (int) (this.slope ^ (this.slope >>> 32));
        hash = 83 * hash + this.yIntercept;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Also requires equal code and lenght from Calibration.equals, after the exact class
        // match.
        if (!super.equals(obj)) {
            return false;
        }
        LinearCalibration other = (LinearCalibration) obj;
        if (this.slope != other.slope) {
            return false;
        }
        if (this.yIntercept != other.yIntercept) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return super.toString()+", slope="+slope+", yIntercept="+yIntercept+'}';
    }
    
}
