/*
 * Models the slave's echo of a write-single-register request, using the same six-byte frame of
 * slave id, function code, register address and 16-bit value. It parses or builds that frame and
 * writes it back with toAPDU. It has no equals or hashCode of its own.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.enums.ModbusFunctionCode;
import com.velvefen.modbus.exceptions.BadLengthException;
import com.velvefen.modbus.exceptions.ModbusInternalException;

public class WriteSingleRegisterAck extends ModbusService {

    private final int registerAddress;
    private final int value;

    public WriteSingleRegisterAck(int slaveId, int registerAddress, int value) {
        super(slaveId);
        this.registerAddress = registerAddress;
        this.value = value;
    }

    /**
     * Only the length is validated here. Neither the function code nor the echoed values are
     * compared with any request.
     */
    public WriteSingleRegisterAck(byte[] buf) throws ModbusInternalException {
        super(buf[0] & 0xFF);
        if (buf.length != 6) {
            throw new BadLengthException(buf.length);
        }
        this.registerAddress = BinaryConversion.bytes2Dword(buf[2], buf[3]);
        this.value = BinaryConversion.bytes2Dword(buf[4], buf[5]);
    }

    @Override
    public byte[] toAPDU() {
        byte[] buf = new byte[6];
        buf[0] = (byte) this.slaveId;
        buf[1] = (byte) ModbusFunctionCode.WRITE_SINGLE_REGISTER.getValue();
        buf[2] = (byte) ((this.registerAddress >> 8) & 0xff);
        buf[3] = (byte) (this.registerAddress & 0xff);
        // value is split high byte first, so 0x012C becomes 0x01 then 0x2C. Values above 0xFFFF
        // lose their upper bits.
        buf[4] = (byte) ((this.value >> 8) & 0xff);
        buf[5] = (byte) (this.value & 0xff);
        return buf;
    }

    @Override
    public String toString() {
        return ModbusFunctionCode.WRITE_SINGLE_REGISTER.name() + " Ack - Slave Id: "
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

}
