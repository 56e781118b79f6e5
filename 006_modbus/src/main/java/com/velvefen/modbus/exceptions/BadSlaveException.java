/*
 * Signals a reply from a different slave than the one addressed, keeping both ids as raw bytes.
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusInternalErrorCode;

public class BadSlaveException extends ModbusInternalException {

	private final byte expected;
	private final byte real;
	
	public BadSlaveException(byte exp, byte real) {
		super(ModbusInternalErrorCode.BAD_SLAVE);
		this.expected = exp;
		this.real = real;
	}
	
	public String getMessage() {
		// Masking with 0xFF prints the ids unsigned, so (byte) 0xF7 shows as 247 rather than -9.
		int exp = expected;
		exp &= 0xFF;
		int r = real;
		r &= 0xFF;
		String ret = getCode().name();
		ret = ret + ": expected " + exp + ", got " + r;
		return ret;
	}

}
