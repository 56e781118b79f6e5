/*
 * Carries the WRONG_SLOT_ID code but reports fixed text rather than the code name.
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusInternalErrorCode;

public class WrongSlotIDException extends ModbusInternalException {

	public WrongSlotIDException() {
		super(ModbusInternalErrorCode.WRONG_SLOT_ID);
	}
	
	public String getMessage() {
		return "Wrong Slot ID";
	}

}
