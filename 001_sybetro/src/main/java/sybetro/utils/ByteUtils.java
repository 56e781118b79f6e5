package sybetro.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * this is utility class for working with bytes for
 * different formats of numbers. They begin as get_B,
 * where _ means the number of bytes. Methods ending with
 * LowHigh read the low byte first.
 */

public class ByteUtils {
    
    /**
     * 1B unsigned integer. From 0 to 255. BYTE
     * @param array input array
     * @param firstIndex index to starting integer in array
     * @return integer number
     */
    public static int get1BInt(byte[] array, int firstIndex) {
        return ((int) array[firstIndex] & 0xFF);
    }

    /**
     * 1B boolean
     * @param array input array
     * @param firstIndex index to starting integer in array
     * @return boolean
     */
    public static boolean get1BBoolean(byte[] array, int firstIndex) {
        int value = ((int)array[firstIndex] & 0xFF);
        if (value == 0) {
            return false;
        }
        
        return true;
    }
    
    /**
     * 2B unsigned integer. Big endian. WORD
     * @param array input array
     * @param firstIndex index to starting integer in array
     * @return integer number
     */
    public static int get2BInt(byte[] array, int firstIndex) {
        return (((int)array[firstIndex] & 0xFF) << 8) 
                + ((int)array[firstIndex + 1] & 0xFF);
    }

    /**
     * 2B unsigned integer. Little endian. WORD
     * @param array input array
     * @param firstIndex index to starting integer in array
     * @return integer number
     */
    public static int get2BIntLowHigh(byte[] array, int firstIndex) {
        return ((int)array[firstIndex] & 0xFF) 
                + (((int)array[firstIndex + 1] &0xFF) << 8);
    }
    
    /**
     * 2B signed integer. Big endian. WORD
     * @param array input array
     * @param firstIndex index to starting integer in array
     * @return integer number
     */
    public static int get2BSignedInt(byte[] array, int firstIndex) {
        return (array[firstIndex] << 8) 
                + ((int)array[firstIndex + 1] & 0xFF);
    }
    
    /**
     * 2B signed integer. Little endian. WORD
     * @param array input array
     * @param firstIndex index to starting integer in array
     * @return integer number
     */
    public static int get2BSignedIntLowHigh(byte[] array, int firstIndex) {
        return ((int)array[firstIndex] & 0xFF) 
                + ((int)array[firstIndex + 1] << 8);
    }
    
    /**
     * 4B float. Big endian. DWORD
     * @param array input array
     * @param firstIndex index to starting integer in array
     * @return float number
     */
    public static float get4BFloat(byte[] array, int firstIndex) {
        byte[] data = new byte[] { 
            array[firstIndex], 
            array[firstIndex + 1], 
            array[firstIndex + 2], 
            array[firstIndex + 3] };
        
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        return byteBuffer.getFloat();
    }
    
    /**
     * 4B float. Little endian. DWORD
     * @param array input array
     * @param firstIndex index to starting integer in array
     * @return float number
     */
    public static float get4BFloatLowHigh(byte[] array, int firstIndex) {
        byte[] data = new byte[] { 
            array[firstIndex], 
            array[firstIndex + 1], 
            array[firstIndex + 2], 
            array[firstIndex + 3] };
        
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getFloat();
    }
    
    /**
     * 4B unsigned long. Little endian. DWORD
     * @param array input array
     * @param firstIndex index to starting integer in array
     * @return long number
     */
    public static long get4BLongLowHigh(byte[] array, int firstIndex) {
        byte[] data = new byte[] { 
            array[firstIndex], 
            array[firstIndex + 1], 
            array[firstIndex + 2], 
            array[firstIndex + 3] };
        
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        long result = byteBuffer.getInt();
        return result & 0xFFFFFFFFL;
    }
    
