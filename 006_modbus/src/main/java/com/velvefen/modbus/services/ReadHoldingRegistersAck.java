/*
 * Holds the reply to a read-holding-registers request as an array of register values, built either
 * from values to send or by parsing a received frame. The parsing constructor must be told how
 * many registers to expect, since the frame alone is checked against that count. toAPDU writes
 * slave id, function code, byte count and then each value high byte first, the same layout the
 * parser reads back.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

public class ReadHoldingRegistersAck extends ModbusService {
    private final int[] values;

    public ReadHoldingRegistersAck(int slaveId, int[] values) {
        super(slaveId);
        this.values = values;
    }

    /**
     * Two checks must pass or BadLengthException is thrown with the frame length: the byte count
     * field must equal 2 * noRegisters, and the frame must be exactly that plus 3 header bytes.
     * For 2 registers that means a byte count of 4 and a 7-byte frame; buf must hold at least 3
     * bytes for the header reads.
     */
    public ReadHoldingRegistersAck(byte[] buf, int noRegisters) throws ModbusInternalException {
        super(buf[0] & 0xFF);
        int bytecount = buf[2];
        bytecount &= 0xFF;

        if (bytecount != 2*noRegisters) {
            throw new BadLengthException(buf.length);
        }

        //Plus 3 header bytes: slave id, function code and bytecount
        if (buf.length != noRegisters*2 + 3) {
            throw new BadLengthException(buf.length);
        }

        values = new int[noRegisters];
        for(int i=0; i<noRegisters; i++) {
            // Register i sits at offsets 3+2i and 4+2i with the high byte first, so register 1
            // comes from bytes 5 and 6.
            values[i] = BinaryConversion.bytes2Dword(buf[3+2*i], buf[4+2*i]);
        }
    }

    @Override
    public byte[] toAPDU() {
        byte[] buf = new byte[3 + values.length * 2];

        buf[0] = (byte) slaveId;
        buf[1] = (byte) ModbusFunctionCode.READ_HOLDING_REGISTERS.getValue();
        buf[2] = (byte) (values.length * 2);
        for(int i=0; i<values.length; i++) {
            // Only the low 16 bits of each value reach the frame: 0x12345 is written as 0x23 then
            // 0x45.
            buf[3+2*i] = (byte) ((values[i] >> 8) & 0xFF);
            buf[4+2*i] = (byte) (values[i] & 0xFF);
        }
        return buf;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(ModbusFunctionCode.READ_HOLDING_REGISTERS.name());
        str.append(" Ack - Slave Id: ");
        str.append(slaveId);
        str.append(", Values: [");
        for(int i=0; i<values.length; i++) {
            if (i>0) {
                str.append(", ");
            }
            str.append(values[i]);
        }
        str.append("]");
        return str.toString();
    }

    public int[] getValues() {
        return values;
    }

    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.READ_HOLDING_REGISTERS;
    }
}
