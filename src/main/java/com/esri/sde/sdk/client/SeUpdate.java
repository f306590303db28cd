package com.esri.sde.sdk.client;

/**
Allows particular {@link SeRow SeRows} to be updated in a particular 
{@link SeTable SeTable}. 

{@link SeStreamOp SE stream operation}.
*/
public class SeUpdate
        extends SeStreamOp
{
    /**
     * This is a lazily filled cache of column names taken from the stream's column definitions.
     * Once it is filled, nothing in this class refreshes it.
     */
    private String[] columnNames;

    /**
    Constructs a new update instance.
    @param connection     connection to a spatial database
    @exception SeException thrown if the connection is null or no stream can be acquired
    */
    public SeUpdate(SeConnection connection)
            throws SeException
    {
        // A null connection is rejected before any stream is acquired.
        if(connection == null)
        {
            SeExceptionFactory.throwException(null, -66, "SE_INVALID_PARAM_VALUE");
        }

        this.connection = connection;
        // The stream acquired here is returned to the pool by close(), which sets handle to null.
        handle = SeStreamCore.acquire(connection);
    }

    /**
    Adds a set of state record ids for the given table to this update.
    @param tablename      table for which to add ids
    @param ids            array of state record ids
    @exception SeException thrown if unable to add state ids to the update operation
    */
    public void copyStateRows(String tablename, SeObjectId[] ids)
            throws SeException
    {
        // After close() the handle is null, and every stream operation reports -113 instead of
        // proceeding.
        if(handle == null)
            SeExceptionFactory.raise(connection, -113, "", -100);

        handle.addObjectIds(tablename, ids);
    }

    /**
     Sets the table, columns and where clause to update. This method is to be
     used when the user wishes to update a table other than the current
     (default) table.
     @param tableName      table to update
     @param columnNames    columns to update
     @param whereClause    where clause
     @exception SeException thrown if the update has no stream
     */
    public void toTable( String tableName, String[] columnNames, String whereClause) throws SeException {

        // Redirects the update to another table, column list and where clause on the same stream.
        if( handle != null ){
            handle.bindNamedColumns(tableName, columnNames, whereClause);
            return;
        }
        SeExceptionFactory.raise(connection, -113, "", -100);
    }


    public void toSdoDimTable(String table)
            throws SeException
    {
        if (handle == null)
            SeExceptionFactory.raise(connection, -113, "", -100);

        handle.setReadOnlyName(table);
    }

    /**
    Restores the rows with the given state row ids in the given table.
    @param tablename      the table to undo modifications to
    @param ids            the array of ids of the state row ids.
    @exception SeException thrown if unable to undo modifications
    */
    public void restoreRows(String tablename, SeObjectId[] ids)
            throws SeException
    {
        if(handle != null)
        {
            handle.removeRowIds(tablename, ids);
        }
        else
            SeExceptionFactory.raise(connection, -113, "", -100);
    }

    /**
    Returns the number of columns of this update.
    @return number of column names
    @exception SeException thrown if unable to handle request
    */
    public int getNumColumns()
            throws SeException
    {
        // The first call builds the cache, and later calls return its length unchanged, even after
        // toTable().
        if(columnNames == null)
        {
            SeColumnDefinition[] columnDefs = handle.getColumnDefinitions();

            columnNames = new String[columnDefs.length];
            for(int i = 0; i < columnDefs.length; i++)
            {
                columnNames[i] = columnDefs[i].getName();
            }
        }
        return columnNames.length;
    }

    /**
    Gets the row object to set values into.
    @return reference to an SeRow
    @exception SeException thrown if unable to return row
    */
    public SeRow getRowToSet()
            throws SeException
    {
        if(handle == null)
            SeExceptionFactory.raise(connection, -113, "", -100);

        return handle.getRow();
    }

    /**
    Fetches a single row from the given table and columns matching the id
    and returns a populated SeRow.
    @param id             row id for row to fetch
    @param tablename      the table to fetch row from
    @param querycolumns   columns to fetch
    @return SeRow populated with column values
    @exception SeException thrown if unable to handle request
    */
    public SeRow singleRow(SeObjectId id, String tablename, String[] querycolumns)
            throws SeException
    {
        return handle.queryRowsByKey(id, tablename, querycolumns);
    }

    /**
    Sets the mode as transactional or non-transactional.
    @param isTransactional     true if transactional, false otherwise
    @throws SeException thrown if the update has no stream
    */
    public void setWriteMode(boolean isTransactional)
            throws SeException
    {
        if(handle == null)
            SeExceptionFactory.raise(connection, -113, "", -100);

        handle.setTransactional(isTransactional);
    }

    /**
    cancels this update
    @param flush boolean flag indicating if partially completed operations should be flushed before canceling.
    @exception SeException thrown if unable to handle request
    */
    public void cancel(boolean flush)
            throws SeException
    {
        // Cancelling after close() is a no-op. The flush flag is passed through to closeStream.
        if(handle == null)
            return;

        //cancel streams
        handle.closeStream(flush);
    }

    /**
    releases stream of this update
    @exception SeException thrown if unable to handle request
    */
    public void close()
            throws SeException
    {
        if(handle == null)
            return;

        //release streams
        handle.returnToPool();
        // Clearing the handle makes a second close() a no-op and makes later operations report
        // -113.
        handle = null;
    }
}
