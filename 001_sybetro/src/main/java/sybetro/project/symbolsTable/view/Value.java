package sybetro.project.symbolsTable.view;

import core.persist.Persistable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

import sybetro.project.tableUtils.ValueComparator;

/**
 * Init value cell of the symbol, constant, variable and parameter tables. It is never null inside:
 * a null text becomes "". Values sort as ValueComparator orders them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Value implements Persistable, Comparable<Value> {

    @XmlValue
    private String value = "";

    public Value() {
    }

    public Value(String value) {
        setValue(value);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    @Override
    public int compareTo(Value o) {
        return new ValueComparator().compare(value, o.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Value && value.equals(((Value) obj).value);
    }

    @Override
    public String toString() {
        return value;
    }
}
