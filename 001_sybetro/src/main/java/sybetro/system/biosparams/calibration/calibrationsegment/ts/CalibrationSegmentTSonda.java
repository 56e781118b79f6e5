/*
 * Builds and parses the TSonda calibration segment (type 0x04): a 4-byte header with a 16-bit
 * little-endian length, one 6-byte record per TSondaChannel, zero padding to a multiple of 256,
 * and a final check byte. toBytes sizes the buffer with calculateSegmentLenght and writes the
 * header and records. It then XORs 0x55 with every earlier byte into the last byte. The byte[]
 * constructor reads records back until it meets a length byte of 0 or 0xFF.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.ts;

import com.velvefen.cmanufactureutility.segment.Segment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import sybetro.utils.ByteUtils;

public class CalibrationSegmentTSonda extends Segment {

	public static final byte SEGMENT_TYPE = 0x04;
	public static final byte SEGMENT_VERSION = 0x01;

	private List<TSondaChannel> channels;

	public CalibrationSegmentTSonda() {
		super(SEGMENT_TYPE, SEGMENT_VERSION, 0);
		this.channels = new ArrayList<TSondaChannel>();
	}

	public CalibrationSegmentTSonda(byte[] bytes) {

		this.segmentType = bytes[0];
		this.segmentVersion = bytes[1];
		this.segmentLenght = ByteUtils.get2BIntLowHigh(bytes, 2);

		this.channels = new ArrayList<TSondaChannel>();

		int i = 4;

		// Records are read at a fixed 6-byte stride (length, code, 4-byte rin). The length byte
		// only marks the end.
		while (i < bytes.length) {
			int lenght = (0x00ff & bytes[i++]);
			if (lenght == 0x00 || lenght == 0xff) {
				break;
			}
			byte code = bytes[i++];
			long rin = ByteUtils.get4BLongLowHigh(bytes, i);
			i += 4;
			this.channels.add(new TSondaChannel(code, rin));
		}
	}

	public List<TSondaChannel> getChannels() {
		return channels;
	}

	public void setChannels(List<TSondaChannel> channels) {
		this.channels = channels;
	}

	@Override
	public ByteBuffer toBytes() {

		calculateSegmentLenght();

		ByteBuffer bb = ByteBuffer.allocate(segmentLenght);
		bb.order(ByteOrder.LITTLE_ENDIAN);

		bb.put(this.segmentType);
		bb.put(this.segmentVersion);
		// The length is written as two little-endian bytes, the low 16 bits of segmentLenght.
		bb.putShort((short) this.segmentLenght);

		for (TSondaChannel channel : channels) {
			ByteBuffer bytesText = channel.toBytes();
			bytesText.position(0);
			bb.put(bytesText);
		}
		bb.position(0);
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
			// Example: three channels give 4 + 3 × 6 + 1 = 23, which is padded up to 256.
			this.segmentLenght += TSondaChannel.LENGTH_T_SONDA + 1;
		}
		this.segmentLenght += 1; // check byte

		// A length that is already a multiple of 256 is left as it is; any other length grows to
		// the next multiple.
		if (this.segmentLenght % 256 != 0) {
			int addition = 256 - (this.segmentLenght % 256);
			this.segmentLenght += addition;
		}
	}
}
