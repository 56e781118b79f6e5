/*
 * Models the reply to a write-multiple-registers request as a fixed six-byte frame: slave id,
 * function code, then start address and point count as two-byte fields, high byte first. One
 * constructor builds it from values, the other parses a received frame, and toAPDU writes the same
 * layout back.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

public class WriteMultipleRegistersAck extends NoPointsService {

    private final int startAddress;
    private final int noPoints;

    public WriteMultipleRegistersAck(int slaveId,
            int startAddress,
            int noPoints) {
        super(slaveId);
        this.startAddress = startAddress;
        this.noPoints = noPoints;
    }

    /**
     * Only the length is validated, and the function code in buf[1] is not compared. Because super
     * must run first, buf[0] is read before the check, so an empty array fails with
     * ArrayIndexOutOfBoundsException rather than BadLengthException.
     */
    public WriteMultipleRegistersAck(byte[] buf) throws ModbusInternalException {
        super(buf[0] & 0xFF);
        if (buf.length != 6) {
            throw new BadLengthException(buf.length);
        }
        this.startAddress = BinaryConversion.bytes2Dword(buf[2], buf[3]);
        this.noPoints = BinaryConversion.bytes2Dword(buf[4], buf[5]);
    }

    @Override
    public byte[] toAPDU() {
        byte[] buf = new byte[6];
        buf[0] = (byte) this.slaveId;
        buf[1] = (byte) ModbusFunctionCode.WRITE_MULTIPLE_REGISTERS.getValue();
        // Values above 0xFFFF lose their upper bits, and a startAddress of 0x0102 is written as
        // 0x01, 0x02.
        buf[2] = (byte) ((this.startAddress >> 8) & 0xff);
        buf[3] = (byte) (this.startAddress & 0xff);
        buf[4] = (byte) ((this.noPoints >> 8) & 0xff);
        buf[5] = (byte) (this.noPoints & 0xff);
        return buf;
    }

    @Override
    public String toString() {
        return ModbusFunctionCode.WRITE_MULTIPLE_REGISTERS.name() + " - Slave Id: " + this.slaveId
               + ", Start Address: " + this.startAddress + ", Number of coils: " + this.noPoints;
    }

    public int getStartAddress() {
        return this.startAddress;
    }

    @Override
    public int getNoPoints() {
        return this.noPoints;
    }

    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.WRITE_MULTIPLE_REGISTERS;
    }

}
