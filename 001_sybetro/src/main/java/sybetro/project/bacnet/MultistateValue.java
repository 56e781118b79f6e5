package sybetro.project.bacnet;

import core.persist.Persistable;

import java.util.Objects;

/**
 * A multi-state value object of the BACnet device: one table row, fields in column order. Each value class
 * declares its own fields, because Writer and Reader store only declared fields.
 */
public class MultistateValue implements Persistable {

    private String name = "";
    private String address = "";
    private String numberOfStates = "";
    private String comment = "";

    public MultistateValue() {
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

    public String getNumberOfStates() {
        return numberOfStates;
    }

    public void setNumberOfStates(String numberOfStates) {
        this.numberOfStates = numberOfStates;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, address, numberOfStates, comment);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MultistateValue)) {
            return false;
        }
        MultistateValue o = (MultistateValue) obj;
        return Objects.equals(name, o.name) && Objects.equals(address, o.address) && Objects.equals(numberOfStates, o.numberOfStates) && Objects.equals(comment, o.comment);
    }
}
