package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * A filter by a shape. Its filter data, the shape, follows the filter fields as a unit of its
 * own.
 */
class SeShapeFilter extends SeFilter
{
    private SeShape filterShape;

    SeShape getFilterShape()
    {
        return this.filterShape;
    }

    void writeFilterData(SeDataOutput out) throws IOException
    {
        this.filterShape.writeTo(out);
    }
}
