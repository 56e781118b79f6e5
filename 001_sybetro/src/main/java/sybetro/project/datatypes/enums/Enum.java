/*
 * A named C enum with its ordered constant names and a lib string, bound to XML by JAXB and
 * rendered as a C typedef by toString. Equality, hashing and cloning all revolve around the name
 * and the constant list.
 */
package sybetro.project.datatypes.enums;

import core.persist.Persistable;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Property access means JAXB maps the getter/setter pairs; propOrder fixes the element order as
 * name, fields, lib.
 */
@XmlRootElement(name = "enums")
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlType(name = "enums", propOrder = {
    "name",
    "fields",
    "lib"
})
public class Enum implements Persistable, Cloneable {

    private String name;
    private String lib;
    private EnumFields fields;

    public Enum() {
        fields = new EnumFields();
    }

    public Enum(String name, String lib) {
        fields = new EnumFields();

        this.name = name;
        this.lib = lib;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFields(EnumFields fields) {
        this.fields = fields;
    }

    public String getLib() {
        return lib;
    }

    public void setLib(String lib) {
        this.lib = lib;
    }

    public EnumFields getFields() {
        return fields;
    }

    // Only name and fields take part, matching equals, so two enums that differ only in lib are
    // equal and hash alike.
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + Objects.hashCode(this.name);
        hash = 89 * hash + Objects.hashCode(this.fields);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Enum other = (Enum) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        return Objects.equals(this.fields, other.fields);
    }

    @Override
    public Enum clone() throws CloneNotSupportedException {
        Enum en = (Enum) super.clone();
        en.fields = new EnumFields();
        en.fields.addAll(fields);
        return en;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("typedef enum {");
        for (int i = 0; i < fields.size(); i++) {
            sb.append("\n\t").append(fields.get(i));
            if (i + 1 < fields.size())
                sb.append(",");
        }
        sb.append("\n} ").append(name).append(";\n");
        return sb.toString();
    }

}
