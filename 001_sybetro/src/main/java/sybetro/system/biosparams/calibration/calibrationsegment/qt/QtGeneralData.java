/*
 * Supplies the fixed general-data block of the QT calibration segment: seven constant bytes,
 * readable through getters. toBytes serializes them as an 8-byte record (length byte 7 followed by
 * the values) that CalibrationSegmentQT writes right after its header. No constructor or setter
 * changes the values, so every instance yields the same bytes.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.qt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class QtGeneralData {

	public static int LENGTH_QT_DATA = 7;

	private final byte qt_recal_threshold = (byte) 0x02;
	private final byte qt_di = (byte) 0x04;
	private final byte qt_drift_hold_time = (byte) 0x14;
	private final byte qt_max_on_duration = (byte) 0x00;
	private final byte qt_neg_drift_rate = (byte) 0x14;
	private final byte qt_pos_drift_rate = (byte) 0x05;
	private final byte qt_pos_recal_delay = (byte) 0x03;

	public byte getQt_recal_threshold() {
		return qt_recal_threshold;
	}

	public byte getQt_di() {
		return qt_di;
	}

	public byte getQt_drift_hold_time() {
		return qt_drift_hold_time;
	}

	public byte getQt_max_on_duration() {
		return qt_max_on_duration;
	}

	public byte getQt_neg_drift_rate() {
		return qt_neg_drift_rate;
	}

	public byte getQt_pos_drift_rate() {
		return qt_pos_drift_rate;
	}

	public byte getQt_pos_recal_delay() {
		return qt_pos_recal_delay;
	}

	/**
	 * The byte order is set but has no effect here, since only single bytes are written. The
	 * buffer is returned positioned at its end, so callers rewind it before copying.
	 */
	public ByteBuffer toBytes() {

		ByteBuffer bb = ByteBuffer.allocate(LENGTH_QT_DATA + 1);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put((byte) LENGTH_QT_DATA);
		bb.put(qt_recal_threshold);
		bb.put(qt_di);
		bb.put(qt_drift_hold_time);
		bb.put(qt_max_on_duration);
		bb.put(qt_neg_drift_rate);
		bb.put(qt_pos_drift_rate);
		bb.put(qt_pos_recal_delay);
		return bb;
	}

	@Override
	public String toString() {
		return "\n\t\t\tQtGeneralData{"
				+ "qt_recal_threshold=" + qt_recal_threshold
				+ ", qt_di=" + qt_di
				+ ", qt_drift_hold_time=" + qt_drift_hold_time
				+ ", qt_max_on_duration=" + qt_max_on_duration
				+ ", qt_neg_drift_rate=" + qt_neg_drift_rate
				+ ", qt_pos_drift_rate=" + qt_pos_drift_rate
				+ ", qt_pos_recal_delay=" + qt_pos_recal_delay
				+ '}';
	}
}
