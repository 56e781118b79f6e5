/*
 * Holds one symbol row as four text fields that default to "" and a lib field that defaults to
 * null, read and written through its getters and setters in the propOrder sequence. equals and
 * hashCode both turn null into "" and skip lib, so two rows with the same text in the four fields
 * are equal whatever library they name.
 */
package sybetro.project.symbolsTable;

import static org.apache.commons.lang3.StringUtils.defaultString;
import core.persist.Persistable;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One row of a symbols table. lib names the user library the row came from, or is null. equals
 * ignores lib and takes null and "" as the same text, since Reader gives null for an empty
 * element.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlType(propOrder = {"symbol", "address", "initValue", "comment", "lib"})
public class SymbolsTableEntry implements Persistable {

    private String symbol = "";
    private String address = "";
    private String initValue = "";
    private String comment = "";
    // Unlike the other fields, lib starts as null and stays so unless it is set.
    private String lib;

    public SymbolsTableEntry() {
    }

    // The values are stored as given, null included; equals and hashCode absorb null text.
    public SymbolsTableEntry(String symbol, String address, String initValue, String comment) {
        this.symbol = symbol;
        this.address = address;
        this.initValue = initValue;
        this.comment = comment;
    }

    public SymbolsTableEntry(String symbol, String address, String initValue, String comment, String lib) {
        this(symbol, address, initValue, comment);
        this.lib = lib;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getInitValue() {
        return initValue;
    }

    public void setInitValue(String initValue) {
        this.initValue = initValue;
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

    @Override
    public int hashCode() {
        // Hashes the same normalised four fields equals compares, so equal entries hash alike. For
        // example, symbol null and symbol "" give one hash.
        return Objects.hash(defaultString(symbol), defaultString(address), defaultString(initValue), defaultString(comment));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SymbolsTableEntry)) {
            return false;
        }
        SymbolsTableEntry o = (SymbolsTableEntry) obj;
        // Field by field after null becomes "": ("A", null, "1", "") equals ("A", "", "1", "")
        // even when their lib values differ.
        return defaultString(symbol).equals(defaultString(o.symbol)) && defaultString(address).equals(defaultString(o.address))
                && defaultString(initValue).equals(defaultString(o.initValue)) && defaultString(comment).equals(defaultString(o.comment));
    }

    @Override
    public String toString() {
        // Gives the symbol alone, which may be null if it was set to null.
        return symbol;
    }
}
