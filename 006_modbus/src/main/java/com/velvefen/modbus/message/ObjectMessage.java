/*
 * A ModbusMessage that also keeps a ModbusObjectData fixed at construction and exposes its APDU as
 * an array of fragments.
 */
package com.velvefen.modbus.message;

import com.velvefen.modbus.ModbusObjectData;

public class ObjectMessage extends ModbusMessage {

	private byte[][] fragmentedApdu;
	private final ModbusObjectData data;

	public ObjectMessage(ModbusObjectData data) {
		this.data = data;
	}

	public byte[][] getApduFragments() {
		return fragmentedApdu;
	}

}
