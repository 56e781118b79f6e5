/*
 * A named C struct with its ordered fields and a lib string, bound to XML by JAXB. toString
 * renders the full typedef and getPrototypeStruct a forward declaration, both using the tag "_"
 * plus the name. equals and hashCode decide when DataTypes treats two structures as the same
 * already-written definition.
 */
package sybetro.project.datatypes.structures;

import core.persist.Persistable;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Property access maps the getter/setter pairs; propOrder fixes the XML element order as name,
 * structureFields, lib.
 */
@XmlRootElement(name = "structures")
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlType(name = "structures", propOrder = {
    "name",
    "structureFields",
    "lib"
})
public class Structure implements Persistable, Cloneable {

    private String name;
    private String lib;
    private StructureFields structureFields;

    public Structure() {
        structureFields = new StructureFields();
    }

    public Structure(String name, String lib) {
        structureFields = new StructureFields();

        this.name = name;
        this.lib = lib;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StructureFields getStructureFields() {
        return structureFields;
    }

    public void setStructureFields(StructureFields structureFields) {
        this.structureFields = structureFields;
    }

    public String getLib() {
        return lib;
    }

    public void setLib(String lib) {
        this.lib = lib;
    }

    // Built from name and fields only, consistent with equals; lib is ignored.
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 43 * hash + Objects.hashCode(this.name);
        hash = 43 * hash + Objects.hashCode(this.structureFields);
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
        final Structure other = (Structure) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        return Objects.equals(this.structureFields, other.structureFields);
    }

    @Override
    public Structure clone() throws CloneNotSupportedException {
        Structure structure = (Structure) super.clone();
        structure.structureFields = new StructureFields();
        structureFields.stream().forEach((f) -> {
            structure.structureFields.add(new StructureField(f.getName(), f.getType()));
        });

        return structure;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("typedef struct _").append(name).append(" {");
        structureFields.stream().forEach((f) -> {
            sb.append("\n\t").append(f.getType()).append(" ").append(f.getName()).append(";");
        });
        sb.append("\n} ").append(name).append(";\n");
        return sb.toString();
    }

    // Gives "struct _Point;\n" for "Point", the same tag toString uses.
    public String getPrototypeStruct() {
        StringBuilder sb = new StringBuilder();
        sb.append("struct _").append(name).append(";\n");
        return sb.toString();
    }
}
