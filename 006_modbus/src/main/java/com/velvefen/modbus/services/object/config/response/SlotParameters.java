/*
 * Holds a slot's type and its IX, IB, QX and QB values. The six-argument constructor also sets
 * slotID, while the five-argument one leaves it at 0.
 */
package com.velvefen.modbus.services.object.config.response;

public class SlotParameters {
	private int slotID;
	private final int type;
	private final int ix;
	private final int ib;
	private final int qx;
	private final int qb;

	public SlotParameters(int slotID, int type, int ix, int ib, int qx, int qb) {
		this.slotID = slotID;
		this.type = type;
		this.ix = ix;
		this.ib = ib;
		this.qx = qx;
		this.qb = qb;
	}

	public SlotParameters(int type, int ix, int ib, int qx, int qb) {
		this.type = type;
		this.ix = ix;
		this.ib = ib;
		this.qx = qx;
		this.qb = qb;
	}

	public int getSlotID() {
		return slotID;
	}

	public int getType() {
		return type;
	}

	public int getIX() {
		return ix;
	}

	public int getIB() {
		return ib;
	}

	public int getQX() {
		return qx;
	}

	public int getQB() {
		return qb;
	}

	/**
	 * Returns a new array of type, IX, IB, QX and QB, in the same order SlotParameterWrite sends
	 * them as bytes 4 to 8; slotID is left out.
	 */
	public int[] getResults(){
		int[] result = new int[5];
		result[0] = type;
		result[1] = ix;
		result[2] = ib;
		result[3] = qx;
		result[4] = qb;
		return result;
	}
}
