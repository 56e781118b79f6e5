/*
 * Represents a read-discrete-inputs request holding a start address and an input count, made from
 * values or parsed from a six-byte frame. toAPDU() lays out slave id and function code, then
 * address and count with the high byte first. equals and hashCode look only at the address and the
 * count.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

public class ReadDiscreteInputs extends NoPointsService {

    private final int startAddress;
    private final int noPoints;

    public ReadDiscreteInputs(int slaveId, int startAddress, int noPoints) {
        super(slaveId);
        this.startAddress = startAddress;
        this.noPoints = noPoints;
    }

    /**
     * The frame must be exactly six bytes long; the function code in byte 1 is not checked.
     */
    public ReadDiscreteInputs(byte buf[]) throws ModbusInternalException {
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
        buf[1] = (byte) ModbusFunctionCode.READ_DISCRETE_INPUTS.getValue();
        // Example: startAddress 300 (0x012C) gives buf[2] = 0x01 and buf[3] = 0x2C; only the low
        // 16 bits of the address and count reach the frame.
        buf[2] = (byte) ((startAddress >> 8) & 0xFF);
        buf[3] = (byte) (startAddress & 0xFF);
        buf[4] = (byte) ((noPoints >> 8) & 0xFF);
        buf[5] = (byte) (noPoints & 0xFF);
        return buf;
    }

    @Override
    public String toString() {
        return ModbusFunctionCode.READ_DISCRETE_INPUTS.name() + " - "
                + "Slave Id: " + slaveId
                + ", Start Address: " + startAddress
                + ", Number of discrete inputs: " + noPoints;
    }

    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.READ_DISCRETE_INPUTS;
    }

    @Override
    public int getNoPoints() {
        return noPoints;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ReadDiscreteInputs other = (ReadDiscreteInputs) obj;
        if (this.startAddress != other.startAddress)
            return false;
        return this.noPoints == other.noPoints;
    }

    @Override
    public int hashCode() {
        // Example: startAddress 0 and noPoints 1 give 29*5 + 0 = 145, then 29*145 + 1 = 4206.
        int hash = 5;
        hash = 29 * hash + this.startAddress;
        hash = 29 * hash + this.noPoints;
        return hash;
    }

}
