package com.velvefen.cmanufactureutility.devicedecriptor;

/**
 * Byte helpers for reading segment headers. Methods ending with LowHigh read the low byte first.
 */
public class ByteUtils {

    /**
     * 2B unsigned integer. Little endian. WORD
     * @param array input array
     * @param firstIndex index to starting integer in array
     * @return integer number
     */
    public static int get2BIntLowHigh(byte[] array, int firstIndex) {
        return ((int)array[firstIndex] & 0xFF)
                + (((int)array[firstIndex + 1] & 0xFF) << 8);
    }
}
