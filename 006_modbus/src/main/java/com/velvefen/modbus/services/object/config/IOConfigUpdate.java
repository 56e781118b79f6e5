package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.services.object.ObjectService;

import java.nio.ByteBuffer;

/**
 * Request for the I/O configuration update; a header-only 10-byte frame like BIOSRead.
 */
public class IOConfigUpdate extends ObjectService {
    public IOConfigUpdate(int slaveId) throws ModbusInternalException {
        super(slaveId, ModbusObjectFunctionCode.IO_CONFIG_UPDATE);
    }

    @Override
    public byte[] toAPDU() {
        byte[] data = new byte[10];
        ByteBuffer buffer = ByteBuffer.wrap(data);

        buffer.put((byte) slaveId);
        buffer.put((byte) getFC().getValue());

        // The length 7 counts the bytes after this field: 10 minus slave ID, function code and
        // length.
        buffer.put((byte) 7);
        buffer.put((byte) 0);

        buffer.putShort((short) 0);
        buffer.putShort((short) 0);

        buffer.putShort((short) ModbusObjectFunctionCode.IO_CONFIG_UPDATE.getCode());

        return buffer.array();
    }
}
