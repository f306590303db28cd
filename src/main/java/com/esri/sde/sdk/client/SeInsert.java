/*
 * Inserts rows through one stream core handle. The constructor acquires the handle from the
 * connection, and every method only forwards to it, so the handle holds all state between calls.
 * intoTable names the table and columns before getRowToSet hands out the row to fill. The last-id
 * getters return what the handle recorded for the most recent insert.
 */
package com.esri.sde.sdk.client;

/**
Inserts rows into a table: intoTable() names the table and columns, the values go into
getRowToSet(), and execute() sends each row.

{@link SeStreamOp SE stream operation}.
*/
public class SeInsert
        extends SeStreamOp
{
    /**
    Constructs a new insert on a stream taken from the connection's pool.
    @param connection     connection to a spatial database
    @exception SeException thrown if no stream can be acquired
    */
    public SeInsert(SeConnection connection)
            throws SeException
    {
        this.connection = connection;
        // The stream is acquired once, before any other method can run. A failure throws from the
        // constructor, so no insert object exists without a handle.
        handle = SeStreamCore.acquire(connection);
    }

    /**
    Prepares the insert into the given columns of a table.
    @param tableName      table to insert into
    @param columnNames    columns to set
    @exception SeException thrown if the server refuses the insert
    */
    public void intoTable(String tableName, String[] columnNames)
            throws SeException
    {
        handle.addRowNames(tableName, columnNames);
    }

    /**
    Gets the row object to set values into.
    @return reference to an SeRow
    */
    public SeRow getRowToSet()
    {
        return handle.getRow();
    }

    /**
    Gets the id of the raster the last insert stored.
    @return the raster id
    @exception SeException thrown if the insert stored none
    */
    public SeObjectId getLastObjectId()
            throws SeException
    {
        return handle.getLastObjectId();
    }

    /**
    Gets the row id the server assigned to the last row inserted.
    @return the row id
    @exception SeException thrown if the table has no row id column the server assigns
    */
    public SeObjectId getLastRowId()
            throws SeException
    {
        return handle.getLastRowId();
    }
}
