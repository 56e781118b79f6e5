/*
 * Carries the ILLEGAL_DATA_VALUE code, so its message comes from that code.
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusErrorCode;

public class IllegalDataValueException extends ModbusException {

	public IllegalDataValueException() {
		super(ModbusErrorCode.ILLEGAL_DATA_VALUE);
	}

}
