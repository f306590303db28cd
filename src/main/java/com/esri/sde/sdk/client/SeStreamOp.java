package com.esri.sde.sdk.client;

/**
 * Thin wrapper that forwards each call to the stream handle. close() sets the handle to null.
 * After that, cancel() and close() do nothing, while the other methods still need a handle.
 */
public abstract class SeStreamOp
{
    protected SeStreamCore handle;

    protected SeConnection connection;

    SeStreamOp()
    {
    }

    /**
    Retrieves metadata of a column in the result set.
     @param column A column number.
    */
    public SeColumnDefinition describeColumn(int column) throws SeException
    {
        return handle.getColumnDefinition(column);
    }


    /**
     Returns the status of the current stream operation.
     */
    public boolean inProgress() throws SeException
    {
        return handle.isExecuted();
    }

    public void execute() throws SeException
    {
        handle.execute();
    }


    /**
     Allow the client to explicitly flush buffered multi-row operations.
     */
    public void flushBufferedWrites() throws SeException
    {
        handle.flush();
    }


    public void cancel(boolean cancelFlag) throws SeException
    {
        if (handle == null)
            return;
        handle.closeStream(cancelFlag);
    }


    public void close() throws SeException
    {
        //allow close after a close
        if (handle == null)
            return;
        // The handle is cleared only after its close returns, so a close that throws can be called
        // again.
        handle.returnToPool();
        handle = null;
    }


    /**
     Sets the states this stream operation works on.
     */
    public void setState(SeObjectId state,
                         SeObjectId appendedState,
                         int simulationType)
        throws SeException
    {
        handle.setRowIdRelation(state, appendedState, simulationType);
    }


    /**
     Sets the log file for this stream operation.
     */
    public void setLogfile(SeLog log, boolean append) throws SeException
    {
        // The log must be non-null, since its handle is read before forwarding.
        handle.setAutoCommit(log.getHandle(), append);
    }


    /**
     Sets the row-locking mode for the current stream.
     */
    public void setRowLocking(int mode) throws SeException
    {
        handle.sendRowOperationByFlag(mode);
    }


    public void setSSAFilter(String name, String value) throws SeException
    {
        handle.executeQuery(name, value);
    }


    public void equivalenceRows(String tableName, SeObjectId[] rowIds, boolean enable)
        throws SeException
    {
        handle.addRowIdsFlagged(tableName, rowIds, enable);
    }


    /**
     Sets the dynamic bind parameters of the prepared statement.
     */
    public void setDynamicParameters(SeParameterInfo sph)
        throws SeException
    {
        handle.setParameterInfo(sph);
    }


    public void unequivalenceRows(String tableName, SeObjectId[] rowIds, boolean enable)
        throws SeException
    {
        handle.removeRowIdsFlagged(tableName, rowIds, enable);
    }

}
