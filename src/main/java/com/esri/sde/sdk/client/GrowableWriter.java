/*
 * Two buffers work together. Values go through a DataOutputStream into bytes, the packet being
 * written, and startPacket moves that packet, with its length header, into packets. flushTo frames
 * the pending packet and writes everything at once, so nothing reaches the stream before then.
 * Every int-like value takes four big-endian bytes, and variable-length data is padded with zeros
 * to a multiple of four.
 */
package com.esri.sde.sdk.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes values into a block of bytes that grows as needed: the rows of an outbound RowBuffer,
 * or the packets that open an instance or handshake connection, framed as PacketStream frames
 * them. ByteArrayReader reads the same layout.
 */
final class GrowableWriter implements SeDataOutput
{
    private ByteArrayOutputStream bytes;
    private DataOutputStream out;

    /**
     * The framed packets not sent yet.
     */
    private ByteArrayOutputStream packets = new ByteArrayOutputStream();

    GrowableWriter(int size)
    {
        bytes = new ByteArrayOutputStream(size);
        out = new DataOutputStream(bytes);
    }

    public void writeShort(int value) throws IOException
    {
        // A short still takes four bytes, as ByteArrayReader.readShort expects.
        out.writeInt(value);
    }

    public void writeInt(int value) throws IOException
    {
        out.writeInt(value);
    }

    public void writeLong(long value) throws IOException
    {
        out.writeLong(value);
    }

    public void writeFloat(float value) throws IOException
    {
        out.writeFloat(value);
    }

    public void writeDouble(double value) throws IOException
    {
        out.writeDouble(value);
    }

    public void writeString(String value) throws IOException
    {
        // getBytes uses the platform charset.
        writeBytes(value.getBytes());
    }

    /**
     * The string's bytes in a field of 38 bytes.
     */
    public void writeFixedString(String value) throws IOException
    {
        // copyOf pads with zeros or cuts: "abc" gives 3 bytes and 35 zeros, and a string longer
        // than 38 bytes loses its tail.
        out.write(Arrays.copyOf(value.getBytes(), 38));
    }

    public void writeRawString(String value) throws IOException
    {
        writeString(value);
    }

    public void writeLongString(String value) throws IOException
    {
        writeString(value);
    }

    public void writeShortString(String value) throws IOException
    {
        writeFixedString(value);
    }

    public void writeBytes(byte[] data) throws IOException
    {
        out.writeInt(data.length);
        writeBytes(data, 0, data.length);
    }

    public void writeBytes(byte[] data, int offset, int length) throws IOException
    {
        out.write(data, offset, length);
        // Length 5 adds 3 zero bytes; length 8 adds none.
        out.write(new byte[(4 - length % 4) % 4]);
    }

    public void writeStream(ByteArrayInputStream stream, int length) throws IOException
    {
        // No count and no padding are written; a stream with fewer than length bytes left writes
        // only what it has.
        out.write(stream.readNBytes(length));
    }

    public void writeObject(SeBaseObject object, int version) throws IOException
    {
        object.write(this, version);
    }

    public void writeCoordRef(SeCoordinateReference coordRef, int version) throws IOException
    {
        coordRef.write(this, version);
    }

    /**
     * Pads the row to a multiple of four bytes.
     */
    public void endRow() throws IOException
    {
        // Example: a row ending at size 10 gets 2 zero bytes, reaching 12.
        out.write(new byte[(4 - size() % 4) % 4]);
    }

    public int size()
    {
        return bytes.size();
    }

    public byte[] toByteArray()
    {
        return bytes.toByteArray();
    }

    public void reset()
    {
        // Only the current packet is cleared; packets already framed stay queued.
        bytes.reset();
    }

    /**
     * Ends the packet that holds the request header written before.
     */
    void writeHeader(SeRequestHeader header, int goal) throws IOException
    {
        startPacket();
    }

    /**
     * Starts a new packet, framing the one being written, if any, as a unit of its own: a
     * header with the body length and bit 31 set, then the body.
     */
    void startPacket() throws IOException
    {
        // An empty packet is not framed, so calling this twice in a row adds nothing.
        if (size() > 0)
        {
            // Example: a 20-byte body gets the header 0x80000014.
            new DataOutputStream(packets).writeInt(size() | 0x80000000);
            bytes.writeTo(packets);
            reset();
        }
    }

    /**
     * Sends the framed packets and the one being written.
     */
    void flushTo(OutputStream stream) throws IOException
    {
        startPacket();
        packets.writeTo(stream);
        stream.flush();
        // After sending, both buffers are empty and the writer can be reused.
        packets.reset();
    }

    void close() throws IOException
    {
        out.close();
    }
}
