/*
 * Plain holder with no logic; callers set and compare both fields.
 */
package com.esri.sde.sdk.sg;

/**
 * Byte order of a binary shape: the reader's own order flag and the data's order byte (1 little-,
 * 0 big-endian).
 */
class ByteOrderState
{
    boolean littleEndian;
    int state;
}
