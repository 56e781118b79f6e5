/*
 * Builds the fixed ten-byte request carrying the IP_REBOOT object code. It uses the same layout as
 * the read request: slave id, function code, byte count, a zero byte, two zero shorts and the
 * object code as a big-endian short.
 */
package com.velvefen.modbus.services;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.services.object.ObjectService;

import java.nio.ByteBuffer;

public class IpConfigRebootService extends ObjectService {
    public IpConfigRebootService(int slaveId) {
        super(slaveId, ModbusObjectFunctionCode.IP_REBOOT);
    }

    @Override
    public byte[] toAPDU() {
        byte[] apdu = new byte[10];
        ByteBuffer buf = ByteBuffer.wrap(apdu);
        buf.put((byte)slaveId);
        buf.put((byte) getFC().getValue());
        // Counts the seven bytes that follow, at indexes 3 to 9.
        buf.put((byte) 7);  //0x07
        buf.put((byte) 0x00);
        buf.putShort((short) 0);
        buf.putShort((short) 0);
        buf.putShort((short) ModbusObjectFunctionCode.IP_REBOOT.getCode());
        return buf.array();
    }
}
