/*
 * Linear calibration with type code TYPE_NI_PT_1000, whose slope, intercept, 8-byte payload and
 * equality all come from LinearCalibration; only the toString prefix is added here.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.ui;

/**
 * This is NiPt 1000 Calibration class
 *
 *
 */
public class NiPt1000Calibration extends LinearCalibration{

    public NiPt1000Calibration() {
        super(TYPE_NI_PT_1000);
    }

    public NiPt1000Calibration(long slope, int yIntercept) {
        super(slope, yIntercept,TYPE_NI_PT_1000);
        this.slope = slope;
        this.yIntercept = yIntercept;
    }

    
    @Override
    public String toString() {
        return "\n\t\t\tNiPt1000Calibartion{" + super.toString();
    }
}
