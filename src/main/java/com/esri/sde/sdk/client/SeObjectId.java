/*
 * Wraps a long id that always goes over the wire as a 32-bit int. write keeps only the low 32 bits
 * and read sign-extends them back, so values outside the int range do not survive a round trip.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * The id of a row, state, layer, stream or other object. It goes over the wire as one int.
 */
public class SeObjectId extends SeBaseObject implements Cloneable
{
    private long value;

    public SeObjectId(long value)
    {
        this.value = value;
    }

    public long longValue()
    {
        return this.value;
    }

    public int intValue()
    {
        return (int) this.value;
    }

    public Object clone()
    {
        return new SeObjectId(this.value);
    }

    void read(SeDataInput in, int version) throws IOException
    {
        this.value = in.readInt();
    }

    void write(SeDataOutput out, int version) throws IOException
    {
        out.writeInt((int) this.value);
    }
}
