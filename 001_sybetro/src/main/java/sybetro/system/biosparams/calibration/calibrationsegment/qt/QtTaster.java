/*
 * Holds one QT taster setting (the aks_group, threshold and hysterezis bytes) and serializes it as
 * the 4-byte record that CalibrationSegmentQT writes and parses.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.qt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class QtTaster {

	public static int LENGTH_QT_TASTER = 3;

	private byte aks_group;
	private byte threshold;
	private byte hysterezis;

	public QtTaster() {
	}

	/**
	 * Only threshold is set here; aks_group and hysterezis stay 0.
	 */
	public QtTaster(byte threshold) {
		this.threshold = threshold;
	}

	public QtTaster(byte aks_group, byte threshold, byte hysterezis) {
		this.aks_group = aks_group;
		this.threshold = threshold;
		this.hysterezis = hysterezis;
	}

	public byte getAks_group() {
		return aks_group;
	}

	public byte getThreshold() {
		return threshold;
	}

	public byte getHysterezis() {
		return hysterezis;
	}

	/**
	 * Writes length byte 3, then the three values. The buffer ends positioned at 4, so it must be
	 * rewound before copying.
	 */
	public ByteBuffer toBytes() {

		ByteBuffer bb = ByteBuffer.allocate(LENGTH_QT_TASTER + 1);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put((byte) LENGTH_QT_TASTER);
		bb.put(aks_group);
		bb.put(threshold);
		bb.put(hysterezis);
		return bb;
	}

	@Override
	public String toString() {
		return "\n\t\t\tQtTaster{"
				+ "aks_group=" + aks_group
				+ ", threshold=" + threshold
				+ ", hysterezis=" + hysterezis
				+ '}';
	}
}
