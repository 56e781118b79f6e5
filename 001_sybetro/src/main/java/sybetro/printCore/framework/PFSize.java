/*
 * Holds a width and height as PFUnit values and converts them to an AWT Dimension in whole points.
 * scale stores the new unit objects returned by PFUnit.multiply, so unit objects shared with the
 * caller keep their values.
 */
package sybetro.printCore.framework;

import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PFSize implements Cloneable {

    private PFUnit width;
    private PFUnit height;

    public PFSize(PFUnit parWidth, PFUnit parHeight) {

        this.width = new PFInchUnit(0);
        this.height = new PFInchUnit(0);
        // The arguments are stored by reference, replacing the two zero-inch defaults created just
        // above.
        this.width = parWidth;
        this.height = parHeight;
    }

    public void setWidth(PFUnit parWidth) {
        width = parWidth;
    }

    public PFUnit getWidth() {
        return width;
    }

    public void setHeight(PFUnit parHeight) {
        height = parHeight;
    }

    public PFUnit getHeight() {
        return height;
    }

    public Dimension getDimension() {
        // Truncates each side to whole points: 8.5 by 11 inches gives 612 by 792.
        return new Dimension((int) width.getPoints(), (int) height.getPoints());
    }

    public void scale(PFUnit parWidth, PFUnit parHeight) {
        try {
            // Multiplies the raw unit values, so scaling by 2 and 0.5 turns 3 by 4 inches into 6
            // by 2.
            width = width.multiply(parWidth);
            height = height.multiply(parHeight);
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(PFSize.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public boolean equals(Object parObject) {
        if (parObject instanceof PFSize) {
            PFSize testObject = (PFSize) parObject;
            if (width.equals(testObject.getWidth()) && height.equals(testObject.getHeight())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "Width=" + width + " : Height=" + height;
    }

    @Override
    public Object clone() {
        try {
            return (PFSize) super.clone();
        } catch (CloneNotSupportedException cnse) {
            cnse.printStackTrace(System.err);
            return null;
        }
    }
}
