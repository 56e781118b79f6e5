package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.services.object.ObjectService;

import java.nio.ByteBuffer;

public class DeviceInfoRead extends ObjectService {
    public DeviceInfoRead(int slaveId) throws ModbusInternalException {
        super(slaveId, ModbusObjectFunctionCode.DEVICE_INFO_READ);
    }

    @Override
    public byte[] toAPDU() {
        // The length byte 7 counts the bytes after it: 10 in total, minus the slave ID, the
        // function code and the length byte itself.
        byte[] data = new byte[10];
        ByteBuffer buffer = ByteBuffer.wrap(data);

        buffer.put((byte) slaveId);
        buffer.put((byte) getFC().getValue());

        // Length
        buffer.put((byte) 7);
        buffer.put((byte) 0);

        // MEID and object ID
        buffer.putShort((short) 0);
        buffer.putShort((short) 0);

        buffer.putShort((short) ModbusObjectFunctionCode.DEVICE_INFO_READ.getCode());

        return buffer.array();
    }
}
