/*
 * An integer grid cell written to XML as x and y attributes; translate and clone build new points,
 * while the setters change this one in place.
 */
package app.components.editor.cfcEditor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A cell of the editor grid. Equal by value.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class GridPoint implements Cloneable {

    @XmlAttribute
    private int x;
    @XmlAttribute
    private int y;

    public GridPoint() {
    }

    public GridPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * @return a new point moved by dx, dy cells.
     */
    public GridPoint translate(int dx, int dy) {
        return new GridPoint(x + dx, y + dy);
    }

    @Override
    public GridPoint clone() {
        return new GridPoint(x, y);
    }

    @Override
    public boolean equals(Object o) {
        // Compares coordinates only, so a clone equals its source, and instanceof makes null give
        // false.
        return o instanceof GridPoint && ((GridPoint) o).x == x && ((GridPoint) o).y == y;
    }

    @Override
    public int hashCode() {
        // Equal points give equal hashes, as hash maps need; for example (2,3) gives 31*2+3 = 65.
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
