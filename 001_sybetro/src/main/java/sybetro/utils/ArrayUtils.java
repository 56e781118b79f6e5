package sybetro.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ArrayUtils {

    public static boolean contains(Object[] array, Object o) {
        if (array == null) {
            return false;
        }
        for (Object item : array) {
            if (o == null ? item == null : o.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null array has length 0.
     */
    public static int length(Object[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * Text of a fixed-size binary field: the bytes up to the first 0, one char per byte.
     */
    public static String stringFromArray(byte[] array) {
        int len = 0;
        while (len < array.length && array[len] != 0) {
            len++;
        }
        return new String(array, 0, len, StandardCharsets.ISO_8859_1);
    }

    /**
     * A fixed-size binary field of exactly length bytes: the text cut to fit, padded with 0.
     */
    public static byte[] arrayFromString(String s, int length) {
        byte[] bytes = s == null ? new byte[0] : s.getBytes(StandardCharsets.ISO_8859_1);
        return Arrays.copyOf(bytes, length);
    }
}
