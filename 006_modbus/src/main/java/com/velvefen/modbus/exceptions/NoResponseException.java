package com.velvefen.modbus.exceptions;

/**
 * No reply arrived from the device within the port's timeout.
 */
public class NoResponseException extends Exception {

	public NoResponseException() {
		super("No response from device");
	}

}
