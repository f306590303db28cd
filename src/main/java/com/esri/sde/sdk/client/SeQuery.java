/*
 * Reads rows through one stream core handle that the constructor acquires from the connection.
 * Every method hands its arguments straight to the handle, which holds all state between calls,
 * including the prepared statement and the current row. A query is prepared in one of three ways:
 * prepareSql with SQL text, prepareQuery with the columns and construct stored at construction, or
 * readQueryInfo with a query info. Rows are then read with fetch until it returns null.
 * queryRasterTile works on the row fetched last, and the extent and statistics calls take their
 * whole query from the query info they are given.
 */
package com.esri.sde.sdk.client;

/**
Selects rows, by an SQL statement or by a column list and an
{@link SeSqlConstruct SeSqlConstruct}, and reads them with fetch().

{@link SeStreamOp SE stream operation}.
*/
public class SeQuery
        extends SeStreamOp
{
    /**
     * Only the three-argument constructor sets this field and construct. After the one-argument
     * constructor both stay null, and prepareQuery hands those nulls to the handle.
     */
    private String[] columns;

    private SeSqlConstruct construct;

    /**
    Constructs a new query on a stream taken from the connection's pool.
    @param connection     connection to a spatial database
    @exception SeException thrown if no stream can be acquired
    */
    public SeQuery(SeConnection connection)
            throws SeException
    {
        this.connection = connection;
        // The handle is acquired once, before anything else can run. A failure throws from the
        // constructor, so no query object exists without a handle.
        handle = SeStreamCore.acquire(connection);
    }

    /**
    Constructs a new query of the given columns; prepareQuery() sends it.
    @param connection     connection to a spatial database
    @param columns        columns to fetch
    @param construct      tables and where clause
    @exception SeException thrown if no stream can be acquired
    */
    public SeQuery(SeConnection connection, String[] columns, SeSqlConstruct construct)
            throws SeException
    {
        // Chaining to the one-argument constructor acquires the stream before the columns and
        // construct are stored.
        this(connection);
        this.columns = columns;
        this.construct = construct;
    }

    /**
    Prepares an SQL statement.
    @param statement      the SQL text
    @exception SeException thrown if the server refuses the statement
    */
    public void prepareSql(String statement)
            throws SeException
    {
        // Only the statement text is sent; the columns and construct fields play no part on this
        // path.
        handle.prepareSql(statement);
    }

    /**
    Prepares the query of the columns and construct given to the constructor.
    @exception SeException thrown if the server refuses the query
    */
    public void prepareQuery()
            throws SeException
    {
        handle.queryColumns(columns, construct);
    }

    /**
    Fetches the next row.
    @return the row, or null at the end of the result
    @exception SeException thrown if the row cannot be read
    */
    public SeRow fetch()
            throws SeException
    {
        // queryRasterTile relies on the row returned here being the current one.
        return handle.fetchRow();
    }

    /**
    Sets up the tile query of the raster of the row last fetched; SeRow.getRasterTile then hands
    out its tiles.
    @param constraint     the bands, level, tiles and interleave of the query (null: every tile
                          of every band)
    @exception SeException thrown if the raster or the constraint is refused
    */
    public void queryRasterTile(SeRasterConstraint constraint)
            throws SeException
    {
        // A null constraint is passed on unchanged; no check on it is made here.
        handle.queryRasterTile(constraint);
    }

    /**
    Queries the row of an id in the table's registered row id column; the row comes back at once.
    @param tableName      table to query
    @param rowId          row id of the row
    @param columnNames    columns to fetch
    @return the row
    @exception SeException thrown if the server has no such row or refuses the query
    */
    public SeRow queryRowById(String tableName, SeObjectId rowId, String[] columnNames)
            throws SeException
    {
        // The row comes back from this call itself, with no fetch needed.
        return handle.queryRowById(tableName, rowId, columnNames);
    }

    /**
    Prepares the query of the columns, tables and where clause of a query info.
    @param queryInfo      what the query asks for
    @exception SeException thrown if the server refuses the query
    */
    public void readQueryInfo(SeQueryInfo queryInfo)
            throws SeException
    {
        // This object's columns and construct fields are left untouched; the query info supplies
        // its own.
        handle.readQueryInfo(queryInfo);
    }

    /**
    Computes the envelope of the shapes of the rows a query info selects.
    @param queryInfo      what the query asks for; its first shape column gives the shapes
    @return the envelope
    @exception SeException thrown if the server refuses the query
    */
    public SeExtent getExtent2(SeQueryInfo queryInfo)
            throws SeException
    {
        // Only the query info goes to the handle; nothing prepared through prepareSql or
        // prepareQuery is passed with it. getLayerStats and getTableStats work the same way.
        return handle.getExtent2(queryInfo);
    }

    /**
    Computes the statistics of the shapes of the rows a query info selects.
    @param queryInfo      what the query asks for; its first shape column gives the shapes
    @return the statistics
    @exception SeException thrown if the server refuses the query
    */
    public SeLayer.SeLayerStats getLayerStats(SeQueryInfo queryInfo)
            throws SeException
    {
        return handle.getLayerStats(queryInfo);
    }

    /**
    Computes statistics of a column over the rows a query info selects.
    @param columnName     the column ("" for the count alone)
    @param statFlags      the statistics, SeTable.SeTableStats.SE_*_STATS
    @param queryInfo      what the query asks for
    @param distinctCount  the most distinct values to return (0: all)
    @return the statistics
    @exception SeException thrown if the server refuses the query
    */
    public SeTable.SeTableStats getTableStats(String columnName, int statFlags, SeQueryInfo queryInfo,
            int distinctCount)
            throws SeException
    {
        // All four arguments pass through unchecked, so the handle decides how an empty column
        // name or a zero distinctCount is read.
        return handle.getTableStats(columnName, statFlags, queryInfo, distinctCount);
    }

    /**
    Sets the spatial filters of the query; only rows whose shapes meet them are fetched.
    @param filterType     1, 2 or 3
    @param isFirst        whether each fetched row carries a mask per filter
    @param filters        the filters
    @exception SeException thrown if a filter is invalid or the query was executed
    */
    public void setFilters(short filterType, boolean isFirst, SeFilter[] filters)
            throws SeException
    {
        // filterType is not checked against 1, 2 or 3 here, and the filters array is handed over
        // as given.
        handle.setFilters(filterType, isFirst, filters);
    }

    /**
    Adds row ids to those the following queries of a table on this stream are narrowed to.
    @param tableName      table whose registered row id column holds the ids
    @param objIds         row ids
    @exception SeException thrown if the table has no row id column
    */
    public void registerRowIds(String tableName, SeObjectId[] objIds)
            throws SeException
    {
        handle.registerRowIds(tableName, objIds);
    }

    /**
    Narrows the following queries of a table on this stream to the row of one row id.
    @param tableName      table whose registered row id column holds the id
    @param objId          row id
    @exception SeException thrown if the table has no row id column
    */
    public void selectRowId(String tableName, SeObjectId objId)
            throws SeException
    {
        // selectRowId takes a single id where registerRowIds takes an array; both name the table
        // whose row ids they refer to.
        handle.selectRowId(tableName, objId);
    }

    /**
    Names the version whose state this stream works in; execute() takes the version's current state.
    @param versionName    the version
    @param tableName      the table the stream reads
    @exception SeException thrown if there is no such version or table
    */
    public void setVersionName(String versionName, String tableName)
            throws SeException
    {
        handle.setVersionName(versionName, tableName);
    }
}
