package sybetro.project.datatypes.arrays;

import core.persist.Persistable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Named C array type: element type and the size of each dimension. propOrder fixes the XML child
 * order as name, type, dimensions, lib.
 */
@XmlRootElement(name = "arrays")
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlType(name = "arrays", propOrder = {
    "name",
    "type",
    "dimensions",
    "lib"
})
public class Array implements Persistable, Cloneable {

    private String name;
    private String type;
    private String lib;
    private ArrayDimensions dimensions;

    public Array() {
        dimensions = new ArrayDimensions();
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

    public String getLib() {
        return lib;
    }

    public void setLib(String lib) {
        this.lib = lib;
    }

    public ArrayDimensions getDimensions() {
        return dimensions;
    }

    public void setDimensions(ArrayDimensions dimensions) {
        this.dimensions = dimensions;
    }

    /**
     * Every index tuple of the array in C storage order (the last index runs fastest), e.g. for
     * [2][3]: [0,0] [0,1] [0,2] [1,0] [1,1] [1,2].
     */
    public static List<List<Integer>> getArrayMembers(Array array) {
        List<List<Integer>> members = new ArrayList<>();
        members.add(new ArrayList<>());
        for (Integer dimension : array.getDimensions()) {
            List<List<Integer>> next = new ArrayList<>();
            for (List<Integer> prefix : members) {
                for (int i = 0; i < dimension; i++) {
                    List<Integer> member = new ArrayList<>(prefix);
                    member.add(i);
                    next.add(member);
                }
            }
            members = next;
        }
        return members;
    }

    // Uses name, type and dimensions, matching equals. lib is ignored by both, as in Structure.
    @Override
    public int hashCode() {
        return Objects.hash(name, type, dimensions);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Array)) {
            return false;
        }
        final Array other = (Array) obj;
        return Objects.equals(name, other.name) && Objects.equals(type, other.type)
                && Objects.equals(dimensions, other.dimensions);
    }

    @Override
    public Array clone() throws CloneNotSupportedException {
        Array array = (Array) super.clone();
        array.dimensions = new ArrayDimensions();
        array.dimensions.addAll(dimensions);
        return array;
    }

    /**
     * The C declaration, e.g. "typedef WORD Table[2][3];\n".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("typedef ").append(type).append(" ").append(name);
        dimensions.stream().forEach((d) -> sb.append("[").append(d).append("]"));
        sb.append(";\n");
        return sb.toString();
    }
}
