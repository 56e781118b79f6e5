package sybetro.project.bacnet;

import core.persist.Persistable;

import java.util.Objects;

/**
 * A binary input object of the BACnet device: one table row, fields in column order. Each value class
 * declares its own fields, because Writer and Reader store only declared fields.
 */
public class BinaryInput implements Persistable {

    private String name = "";
    private String address = "";
    private String comment = "";

    public BinaryInput() {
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, address, comment);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BinaryInput)) {
            return false;
        }
        BinaryInput o = (BinaryInput) obj;
        return Objects.equals(name, o.name) && Objects.equals(address, o.address) && Objects.equals(comment, o.comment);
    }
}
