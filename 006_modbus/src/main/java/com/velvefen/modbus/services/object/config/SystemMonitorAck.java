/*
 * Decodes a system-monitor reply into three unsigned byte values, scan, sb8 and sb9, which the
 * getters return unchanged.
 */
package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.ModbusObjectException;
import com.velvefen.modbus.services.object.ObjectServiceAck;

public class SystemMonitorAck extends ObjectServiceAck {
	private final int scan;
	private final int sb8;
	private final int sb9;

	public SystemMonitorAck(byte[] buffer) throws ModbusInternalException, ModbusObjectException  {
		super(buffer, ModbusObjectFunctionCode.SYSTEM_MONITOR_READ_ACK);
		// Each byte is read unsigned, so each value lies in 0..255 and 0xFF reads as 255.
		scan = buffer[10] & 0xFF;
		sb8 = buffer[11] & 0xFF;
		sb9 = buffer[12] & 0xFF;
	}

	@Override
	public byte[] toAPDU() {
		return null;
	}

	public int getScan() {
		return scan;
	}

	public int getSb8() {
		return sb8;
	}

	public int getSb9() {
		return sb9;
	}
}
