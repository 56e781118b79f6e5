/*
 * Base checked exception for internal failures, tagged with a ModbusInternalErrorCode and optional
 * text; most subclasses here build getMessage from the code's name.
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusInternalErrorCode;

public class ModbusInternalException extends Exception {

	private final ModbusInternalErrorCode code;

	public ModbusInternalException(String msg, ModbusInternalErrorCode code) {
		super(msg);
		this.code = code;
	}

	public ModbusInternalException(ModbusInternalErrorCode code) {
		this.code = code;
	}

	public ModbusInternalErrorCode getCode() {
		return code;
	}

}
