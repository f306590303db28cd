/*
 * The write side that matches SeDataInput. Objects write through it, and GrowableWriter gives
 * every call a fixed byte layout.
 */
package com.esri.sde.sdk.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Writes values and objects: into the server's packets (PacketStream.PacketWriter) or into a
 * buffered block of rows. Some members only matter to the block and do nothing on the wire.
 */
interface SeDataOutput
{
    /**
     * Takes an int; GrowableWriter writes all four bytes of it.
     */
    void writeShort(int value) throws IOException;

    void writeInt(int value) throws IOException;

    void writeLong(long value) throws IOException;

    void writeFloat(float value) throws IOException;

    void writeDouble(double value) throws IOException;

    void writeString(String value) throws IOException;

    /**
     * The string in a field of fixed width.
     */
    void writeFixedString(String value) throws IOException;

    /**
     * In GrowableWriter, this method and writeLongString are the same as writeString, and
     * writeShortString is the same as writeFixedString.
     */
    void writeRawString(String value) throws IOException;

    void writeLongString(String value) throws IOException;

    void writeShortString(String value) throws IOException;

    /**
     * The bytes after their count.
     */
    void writeBytes(byte[] bytes) throws IOException;

    /**
     * In GrowableWriter, no count goes first, but the bytes are padded to a multiple of four.
     */
    void writeBytes(byte[] bytes, int offset, int length) throws IOException;

    /**
     * GrowableWriter copies length bytes with neither a count nor padding.
     */
    void writeStream(ByteArrayInputStream stream, int length) throws IOException;

    /**
     * Writes the object through its own write.
     */
    void writeObject(SeBaseObject object, int version) throws IOException;

    /**
     * A coordinate reference, as a unit of its own.
     */
    void writeCoordRef(SeCoordinateReference coordRef, int version) throws IOException;

    /**
     * Closes the row being written.
     */
    void endRow() throws IOException;

    int size();

    byte[] toByteArray() throws IOException;

    /**
     * In GrowableWriter, size, toByteArray and reset act only on the packet being written.
     */
    void reset() throws IOException;
}
