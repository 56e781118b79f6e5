/*
 * Carries only the BAD_REGISTER code and adds no message of its own.
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusInternalErrorCode;

public class BadRegisterCode extends ModbusInternalException {

	public BadRegisterCode() {
		super(ModbusInternalErrorCode.BAD_REGISTER);
	}

}
