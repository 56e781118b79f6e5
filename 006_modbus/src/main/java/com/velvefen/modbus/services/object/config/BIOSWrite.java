package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.InvalidConfigParameter;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.services.object.ObjectService;
import com.velvefen.modbus.services.object.config.response.BIOSParameters;
import com.velvefen.modbus.services.object.config.response.ConfigParameter;

import java.nio.ByteBuffer;

public class BIOSWrite extends ObjectService {
    private final BIOSParameters biosParameters;

    public BIOSWrite(int slaveId, BIOSParameters biosParameters) throws ModbusInternalException {
        super(slaveId, ModbusObjectFunctionCode.BIOS_WRITE);

        // The config value must be below the number of ConfigParameter constants, so toAPDU never
        // encodes an index past the end of that enum; the check runs before the parameters are
        // stored.
        if (biosParameters.getConfigParameter() >= ConfigParameter.values().length) {
            throw new InvalidConfigParameter(biosParameters.getConfigParameter());
        }

        this.biosParameters = biosParameters;
    }

    @Override
    public byte[] toAPDU() {
        // The two payload bytes make this frame two bytes longer than a read, so the length byte
        // is 9 = 12 − 3.
        byte[] data = new byte[12];
        ByteBuffer buffer = ByteBuffer.wrap(data);

        buffer.put((byte) slaveId);
        buffer.put((byte) getFC().getValue());

        // Length
        buffer.put((byte) 9);
        buffer.put((byte) 0);

        // MEID and object ID
        buffer.putShort((short) 0);
        buffer.putShort((short) 0);

        buffer.putShort((short) ModbusObjectFunctionCode.BIOS_WRITE.getCode());

        // Each cast keeps only the low 8 bits, so a value of 300 would be sent as 44.
        buffer.put((byte) biosParameters.getScanParameter());
        buffer.put((byte) biosParameters.getConfigParameter());

        return buffer.array();
    }
}
