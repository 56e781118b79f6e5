/*
 * Checks that an OS descriptor segment reads code, length and data infos only up to the segment
 * length in its header, writes those bytes back unchanged, and rejects an info whose data runs
 * past that length.
 */
package sybetro.system.biosparams.ossegment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OSDescriptorSegmentTest {

    @Test
    public void infosAreReadUpToTheLengthInTheHeader() {
        // header (type, version, length 12 LE), info 3 = {7}, info 11 = {2, 16}, then bytes past the length
        byte[] bytes = {0x0F, 1, 12, 0, 3, 1, 7, 11, 2, 2, 16, 0, 11, 1, 1, 0};
        OSDescriptorSegment segment = new OSDescriptorSegment(bytes);

        assertEquals(2, segment.getInfos().size());
        Info rs485 = segment.getInfos().get(1);
        assertEquals(11, rs485.getCode());
        assertTrue(rs485.contains((byte) 2));
        assertTrue(rs485.contains((byte) 16));
        assertFalse(rs485.contains((byte) 1));
        // The four bytes past the header length are dropped, so the output is exactly the first 12
        // input bytes.
        assertEquals(12, segment.toBytes().limit());
        assertArrayEquals(java.util.Arrays.copyOf(bytes, 12), segment.toBytes().array());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aTruncatedInfoIsRejected() {
        // Length 8 covers the whole array, yet info 11 claims five data bytes where only two
        // remain.
        new OSDescriptorSegment(new byte[]{0x0F, 1, 8, 0, 11, 5, 1, 2});
    }
}
