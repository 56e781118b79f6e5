/*
 * Holds an NTC calibration of four slope/intercept pairs and three limit values, carried in the
 * 38-byte TYPE_NTC_SIZE payload. setParametersBytes writes the pairs and then the limits in the
 * same order and at the same offsets the segment parser reads them, so both sides must change
 * together. Equality adds all eleven fields to the code and length checks of Calibration, and
 * hashCode mixes the same eleven fields.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.ui;

import java.nio.ByteBuffer;

/**
 * This is NTC Calibration class
 *
 * 
 */
public class NTCCalibration extends Calibration{
    
    /**
     * Slopes are held as long but written as 4-byte ints; intercepts are written as 4-byte ints.
     */
    private long slopeSeg1;
    private int yInterceptSeg1;
    private long slopeSeg2;
    private int yInterceptSeg2;
    private long slopeSeg3;
    private int yInterceptSeg3;
    private long slopeSeg4;
    private int yInterceptSeg4;
    /**
     * Limits are held as int but written as 2-byte shorts, so only the low 16 bits survive: 70000
     * is written as 70000 - 65536 = 4464.
     */
    private int limitSeg1;
    private int limitSeg2;
    private int limitSeg3;

    public NTCCalibration() {
        super(TYPE_NTC);
        // All four slopes default to 1 << 12 = 4096, as in LinearCalibration; intercepts and
        // limits stay 0.
        slopeSeg4 = 1L<<12;
        slopeSeg3 = slopeSeg4;
        slopeSeg2 = slopeSeg3;
        slopeSeg1 = slopeSeg2;
    }

    /**
     * The argument order follows the byte layout, which the segment parser relies on when it
     * passes the fields by offset.
     */
    public NTCCalibration(long slopeSeg1, int yInterceptSeg1, long slopeSeg2, 
            int yInterceptSeg2, long slopeSeg3, int yInterceptSeg3, long slopeSeg4, 
            int yInterceptSeg4, int limitSeg1, int limitSeg2, int limitSeg3) {
        super(TYPE_NTC);
        this.slopeSeg1 = slopeSeg1;
        this.yInterceptSeg1 = yInterceptSeg1;
        this.slopeSeg2 = slopeSeg2;
        this.yInterceptSeg2 = yInterceptSeg2;
        this.slopeSeg3 = slopeSeg3;
        this.yInterceptSeg3 = yInterceptSeg3;
        this.slopeSeg4 = slopeSeg4;
        this.yInterceptSeg4 = yInterceptSeg4;
        this.limitSeg1 = limitSeg1;
        this.limitSeg2 = limitSeg2;
        this.limitSeg3 = limitSeg3;
    }
    
    public long getSlopeSeg1() {
        return slopeSeg1;
    }

    public void setSlopeSeg1(long slopeSeg1) {
        this.slopeSeg1 = slopeSeg1;
    }

    public int getyInterceptSeg1() {
        return yInterceptSeg1;
    }

    public void setyInterceptSeg1(int yInterceptSeg1) {
        this.yInterceptSeg1 = yInterceptSeg1;
    }

    public long getSlopeSeg2() {
        return slopeSeg2;
    }

    public void setSlopeSeg2(long slopeSeg2) {
        this.slopeSeg2 = slopeSeg2;
    }

    public int getyInterceptSeg2() {
        return yInterceptSeg2;
    }

    public void setyInterceptSeg2(int yInterceptSeg2) {
        this.yInterceptSeg2 = yInterceptSeg2;
    }

    public long getSlopeSeg3() {
        return slopeSeg3;
    }

    public void setSlopeSeg3(long slopeSeg3) {
        this.slopeSeg3 = slopeSeg3;
    }

    public int getyInterceptSeg3() {
        return yInterceptSeg3;
    }

    public void setyInterceptSeg3(int yInterceptSeg3) {
        this.yInterceptSeg3 = yInterceptSeg3;
    }

    public long getSlopeSeg4() {
        return slopeSeg4;
    }

    public void setSlopeSeg4(long slopeSeg4) {
        this.slopeSeg4 = slopeSeg4;
    }

    public int getyInterceptSeg4() {
        return yInterceptSeg4;
    }

    public void setyInterceptSeg4(int yInterceptSeg4) {
        this.yInterceptSeg4 = yInterceptSeg4;
    }

