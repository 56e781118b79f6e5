/*
 * Signals a checksum mismatch and keeps both values, so the message reads, for example,
 * "BAD_CHECKSUM: expected 4660, got 4661".
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusInternalErrorCode;

public class BadChecksumException extends ModbusInternalException {

	private final int expected;
	private final int real;
	
	public BadChecksumException(int exp, int real) {
		super(ModbusInternalErrorCode.BAD_CHECKSUM);
		this.expected = exp;
		this.real = real;
	}
	
	public String getMessage() {
		String ret = getCode().name();
		ret = ret + ": expected " + expected + ", got " + real;
		return ret;
	}

}
