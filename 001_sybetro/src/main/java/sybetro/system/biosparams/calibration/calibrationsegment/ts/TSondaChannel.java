/*
 * Holds one TSonda calibration channel, a code byte and a rin value, which default to code 0x01
 * and rin 11000. It serializes them as the 6-byte record that CalibrationSegmentTSonda uses.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.ts;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TSondaChannel {

	public static int LENGTH_T_SONDA = 5;

	private byte code = 0x01;

	private long rin;

	public TSondaChannel() {
		this.rin = 11000;
	}

	public TSondaChannel(long rin) {
		this.rin = rin;
	}

	public TSondaChannel(byte code, long rin) {
		this.code = code;
		this.rin = rin;
	}

	public byte getCode() {
		return code;
	}

	public void setCode(byte code) {
		this.code = code;
	}

	public long getRin() {
		return rin;
	}

	public ByteBuffer toBytes() {

		ByteBuffer bb = ByteBuffer.allocate(LENGTH_T_SONDA + 1);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put((byte) LENGTH_T_SONDA);
		bb.put(code);
		// rin is a long, but only its low 32 bits are written, little-endian.
		bb.putInt((int) rin);
		return bb;
	}

	@Override
	public String toString() {
		return "\n\t\t\tTSondaChannel{"
				+ "code=" + code
				+ ", rin=" + rin
				+ '}';
	}
}
