/*
 * Checks that a dimmer segment with three channels serializes to a 256-byte image closed by a
 * check byte, and that parsing that image gives each channel's value back.
 */
package sybetro.system.biosparams.dimmersegment;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class DimmerSegmentTest {

    @Test
    public void channelsReadBackAndTheCheckByteClosesTheSegment() {
        DimmerSegment segment = new DimmerSegment();
        segment.setChannels(Arrays.asList(new DimmerChannel((byte) 2), new DimmerChannel((byte) 0), new DimmerChannel((byte) 1)));
        byte[] bytes = segment.toBytes().array();

        // Three channels still give 256 bytes, and the segment length the segment reports agrees.
        assertEquals(256, bytes.length);
        assertEquals(256, segment.getSegmentLenght());
        byte fcs = 0x55;
        // The check byte is 0x55 XORed with every byte before it; the loop stops one short so that
        // bytes[255] itself is left out.
        for (int i = 0; i < bytes.length - 1; i++) {
            fcs ^= bytes[i];
        }
        assertEquals(fcs, bytes[255]);

        DimmerSegment read = new DimmerSegment(bytes);
        assertEquals(256, read.getSegmentLenght());
        assertEquals(2, read.getChannelValue(0));
        assertEquals(0, read.getChannelValue(1));
        assertEquals(1, read.getChannelValue(2));
        // a channel the device type has but the segment lacks shows no selection
        assertEquals(-1, read.getChannelValue(3));
    }
}
