/*
 * Checks the fixed-size byte field helpers, which pad with zeros or cut to the size and read back
 * only up to the first zero, and checks that contains and length accept a null array.
 */
package sybetro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArrayUtilsTest {

    @Test
    public void fixedSizeFieldsArePaddedCutAndReadUpToTheFirstZero() {
        assertArrayEquals(new byte[]{'a', 'b', 0, 0}, ArrayUtils.arrayFromString("ab", 4));
        assertArrayEquals(new byte[]{'a', 'b'}, ArrayUtils.arrayFromString("abcd", 2));
        assertEquals("ab", ArrayUtils.stringFromArray(new byte[]{'a', 'b', 0, 'x'}));
        assertEquals("abcd", ArrayUtils.stringFromArray(new byte[]{'a', 'b', 'c', 'd'}));
        // An 11-byte field round-trips because the padding zeros end the read.
        assertEquals("MAIN", ArrayUtils.stringFromArray(ArrayUtils.arrayFromString("MAIN", 11)));
    }

    @Test
    public void containsAndLengthAcceptNull() {
        // A null element is found when null is searched for.
        assertTrue(ArrayUtils.contains(new Object[]{Integer.class, null}, null));
        assertFalse(ArrayUtils.contains(new Object[]{Integer.class}, Long.class));
        assertFalse(ArrayUtils.contains(null, Integer.class));
        assertEquals(0, ArrayUtils.length(null));
    }
}
