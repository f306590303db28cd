package com.esri.sde.sdk.client;

/**
 * An XML document held as a column value: its bytes, data[0..length), in a buffer of capacity
 * bytes.
 */
public class SeXmlDoc
{
    byte[] data;
    int length;
    int capacity;

    public SeXmlDoc()
    {
    }

    public int getSize()
    {
        return this.length;
    }
}
