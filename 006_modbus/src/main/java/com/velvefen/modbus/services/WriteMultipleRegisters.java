/*
 * Represents a write-multiple-registers request: a start address and a list of 16-bit register
 * values. The client constructor takes the values; the server constructor parses a frame, checking
 * its length against the byte count and that the byte count is twice the declared register count.
 * toAPDU writes the header, then each value high byte first, in the layout the parser reads.
 * equals and hashCode use address and values, not slave id.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadFrameException;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

import java.util.Arrays;

public class WriteMultipleRegisters extends ModbusService {
    private final int startAddress;
    private final int[] values;

    //Constructor for client side
    public WriteMultipleRegisters(int slaveId, int startAddress, int[] values) {
        super(slaveId);
        this.startAddress = startAddress;
        this.values = values;
    }

    //Constructor for server side
    public WriteMultipleRegisters(byte[] buf) throws ModbusInternalException {
        // buf must hold at least 7 bytes, since offsets 2 to 6 are read before the length is
        // checked.
        super(buf[0] & 0xFF);
        startAddress = BinaryConversion.bytes2Dword(buf[2], buf[3]);

        int prop_len = BinaryConversion.bytes2Dword(buf[4], buf[5]);
        int bytecount = buf[6]; //Unsigned byte
        bytecount &= 0xFF;

        // The frame must be exactly the 7 header bytes plus the byte count, or BadLengthException
        // is thrown.
        if (buf.length != bytecount+7) {
            throw new BadLengthException(buf.length);
        }

        // Two bytes per register are required: 3 registers need a byte count of 6, and thus a
        // 13-byte frame, else BadFrameException.
        if (prop_len*2 != bytecount) {
            throw new BadFrameException();
        }

        values = new int[prop_len];
        for (int i=0; i<prop_len; i++) {
            // Register i is read from offsets 7+2i and 8+2i, high byte first.
            values[i] = BinaryConversion.bytes2Dword(buf[7+2*i],buf[8+2*i]);
        }
    }

    @Override
    public byte[] toAPDU() {
        byte[] buf = new byte[7 + 2*values.length];

        buf[0] = (byte) slaveId;
        buf[1] = (byte) ModbusFunctionCode.WRITE_MULTIPLE_REGISTERS.getValue();
        buf[2] = (byte) ((startAddress >> 8) & 0xFF);
        buf[3] = (byte) (startAddress & 0xFF);
        buf[4] = (byte) ((values.length >> 8) & 0xFF);
        buf[5] = (byte) (values.length & 0xFF);
        // The byte count is cast to one byte, so the count read back with & 0xFF matches only up
        // to 127 registers.
        buf[6] = (byte) (2*values.length);

        for(int i=0; i<values.length; i++) {
            // Each value is cut to its low 16 bits: 0x1ABCD is written as 0xAB then 0xCD.
            buf[7+2*i] = (byte) ((values[i] >> 8) & 0xFF);
            buf[8+2*i] = (byte) (values[i] & 0xFF);
        }
        return buf;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(ModbusFunctionCode.WRITE_MULTIPLE_REGISTERS.name());
        str.append(" - Slave Id: ");
        str.append(slaveId);
        str.append(", Start Address: ");
        str.append(startAddress);
        str.append(", Values: [");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                str.append(", ");
            }
            str.append(values[i]);
        }
        str.append("]");
        return str.toString();
    }

    public int getStartAddress() {
        return startAddress;
    }

    public int[] getValues() {
        return values;
    }

    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.WRITE_MULTIPLE_REGISTERS;
    }

    @Override
    public int hashCode() {
        // slaveId is left out here and in equals, and Arrays methods compare the values by
        // content.
        int hash = 7;
        hash = 53 * hash + this.startAddress;
        hash = 53 * hash + Arrays.hashCode(this.values);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final WriteMultipleRegisters other = (WriteMultipleRegisters) obj;
        if (this.startAddress != other.startAddress) {
            return false;
        }
        if (!Arrays.equals(this.values, other.values)) {
            return false;
        }
        return true;
    }
}
