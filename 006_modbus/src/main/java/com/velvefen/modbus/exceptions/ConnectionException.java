/*
 * Checked exception for connection failures, carrying only caller-supplied text.
 */
package com.velvefen.modbus.exceptions;

public class ConnectionException extends Exception {

	public ConnectionException(String msg) {
		super(msg);
	}
	
}
