/*
 * Builds a slot-parameter write request. The constructor packs a SlotParameters into a 9-byte
 * block, and toAPDU puts a 10-byte header in front of it, giving 19 bytes that exactly fill the
 * buffer.
 */
package com.velvefen.modbus.services.object.config;

import com.velvefen.modbus.enums.ModbusObjectFunctionCode;
import com.velvefen.modbus.exceptions.ModbusInternalException;
import com.velvefen.modbus.services.object.ObjectService;
import com.velvefen.modbus.services.object.config.response.SlotParameters;

import java.nio.ByteBuffer;

public class SlotParameterWrite extends ObjectService {
	/**
	 * The layout is slot ID, the constant 0x05, two zero bytes, then type, IX, IB, QX and QB. Each
	 * cast keeps only the low 8 bits, so 300 is sent as 44.
	 */
	private final byte[] parameters = new byte[9];

	public SlotParameterWrite(int slaveId, SlotParameters params) throws ModbusInternalException {
		super(slaveId, ModbusObjectFunctionCode.SLOT_PARAMETERS_WRITE);
		// This expects a SlotParameters built with the six-argument constructor, since the
		// five-argument one leaves slot ID 0.
		parameters[0] = (byte) params.getSlotID();
		parameters[1] = 0x05;
		parameters[2] = (byte) 0x00;
		parameters[3] = (byte) 0x00;
		parameters[4] = (byte) params.getType();
		parameters[5] = (byte) params.getIX();
		parameters[6] = (byte) params.getIB();
		parameters[7] = (byte) params.getQX();
		parameters[8] = (byte) params.getQB();
	}

	@Override
	public byte[] toAPDU() {
		byte[] apdu = new byte[19];

		ByteBuffer buf = ByteBuffer.wrap(apdu);
		buf.put((byte) slaveId);                                    // SlaveID
		buf.put((byte) getFC().getValue());                        // Function Code
		buf.put((byte) 0x10);                                        // Function Code2
		buf.put((byte) 0x00);                                        // Reserved
		buf.putShort((short) 0x0000);                                // Length HI
		buf.putShort((short) 0x0000);                            // Length LO
		// ByteBuffer writes shorts big-endian, so the code takes offsets 8 and 9, high byte first,
		// and the parameter block starts at offset 10.
		buf.putShort((short) ModbusObjectFunctionCode.SLOT_PARAMETERS_WRITE.getCode());
		buf.put(parameters);

		return buf.array();
	}
}
