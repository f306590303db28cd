/*
 * Holds one raster column entry. readRasterDefinition fills the id, table and column name from the
 * stream. setCoordRef stores a clone of the coordinate reference and reports a failed clone as
 * SeException -10 on the connection given at construction.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * A raster column as the server lists it (SeConnection.getRasterColumns): its id, table and
 * column name, and coordinate reference.
 */
public class SeRasterColumn
{
    private SeConnection connection;
    private SeObjectId rasterColumnId;
    private String tableName;
    private String columnName;
    private SeCoordinateReference coordRef;

    SeRasterColumn(SeConnection connection)
    {
        this.connection = connection;
    }

    public SeObjectId getID()
    {
        return rasterColumnId;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getRasterColumnName()
    {
        return columnName;
    }

    void readRasterDefinition(SeDataInput in, int version) throws IOException
    {
        // The id arrives as a 32-bit int widened to a long. The coordinate reference is not part
        // of this record and is set separately.
        rasterColumnId = new SeObjectId(in.readInt());
        tableName = in.readString();
        columnName = in.readString();
    }

    /**
     * Keeps a copy: the caller reuses its object for the next column.
     */
    void setCoordRef(SeCoordinateReference coordRef) throws SeException
    {
        try
        {
            this.coordRef = (SeCoordinateReference) coordRef.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new SeException(connection, -10, e.getMessage());
        }
    }
}
