/*
 * Maps I/O type codes to constants and display labels. Codes 0x00 to 0x07 are the BP ranges, 0x08
 * to 0x0F are the UP ranges in the same order, and 0x10 is the cool-end entry.
 */
package com.velvefen.modbus.services.object.config.response;

import com.velvefen.modbus.exceptions.InvalidConfigParameter;

public enum IOParameterType {
	TYPE_20MV_BP(0x00),
	TYPE_40MV_BP(0x01),
	TYPE_80MV_BP(0x02),
	TYPE_160MV_BP(0x03),
	TYPE_320MV_BP(0x04),
	TYPE_640MV_BP(0x05),
	TYPE_128V_BP(0x06),
	TYPE_256V_BP(0x07),
	TYPE_20MV_UP(0x08),
	TYPE_40MV_UP(0x09),
	TYPE_80MV_UP(0x0A),
	TYPE_160MV_UP(0x0B),
	TYPE_320MV_UP(0x0C),
	TYPE_640MV_UP(0x0D),
	TYPE_128V_UP(0x0E),
	TYPE_256V_UP(0x0F),
	TYPE_COOL_END(0x10);

	private final int code;

	IOParameterType(int code) {
		this.code = code;
	}

	public int getValue() {
		return code;
	}

	/**
	 * Searches all 17 constants in turn, so 0x0A returns TYPE_80MV_UP; any code above 0x10 or
	 * below 0 throws InvalidConfigParameter.
	 */
	public static IOParameterType fromInt(int code) throws InvalidConfigParameter {
		for (IOParameterType val : values()) {
			if (val.getValue() == code) {
				return val;
			}
		}
		throw new InvalidConfigParameter(code);
	}

	/**
	 * Every constant has its own case, so the trailing null is reached only if a constant is added
	 * without a label.
	 */
	public String getMessage(){
		switch (this){
			case TYPE_20MV_BP:
				return "+/-20mV BP";
			case TYPE_40MV_BP:
				return "+/-40mV BP";
			case TYPE_80MV_BP:
				return "+/-80mV BP";
			case TYPE_160MV_BP:
				return "+/-160mV BP";
			case TYPE_320MV_BP:
				return "+/-320mV BP";
			case TYPE_640MV_BP:
				return "+/-640mV BP";
			case TYPE_128V_BP:
				return "+/-1.28V BP";
			case TYPE_256V_BP:
				return "+/-2.56V BP";
			case TYPE_20MV_UP:
				return "+/-20mV UP";
			case TYPE_40MV_UP:
				return "+/-40mV UP";
			case TYPE_80MV_UP:
				return "+/-80mV UP";
			case TYPE_160MV_UP:
				return "+/-160mV UP";
			case TYPE_320MV_UP:
				return "+/-320mV UP";
			case TYPE_640MV_UP:
				return "+/-640mV UP";
			case TYPE_128V_UP:
				return "+/-1.28V UP";
			case TYPE_256V_UP:
				return "+/-2.56V UP";
			case TYPE_COOL_END:
				return "Cool end";
		}
		return null;
	}
}
