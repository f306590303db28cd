/*
 * Bundles the columns, the SQL construct and the parameter info of a query. read rebuilds all
 * three from the stream, replacing what was set, and write sends them in the same order. write
 * needs columns to be set because it reads columns.length directly, while numColumns treats null
 * as zero. logfile is never read or written.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * What a query asks for: columns, the SQL construct and the stream's parameters. On the wire:
 * the column count, the column names, the construct, then the parameters.
 */
public class SeQueryInfo extends SeBaseObject
{
    private String[] columns;
    private SeSqlConstruct construct;
    /**
     * A log file whose ids restrict the query; nothing sets it yet, so it is not sent.
     */
    private String logfile;
    SeParameterInfo parameterInfo;

    public SeQueryInfo()
    {
    }

    String[] getColumns()
    {
        return this.columns;
    }

    public void setColumns(String[] columns)
    {
        this.columns = columns;
    }

    int numColumns()
    {
        return (this.columns == null) ? 0 : this.columns.length;
    }

    SeSqlConstruct getConstruct()
    {
        return this.construct;
    }

    public void setConstruct(SeSqlConstruct construct)
    {
        this.construct = construct;
    }

    String getLogfile()
    {
        return this.logfile;
    }

    void read(SeDataInput in, int version) throws IOException
    {
        this.columns = new String[in.readInt()];
        for (int i = 0; i < this.columns.length; i++)
        {
            this.columns[i] = in.readString();
        }
        // The construct is created with a null argument and then filled by readObject.
        // parameterInfo is likewise a fresh object, so read never reuses earlier ones.
        this.construct = new SeSqlConstruct(null);
        in.readObject(this.construct, version);
        this.parameterInfo = new SeParameterInfo();
        in.readObject(this.parameterInfo, version);
    }

    void write(SeDataOutput out, int version) throws IOException
    {
        out.writeInt(this.columns.length);
        for (int i = 0; i < this.columns.length; i++)
        {
            out.writeString(this.columns[i]);
        }
        out.writeObject(this.construct, version);
        // The parameter info goes out through its SeDataOutput write, which carries only its count
        // and none of its values.
        out.writeObject(this.parameterInfo, version);
    }
}
