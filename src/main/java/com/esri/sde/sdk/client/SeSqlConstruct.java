/*
 * Holds a query's table list and filter text. The constructors always make a one-table list, while
 * read replaces it with however many names the stream counts.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * The tables and where clause of a query. On the wire: the table count, the table names, then
 * the where clause ("" for none).
 */
public class SeSqlConstruct extends SeBaseObject
{
    private String[] tables;
    private String where;

    public SeSqlConstruct(String table)
    {
        // Without a where clause, the empty string is stored.
        this(table, "");
    }

    public SeSqlConstruct(String table, String where)
    {
        this.tables = new String[] { table };
        this.where = where;
    }

    public String[] getTables()
    {
        return this.tables;
    }

    String getWhere()
    {
        return this.where;
    }

    void read(SeDataInput in, int version) throws IOException
    {
        // The array is sized from the count read first, so a count of 0 gives an empty table list
        // before the where clause is read.
        this.tables = new String[in.readInt()];
        for (int i = 0; i < this.tables.length; i++)
        {
            this.tables[i] = in.readString();
        }
        this.where = in.readString();
    }

    void write(SeDataOutput out, int version) throws IOException
    {
        out.writeInt(this.tables.length);
        for (int i = 0; i < this.tables.length; i++)
        {
            out.writeString(this.tables[i]);
        }
        out.writeString(this.where);
    }
}
