/*
 * Carries a filter's table name, column name and method integer to and from the server. read and
 * write handle these three fields in the same order, so a field added to one must be added to the
 * other at the same place.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * A spatial filter on a query: the table and column it applies to, and its search method. On the
 * wire: table name, column name, method.
 */
public class SeFilter extends SeBaseObject
{
    String tableName;
    String columnName;
    int method;
    /**
     * What method 16 compares against; not sent.
     */
    Object filterObject;

    /**
     * A filter is made as one of its kinds (SeShapeFilter), which says what follows its fields.
     */
    SeFilter()
    {
    }

    void read(SeDataInput in, int version) throws IOException
    {
        this.tableName = in.readString();
        this.columnName = in.readString();
        // The version argument is ignored: every protocol version reads the same three fields.
        this.method = in.readInt();
    }

    void write(SeDataOutput out, int version) throws IOException
    {
        out.writeString(this.tableName);
        out.writeString(this.columnName);
        out.writeInt(this.method);
    }
}
