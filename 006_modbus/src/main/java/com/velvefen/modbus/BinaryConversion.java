/*
 * Stateless static helpers that convert between hexadecimal ASCII digits and nibbles or bytes,
 * join two bytes into a 16-bit value, and unpack bit-packed and byte-packed arrays; LRC uses
 * chars2byte to read hex character pairs.
 */
package com.velvefen.modbus;

public class BinaryConversion {
  
  public static byte byte2char(byte b) {
    int val = b;
    val &= 0x00FFl;
    // Only 0..15 are valid nibbles; any larger value, such as 0x3C, yields '0'.
    if(val >= 0 && val <= 9)
    {
      return (byte)(val + '0');
    }
    else if(val >= 10 && val <= 15)
    {
      return (byte)(val - 10 + 'A');
    }
    else
    {
      return '0';
    }
  }

  public static byte char2byte(byte c) {
    if(c >= '0' && c <= '9')
    {
      return (byte)(c - '0');
    }
    else if(c >= 'A' && c <= 'F')
    {
      return (byte)(c - 'A' + 10);
    }
    else if(c >= 'a' && c <= 'f')
    {
      return (byte)(c - 'a' + 10);
    }
    else
    {
      return 0;
    }
  }

  public static byte chars2byte(byte Hi4, byte Lo4) {
    return (byte)((char2byte(Hi4) << 4) | char2byte(Lo4));
  }

  public static int bytes2Dword(byte Hi8, byte Lo8) {
    int sHi8 = Hi8;
    sHi8 &= 0x00FFl;
    int sLo8 = Lo8;
    sLo8 &= 0x00FFl;
    return (sHi8 << 8) | sLo8;
  }

  public static short bytes2word(byte Hi8, byte Lo8) {
    short sHi8 = Hi8;
    sHi8 &= 0x00FFl;
    short sLo8 = Lo8;
    sLo8 &= 0x00FFl;
    return (short) ((sHi8 << 8) | sLo8);
  }
  
  public static int[] bitArrayToInt(byte[] bitArray, int numberOfBits) {
    int data[] = new int[numberOfBits];

    for(int i = 0; i < numberOfBits;i++)
    {
      // Bits are taken least significant first, so bit 9 is bit 1 of byte 1.
      data[i] = ((bitArray[i/8] & (1 << (i%8))) != 0) ? 1 : 0;
    }

    return data;
  }
  
  public static int[] byteArrayToWordArray(byte[] byteArray) {
    int wordArray[] = new int[(byteArray.length / 2)];

    // The length must be even, since an odd length reads one byte past the end; words above 0x7FFF
    // come out negative, as bytes2word returns a short.
    for(int i=0;i< byteArray.length;i=i+2)
    {
      wordArray[i/2] = bytes2word(byteArray[i],byteArray[i+1]);
    }

    return wordArray;
  }
}
