/*
 * Maps the three config codes 0, 1 and 2 to constants and labels. fromInt scans values() and
 * throws InvalidConfigParameter for any other code.
 */
package com.velvefen.modbus.services.object.config.response;

import com.velvefen.modbus.exceptions.InvalidConfigParameter;

public enum ConfigParameter {
	IDLE(0x00),
	ROM_RAM(0x01),
	BUS_RAM(0x02);

	private final int code;

	ConfigParameter(int code) {
		this.code = code;
	}

	public int getValue() {
		return code;
	}

	public static ConfigParameter fromInt(int code) throws InvalidConfigParameter {
		for (ConfigParameter val : values()) {
			if (val.getValue() == code) {
				return val;
			}
		}
		throw new InvalidConfigParameter(code);
	}

	public String getMessage(){
		switch (this){
			case IDLE:
				return "IDLE";
			case ROM_RAM:
				return "ROM -> RAM";
			case BUS_RAM:
				return "BUS -> RAM";
		}
		// Not reached for the three constants, but Java still needs a return after a switch that
		// has no default.
		return null;
	}
}
