/*
 * Holds one member of a structure as a persistable bean, with value equality over its name and
 * type.
 */
package sybetro.project.datatypes.structures;

import core.persist.Persistable;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One typed member of a Structure.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlType(propOrder = {"name", "type"})
public class StructureField implements Persistable {

    private String name = "";
    private String type = "";

    public StructureField() {
    }

    public StructureField(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // Hashes the same two fields that equals compares, so equal fields hash alike; unlike
    // ConstantsEntry, a null name and an empty one differ here.
    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StructureField)) {
            return false;
        }
        StructureField o = (StructureField) obj;
        return Objects.equals(name, o.name) && Objects.equals(type, o.type);
    }

    // Gives the member as it is written in a C struct body without the semicolon, e.g. "WORD
    // count".
    @Override
    public String toString() {
        return type + " " + name;
    }
}
