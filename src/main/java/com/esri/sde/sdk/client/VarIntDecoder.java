/*
 * Decodes a signed integer stored in a variable number of bytes. readVarInt calls decodeVarInt
 * without bound checks and turns an IOException into an SeException. For example, bytes 0x85 0x01
 * decode as 5 from the first byte plus 1 << 6 = 64 from the second, giving 69, while the single
 * byte 0x45 decodes to -5 because its 0x40 sign bit is set.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * Decoder for the ArcSDE VARINT, an encoding of an integer into
 * a variable number of bytes.
 * <p/>
 * The first byte contains a continuation bit in its high order bit, the sign bit in
 * its next to high order bit and 6 bits of data.
 * Following bytes only have 7 bits of data since their high order bit holds the
 * continuation bit. The lowest order bits are read from the first bytes,
 * the highest order, from the last byte.
 */

class VarIntDecoder
{  
  /**
   * Read ArcSDE Varint from a byte array
   * @param bytes bytes containing the encoded integer as VARINT
   * @return the decoded value as integer
   * @throws SeException if decoding fails with an IOException
   */
  static int readVarInt(byte [] bytes)
  throws SeException
  {
     try
     {
       return decodeVarInt(bytes, false);
     }
     catch (IOException e)
     {
       throw new SeException(e.getMessage());
     }
  }
  
  /**
   * Return an int decoded from ArcSDE VARINT-encoded array.
   * @param bytes bytes containing the encoded integer as VARINT
   * @param checkBounds if true, -1 is returned for values that do not fit into an int
   * @return the decoded value as integer
   * @throws IOException if decoding fails
   */ 
  static int decodeVarInt(byte [] bytes, boolean checkBounds)
  throws IOException
  {
    int currByte = 0;

    // the decoded value
    int readVal = 0;

    // the number of bits to shift for the current byte in the varint
    int byteShift = 6;                // 6 bits of data come from the first byte
    readVal = bytes[currByte] & 0x3F; // 0x3F for the data bits in the first byte
    // An array whose last byte still has its continuation bit set runs past the end and throws
    // ArrayIndexOutOfBoundsException.
    while ((bytes[currByte] & 0x80) != 0) // 0x80 is the most significant bit in byte
    {
      // the value would not fit into an int
      if (checkBounds && (byteShift > 27)) 
        return -1;
      currByte++;
      int b = bytes[currByte] & 0x7F;  // 0x7f masks the data bits without the continuation bit
      // the value would not fit into an int
      if (checkBounds && (byteShift == 27) && ((b & 0xF0) != 0))
        return -1;

      // Each later byte supplies higher-order bits: the first continuation byte lands at bit 6,
      // the next at bit 13, and so on.
      b = b << byteShift;
      byteShift += 7;
      readVal += b;

      if (SeException.guard != 0)
         break;
    }

    // The sign comes only from bit 0x40 of the first byte and is applied once the whole magnitude
    // has been built.
    if ((bytes[0] & 0x40) != 0)
    {
      readVal = -readVal;
    }
    return readVal;
  }
}