    public int getLimitSeg1() {
        return limitSeg1;
    }

    public void setLimitSeg1(int limitSeg1) {
        this.limitSeg1 = limitSeg1;
    }

    public int getLimitSeg2() {
        return limitSeg2;
    }

    public void setLimitSeg2(int limitSeg2) {
        this.limitSeg2 = limitSeg2;
    }

    public int getLimitSeg3() {
        return limitSeg3;
    }

    public void setLimitSeg3(int limitSeg3) {
        this.limitSeg3 = limitSeg3;
    }

    @Override
    protected void setParametersBytes(ByteBuffer buffer) {
        // Layout: slope/intercept pairs at offsets 0, 8, 16 and 24, each 4 + 4 bytes, then the
        // limits at 32, 34 and 36, 38 bytes in total.
        buffer.putInt((int) slopeSeg1);
        buffer.putInt(yInterceptSeg1);
        buffer.putInt((int) slopeSeg2);
        buffer.putInt(yInterceptSeg2);
        buffer.putInt((int) slopeSeg3);
        buffer.putInt(yInterceptSeg3);
        buffer.putInt((int) slopeSeg4);
        buffer.putInt(yInterceptSeg4);
        // The limits come after all four pairs, not after each pair as toString shows them.
        buffer.putShort((short) limitSeg1);
        buffer.putShort((short) limitSeg2);
        buffer.putShort((short) limitSeg3);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Long slopes are folded by XOR of their high and low halves; the int fields are added as
        // they are.
        hash = 71 * hash + (int) (this.slopeSeg1 ^ (this.slopeSeg1 >>> 32));
        hash = 71 * hash + this.yInterceptSeg1;
        hash = 71 * hash + (int) (this.slopeSeg2 ^ (this.slopeSeg2 >>> 32));
        hash = 71 * hash + this.yInterceptSeg2;
        hash = 71 * hash + (int) (this.slopeSeg3 ^ (this.slopeSeg3 >>> 32));
        hash = 71 * hash + this.yInterceptSeg3;
        hash = 71 * hash + (int) (this.slopeSeg4 ^ (this.slopeSeg4 >>> 32));
        hash = 71 * hash + this.yInterceptSeg4;
        hash = 71 * hash + this.limitSeg1;
        hash = 71 * hash + this.limitSeg2;
        hash = 71 * hash + this.limitSeg3;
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
        // Runs after the class check, so the cast below cannot fail, and adds the code and length
        // comparison.
        if (!super.equals(obj)) {
            return false;
        }
        NTCCalibration other = (NTCCalibration) obj;
        if (this.slopeSeg1 != other.slopeSeg1) {
            return false;
        }
        if (this.yInterceptSeg1 != other.yInterceptSeg1) {
            return false;
        }
        if (this.slopeSeg2 != other.slopeSeg2) {
            return false;
        }
        if (this.yInterceptSeg2 != other.yInterceptSeg2) {
            return false;
        }
        if (this.slopeSeg3 != other.slopeSeg3) {
            return false;
        }
        if (this.yInterceptSeg3 != other.yInterceptSeg3) {
            return false;
        }
        if (this.slopeSeg4 != other.slopeSeg4) {
            return false;
        }
        if (this.yInterceptSeg4 != other.yInterceptSeg4) {
            return false;
        }
        if (this.limitSeg1 != other.limitSeg1) {
            return false;
        }
        if (this.limitSeg2 != other.limitSeg2) {
            return false;
        }
        if (this.limitSeg3 != other.limitSeg3) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints each limit after its pair's intercept, an order different from the byte layout;
        // segment 4 has no limit.
        return "\n\t\t\tNTCCalibartion{" + super.toString() + ", slopeSeg1=" + slopeSeg1 + ", yInterceptSeg1=" + yInterceptSeg1 + ", limitSeg1=" + limitSeg1 + ", slopeSeg2=" + slopeSeg2 + ", yInterceptSeg2=" + yInterceptSeg2 + ", limitSeg2=" + limitSeg2 + ", slopeSeg3=" + slopeSeg3 + ", yInterceptSeg3=" + yInterceptSeg3 + ", limitSeg3=" + limitSeg3 + ", slopeSeg4=" + slopeSeg4 + ", yInterceptSeg4=" + yInterceptSeg4 +'}';
    }
    
    
}
