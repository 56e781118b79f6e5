package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.services.object.ObjectService;

import java.nio.ByteBuffer;

public class IOParameterRead extends ObjectService {

    private final int slot;
    private final int mem_address_type;
    private final int mem_address_offset;
    private final int mem_address_gain;
    private final int mem_address_khk;

    public IOParameterRead(int slaveId, int slot, int channel) throws ModbusInternalException {
        super(slaveId, ModbusObjectFunctionCode.IO_PARAMETERS_READ);
        this.slot = slot;

        // Each address steps by its block's width, so neighbouring channels do not overlap.
        // Channel 1 gives the base addresses 10, 20, 40 and 70, and channel 3 gives 12, 24, 46 and
        // 72.
        mem_address_type = 10 + channel - 1;
        mem_address_offset = 20 + 2*(channel - 1);
        mem_address_gain = 40 + 3*(channel - 1);
        mem_address_khk = 70 + (channel - 1);
    }

    @Override
    public byte[] toAPDU() {
        // The 10-byte header plus four 4-byte portions makes 26 bytes, so the length byte is 23.
        byte[] data = new byte[26];
        ByteBuffer buffer = ByteBuffer.wrap(data);

        buffer.put((byte)slaveId);
        buffer.put((byte)getFC().getValue());

        buffer.put((byte)23);
        buffer.put((byte)0);

        buffer.putShort((short)0);
        buffer.putShort((short)0);

        buffer.putShort((short)ModbusObjectFunctionCode.IO_PARAMETERS_READ.getCode());

        //portion with Unit 10
        buffer.put((byte)(slot & 0xFF));
        // The second byte of the four portions is 1, 2, 3 and 1, matching the 1-, 2-, 3- and
        // 1-byte fields that IOParameterReadAck reads back.
        buffer.put((byte)1);
        // For small channel numbers the high address byte is 0; it becomes nonzero only once an
        // address passes 255.
        buffer.put((byte)((mem_address_type >> 8) & 0xFF));
        buffer.put((byte)(mem_address_type & 0xFF));
        //portion with Unit 20 (21)
        buffer.put((byte)(slot & 0xFF));
        buffer.put((byte)2);
        buffer.put((byte)((mem_address_offset >> 8) & 0xFF));
        buffer.put((byte)(mem_address_offset & 0xFF));
        //portion with Unit 40
        buffer.put((byte)(slot & 0xFF));
        buffer.put((byte)3);
        buffer.put((byte)((mem_address_gain >> 8) & 0xFF));
        buffer.put((byte)(mem_address_gain & 0xFF));
        //portion with Unit 70
        buffer.put((byte)(slot & 0xFF));
        buffer.put((byte)1);
        buffer.put((byte)((mem_address_khk >> 8) & 0xFF));
        buffer.put((byte)(mem_address_khk & 0xFF));

        return buffer.array();
    }
}
