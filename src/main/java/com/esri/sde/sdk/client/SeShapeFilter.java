/*
 * Builds a spatial filter whose shape is fixed at construction. The caller's shape is cloned and
 * encoded once, and writeFilterData later writes that prepared copy.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * A filter by a shape. Its filter data, the shape, follows the filter fields as a unit of its
 * own.
 */
public class SeShapeFilter extends SeFilter
{
    private SeShape filterShape;

    /**
     * A filter by a copy of the shape, encoded in two dimensions for the wire.
     */
    public SeShapeFilter(String tableName, String columnName, SeShape shape, int method) throws SeException
    {
        this.tableName = tableName;
        this.columnName = columnName;
        this.method = method;
        try
        {
            // Working on a clone keeps the reserve and encode steps off the caller's shape.
            this.filterShape = (SeShape) shape.clone();
            this.filterShape.reserveData(0);
            this.filterShape.encode(0);
        }
        catch (CloneNotSupportedException | IOException e)
        {
            // A clone failure and an encoding failure both surface as an invalid-shape SeException
            // carrying the cause's message.
            throw new SeException(SeError.SE_INVALID_SHAPE, e.getMessage());
        }
    }

    SeShape getFilterShape()
    {
        return this.filterShape;
    }

    void writeFilterData(SeDataOutput out) throws IOException
    {
        this.filterShape.writeTo(out);
    }
}
