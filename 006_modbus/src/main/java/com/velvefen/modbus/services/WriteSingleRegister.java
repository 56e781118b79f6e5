/*
 * Represents a write-single-register request as a six-byte frame of slave id, function code,
 * register address and a 16-bit value, with both numbers written high byte first. Instances are
 * built from values or parsed from a frame, and toAPDU writes the frame back. equals and hashCode
 * look only at the address and value, not the slave id.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

/**
 * Rappresenta il servizio Modbus <i>WRITE SINGLE REGISTER</i>
 */
public class WriteSingleRegister extends ModbusService {

    private final int registerAddress;
    private final int value;

    public WriteSingleRegister(int slaveId, int registerAddress, int value) {
        super(slaveId);
        this.registerAddress = registerAddress;
        this.value = value;
    }

    /**
     * The length must be exactly six or BadLengthException is thrown, and the function code in
     * buffer[1] is not compared. buffer[0] is read before the check because super must be called
     * first.
     */
    public WriteSingleRegister(byte[] buffer) throws ModbusInternalException {
        super(buffer[0] & 0xFF);
        if (buffer.length != 6) {
            throw new BadLengthException(buffer.length);
        }
        this.registerAddress = BinaryConversion.bytes2Dword(buffer[2], buffer[3]);
        this.value = BinaryConversion.bytes2Dword(buffer[4], buffer[5]);
    }

    @Override
    public byte[] toAPDU() {
        byte[] buffer = new byte[6];
        buffer[0] = (byte) this.slaveId;
        buffer[1] = (byte) ModbusFunctionCode.WRITE_SINGLE_REGISTER.getValue();
        buffer[2] = (byte) ((this.registerAddress >> 8) & 0xff);
        buffer[3] = (byte) (this.registerAddress & 0xff);
        // Only the low 16 bits of value are sent: 70000 (0x11170) goes out as 0x11, 0x70.
        buffer[4] = (byte) ((this.value >> 8) & 0xff);
        buffer[5] = (byte) (this.value & 0xff);
        return buffer;
    }

    @Override
    public String toString() {
        return ModbusFunctionCode.WRITE_SINGLE_REGISTER.name() + " - Slave Id: "
               + this.slaveId + ", Register Address: " + this.registerAddress + ", Value: " + this.value;
    }

    public int getRegisterAddress() {
        return this.registerAddress;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public ModbusFunctionCode getFC() {
        return ModbusFunctionCode.WRITE_SINGLE_REGISTER;
    }

    @Override
    public int hashCode() {
        // Register 10 with value 300 hashes to (3*29+10)*29+300 = 3113.
        int hash = 3;
        hash = 29 * hash + this.registerAddress;
        hash = 29 * hash + this.value;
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
        // Because of the getClass test, a WriteSingleRegisterAck never equals a request even when
        // every field is identical.
        final WriteSingleRegister other = (WriteSingleRegister) obj;
        if (this.registerAddress != other.registerAddress) {
            return false;
        }
        if (this.value != other.value) {
            return false;
        }
        return true;
    }

}
