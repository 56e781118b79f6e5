/*
 * Linear calibration with type code TYPE_I; LinearCalibration supplies its slope, intercept, byte
 * layout and equality.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.ui;

/**
 * This is I Calibration class
 *
 *
 */
public class ICalibration extends LinearCalibration{

    /**
     * Defaults come from LinearCalibration: slope 4096, intercept 0.
     */
    public ICalibration() {
        
        super(TYPE_I);
    }

    public ICalibration(long slope, int yIntercept) {
        super(slope, yIntercept, TYPE_I);
        this.slope = slope;
        this.yIntercept = yIntercept;
    }

    
    @Override
    public String toString() {
        return "\n\t\t\tICalibartion{" + super.toString();
    }
       
}
