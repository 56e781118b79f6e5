package sybetro.system.biosparams.ossegment;

import com.velvefen.cmanufactureutility.segment.Segment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import sybetro.utils.ByteUtils;

/**
 * OS descriptor, file 0x00FF, written by the device's OS. The header is as in the other segments: type, version,
 * 2-byte little-endian length at 2..3 (ReadBIOSParameters reads that many bytes). The body layout is inferred,
 * following the device descriptor's resources: info records of code, byte count, then that many bytes, up to a
 * code 0 or 0xFF or the end of the data. The build is not in the file; it is read from register SW6.
 */
public class OSDescriptorSegment extends Segment {

    private final List<Info> infos = new ArrayList<>();
    private String build = "";

    public OSDescriptorSegment(byte[] bytes) {
        segmentType = bytes[0];
        segmentVersion = bytes[1];
        segmentLenght = ByteUtils.get2BIntLowHigh(bytes, 2);
        int end = Math.min(segmentLenght, bytes.length);
        int pos = 4;
        while (pos + 1 < end && bytes[pos] != 0 && bytes[pos] != (byte) 0xFF) {
            byte code = bytes[pos];
            int count = bytes[pos + 1] & 0xFF;
            pos += 2;
            if (pos + count > end) {
                throw new IllegalArgumentException("OS descriptor info " + code + " runs past the end of the data");
            }
            byte[] infoBytes = new byte[count];
            System.arraycopy(bytes, pos, infoBytes, 0, count);
            infos.add(new Info(code, infoBytes));
            pos += count;
        }
    }

    public List<Info> getInfos() {
        return infos;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    @Override
    public ByteBuffer toBytes() {
        calculateSegmentLenght();
        ByteBuffer bb = ByteBuffer.allocate(segmentLenght);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(segmentType);
        bb.put(segmentVersion);
        bb.putShort((short) segmentLenght);
        for (Info info : infos) {
            bb.put(info.getCode());
            bb.put((byte) info.size());
            for (Byte b : info) {
                bb.put(b);
            }
        }
        return bb;
    }

    /**
     * Header and records, rounded up to whole 2-byte records; the padding byte is 0 and ends the list.
     */
    @Override
    public void calculateSegmentLenght() {
        segmentLenght = 4;
        for (Info info : infos) {
            segmentLenght += 2 + info.size();
        }
        segmentLenght += segmentLenght % 2;
    }

    @Override
    public String toString() {
        return "OSDescriptorSegment{" + super.toString() + ", build=" + build + ", infos=" + infos + '}';
    }
}
