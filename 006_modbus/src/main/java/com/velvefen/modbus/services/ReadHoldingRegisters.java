/*
 * Represents a read-holding-registers request holding a start address and a register count, made
 * from values or parsed from a six-byte frame. toAPDU() writes slave id and function code, then
 * address and count as big-endian pairs. equals and hashCode compare only the address and the
 * count, and getNoPoints() exposes the count through NoPointsService.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

public class ReadHoldingRegisters extends NoPointsService {

    private final int startAddress;
    private final int noPoints;

    public ReadHoldingRegisters(int slaveId, int startAddress, int noPoints) {
        super(slaveId);
        this.startAddress = startAddress;
        this.noPoints = noPoints;
    }

    /**
     * Accepts only an exact six-byte frame; byte 1 is skipped, so the function code is not
     * verified.
     */
    public ReadHoldingRegisters(byte buf[]) throws ModbusInternalException {
        super(buf[0] & 0xFF);

        if (buf.length != 6) {
            throw new BadLengthException(buf.length);
        }

        startAddress = BinaryConversion.bytes2Dword(buf[2], buf[3]);
        noPoints = BinaryConversion.bytes2Dword(buf[4], buf[5]);

    }

    @Override
    public byte[] toAPDU() {
        byte[] buf = new byte[6];
        buf[0] = (byte) slaveId;
        buf[1] = (byte) ModbusFunctionCode.READ_HOLDING_REGISTERS.getValue();
        // Example: startAddress 0x0A10 gives buf[2] = 0x0A and buf[3] = 0x10; any bits above 16
        // are lost.
        buf[2] = (byte) ((startAddress >> 8) & 0xFF) ;
        buf[3] = (byte) (startAddress & 0xFF);
        buf[4] = (byte) ((noPoints >> 8) & 0xFF) ;
        buf[5] = (byte) (noPoints & 0xFF);
        return buf;
    }

    @Override
    public String toString() {
        return ModbusFunctionCode.READ_HOLDING_REGISTERS.name() + " - "
                + "Slave Id: " + slaveId
                + ", Start Address: " + startAddress
                + ", Number of holding registers: " + noPoints;
    }

    public int getStartAddress() {
        return startAddress;
    }

    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.READ_HOLDING_REGISTERS;
    }

    @Override
    public int getNoPoints() {
        return noPoints;
    }

    @Override
    public int hashCode() {
        // Uses the same formula as ReadCoils, so a coil request and a holding-register request
        // with equal numbers share a hash. For example, start 0 and count 1 give 24368 in both,
        // while equals still tells them apart by class.
        int hash = 7;
        hash = 59 * hash + this.startAddress;
        hash = 59 * hash + this.noPoints;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ReadHoldingRegisters other = (ReadHoldingRegisters) obj;
        if (this.startAddress != other.startAddress)
            return false;
        return this.noPoints == other.noPoints;
    }

}
