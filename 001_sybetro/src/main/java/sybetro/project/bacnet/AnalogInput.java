/*
 * Holds one analog input row as five strings: name, address, read function, units and comment.
 * Getters and setters are the only way to read or change them. Two rows are equal when all five
 * strings match, and hashCode uses the same five, so equal rows hash alike. BACnetObjects.export
 * reads name, address, read function and units from each row.
 */
package sybetro.project.bacnet;

import core.persist.Persistable;

import java.util.Objects;

/**
 * An analog input object of the BACnet device: one table row, fields in column order. Each value class
 * declares its own fields, because Writer and Reader store only declared fields.
 */
public class AnalogInput implements Persistable {

    /**
     * Every field starts as an empty string, so a new row holds no null, and an empty read
     * function is exported as 0.
     */
    private String name = "";
    private String address = "";
    private String readFunction = "";
    private String units = "";
    private String comment = "";

    public AnalogInput() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getReadFunction() {
        return readFunction;
    }

    public void setReadFunction(String readFunction) {
        this.readFunction = readFunction;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, address, readFunction, units, comment);
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also returns false for a null argument.
        if (!(obj instanceof AnalogInput)) {
            return false;
        }
        AnalogInput o = (AnalogInput) obj;
        // Objects.equals counts two nulls as equal, so a field set to null through its setter
        // still compares without error.
        return Objects.equals(name, o.name) && Objects.equals(address, o.address) && Objects.equals(readFunction, o.readFunction) && Objects.equals(units, o.units) && Objects.equals(comment, o.comment);
    }
}
