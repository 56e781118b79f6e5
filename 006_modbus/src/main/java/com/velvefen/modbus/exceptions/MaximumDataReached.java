/*
 * Text-only ModbusException: getCode returns null and getMessage returns this text.
 */
package com.velvefen.modbus.exceptions;

public class MaximumDataReached extends ModbusException {

	public MaximumDataReached() {
		super("Maximum data reached");
	}

}
