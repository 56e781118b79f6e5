/*
 * Represents a read-input-registers request: a start address and a count of registers, each sent
 * as two bytes. One constructor takes the values and the other parses a fixed six-byte frame of
 * slave id, function code, address and count. toAPDU emits the same six bytes, taking the function
 * code from the enum rather than from any parsed frame. equals and hashCode compare address and
 * count only.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

public class ReadInputRegisters extends NoPointsService {
    private final int startAddress;
    private final int noPoints;

    public ReadInputRegisters(int slaveId, int startAddress, int noPoints) {
        super(slaveId);
        this.startAddress = startAddress;
        this.noPoints = noPoints;
    }

    /**
     * Any frame that is not exactly 6 bytes is refused with BadLengthException; the function code
     * byte at offset 1 is not read or checked here.
     */
    public ReadInputRegisters(byte[] buf) throws ModbusInternalException {
        super(buf[0] & 0xFF);

        if (buf.length != 6) {
        	throw new BadLengthException(buf.length);
        }
        
        // Address and count are passed high byte first, matching the order toAPDU writes them.
        startAddress = BinaryConversion.bytes2Dword(buf[2], buf[3]);
        noPoints = BinaryConversion.bytes2Dword(buf[4], buf[5]);
    }

    @Override
    public byte[] toAPDU() {
        byte[] buf = new byte[6];

        buf[0] = (byte) slaveId;
        buf[1] = (byte) ModbusFunctionCode.READ_INPUT_REGISTERS.getValue();
        // Values above 0xFFFF keep only their low 16 bits when split into these two bytes.
        buf[2] = (byte) ((startAddress >> 8) & 0xFF);
        buf[3] = (byte) (startAddress & 0xFF);
        buf[4] = (byte) ((noPoints >> 8) & 0xFF);
        buf[5] = (byte) (noPoints & 0xFF);
        return buf;
    }

    @Override
    public String toString() {
        return ModbusFunctionCode.READ_INPUT_REGISTERS.name() + " - Slave Id: " + slaveId + ", Start Address: "
                + startAddress + ", Number of input registers: " + noPoints;
    }

    public int getStartAddress() {
        return startAddress;
    }

    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.READ_INPUT_REGISTERS;
    }

    @Override
    public int getNoPoints() {
        return noPoints;
    }

    @Override
    public int hashCode() {
        // slaveId takes no part in the hash, which keeps it consistent with equals.
        int hash = 7;
        hash = 29 * hash + this.startAddress;
        hash = 29 * hash + this.noPoints;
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
        final ReadInputRegisters other = (ReadInputRegisters) obj;
        if (this.startAddress != other.startAddress) {
            return false;
        }
        if (this.noPoints != other.noPoints) {
            return false;
        }
        return true;
    }
}
