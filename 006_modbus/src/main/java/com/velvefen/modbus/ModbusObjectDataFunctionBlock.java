package com.velvefen.modbus;

import java.util.Arrays;

/**
 * One function block instance, sent in a monitor request as class id (with 0x8000 added) and
 * instance id; the reply carries getSize() raw bytes for it.
 */
public class ModbusObjectDataFunctionBlock extends ModbusObjectDataUnit {

    private final int classID;
    private final int instanceID;
    private int size;
    private byte[] values;

    public ModbusObjectDataFunctionBlock(String name, int classID, int instanceID, int size) {
        super(name);
        this.classID = classID;
        this.instanceID = instanceID;
        this.size = size;
    }

    public int getClassID() {
        return classID;
    }

    public int getInstanceID() {
        return instanceID;
    }

    @Override
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public byte[] getValues() {
        return values;
    }

    public void setValues(byte[] values) {
        this.values = values;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the two ids go on the wire, so they alone identify the block; size and values
        // change after it is added.
        return obj instanceof ModbusObjectDataFunctionBlock
                && this.classID == ((ModbusObjectDataFunctionBlock) obj).classID
                && this.instanceID == ((ModbusObjectDataFunctionBlock) obj).instanceID;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 31 * hash + this.classID;
        hash = 31 * hash + this.instanceID;
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Class: ").append(this.getClass().getName());
        sb.append("[");
        sb.append("name: ").append(getName()).append(",");
        sb.append("classID: ").append(this.classID).append(",");
        sb.append("instanceID: ").append(this.instanceID).append(",");
        sb.append("size: ").append(this.size).append(",");
        sb.append("values: ").append(Arrays.toString(this.values)).append(",");
        sb.append("]");
        return sb.toString();
    }
}
