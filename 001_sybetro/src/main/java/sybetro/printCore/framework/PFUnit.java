/*
 * Abstract length that stores a raw value in its own unit and leaves conversion to points to
 * subclasses. Every arithmetic method clones this object, sets the result on the clone and returns
 * it, so the receiver is never changed and the result keeps the receiver's subclass. Arithmetic
 * and equality use raw unit values only, without converting the other operand through points.
 */
package sybetro.printCore.framework;

public abstract class PFUnit implements Cloneable {

    private double units = 0;
    private double points = 0;

    public PFUnit() {
    }

    public PFUnit(double parUnits) {
        units = parUnits;
    }

    public void setUnits(double parUnits) {
        units = parUnits;
    }

    public double getUnits() {
        return units;
    }

    public abstract double getPoints();

    public abstract void setPoints(double parPoints);

    public PFUnit add(PFUnit parUnits) throws CloneNotSupportedException {
        PFUnit tempUnit = (PFUnit) clone();
        // Adding 1 inch to a 2-inch unit gives a new 3-inch unit; the argument's subclass is not
        // consulted.
        tempUnit.setUnits(tempUnit.getUnits() + parUnits.getUnits());
        return tempUnit;
    }

    public PFUnit add(double parUnits) throws CloneNotSupportedException {
        PFUnit tempUnit = (PFUnit) clone();
        tempUnit.setUnits(getUnits() + parUnits);
        return tempUnit;
    }

    public PFUnit substract(PFUnit parUnits) throws CloneNotSupportedException {
        PFUnit tempUnit = (PFUnit) clone();
        tempUnit.setUnits(tempUnit.getUnits() - parUnits.getUnits());
        return tempUnit;
    }

    public PFUnit substract(double parUnits) throws CloneNotSupportedException {
        PFUnit tempUnit = (PFUnit) clone();
        tempUnit.setUnits(getUnits() - parUnits);
        return tempUnit;
    }

    public PFUnit multiply(PFUnit parUnits) throws CloneNotSupportedException {
        PFUnit tempUnit = (PFUnit) clone();
        tempUnit.setUnits(tempUnit.getUnits() * parUnits.getUnits());
        return tempUnit;
    }

    public PFUnit multiply(double parUnits) throws CloneNotSupportedException {
        PFUnit tempUnit = (PFUnit) clone();
        tempUnit.setUnits(getUnits() * parUnits);
        return tempUnit;
    }

    public PFUnit divide(PFUnit parUnits) throws CloneNotSupportedException {
        // A zero divisor returns null instead of a unit, so callers must check the result before
        // using it.
        if (parUnits.getUnits() != 0) {
            PFUnit tempUnit = (PFUnit) clone();
            tempUnit.setUnits(tempUnit.getUnits() / parUnits.getUnits());
            return tempUnit;
        }
        return null;
    }

    public PFUnit divide(double parUnits) throws CloneNotSupportedException {
        if (parUnits != 0) {
            PFUnit tempUnit = (PFUnit) clone();
            tempUnit.setUnits(tempUnit.getUnits() / parUnits);
            return tempUnit;
        }
        return null;
    }

    public boolean equals(Object parUnit) {
        if (parUnit instanceof PFUnit) {
            // Exact double comparison: 0.1 + 0.2 and 0.3 differ, so computed values may not
            // compare equal.
            if (((PFUnit) parUnit).getUnits() == getUnits()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // Shallow copy through Object.clone; the two double fields are copied by value.
            return (PFUnit) super.clone();
        } catch (CloneNotSupportedException cnse) {
            cnse.printStackTrace(System.err);
            return null;
        }
    }

    public String toString() {
        String temp = new String();
        // Prints only the raw unit value, with no unit name.
        temp = String.valueOf(units);
        return temp;
    }
}
