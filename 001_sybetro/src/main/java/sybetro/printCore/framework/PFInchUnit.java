/*
 * Stores a length in inches and converts it to and from points at 72 points per inch.
 */
package sybetro.printCore.framework;

public class PFInchUnit extends PFUnit {

    public PFInchUnit() {
    }

    public PFInchUnit(double parValue)  {
        super(parValue);
    }

    @Override
    public double getPoints() {
        return getUnits()*72;
    }

    @Override
    public void setPoints(double parPoints) {
        setUnits(parPoints/72);
    }

    
}
