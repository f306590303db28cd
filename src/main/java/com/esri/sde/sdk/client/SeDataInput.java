/*
 * The read side of the wire format. Each SeBaseObject reads its fields through it in the order its
 * write produced them, so both ends must agree on every width.
 */
package com.esri.sde.sdk.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the values and objects that a SeDataOutput wrote: from the server's packets
 * (PacketStream.PacketReader) or from a buffered block of rows.
 */
interface SeDataInput
{
    /**
     * ByteArrayReader reads a short from four bytes and keeps the low 16 bits.
     */
    short readShort() throws IOException;

    int readInt() throws IOException;

    long readLong() throws IOException;

    float readFloat() throws IOException;

    double readDouble() throws IOException;

    /**
     * ByteArrayReader expects a four-byte length, then the bytes, then zero padding to a multiple
     * of four.
     */
    String readString() throws IOException;

    /**
     * A string in a field of the given width.
     */
    String readFixedString(int width) throws IOException;

    /**
     * A string in a field whose width comes before it.
     */
    String readFixedText() throws IOException;

    /**
     * Bytes whose length comes before them.
     */
    byte[] readBytes() throws IOException;

    /**
     * The next length bytes, into buffer.
     */
    void readBytes(byte[] buffer, int length) throws IOException;

    /**
     * The next length bytes, read into buffer and returned as a stream over it.
     */
    ByteArrayInputStream readBlock(byte[] buffer, int length) throws IOException;

    /**
     * Fills the object through its own read.
     */
    void readObject(SeBaseObject object, int version) throws IOException;

    /**
     * Back to the start, and to a position from there (an in-memory block only).
     */
    void reset() throws IOException;

    /**
     * ByteArrayReader moves forward from the current position rather than to an absolute offset.
     */
    void seek(int position) throws IOException;
}
