package com.velvefen.modbus;

/**
 * One entry of a monitored set. getSize() is the number of bytes the unit takes in a monitor
 * reply.
 */
public abstract class ModbusObjectDataUnit {

    private final String name;

    protected ModbusObjectDataUnit(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract int getSize();
}
