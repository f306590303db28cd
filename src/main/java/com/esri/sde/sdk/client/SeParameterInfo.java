package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * The dynamic bind parameters of a prepared statement. Only their count is kept: no caller sets
 * parameter values yet.
 */
public class SeParameterInfo extends SeBaseObject
{
    int count;

    public SeParameterInfo()
    {
    }

    /**
     * Sends the parameter values after a row: their count.
     */
    void write(SeRequest request) throws IOException
    {
        request.writeInt(this.count);
    }

    void read(SeDataInput in, int version) throws IOException
    {
        this.count = in.readInt();
    }

    void write(SeDataOutput out, int version) throws IOException
    {
        out.writeInt(this.count);
    }
}
