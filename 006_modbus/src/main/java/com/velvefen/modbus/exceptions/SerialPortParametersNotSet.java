/*
 * Text-only ModbusException; no error code is set, only the fixed message.
 */
package com.velvefen.modbus.exceptions;

public class SerialPortParametersNotSet extends ModbusException {

	public SerialPortParametersNotSet() {
		super("Modbus serial port parameters not set.");
	}

}
