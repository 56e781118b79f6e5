/*
 * Groups the calibration records of one channel with the byte count they take in the serialized
 * segment. The segment parser builds it with the length byte it read, and calculateSegmentLenght
 * overwrites lenght before writing, so the stored value may differ from the records until then.
 * Equality compares lenght and the list, using the list's equals and so each record's equals.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.ui;

import java.util.List;

/**
 * This is Channel class for Calibration Segment
 *
 *
 */
public class CalibrationChannel {
    
    private int lenght;
    /**
     * Null after the no-argument or int constructor; hashCode and equals accept null, but the
     * segment writer iterates this list.
     */
    private List<Calibration> calibrations;

    public CalibrationChannel()
    {
        
    }

    public CalibrationChannel(int lenght)
    {
        this.lenght = lenght;
    }
 
    public CalibrationChannel(List<Calibration> calibrations)
    {
        this.calibrations = calibrations;
    }
    
    public CalibrationChannel(int lenght, List<Calibration> types)
    {
        this.lenght = lenght;
        this.calibrations = types;
    }

    public int getLenght() {
        return lenght;
    }

    public void setLenght(int lenght) {
        this.lenght = lenght;
    }

    public List<Calibration> getCalibrations() {
        return calibrations;
    }

    public void setCalibrations(List<Calibration> calibrations) {
        this.calibrations = calibrations;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 17 * hash + this.lenght;
        hash = 17 * hash + (this.calibrations != null ? this.calibrations.hashCode() : 0);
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
        CalibrationChannel other = (CalibrationChannel) obj;
        if (this.lenght != other.lenght) {
            return false;
        }
        // Equal when both are the same reference, including both null; otherwise a null or unequal
        // list means not equal.
        if (this.calibrations != other.calibrations && (this.calibrations == null || !this.calibrations.equals(other.calibrations))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "\n\tChannel{" + "\tlenght=" + lenght + ", \n\t\tcalibartions=" + calibrations +"\n\t}";
    }
    
}
