package com.velvefen.modbus;

public class CRC
{
  /**
   * CRC-16/MODBUS over msg[0..length-1]: start 0xFFFF, reflected polynomial 0xA001, no final XOR.
   * The result is 0..0xFFFF and goes on the wire low byte first; 01 03 00 00 00 0A gives 0xCDC5.
   */
  public static int generateCRC(byte[] msg, int length){
    int crc = 0xFFFF;
    for(int i = 0; i < length; i++)
    {
      crc ^= msg[i] & 0xFF;
      for(int j = 0; j < 8; j++)
      {
        crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
      }
    }
    return crc;
  }
}
