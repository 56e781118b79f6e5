package sybetro.project.constants;

import static org.apache.commons.lang3.StringUtils.defaultString;
import core.persist.Persistable;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import sybetro.project.tableUtils.TypeCellEditor;

/**
 * One user or system constant. lib names the user library it came from, or is null. equals
 * ignores lib and takes null and "" as the same text, since Reader gives null for an empty
 * element.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlType(propOrder = {"name", "type", "value", "comment", "lib"})
public class ConstantsEntry implements Persistable, Comparable<ConstantsEntry> {

    private String name = "";
    private String type = "";
    private String value = "";
    private String comment = "";
    private String lib;

    public ConstantsEntry() {
    }

    public ConstantsEntry(String name, String type, String value, String comment) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.comment = comment;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getLib() {
        return lib;
    }

    public void setLib(String lib) {
        this.lib = lib;
    }

    /**
     * Brings an entry read from an older project file up to date: text fields it lacked become "".
     */
    public void convert() {
        name = defaultString(name);
        type = defaultString(type);
        value = defaultString(value);
        comment = defaultString(comment);
    }

    /**
     * Constants of the basic types (#define in the export) come before those of user data types
     * (extern const); within each group the table order is kept.
     */
    @Override
    public int compareTo(ConstantsEntry o) {
        return Boolean.compare(!TypeCellEditor.DEFAULT_TYPES.contains(defaultString(type)),
                !TypeCellEditor.DEFAULT_TYPES.contains(defaultString(o.type)));
    }

    @Override
    public int hashCode() {
        return Objects.hash(defaultString(name), defaultString(type), defaultString(value), defaultString(comment));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ConstantsEntry)) {
            return false;
        }
        ConstantsEntry o = (ConstantsEntry) obj;
        return defaultString(name).equals(defaultString(o.name)) && defaultString(type).equals(defaultString(o.type))
                && defaultString(value).equals(defaultString(o.value)) && defaultString(comment).equals(defaultString(o.comment));
    }

    @Override
    public String toString() {
        return name;
    }
}
