/*
 * Checked Modbus error holding either a ModbusErrorCode or plain text, plus an optional detail
 * string. Integer codes are mapped through ModbusErrorCode.fromInt. getMessage prefers the code's
 * own message and falls back to the text from the String constructor, which leaves code null.
 */
package com.velvefen.modbus.exceptions;

import com.velvefen.modbus.enums.ModbusErrorCode;

public class ModbusException extends Exception {

	private ModbusErrorCode code;
	private final String detailMessage;

	public ModbusException(String msg) {
		super(msg);
		detailMessage = null;
	}

	public ModbusException(ModbusErrorCode code) {
		this.code = code;
		detailMessage = null;
	}

	public ModbusException(int code) {
		this(code, null);
	}

	public ModbusException(int code, String detail) {
		this.code = ModbusErrorCode.fromInt(code);
		detailMessage = detail;
	}

	public ModbusErrorCode getCode() {
		return code;
	}

	public String getMessage() {
		if (code != null)
			return getCode().getMessage();
		else
			return super.getMessage();

	}

	public String getDetailMessage() {
		return detailMessage;
	}

}
