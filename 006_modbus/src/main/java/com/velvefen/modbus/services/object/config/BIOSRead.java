/*
 * Builds the ten-byte request for BIOS_READ. It carries only the header that the object services
 * in this package share, and the object function code is its last field.
 */
package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.services.object.ObjectService;

import java.nio.ByteBuffer;

public class BIOSRead extends ObjectService {
    public BIOSRead(int slaveId) throws ModbusInternalException {
        super(slaveId, ModbusObjectFunctionCode.BIOS_READ);
    }

    @Override
    public byte[] toAPDU() {
        // The length byte is 7, the number of bytes that follow it in the 10-byte frame.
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

        // ByteBuffer writes big-endian by default, so the code's high byte goes first.
        buffer.putShort((short) ModbusObjectFunctionCode.BIOS_READ.getCode());

        return buffer.array();
    }
}
