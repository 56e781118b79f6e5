package sybetro.system.biosparams.dimmersegment;

import com.velvefen.cmanufactureutility.segment.Segment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import sybetro.utils.ByteUtils;

/**
 * Dimmer segment, file 0x0107. The layout is inferred from the other calibration segments (CalibrationSegmentQT,
 * CalibrationSegmentTSonda): type 0x07 as the file number gives, a header, one DimmerChannel record a channel, zero
 * padding to a multiple of 256, and an XOR check byte last. The length counts the check byte as DeviceDescriptorSegment's
 * does, so the check byte never overwrites a record.
 */
public class DimmerSegment extends Segment {

    public static final byte SEGMENT_TYPE = 0x07;
    public static final byte SEGMENT_VERSION = 0x01;

    private List<DimmerChannel> channels = new ArrayList<>();

    public DimmerSegment() {
        super(SEGMENT_TYPE, SEGMENT_VERSION, 0);
    }

    public DimmerSegment(byte[] bytes) {
        this.segmentType = bytes[0];
        this.segmentVersion = bytes[1];
        this.segmentLenght = ByteUtils.get2BIntLowHigh(bytes, 2);

        int i = 4;
        // A zero or 0xFF length byte ends the records, as in the other segments.
        while (i + 1 < bytes.length) {
            int lenght = (0x00ff & bytes[i++]);
            if (lenght == 0x00 || lenght == 0xff) {
                break;
            }
            this.channels.add(new DimmerChannel(bytes[i]));
            i += lenght;
        }
    }

    /**
     * @return the mode of channel i, or -1 (no selection) for a channel the segment does not hold
     */
    public int getChannelValue(int i) {
        return i < channels.size() ? channels.get(i).getValue() : -1;
    }

    public void setChannels(List<DimmerChannel> channels) {
        this.channels = channels;
    }

    @Override
    public ByteBuffer toBytes() {
        calculateSegmentLenght();

        ByteBuffer bb = ByteBuffer.allocate(segmentLenght);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(this.segmentType);
        bb.put(this.segmentVersion);
        bb.putShort((short) this.segmentLenght);
        for (DimmerChannel channel : channels) {
            ByteBuffer bytesChannel = channel.toBytes();
            bytesChannel.position(0);
            bb.put(bytesChannel);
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
    public void calculateSegmentLenght() {
        this.segmentLenght = 4 + channels.size() * (DimmerChannel.LENGTH_DIMMER + 1) + 1;
        if (this.segmentLenght % 256 != 0) {
            this.segmentLenght += 256 - (this.segmentLenght % 256);
        }
    }

    @Override
    public String toString() {
        return "DimmerSegment{" + "\n\t" + super.toString() + "\n\tchannels=" + channels + "\n}";
    }
}
