/*
 * Stores the two parameters of the pull-down NTC type, auX4095 and rinMer, and writes them as two
 * 4-byte little-endian ints, the 8 bytes of TYPE_NONLINEAR_SIZE. Equality adds both fields to the
 * code and length checks of Calibration.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.ui;

import java.nio.ByteBuffer;

/**
 * This is NTC  Pull Down Calibration class
 *
 * 
 */
public class NTCPullDownCalibration extends Calibration {

    protected long auX4095;
    protected long rinMer;

    public NTCPullDownCalibration() {
        
        super(TYPE_NTC_PULL_DOWN);
        // Defaults: auX4095 = (1 << 12) - 1 = 4095 and rinMer = 20000.
        auX4095 = (1L << 12) - 1;
        rinMer = (long) 20000;
    }

    public NTCPullDownCalibration(long auX4095, long rinMer) {
        super(TYPE_NTC_PULL_DOWN);
        this.auX4095 = auX4095;
        this.rinMer = rinMer;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + (int) (this.auX4095 ^ (this.auX4095 >>> 32));
        // rinMer is cut to its low 32 bits rather than folded like auX4095.
        hash = 83 * hash + (int) (this.rinMer);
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
        if (!super.equals(obj)) {
            return false;
        }
        NTCPullDownCalibration other = (NTCPullDownCalibration) obj;
        if (this.auX4095 != other.auX4095) {
            return false;
        }
        if (this.rinMer != other.rinMer) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints auX4095 under the label slope and rinMer under yIntercept.
        return "\n\t\t\tNTCNONLINEARCalibartion{" + super.toString() + ", slope=" + auX4095 + ", yIntercept=" + rinMer + '}';
    }

    @Override
    protected void setParametersBytes(ByteBuffer buffer) {
        // Both longs keep only their low 32 bits when written.
        buffer.putInt((int) auX4095);
        buffer.putInt((int) rinMer);
    }
}
