/*
 * Builds and parses the analog-output calibration segment: a 4-byte header (type 0x06, version,
 * 16-bit little-endian length), one 10-byte record per AOutChannel, zero padding, and a final
 * check byte. toBytes first runs calculateSegmentLenght to size the buffer, then writes the header
 * and records, then XORs every byte before the last into the check byte. The byte[] constructor
 * reads the same layout back and stops at the first length byte of 0 or 0xFF, which the zero
 * padding supplies.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.aout;

import com.velvefen.cmanufactureutility.segment.Segment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import sybetro.utils.ByteUtils;

public class CalibrationSegmentAOut extends Segment {

	public static final byte SEGMENT_TYPE = 0x06;
	public static final byte SEGMENT_VERSION = 0x01;

	private List<AOutChannel> channels;

	public CalibrationSegmentAOut() {
		super(SEGMENT_TYPE, SEGMENT_VERSION, 0);
		this.channels = new ArrayList<AOutChannel>();
	}

	public CalibrationSegmentAOut(byte[] bytes) {

		this.segmentType = bytes[0];
		this.segmentVersion = bytes[1];
		this.segmentLenght = ByteUtils.get2BIntLowHigh(bytes, 2);

		this.channels = new ArrayList<AOutChannel>();

		int i = 4;

		// Each record is read at the fixed 10-byte layout. The length byte is only checked as an
		// end marker and is not used to advance.
		while (i < bytes.length) {
			int lenght = (0x00ff & bytes[i++]);
			if (lenght == 0x00 || lenght == 0xff) {
				break;
			}
			byte code = bytes[i++];
			int A = ByteUtils.get4BSignedIntLowHigh(bytes, i);
			i += 4;
			int B = ByteUtils.get4BSignedIntLowHigh(bytes, i);
			i += 4;
			this.channels.add(new AOutChannel(code, A, B));
		}
	}

	public List<AOutChannel> getChannels() {
		return channels;
	}

	public void setChannels(List<AOutChannel> channels) {
		this.channels = channels;
	}

	@Override
	public ByteBuffer toBytes() {

		calculateSegmentLenght();

		ByteBuffer bb = ByteBuffer.allocate(this.segmentLenght);
		bb.order(ByteOrder.LITTLE_ENDIAN);

		bb.put(this.segmentType);
		bb.put(this.segmentVersion);
		bb.putShort((short) this.segmentLenght);

		for (AOutChannel channel : channels) {
			ByteBuffer bytesText = channel.toBytes();
			bytesText.position(0);
			bb.put(bytesText);
		}
		bb.position(0);
		// The check byte starts at 0x55 and XORs in the header, the records and the padding; the
		// padding zeros leave it unchanged.
		byte fcs = (byte) 0x55;
		while (bb.position() < bb.limit() - 1) {
			fcs = (byte) (fcs ^ bb.get());
		}
		bb.put(fcs);

		return bb;
	}

	@Override
	public String toString() {
		return "CalibrationSegmentTSonda{" + "\n\t"
				+ super.toString()
				+ "\n\tchannels=" + channels
				+ "\n}";
	}

	public void calculateSegmentLenght() {
		this.segmentLenght = 4;

		for (int i = 0; i < this.channels.size(); i++) {
			// Example: two channels give 4 + 2 × 10 + 1 = 25, which is padded up to 256.
			this.segmentLenght += AOutChannel.LENGTH_AOUT + 1;
		}
		this.segmentLenght += 1; // check byte

		if (this.segmentLenght % 256 != 0) {
			int addition = 256 - (this.segmentLenght % 256);
			this.segmentLenght += addition;
		}
	}
}
