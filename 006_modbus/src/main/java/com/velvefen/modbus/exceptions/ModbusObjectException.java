/*
 * Checked exception for object-level errors; an int code is mapped through
 * ModbusObjectErrorCode.fromInt, and getMessage delegates to the resulting code's message.
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusObjectErrorCode;

public class ModbusObjectException extends Exception {

	private final ModbusObjectErrorCode code;

	/**
	 * Object exception
	 */
	public ModbusObjectException(ModbusObjectErrorCode code) {
		this.code = code;
	}

	/**
	 * Object exception
	 */
	public ModbusObjectException(int code) {
		this.code = ModbusObjectErrorCode.fromInt(code);
	}

	/**
	 * Get code
	 */
	public ModbusObjectErrorCode getCode() {
		return code;
	}

	/**
	 * There is no text fallback here, so the code must be non-null when the message is read.
	 */
	@Override
	public String getMessage() {
		return getCode().getMessage();
	}

}
