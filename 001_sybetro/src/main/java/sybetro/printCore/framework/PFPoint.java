/*
 * Holds a 2D position as a pair of PFUnit coordinates and converts it to AWT points in double or
 * whole-number form. The arithmetic methods replace each coordinate with the new object that
 * PFUnit returns, so unit objects shared with other points keep their values. Both coordinates
 * must be set before any conversion, comparison or arithmetic, since the no-argument constructor
 * leaves them null.
 */
package sybetro.printCore.framework;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PFPoint implements Cloneable {

    private PFUnit x;
    private PFUnit y;

    public PFPoint() {
    }

    public PFPoint(PFUnit parX, PFUnit parY) {
        setLocation(parX, parY);
    }

    public void setLocation(PFUnit parX, PFUnit parY) {
        x = parX;
        y = parY;
    }

    public void setX(PFUnit parX) {
        x = parX;
    }

    public void setY(PFUnit parY) {
        y = parY;
    }

    public PFUnit getX() {
        return x;
    }

    public PFUnit getY() {
        return y;
    }

    /**
     * Converts each coordinate through its own subclass's getPoints, so a point at 1 by 0.5 inch
     * gives (72.0, 36.0).
     */
    public Point2D.Double getPoint2D() {
        return new Point2D.Double(x.getPoints(), y.getPoints());
    }

    /**
     * The int cast truncates toward zero: 0.01 inch is 0.72 points and becomes 0.
     */
    public Point getPoint() {
        return new Point((int) x.getPoints(), (int) y.getPoints());
    }

    public void translate(PFUnit parX, PFUnit parY) {
        try {
            x = x.add(parX);
            y = y.add(parY);
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(PFPoint.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public boolean equals(Object parObject) {
        if (parObject instanceof PFPoint) {
            PFPoint testObject = (PFPoint) parObject;
            // Compares coordinates with PFUnit.equals, which looks only at the raw unit values,
            // not at the unit subclass.
            if (x.equals(testObject.getX()) && y.equals(testObject.getY())) {
                return true;
            }
        }
        return false;
    }

    public void add(PFPoint parPoint) {
        try {
            x = x.add(parPoint.getX());
            y = y.add(parPoint.getY());
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(PFPoint.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void substract(PFPoint parPoint) {
        try {
            x = x.substract(parPoint.getX());
            y = y.substract(parPoint.getY());
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(PFPoint.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public String toString() {
        return "X=" + x + " : Y=" + y;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // Object.clone copies the field references, so the clone shares its two PFUnit objects
            // with this point until arithmetic replaces them.
            return (PFPoint) super.clone();
        } catch (CloneNotSupportedException cnse) {
            cnse.printStackTrace(System.err);
            return null;
        }
    }
}
