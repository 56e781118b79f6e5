/*
 * Represents a write-multiple-coils request: a start address plus one boolean per coil, packed
 * eight coils to a byte on the wire. The client constructor takes the values; the server
 * constructor parses a frame, checking its length against the byte count and that the declared
 * coil count fits in those bytes. toAPDU packs the values back with the first coil of each byte in
 * its lowest bit. equals and hashCode use address and values only.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadFrameException;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

import java.util.Arrays;

public class WriteMultipleCoils extends ModbusService {
    private final int startAddress;
    private final boolean[] values;

    //Constructor for client side
    public WriteMultipleCoils(int slaveId, int startAddress, boolean[] values) {
        super(slaveId);
        this.startAddress = startAddress;
        this.values = values;
    }

    //Constructor for server side
    public WriteMultipleCoils(byte[] buf) throws ModbusInternalException {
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

        // A declared coil count larger than the bits available gives BadFrameException; a smaller
        // one is accepted, so 10 coils in 3 bytes passes.
        if (prop_len > bytecount*8) {
            throw new BadFrameException();
        }

        values = new boolean[prop_len];
        for (int i = 0; i < bytecount; i++) {
            // Bits still owed to values, capped at 8 and floored at 0: with 10 coils in 2 bytes,
            // byte 0 gives 8 and byte 1 gives 2; a third byte would give 0, so its bits are
            // ignored.
            int limit = prop_len - i*8 >= 8 ? 8 : Math.max(prop_len - i*8, 0);
            for (int j=0; j<limit; j++) {
                // Bit j of data byte i becomes coil 8i+j, lowest bit first.
                values[8*i+j] = ((buf[(i+7)] >> j) & 0x01) != 0;
            }
        }
    }

    @Override
    public byte[] toAPDU() {
        // Rounds up to whole bytes: 10 coils need 2 bytes, 16 need 2, 0 need none.
        int bytecount = values.length/8 + (values.length % 8 != 0 ? 1 : 0);
        byte[] buf = new byte[7 + bytecount];

        buf[0] = (byte) slaveId;
        buf[1] = (byte) ModbusFunctionCode.WRITE_MULTIPLE_COILS.getValue();
        buf[2] = (byte) ((startAddress >> 8) & 0xFF);
        buf[3] = (byte) (startAddress & 0xFF);
        // The coil count goes out as 16 bits, high byte first.
        buf[4] = (byte) ((values.length >> 8) & 0xFF);
        buf[5] = (byte) (values.length & 0xFF);
        buf[6] = (byte) bytecount;

        for(int i=0; i<bytecount; i++) {
            buf[7 + i] = 0;
            // Only the last, partial byte gets fewer than 8 bits, namely values.length % 8; its
            // upper bits stay zero, so 10 coils put 2 bits in the second byte.
            int limit = values.length - i*8 >= 8 ? 8 : values.length % 8;
            for(int j=0; j<limit; j++) {
                buf[7 + i] |= ((values[8*i+j]? 1 : 0) << j);
            }
        }

        return buf;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(ModbusFunctionCode.WRITE_MULTIPLE_COILS.name());
        str.append(" - Slave Id: ");
        str.append(slaveId);
        str.append(", Start Address: ");
        str.append(startAddress);
        str.append(", Values: [");
        for(int i=0; i<values.length; i++) {
            if (i>0) {
                str.append(", ");
            }
            str.append(values[i] ? 1 : 0);
        }
        str.append("]");
        return str.toString();
    }

    public int getStartAddress() {
        return startAddress;
    }

    public boolean[] getValues() {
        return values;
    }

    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.WRITE_MULTIPLE_COILS;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // slaveId is not part of the hash or of equals below, and Arrays methods compare the coil
        // values by content.
        hash = 47 * hash + this.startAddress;
        hash = 47 * hash + Arrays.hashCode(this.values);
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
        final WriteMultipleCoils other = (WriteMultipleCoils) obj;
        if (this.startAddress != other.startAddress) {
            return false;
        }
        if (!Arrays.equals(this.values, other.values)) {
            return false;
        }
        return true;
    }
}
