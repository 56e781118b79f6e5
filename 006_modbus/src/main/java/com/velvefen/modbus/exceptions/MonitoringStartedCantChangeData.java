/*
 * Text-only ModbusException; it has no error code, so getMessage returns this text.
 */
package com.velvefen.modbus.exceptions;

public class MonitoringStartedCantChangeData extends ModbusException {

	public MonitoringStartedCantChangeData() {
		super("Monitoring in progress, can't change data");
	}

}
