/*
 * Models a Modbus exception reply, made either from a slave id, function code and error code, or
 * parsed from a received frame. toAPDU() writes it back as three bytes: slave id, the function
 * code with ModbusErrorCode.flag set, and the error code.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.enums.ModbusErrorCode;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadFrameException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

public class Error extends ModbusService {

    private final ModbusFunctionCode fc;
    private final ModbusErrorCode code;

    public Error(int slaveId, ModbusFunctionCode fc, ModbusErrorCode code) {
        super(slaveId);
        this.fc = fc;
        this.code = code;
    }

    public Error(byte buf[]) throws ModbusInternalException {
        super(buf[0] & 0xFF);

        // Every bit of ModbusErrorCode.flag must be set in byte 1, or the frame is not treated as
        // an error reply.
        if ((buf[1] & ModbusErrorCode.flag) != ModbusErrorCode.flag)
            throw new BadFrameException();
        // Masking with 0x7F clears the top bit, so fromInt sees the plain function code.
        fc = ModbusFunctionCode.fromInt(buf[1] & 0x7F);
        code = ModbusErrorCode.fromInt(buf[2]);

    }


    @Override
    public byte[] toAPDU() {
        byte buf[];
        buf = new byte[3];
        buf[0] = (byte) slaveId;
        buf[1] = (byte) (fc.getValue() | ModbusErrorCode.flag);
        buf[2] = (byte) code.getValue();
        return buf;
    }

    @Override
    public String toString() {
        return "Modbus Error Message - Function Code: "
                + fc.name() + ", Error Code: " + code.name();
    }

    @Override
    public ModbusFunctionCode getFC() {
        return fc;
    }
}
