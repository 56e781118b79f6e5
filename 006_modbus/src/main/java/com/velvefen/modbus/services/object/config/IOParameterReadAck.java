package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.ModbusObjectException;
import com.velvefen.modbus.services.object.ObjectServiceAck;
import com.velvefen.modbus.services.object.config.response.IOParameters;

public class IOParameterReadAck extends ObjectServiceAck {
    private IOParameters ioParameters = null;

    public IOParameterReadAck(byte[] data) throws ModbusInternalException, ModbusObjectException {
        // Unlike the other acks here, only the first byte, read unsigned, is passed to the base
        // constructor instead of the whole frame.
        super(data[0] & 0xFF, ModbusObjectFunctionCode.IO_PARAMETERS_READ_ACK);

        errorCode = ((data[10] & 0xFF) << 8) + (data[11] & 0xFF);
        if (errorCode != 0) {
            throw new ModbusObjectException(errorCode);
        }

        // Byte 12 keeps only its low four bits. Bytes 15 to 17 combine big-endian, so 0x01 0x11
        // 0x70 gives 70000.
        ioParameters = new IOParameters(
                data[12] & (15),
                ((data[13] & 0xFF)<<8) + (data[14] & 0xFF),
                ((data[15] & 0xFF)<<16) + ((data[16] & 0xFF)<<8) + (data[17] & 0xFF),
                data[18]
        );
    }

    @Override
    public byte[] toAPDU() {
        return null;
    }

    public IOParameters getData() {
        return ioParameters;
    }

    public int[] getResults() {
        return ioParameters.getResults();
    }
}
