/*
 * Builds and parses the QT calibration segment (type 0x05): a 4-byte header, the 8-byte
 * QtGeneralData record, one 4-byte record per QtTaster, zero padding to a multiple of 256, and a
 * final check byte. toBytes sizes the buffer through calculateSegmentLenght and writes the header,
 * the general data and the taster records in that order. It then stores the XOR of 0x55 and every
 * earlier byte in the last byte. The byte[] constructor reads the header, skips past the general
 * data, and collects tasters until it meets a length byte of 0 or 0xFF.
 */
package sybetro.system.biosparams.calibration.calibrationsegment.qt;

import com.velvefen.cmanufactureutility.segment.Segment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import sybetro.utils.ByteUtils;

public class CalibrationSegmentQT extends Segment {

	public static final byte SEGMENT_TYPE = 0x05;
	public static final byte SEGMENT_VERSION = 0x01;

	private QtGeneralData qtGeneralData = new QtGeneralData();
	private List<QtTaster> tasters;

	public CalibrationSegmentQT() {
		super(SEGMENT_TYPE, SEGMENT_VERSION, 0);
		this.tasters = new ArrayList<QtTaster>();
	}

	public CalibrationSegmentQT(byte[] bytes) {

		this.segmentType = bytes[0];
		this.segmentVersion = bytes[1];
		this.segmentLenght = ByteUtils.get2BIntLowHigh(bytes, 2);

		// skip header, general data length byte and general data
		int k = 4 + QtGeneralData.LENGTH_QT_DATA + 1;

		this.tasters = new ArrayList<QtTaster>();
		// Tasters therefore start at offset 12 (4 + 7 + 1). The general data bytes are not read,
		// so qtGeneralData keeps its defaults.
		int i = k;

		// Each taster record is read as four fixed bytes: length, aks_group, threshold,
		// hysterezis.
		while (i < bytes.length) {
			int lenght = (0x00ff & bytes[i++]);
			if (lenght == 0x00 || lenght == 0xff) {
				break;
			}
			byte aks_group = bytes[i++];
			byte threshold = bytes[i++];
			byte hysterezis = bytes[i++];
			this.tasters.add(new QtTaster(aks_group, threshold, hysterezis));
		}
	}

	public List<QtTaster> getTasters() {
		return tasters;
	}

	public void setTasters(List<QtTaster> tasters) {
		this.tasters = tasters;
	}

	@Override
	public ByteBuffer toBytes() {

		calculateSegmentLenght();

		ByteBuffer bb = ByteBuffer.allocate(this.segmentLenght);
		bb.order(ByteOrder.LITTLE_ENDIAN);

		bb.put(this.segmentType);
		bb.put(this.segmentVersion);
		bb.putShort((short) segmentLenght);

		ByteBuffer bytesGenData = this.qtGeneralData.toBytes();
		bytesGenData.position(0);
		bb.put(bytesGenData);

		for (QtTaster tastter : tasters) {
			ByteBuffer bytesTaster = tastter.toBytes();
			bytesTaster.position(0);
			bb.put(bytesTaster);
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
		return "CalibrationSegmentQT{" + "\n\t"
				+ super.toString()
				+ "\n\tasters=" + tasters
				+ "\n}";
	}

	public void calculateSegmentLenght() {
		this.segmentLenght = 4; //header

		this.segmentLenght += QtGeneralData.LENGTH_QT_DATA + 1;

		for (int i = 0; i < this.tasters.size(); i++) {
			this.segmentLenght += QtTaster.LENGTH_QT_TASTER + 1;
		}
		this.segmentLenght += 1; // check byte

		// Example: three tasters give 4 + 8 + 3 × 4 + 1 = 25, which is padded up to 256.
		if (this.segmentLenght % 256 != 0) {
			int addition = 256 - (this.segmentLenght % 256);
			this.segmentLenght += addition;
		}
	}
}
