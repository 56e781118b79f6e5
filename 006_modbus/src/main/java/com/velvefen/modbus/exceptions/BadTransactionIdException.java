/*
 * Signals a transaction id mismatch; with an expected 7 and received 8 the message reads
 * "BAD_TRANS_ID: expected 7, got 8".
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusInternalErrorCode;

public class BadTransactionIdException extends ModbusInternalException {
	
	private final int expected;
	private final int real;
	
	public BadTransactionIdException(int exp, int real) {
		super(ModbusInternalErrorCode.BAD_TRANS_ID);
		this.expected = exp;
		this.real = real;
	}
	
	public String getMessage() {
		String ret = getCode().name();
		ret = ret + ": expected " + expected + ", got " + real;
		return ret;
	}

}
