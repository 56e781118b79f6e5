/*
 * Signals a response with the wrong service code; carries INVALID_RESPONSE_CODE but returns fixed
 * text instead of the code name.
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusInternalErrorCode;

public class InvalidServiceCodeException extends ModbusInternalException {

	public InvalidServiceCodeException() {
		super(ModbusInternalErrorCode.INVALID_RESPONSE_CODE);
	}
	
	public String getMessage() {
		return "Message response not valid. Wrong service code.";
	}

}
