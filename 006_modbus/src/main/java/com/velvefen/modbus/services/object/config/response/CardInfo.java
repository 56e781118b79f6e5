/*
 * Immutable holder for ten values that describe one card, all set once by the constructor;
 * getResults renders them as strings.
 */
package com.velvefen.modbus.services.object.config.response;

public class CardInfo {
	private final int slotID;
	private final String address;
	private final int type;
	private final int ix;
	private final int ib;
	private final int qx;
	private final int qb;
	private final int r0;
	private final int r1;
	private final int r2;

	public CardInfo(int slotID, String address, int type, int ix, int ib, int qx, int qb, int r0, int r1, int r2) {
		this.slotID = slotID;
		this.address = address;
		this.type = type;
		this.ix = ix;
		this.ib = ib;
		this.qx = qx;
		this.qb = qb;
		this.r0 = r0;
		this.r1 = r1;
		this.r2 = r2;
	}

	public int getSlotID() {
		return slotID;
	}

	public String getAddress() {
		return address;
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

	public int getR0() {
		return r0;
	}

	public int getR1() {
		return r1;
	}

	public int getR2() {
		return r2;
	}

	/**
	 * Returns a new 10-element array in constructor order. Ints become decimal text, so slotID 3
	 * gives "3", and the address is stored as given, so a null address stays null at index 1.
	 */
	public String[] getResults(){
		String[] cardInfoString = new String[10];

		cardInfoString[0] = slotID + "";
		cardInfoString[1] = address;
		cardInfoString[2] = type + "";
		cardInfoString[3] = ix + "";
		cardInfoString[4] = ib + "";
		cardInfoString[5] = qx + "";
		cardInfoString[6] = qb + "";
		cardInfoString[7] = r0 + "";
		cardInfoString[8] = r1 + "";
		cardInfoString[9] = r2 + "";

		return cardInfoString;
	}
}
