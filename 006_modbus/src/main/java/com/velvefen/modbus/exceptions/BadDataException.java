/*
 * Carries only the BAD_DATA code; its message stays null because no text is passed up.
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusInternalErrorCode;

public class BadDataException extends ModbusInternalException {

	public BadDataException() {
		super(ModbusInternalErrorCode.BAD_DATA);
	}
 
}
