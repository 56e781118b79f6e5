package sybetro.system.biosparams.upg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The header the C2 drivers stamp into a program image (C2SeriesSAM4SDriver.expandAndAddHeader), read back from the
 * first 256 bytes of file 1: checksum at 0 (not read here), length in 4-byte words (little-endian) at 4, timestamp
 * "dd.MM.yyyyHH:mm:ss" at 8, version (31 bytes) at 26, description (63 bytes) at 57. Texts end at a 0x00 or 0xFF.
 */
public class UPGInfo {

    private long length;
    private String dateTime = "";
    private String version = "";
    private String description = "";

    /**
     * No program information, e.g. when file 1 could not be read.
     */
    public UPGInfo() {
    }

    public UPGInfo(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        length = (bb.order(ByteOrder.LITTLE_ENDIAN).getInt(4) & 0xFFFFFFFFL) * 4;
        String stamp = text(bytes, 8, 18);
        dateTime = stamp.length() == 18 ? stamp.substring(0, 10) + " " + stamp.substring(10) : stamp;
        version = text(bytes, 26, 31);
        description = text(bytes, 57, 63);
    }

    private static String text(byte[] bytes, int offset, int max) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + max && bytes[i] != 0 && bytes[i] != (byte) 0xFF; i++) {
            sb.append((char) (bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * @return the image length in bytes
     */
    public long getLength() {
        return length;
    }

    /**
     * @return the build time as "dd.MM.yyyy HH:mm:ss"
     */
    public String getDateTime() {
        return dateTime;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }
}
