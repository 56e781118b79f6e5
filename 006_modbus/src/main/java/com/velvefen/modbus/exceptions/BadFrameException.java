/*
 * Signals a malformed frame; its message is only the code's constant name, BAD_FRAME.
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusInternalErrorCode;

public class BadFrameException extends ModbusInternalException {

	public BadFrameException() {
		super(ModbusInternalErrorCode.BAD_FRAME);
	}
	
	public String getMessage() {
		return getCode().name();
	}

}
