/*
 * Signals an unacceptable length, kept in the public len field and shown as, for example,
 * "BAD_LENGTH: length 300".
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusInternalErrorCode;

public class BadLengthException extends ModbusInternalException {

	public final int len;
	
	public BadLengthException(int len) {
		super(ModbusInternalErrorCode.BAD_LENGTH);
		this.len = len;
	}
	
	public String getMessage() {
		String ret = getCode().name();
		ret = ret + ": length " + len;
		return ret;
	}

}
