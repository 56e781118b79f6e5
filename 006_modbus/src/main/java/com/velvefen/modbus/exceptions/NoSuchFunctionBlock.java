/*
 * Text-only ModbusException with a null code and fixed message text.
 */
package com.velvefen.modbus.exceptions;

public class NoSuchFunctionBlock extends ModbusException {

	public NoSuchFunctionBlock() {
		super("No such function block");
	}

}
