/*
 * Checks that the upgrade info block yields its length, a date-time with a space put between its
 * two fixed-width parts, and the zero-terminated version and description strings.
 */
package sybetro.system.biosparams.upg;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class UPGInfoTest {

    @Test
    public void headerFieldsAreReadAsTheDriverStampsThem() {
        byte[] bytes = new byte[256];
        // Every other byte is 0xFF, so the strings can end only at the zero bytes written below.
        Arrays.fill(bytes, (byte) 0xFF);
        bytes[4] = 0x00;
        bytes[5] = 0x01;
        bytes[6] = 0x00;
        bytes[7] = 0x00;
        // The 18 characters fill offsets 8 to 25 with no terminator, directly before the version
        // at 26.
        put(bytes, 8, "17.12.202606:30:05");
        put(bytes, 26, "1.2");
        bytes[29] = 0;
        put(bytes, 57, "Boiler room");
        bytes[68] = 0;

        UPGInfo info = new UPGInfo(bytes);
        assertEquals(1024, info.getLength());
        assertEquals("17.12.2026 06:30:05", info.getDateTime());
        assertEquals("1.2", info.getVersion());
        assertEquals("Boiler room", info.getDescription());
    }

    private static void put(byte[] bytes, int offset, String text) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, bytes, offset, b.length);
    }
}
