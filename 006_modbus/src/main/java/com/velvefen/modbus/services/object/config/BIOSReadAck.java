package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.ModbusObjectException;
import com.velvefen.modbus.services.object.ObjectServiceAck;
import com.velvefen.modbus.services.object.config.response.BIOSParameters;

public class BIOSReadAck extends ObjectServiceAck {
    private BIOSParameters biosParameters;

    public BIOSReadAck(byte[] data) throws ModbusInternalException, ModbusObjectException {
        super(data, ModbusObjectFunctionCode.BIOS_READ_ACK);

        // Bytes 10 and 11 form a big-endian unsigned error code; for example, 0x01 0x02 gives 258.
        errorCode = ((data[10] & 0xFF) << 8) + (data[11] & 0xFF);
        if (errorCode != 0) {
            throw new ModbusObjectException(errorCode);
        }

        // Masking with 0xff reads both bytes as unsigned values from 0 to 255, so 0xFE gives 254
        // rather than -2.
        int scanParameter = data[12] & 0xff;
        int configParameter = data[13] & 0xff;
        biosParameters = new BIOSParameters(scanParameter, configParameter);
    }

    @Override
    public byte[] toAPDU() {
        return null;
    }

    public BIOSParameters getResponse() {
        return biosParameters;
    }
}
