/*
 * Builds a system-monitor read request that has no payload. toAPDU writes only a 10-byte header:
 * slave ID, function code, sub-code 0x07, a reserved byte, four zero length bytes and the service
 * code.
 */
package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.services.object.ObjectService;

import java.nio.ByteBuffer;

public class SystemMonitor extends ObjectService {

	public SystemMonitor(int slaveId) throws ModbusInternalException {
		super(slaveId, ModbusObjectFunctionCode.SYSTEM_MONITOR_READ);
	}

	@Override
	public byte[] toAPDU() {
		byte[] apdu = new byte[10];

		ByteBuffer buf = ByteBuffer.wrap(apdu);
		buf.put((byte) slaveId);                                    // SlaveID
		buf.put((byte) getFC().getValue());                        // Function Code
		buf.put((byte) 0x07);                                        // Function Code2
		buf.put((byte) 0x00);                                        // Reserved
		buf.putShort((short) 0x0000);                                // Length HI
		buf.putShort((short) 0x0000);                            // Length LO
		// The code is written big-endian at offsets 8 and 9, which fills the last two bytes of the
		// buffer exactly.
		buf.putShort((short) ModbusObjectFunctionCode.SYSTEM_MONITOR_READ.getCode());

		return buf.array();
	}
}
