/*
 * A stream operation: its constructor takes a stream from the connection's pool, and fromTable
 * passes the table and the where clause to that stream in one call.
 */
package com.esri.sde.sdk.client;

/**
Deletes the rows of a table that match a where clause.

{@link SeStreamOp SE stream operation}.
*/
public class SeDelete
        extends SeStreamOp
{
    /**
    Constructs a new delete on a stream taken from the connection's pool.
    @param connection     connection to a spatial database
    @exception SeException thrown if no stream can be acquired
    */
    public SeDelete(SeConnection connection)
            throws SeException
    {
        this.connection = connection;
        // fromTable uses the handle set here without a null check, so the handle must be in place
        // first.
        handle = SeStreamCore.acquire(connection);
    }

    /**
    Deletes the rows of the table that match the where clause.
    @param tableName      table to delete from
    @param whereClause    where clause
    @exception SeException thrown if the server refuses the delete
    */
    public void fromTable(String tableName, String whereClause)
            throws SeException
    {
        handle.setTableName(tableName, whereClause);
    }
}
