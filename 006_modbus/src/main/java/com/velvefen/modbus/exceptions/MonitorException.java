/*
 * Checked exception with no message, cause or code attached.
 */
package com.velvefen.modbus.exceptions;

public class MonitorException extends Exception {

	public MonitorException() {
		super();
	}
	
}
