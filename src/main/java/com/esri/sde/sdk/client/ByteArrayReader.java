/*
 * Reads big-endian values in order from one in-memory byte array. The DataInputStream sits on the
 * ByteArrayInputStream, so reset and available act on the same position that every read moves.
 */
package com.esri.sde.sdk.client;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads what a GrowableWriter wrote, from a block of bytes held in memory: the rows of a
 * RowBuffer, or a unit of the connection handshake. Shorts take four bytes, and strings and bytes
 * are padded to a multiple of four.
 */
final class ByteArrayReader implements SeDataInput
{
    private ByteArrayInputStream bytes;
    private DataInputStream in;

    ByteArrayReader(byte[] buffer)
    {
        bytes = new ByteArrayInputStream(buffer);
        in = new DataInputStream(bytes);
    }

    public short readShort() throws IOException
    {
        // Takes four bytes and keeps the low 16 bits, so 0x00010002 reads as 2.
        return (short) in.readInt();
    }

    public int readInt() throws IOException
    {
        return in.readInt();
    }

    public long readLong() throws IOException
    {
        return in.readLong();
    }

    public float readFloat() throws IOException
    {
        return in.readFloat();
    }

    public double readDouble() throws IOException
    {
        return in.readDouble();
    }

    public String readString() throws IOException
    {
        // new String uses the platform charset, matching getBytes on the writing side.
        return new String(readBytes());
    }

    public String readFixedString(int width) throws IOException
    {
        byte[] text = new byte[width];
        readBytes(text, width);
        return new String(text);
    }

    /**
     * The 38 bytes that GrowableWriter.writeFixedString writes.
     */
    public String readFixedText() throws IOException
    {
        // No padding follows these 38 bytes, unlike readFixedString.
        byte[] text = new byte[38];
        in.readFully(text);
        return new String(text);
    }

    public byte[] readBytes() throws IOException
    {
        byte[] data = new byte[in.readInt()];
        readBytes(data, data.length);
        return data;
    }

    public void readBytes(byte[] buffer, int length) throws IOException
    {
        in.readFully(buffer, 0, length);
        // Skips to the next multiple of four: length 5 skips 3 bytes, and length 8 skips none.
        in.skipBytes((4 - length % 4) % 4);
    }

    public ByteArrayInputStream readBlock(byte[] buffer, int length) throws IOException
    {
        readBytes(buffer, length);
        // The returned stream spans the whole buffer, so any bytes past length can also be read
        // from it.
        return new ByteArrayInputStream(buffer);
    }

    public void readObject(SeBaseObject object, int version) throws IOException
    {
        object.read(this, version);
    }

    public void reset()
    {
        // Goes back to the stream's mark, which is the start of the array unless mark was called.
        bytes.reset();
    }

    /**
     * The number of bytes not read yet.
     */
    int available()
    {
        return bytes.available();
    }

    /**
     * Skips the given number of bytes.
     */
    public void seek(int position) throws IOException
    {
        // The skip is relative to the current position; call reset first to land at an absolute
        // offset.
        in.skipBytes(position);
    }
}
