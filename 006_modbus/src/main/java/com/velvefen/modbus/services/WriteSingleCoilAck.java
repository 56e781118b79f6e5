/*
 * Models the echo a slave returns after a write-single-coil request. It uses the same six-byte
 * layout as the request: slave id, function code, coil address, and a value byte followed by a
 * zero byte. Unlike the request, it defines no equals or hashCode, so instances compare by
 * identity.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadFrameException;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

public class WriteSingleCoilAck extends ModbusService {

    private final int coilAddress;
    private final boolean value;

    public WriteSingleCoilAck(int slaveId,
            int coilAddress,
            boolean value) {
        super(slaveId);
        this.coilAddress = coilAddress;
        this.value = value;
    }

    /**
     * Parsing accepts any non-zero value byte as true and throws BadFrameException when byte 5 is
     * not zero. An empty array fails on buf[0] before the length check runs.
     */
    public WriteSingleCoilAck(byte[] buf) throws ModbusInternalException {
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
        // True always becomes 0xFF here, so a parsed 0x01 is re-encoded as 0xFF.
        buf[4] = (byte) ((this.value) ? 0xff : 0x00);
        buf[5] = 0;
        return buf;
    }

    @Override
    public String toString() {
        return ModbusFunctionCode.WRITE_SINGLE_COIL.name() + " Ack - Slave Id: " + this.slaveId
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

}
