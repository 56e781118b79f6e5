/*
 * Holds one analog-output calibration channel (a code byte and two signed 32-bit values) and
 * serializes it as the 10-byte record that CalibrationSegmentAOut copies into its buffer.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.aout;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AOutChannel {

	public static int LENGTH_AOUT = 9;

	private byte code = 0x01;

	private int A;
	private int B;

	public AOutChannel() {
		this.A = 65536;
		this.B = 0;
	}

	public AOutChannel(int A, int B) {
		this.A = A;
		this.B = B;
	}

	public AOutChannel(byte code, int A, int B) {
		this.code = code;
		this.A = A;
		this.B = B;
	}

	public byte getCode() {
		return code;
	}

	public void setCode(byte code) {
		this.code = code;
	}

	public int getA() {
		return A;
	}

	public int getB() {
		return B;
	}

	/**
	 * Writes length byte 9, the code, then A and B little-endian. The buffer is returned
	 * positioned at its end, so callers rewind it before copying.
	 */
	public ByteBuffer toBytes() {

		ByteBuffer bb = ByteBuffer.allocate(LENGTH_AOUT + 1);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put((byte) LENGTH_AOUT);
		bb.put(code);
		bb.putInt(A);
		bb.putInt(B);
		return bb;
	}

	@Override
	public String toString() {
		return "\n\t\t\tAOutChannel{"
				+ "code=" + code
				+ ", A=" + A
				+ ", B=" + B
				+ '}';
	}
}
