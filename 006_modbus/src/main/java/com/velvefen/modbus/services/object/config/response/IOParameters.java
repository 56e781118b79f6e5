/*
 * Holds one channel's I/O settings. Both constructors check the type code through
 * IOParameterType.fromInt, so an unknown code throws InvalidConfigParameter before any object
 * exists.
 */
package com.velvefen.modbus.services.object.config.response;

import com.velvefen.modbus.exceptions.InvalidConfigParameter;

public class IOParameters {
	private int slot;
	private int channel;
	private final IOParameterType type;
	private final int offset;
	private final int gain;
	private final int khk;
	private int slotType;

	/**
	 * Leaves slot, channel and slotType at 0, so their getters return 0 for objects built this
	 * way.
	 */
	public IOParameters(int type, int offset, int gain, int khk) throws InvalidConfigParameter {
		this.type = IOParameterType.fromInt(type);
		this.offset = offset;
		this.gain = gain;
		this.khk = khk;
	}

	public IOParameters(int slot, int channel, int type, int offset, int gain, int khk, int slotType) throws InvalidConfigParameter {
		this.slot = slot;
		this.channel = channel;
		this.type = IOParameterType.fromInt(type);
		this.offset = offset;
		this.gain = gain;
		this.khk = khk;
		this.slotType = slotType;
	}

	public int getSlot() {
		return slot;
	}

	public int getChannel() {
		return channel;
	}

	public int getType() {
		return type.getValue();
	}

	public String getTypeAsString() {
		return type.getMessage();
	}

	public int getOffset() {
		return offset;
	}

	public int getGain() {
		return gain;
	}

	public int getKhk() {
		return khk;
	}

	public int getSlotType() {
		return slotType;
	}

	/**
	 * Returns a new array of the type code, offset, gain and khk in that order; slot, channel and
	 * slotType are left out.
	 */
	public int[] getResults(){
		int[] results = new int[4];

		results[0] = type.getValue();
		results[1] = offset;
		results[2] = gain;
		results[3] = khk;

		return results;
	}
}
