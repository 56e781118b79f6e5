/*
 * Text-only ModbusException; getCode is null, so getMessage returns this text.
 */
package com.velvefen.modbus.exceptions;

public class NoSuchRegister extends ModbusException {

	public NoSuchRegister() {
		super("No such register");
	}

}
