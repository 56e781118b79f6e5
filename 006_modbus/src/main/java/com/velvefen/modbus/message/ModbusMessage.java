/*
 * Holds one Modbus message as raw byte buffers along with its direction, wire format and slave id,
 * and renders one buffer as readable text. It is a plain holder: setters store the given arrays by
 * reference without copying, and toString prints only the bytes of currentBuffer, so a caller must
 * point that field at whichever of the receive, send or APDU buffers it wants shown.
 */
package com.velvefen.modbus.message;

import com.velvefen.modbus.BinaryConversion;
import com.velvefen.modbus.enums.ModbusFormat;
import com.velvefen.modbus.enums.ModbusMessageDirection;

public class ModbusMessage {

	private ModbusMessageDirection direction;
	private ModbusFormat format;
	/**
	 * Starts at -1 until a caller sets an id.
	 */
	private int slaveId;
	private byte[] receiveBuffer;
	private byte[] sendBuffer;
	private byte[] apduBuffer;
	/**
	 * The only buffer toString prints; it is set on its own, not derived from the other three.
	 */
	private byte[] currentBuffer;

	/**
	 * Defaults to a received raw-binary message with no buffers, so toString prints the direction
	 * followed by "no message".
	 */
	public ModbusMessage() {
		this.direction = ModbusMessageDirection.RX;
		this.format = ModbusFormat.RAW_BINARY;
		this.slaveId = -1;
		this.receiveBuffer = null;
		this.sendBuffer = null;
		this.apduBuffer = null;
		this.currentBuffer = null;
	}

	@Override
	public String toString() {
		String ret = direction.toString() + ": ";
		if (currentBuffer == null)
			ret += "no message";
		else if (format == ModbusFormat.RAW_BINARY) {
			// Three chars per byte: high nibble, low nibble and a space, so the result ends with a
			// space.
			char[] tmp = new char[currentBuffer.length * 3];
			for (int i = 0; i < currentBuffer.length; i++) {
				// Bytes are signed, so (byte) 0xA5 reads as -91; masking with 0xFF gives 165,
				// whose high nibble is 10 and low nibble is 5.
				int val = currentBuffer[i];
				val &= 0xFF;
				// Each 4-bit nibble is turned into one character by BinaryConversion.byte2char.
				tmp[3 * i] = (char) BinaryConversion
						.byte2char((byte) ((val >> 4) & 0x0F));
				tmp[3 * i + 1] = (char) BinaryConversion
						.byte2char((byte) (val & 0x0F));
				tmp[3 * i + 2] = ' ';
			}
			ret += new String(tmp);
		} else {
			// Other formats are treated as text and decoded with the platform default charset.
			String tmp = new String(currentBuffer);
			// The replacement is a backslash followed by r, so each CR shows as visible "\r" and
			// the output stays on one line; LF is handled the same way as "\n".
			tmp = tmp.replaceAll("\r", "\\\\r");
			tmp = tmp.replaceAll("\n", "\\\\n");
			ret = ret + tmp;
		}
		return ret;
	}

	public ModbusMessageDirection getDirection() {
		return direction;
	}

	public void setDirection(ModbusMessageDirection direction) {
		this.direction = direction;
	}

	public ModbusFormat getFormat() {
		return format;
	}

	public void setFormat(ModbusFormat format) {
		this.format = format;
	}

	public int getSlaveId() {
		return slaveId;
	}

	public void setSlaveId(int slaveId) {
		this.slaveId = slaveId;
	}

	public byte[] getReceiveBuffer() {
		return receiveBuffer;
	}

	public void setReceiveBuffer(byte[] receiveBuffer) {
		this.receiveBuffer = receiveBuffer;
	}

	public byte[] getSendBuffer() {
		return sendBuffer;
	}

	public void setSendBuffer(byte[] sendBuffer) {
		this.sendBuffer = sendBuffer;
	}

	public byte[] getApduBuffer() {
		return apduBuffer;
	}

	public void setApduBuffer(byte[] apduBuffer) {
		this.apduBuffer = apduBuffer;
	}

	public byte[] getCurrentBuffer() {
		return currentBuffer;
	}

	public void setCurrentBuffer(byte[] currentBuffer) {
		this.currentBuffer = currentBuffer;
	}

}
