package sybetro.project.symbolsTable;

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
    private String lib;

    public SymbolsTableEntry() {
    }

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

    private static String text(String s) {
        return s == null ? "" : s;
    }

    @Override
    public int hashCode() {
        return Objects.hash(text(symbol), text(address), text(initValue), text(comment));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SymbolsTableEntry)) {
            return false;
        }
        SymbolsTableEntry o = (SymbolsTableEntry) obj;
        return text(symbol).equals(text(o.symbol)) && text(address).equals(text(o.address))
                && text(initValue).equals(text(o.initValue)) && text(comment).equals(text(o.comment));
    }

    @Override
    public String toString() {
        return symbol;
    }
}
