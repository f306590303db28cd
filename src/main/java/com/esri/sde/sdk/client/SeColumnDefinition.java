/*
 * A column description, either built by the caller with the public constructor or filled from the
 * server by read through the package constructor. write sends the same six fields in the same
 * order, and both ignore the version.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * Describes one column of a table: name, type, size, scale, whether it takes nulls, and the
 * kind of row id it carries (1 for a row id the server assigns).
 */
public class SeColumnDefinition extends SeBaseObject implements Cloneable
{
    private String name;
    private int type;
    private int size;
    private int scale;
    private boolean allowNulls;
    private int rowIdType;

    /**
     * For a definition read from the server.
     */
    SeColumnDefinition()
    {
    }

    /**
     * rowIdType is left at 0 here, and write sends that 0.
     */
    public SeColumnDefinition(String name, int type, int size, int scale, boolean allowNulls)
    {
        this.name = name;
        this.type = type;
        this.size = size;
        this.scale = scale;
        this.allowNulls = allowNulls;
    }

    public String getName()
    {
        return this.name;
    }

    public int getType()
    {
        return this.type;
    }

    public int getSize()
    {
        return this.size;
    }

    public int getScale()
    {
        return this.scale;
    }

    public boolean allowsNulls()
    {
        return this.allowNulls;
    }

    public int getRowIdType()
    {
        return this.rowIdType;
    }

    public Object clone() throws CloneNotSupportedException
    {
        // A shallow copy is enough: the fields are primitives and an immutable String, so the copy
        // is fully independent.
        return super.clone();
    }

    void read(SeDataInput in, int version) throws IOException
    {
        this.name = in.readString();
        this.type = in.readInt();
        this.size = in.readInt();
        this.scale = in.readInt();
        // Only 1 means nulls are allowed; 0, 2 or any other value reads as false, while write only
        // ever sends 1 or 0.
        this.allowNulls = in.readInt() == 1;
        this.rowIdType = in.readInt();
    }

    void write(SeDataOutput out, int version) throws IOException
    {
        out.writeString(this.name);
        out.writeInt(this.type);
        out.writeInt(this.size);
        out.writeInt(this.scale);
        out.writeInt(this.allowNulls ? 1 : 0);
        out.writeInt(this.rowIdType);
    }
}
