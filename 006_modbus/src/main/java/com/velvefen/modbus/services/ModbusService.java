package com.velvefen.modbus.services;

import com.velvefen.modbus.enums.ModbusFunctionCode;

/**
 * Base of every request and reply. toAPDU() gives the slave id followed by the PDU, without the
 * framing that the port adds.
 */
public abstract class ModbusService {

    protected int slaveId;

    public ModbusService(int slaveId) {
        this.slaveId = slaveId;
    }

    public int getSlaveId() {
        return slaveId;
    }

    public abstract byte[] toAPDU();

    public abstract ModbusFunctionCode getFC();
}
