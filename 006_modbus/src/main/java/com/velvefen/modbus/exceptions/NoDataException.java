/*
 * Carries only the NO_DATA code; its message is null as no text is given.
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusInternalErrorCode;

public class NoDataException extends ModbusInternalException {

	public NoDataException() {
		super(ModbusInternalErrorCode.NO_DATA);
	}

}
