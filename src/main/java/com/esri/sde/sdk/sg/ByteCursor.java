/*
 * Pairs a byte array with an index, so writing consecutive bytes takes writeByte and then advance
 * for each byte.
 */
package com.esri.sde.sdk.sg;

/**
 * A write position in a byte array, moved by advance() or by writing pos.
 */
class ByteCursor
{
  byte[] bytes;
  int pos;

  ByteCursor()
  {
  }

  ByteCursor(byte[] bytes)
  {
    this.bytes = bytes;
  }

  void setBuffer(byte[] bytes, int start)
  {
    this.bytes = bytes;
    this.pos = start;
  }

  /**
   * Writes at the position without moving it.
   */
  void writeByte(byte value)
  {
    bytes[pos] = value;
  }

  void advance()
  {
    pos++;
  }

  /**
   * For example, a length of 8 at pos 3 leaves 5.
   */
  int remaining()
  {
    return bytes.length - pos;
  }
}
