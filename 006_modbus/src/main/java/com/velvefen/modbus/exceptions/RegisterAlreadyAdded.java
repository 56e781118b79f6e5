/*
 * Text-only ModbusException whose message is the fixed string passed up.
 */
package com.velvefen.modbus.exceptions;

public class RegisterAlreadyAdded extends ModbusException {

	public RegisterAlreadyAdded() {
		super("Register already added");
	}

}
