/*
 * Represents the reply to a write-multiple-coils request, which repeats the start address and the
 * number of coils written in a fixed six-byte frame. One constructor takes the values, the other
 * parses a frame; toAPDU writes slave id, function code, then address and count high byte first.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

public class WriteMultipleCoilsAck extends NoPointsService {
    private final int startAddress;
    private final int noPoints;

    public WriteMultipleCoilsAck(int slaveId, int startAddress, int noPoints) {
        super(slaveId);
        this.startAddress = startAddress;
        this.noPoints = noPoints;
    }

    /**
     * Any frame not exactly 6 bytes gives BadLengthException; the function code at offset 1 is not
     * checked.
     */
    public WriteMultipleCoilsAck(byte[] buf) throws ModbusInternalException {
        super(buf[0] & 0xFF);
        if (buf.length != 6) {
        	throw new BadLengthException(buf.length);
        }

        // Read high byte first, the same order toAPDU writes.
        startAddress = BinaryConversion.bytes2Dword(buf[2], buf[3]);
        noPoints = BinaryConversion.bytes2Dword(buf[4], buf[5]);
    }

    @Override
    public byte[] toAPDU() {
        byte[] buf = new byte[6];

        buf[0] = (byte) slaveId;
        buf[1] = (byte) ModbusFunctionCode.WRITE_MULTIPLE_COILS.getValue();
        // Only the low 16 bits of address and count are written.
        buf[2] = (byte) ((startAddress >> 8) & 0xFF);
        buf[3] = (byte) (startAddress & 0xFF);
        buf[4] = (byte) ((noPoints >> 8) & 0xFF);
        buf[5] = (byte) (noPoints & 0xFF);
        return buf;
    }

    @Override
    public String toString() {
        return ModbusFunctionCode.WRITE_MULTIPLE_COILS.name() + " - Slave Id: " + slaveId + ", Start Address: "
                + startAddress + ", Number of coils: " + noPoints;
    }

    public int getStartAddress() {
        return startAddress;
    }

    @Override
    public int getNoPoints() {
        return noPoints;
    }

    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.WRITE_MULTIPLE_COILS;
    }
}
