package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.ModbusObjectException;
import com.velvefen.modbus.services.object.ObjectServiceAck;

public class BIOSWriteAck extends ObjectServiceAck {

    public BIOSWriteAck(byte[] data) throws ModbusInternalException, ModbusObjectException {
        super(data, ModbusObjectFunctionCode.BIOS_WRITE_ACK);

        errorCode = ((data[10] & 0xFF) << 8) + (data[11] & 0xFF);
        // A nonzero code such as 0x0003 is raised as ModbusObjectException carrying 3.
        if (errorCode != 0) {
            throw new ModbusObjectException(errorCode);
        }
    }

    @Override
    public byte[] toAPDU() {
        return null;
    }
}
