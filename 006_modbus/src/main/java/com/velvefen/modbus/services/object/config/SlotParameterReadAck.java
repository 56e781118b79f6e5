/*
 * Decodes a slot-parameter read reply. The constructor checks the status word, and only when it is
 * zero builds a SlotParameters from the next five bytes, which getData and getResults then expose.
 */
package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.exceptions.ModbusObjectException;
import com.velvefen.modbus.services.object.ObjectServiceAck;
import com.velvefen.modbus.services.object.config.response.SlotParameters;

public class SlotParameterReadAck extends ObjectServiceAck {
	private SlotParameters slotParameters;

	public SlotParameterReadAck(byte[] buffer) throws ModbusInternalException, ModbusObjectException {
		super(buffer[0] & 0xFF, ModbusObjectFunctionCode.SLOT_PARAMETERS_READ_ACK);
		// Bytes 10 and 11 form a big-endian status word, so 0x01 0x02 gives 258; any nonzero value
		// stops construction.
		errorCode = ((buffer[10] & 0xFF) << 8) + (buffer[11] & 0xFF);
		if(errorCode != 0) {
			throw new ModbusObjectException(errorCode);
		}
		// The five-argument constructor leaves slotID at 0, and each byte widens with its sign, so
		// 0xFF arrives as -1.
		slotParameters = new SlotParameters(buffer[12], buffer[13], buffer[14], buffer[15], buffer[16]);
	}

	@Override
	public byte[] toAPDU() {
		return null;
	}

	public SlotParameters getData() {
		return slotParameters;
	}

	public int[] getResults(){
		return slotParameters.getResults();
	}

}
