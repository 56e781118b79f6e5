/*
 * Decodes the write acknowledgement, whose only content is a status word; construction succeeds
 * only when that word is zero.
 */
package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.ModbusObjectException;
import com.velvefen.modbus.services.object.ObjectServiceAck;

public class SlotParameterWriteAck extends ObjectServiceAck {
	public SlotParameterWriteAck(byte[] buffer) throws ModbusInternalException, ModbusObjectException  {
		super(buffer, ModbusObjectFunctionCode.SLOT_PARAMETERS_WRITE_ACK);
		// Bytes 10 and 11 are read big-endian, so 0x00 0x07 gives 7, which is thrown as a
		// ModbusObjectException.
		errorCode = ((buffer[10] & 0xFF) << 8) + (buffer[11] & 0xFF);
		if(errorCode != 0) {
			throw new ModbusObjectException(errorCode);
		}
	}

	@Override
	public byte[] toAPDU() {
		return null;
	}
}
