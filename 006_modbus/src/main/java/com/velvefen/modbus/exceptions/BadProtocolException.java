/*
 * Signals a protocol mismatch between the expected and received values; for an expected 0 and
 * received 5 the message is "BAD_PROTOCOL: expected 0, got 5".
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusInternalErrorCode;

public class BadProtocolException extends ModbusInternalException {

	private final int expected;
	private final int real;
	
	public BadProtocolException(int exp, int real) {
		super(ModbusInternalErrorCode.BAD_PROTOCOL);
		this.expected = exp;
		this.real = real;
	}
	
	public String getMessage() {
		String ret = getCode().name();
		ret = ret + ": expected " + expected + ", got " + real;
		return ret;
	}

}
