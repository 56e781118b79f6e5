/*
 * Linear calibration with type code TYPE_U; LinearCalibration supplies its fields, 8-byte payload,
 * defaults and equality, leaving only the toString prefix here.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.ui;

/**
 * This is U Calibration class
 *
 *
 */
public class UCalibration extends LinearCalibration{

    public UCalibration() {
        super(TYPE_U);
    }

    public UCalibration(long slope, int yIntercept) {
        super(slope, yIntercept,TYPE_U);
        this.slope = slope;
        this.yIntercept = yIntercept;
    }

    
    @Override
    public String toString() {
        return "\n\t\t\tUCalibartion{" + super.toString();
    }
   
}
