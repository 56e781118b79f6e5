/*
 * Stores the pull-up NTC type's anRin and deltaRin and writes them as two 4-byte little-endian
 * ints, the 8 bytes TYPE_NONLINEAR_SIZE requires. Equality adds both fields to the code and length
 * checks of Calibration.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.ui;

import java.nio.ByteBuffer;

/**
 * This is  class for NTC Calibration with  Pull  Up Resistor
 *
 *
 */
public class NTCPullUpCalibration extends Calibration {
    
    protected long anRin;
    protected int deltaRin;

    public NTCPullUpCalibration() {
        
        super(TYPE_NTC_PULL_UP);
        // Default anRin is 20000 * 4095 = 81,900,000, which fits in an int, so the cast in
        // setParametersBytes keeps it whole; deltaRin starts at 0.
        anRin = (long) 20000 * ((1L << 12) - 1);
        deltaRin = 0;
    }

    public NTCPullUpCalibration(long anRin, int deltaRin) {
        super(TYPE_NTC_PULL_UP);
        this.anRin = anRin;
        this.deltaRin = deltaRin;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + (int) (this.anRin ^ (this.anRin >>> 32));
        hash = 83 * hash + this.deltaRin;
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
        NTCPullUpCalibration other = (NTCPullUpCalibration) obj;
        if (this.anRin != other.anRin) {
            return false;
        }
        if (this.deltaRin != other.deltaRin) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints anRin under the label slope and deltaRin under yIntercept.
        return "\n\t\t\tNTCNONLINEARCalibartion{" + super.toString() + ", slope=" + anRin + ", yIntercept=" + deltaRin +'}';
    }

    @Override
    protected void setParametersBytes(ByteBuffer buffer) {
        // Only the low 32 bits of anRin are written.
        buffer.putInt((int) anRin);
        buffer.putInt(deltaRin);
    }
}
