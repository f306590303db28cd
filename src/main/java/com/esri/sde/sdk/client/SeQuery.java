package com.esri.sde.sdk.client;

/**
Selects rows, by an SQL statement or by a column list and an
{@link SeSqlConstruct SeSqlConstruct}, and reads them with fetch().

{@link SeStreamOp SE stream operation}.
*/
public class SeQuery
        extends SeStreamOp
{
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
        handle.queryRasterTile(constraint);
    }
}