    /**
     * 4B signed integer. Big endian. DWORD
     * @param array input array
     * @param firstIndex index to starting integer in array
     * @return integer number
     */
    public static int get4BSignedInt(byte[] array, int firstIndex) {
        byte[] bytes = new byte[4];
        System.arraycopy(array, firstIndex, bytes, 0, 4);
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        return byteBuffer.getInt();
    }
    
    /**
     * 4B signed integer. Little endian. DWORD
     * @param array input array
     * @param firstIndex index to starting integer in array
     * @return integer number
     */
    public static int get4BSignedIntLowHigh(byte[] array, int firstIndex) {
        byte[] data = new byte[] { 
            array[firstIndex], 
            array[firstIndex + 1], 
            array[firstIndex + 2], 
            array[firstIndex + 3] };
        
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getInt();
    }
    
    /**
     * 8B signed long. Big endian. DWORD, DWORD
     * @param array input array
     * @param firstIndex index to starting integer in array
     * @return long number
     */
    public static long get8BSignedLong(byte[] array, int firstIndex) {
        byte[] data = new byte[] { 
            array[firstIndex], 
            array[firstIndex + 1], 
            array[firstIndex + 2], 
            array[firstIndex + 3],
            array[firstIndex + 4], 
            array[firstIndex + 5], 
            array[firstIndex + 6], 
            array[firstIndex + 7]};

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        return byteBuffer.getLong();
    }

    /**
     * 8B signed long. Little endian. DWORD, DWORD
     * @param array input array
     * @param firstIndex index to starting integer in array
     * @return long number
     */
    public static long get8BSignedLongLowHigh(byte[] array, int firstIndex) {
        byte[] data = new byte[] { 
            array[firstIndex], 
            array[firstIndex + 1], 
            array[firstIndex + 2], 
            array[firstIndex + 3],
            array[firstIndex + 4], 
            array[firstIndex + 5], 
            array[firstIndex + 6], 
            array[firstIndex + 7]
        };

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getLong();
    }
    
    /**
     * <p> Get string interpretation of bytes as long.
     * @param value list of bytes
     * @return string of long number
     */
    public static String getValueAsString(List<Byte> value) {
        return getValueFromListOfBytes(value, ByteOrder.BIG_ENDIAN);
    }
    
    /**
     * <p> Get string interpretation of bytes as long.
     * @param value array of bytes
     * @return string of long number
     */
    public static String getValueAsString(byte[] value) {
        return getValueFromArrayOfBytes(value, ByteOrder.BIG_ENDIAN);
    }
    
    /**
     * <p> Get string interpretation of bytes as long in low high order
     * @param value list of bytes
     * @return string of long number
     */
    public static String getValueAsStringLowHigh(List<Byte> value) {
        return getValueFromListOfBytes(value, ByteOrder.LITTLE_ENDIAN);
    }
    
    private static String getValueFromArrayOfBytes(byte[] bytes, ByteOrder byteOrder) {
        return getValue(bytes, byteOrder) + "";
    }
    
    private static String getValueFromListOfBytes(List<Byte> list, ByteOrder byteOrder) {
        
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            bytes[i] = list.get(i);
        }

        return getValue(bytes, byteOrder) + "";
    }
    
    /**
     * Return value as long. Depends on Little Endian or Big Endian
     * @param list of bytes
     * @param byteOrder
     * @return long
     */
    public static long getValue(List<Byte> list, ByteOrder byteOrder) {
        
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            bytes[i] = list.get(i);
        }
        
        return getValue(bytes, byteOrder);
    }
    
    /**
     * Return value as long. Depends on Little Endian or Big Endian
     * @param bytes
     * @param byteOrder
     * @return long
     */
    public static long getValue(byte[] bytes, ByteOrder byteOrder) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byteBuffer.order(byteOrder);
        
        switch (bytes.length) {
            case 1: // BYTE
                return byteBuffer.get();
            case 2: // WORD
                return byteBuffer.getShort();
            case 4: // DWORD
                return byteBuffer.getInt();
            case 8: // LWORD
                return byteBuffer.getLong();
        }
        
        throw new IllegalArgumentException();
    }
}
