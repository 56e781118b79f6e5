/*
 * Reports a rejected config value kept in the public param field; for 5 the message ends "expected
 * [0, 1, 2], but was 5."
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusInternalErrorCode;

public class InvalidConfigParameter extends ModbusInternalException {

	public final int param;
	
	public InvalidConfigParameter(int param) {
		super(ModbusInternalErrorCode.INVALID_CONFIG_PARAMETER);
		this.param = param;
	}
	
	public String getMessage() {
		String message = "Invalid config parameter: ";
		message = message + "expected [0, 1, 2], but was " + param + ".";
		return message;
	}

}
