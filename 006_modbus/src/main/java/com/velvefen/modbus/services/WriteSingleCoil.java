/*
 * Represents a write-single-coil request as a six-byte frame: slave id, function code, a two-byte
 * coil address, and a two-byte value field whose second byte must be zero. It can be built from
 * values or parsed from a frame, and toAPDU produces that layout again. equals and hashCode
 * compare only the coil address and the value.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadFrameException;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

/**
 * Rappresenta il servizio Modbus <i>WRITE SINGLE COIL</i>
 */
public class WriteSingleCoil extends ModbusService {

    private final int coilAddress;
    private final boolean value;

    public WriteSingleCoil(int slaveId, int coilAddress, boolean value) {
        super(slaveId);
        this.coilAddress = coilAddress;
        this.value = value;
    }

    /**
     * Any non-zero byte at index 4 decodes as true, but byte 5 must be zero or BadFrameException
     * is raised. The function code in buf[1] is not checked.
     */
    public WriteSingleCoil(byte[] buf) throws ModbusInternalException {
        super(buf[0] & 0xFF);
        if (buf.length != 6) {
            throw new BadLengthException(buf.length);
        }
        this.coilAddress = BinaryConversion.bytes2Dword(buf[2], buf[3]);
        this.value = (buf[4] != 0);
        if (buf[5] != 0) {
            throw new BadFrameException();
        }
    }

    @Override
    public byte[] toAPDU() {
        byte[] buf = new byte[6];
        buf[0] = (byte) this.slaveId;
        buf[1] = (byte) ModbusFunctionCode.WRITE_SINGLE_COIL.getValue();
        buf[2] = (byte) ((this.coilAddress >> 8) & 0xff);
        buf[3] = (byte) (this.coilAddress & 0xff);
        // On the wire, true is written as 0xFF and false as 0x00, and byte 5 is always zero.
        // Address 19 becomes 0x00, 0x13.
        buf[4] = (byte) ((this.value) ? 0xff : 0x00);
        buf[5] = 0;
        return buf;
    }

    @Override
    public String toString() {
        return ModbusFunctionCode.WRITE_SINGLE_COIL.name() + " - Slave Id: " + this.slaveId
               + ", Coil Address: " + this.coilAddress + ", Value: " + this.value;
    }

    public int getCoilAddress() {
        return this.coilAddress;
    }

    public boolean getValue() {
        return this.value;
    }

    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.WRITE_SINGLE_COIL;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 47 * hash + this.coilAddress;
        hash = 47 * hash + (this.value ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Two requests to different slaves with the same address and value compare equal.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final WriteSingleCoil other = (WriteSingleCoil) obj;
        if (this.coilAddress != other.coilAddress) {
            return false;
        }
        if (this.value != other.value) {
            return false;
        }
        return true;
    }

}
