package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.services.object.ObjectService;

import java.nio.ByteBuffer;

public class SlotParameterRead extends ObjectService {

    private final int slot;

    public SlotParameterRead(int slaveId, int slot) throws ModbusInternalException {
        super(slaveId, ModbusObjectFunctionCode.SLOT_PARAMETERS_READ);
        this.slot = slot;
    }

    @Override
    public byte[] toAPDU() {
        // 10 header bytes plus one 4-byte portion make 14 bytes, so the length byte is 11 = 14 −
        // 3.
        byte[] data = new byte[14];
        ByteBuffer buffer = ByteBuffer.wrap(data);

        buffer.put((byte)slaveId);
        buffer.put((byte)getFC().getValue());

        buffer.put((byte)11);
        buffer.put((byte)0);

        buffer.putShort((short)0);
        buffer.putShort((short)0);

        buffer.putShort((short)ModbusObjectFunctionCode.SLOT_PARAMETERS_READ.getCode());
        // Masking keeps only the slot's low byte, so slot 257 would be sent as 1.
        buffer.put((byte)(slot & 0xFF));
        buffer.put((byte)5);
        // A zero high and low byte means this portion always addresses 0, whatever the slot.
        buffer.put((byte)0);
        buffer.put((byte)0);

        return buffer.array();
    }
}
