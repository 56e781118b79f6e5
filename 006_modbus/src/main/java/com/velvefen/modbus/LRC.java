/*
 * Returns the LRC of hex-character pairs from index 1: decoded bytes summed modulo 256, then
 * negated in two's complement.
 */
package com.velvefen.modbus;

public class LRC 
{
  public static int generateLRC(byte[] msg,int msgLength){

    int uchLRC = 0x00;
    for(int i = 1; i < msgLength; i = i + 2)
    {
      uchLRC += BinaryConversion.chars2byte(msg[i], msg[i+1]);
      uchLRC = uchLRC & 0x00FF;
    }
    uchLRC = ((255 - uchLRC) + 1) & 0xFF;
    return uchLRC;
  }
}
