/*
 * Collects typed parameter values by index in a growable array. write(SeRequest) sends the count,
 * then each value tagged with its type. The SeDataOutput read and write pair carries only the
 * count. After setValue, count always equals the array length, so skipped indexes go out as
 * markers with no value.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;
import java.util.Arrays;

/**
 * The dynamic bind parameters of a prepared statement: the values of the parameter markers ('?')
 * of its where clause, in order. Their count goes with a query as it is prepared, or with the
 * first execute of an update, so a query takes them before it is prepared; the values follow on
 * each execute, so new values may be set between executes.
 */
public class SeParameterInfo extends SeBaseObject
{
    int count;
    private Object[] values = new Object[0];

    public SeParameterInfo()
    {
    }

    /**
     * Sets the value of a parameter marker.
     * @param index     the marker, 0 for the first
     * @param value     an Integer, a Double or a String
     * @exception SeException SE_INVALID_PARAM_VALUE for a negative index or a value of another kind
     */
    public void setValue(int index, Object value) throws SeException
    {
        if (index < 0 || !(value instanceof Integer || value instanceof Double || value instanceof String))
            throw new SeException(SeError.SE_INVALID_PARAM_VALUE, "parameter " + index);
        // The array grows to exactly index + 1. Setting index 3 first on an empty array gives
        // length 4, with slots 0 to 2 null; a lower index set later leaves the length alone.
        if (index >= this.values.length)
            this.values = Arrays.copyOf(this.values, index + 1);
        this.values[index] = value;
        this.count = this.values.length;
    }

    /**
     * Sends the parameter values after a row: their count, then each as its type (2 integer,
     * 4 double, 5 string; 1 for a marker given no value) and, but for type 1, the value.
     */
    void write(SeRequest request) throws IOException
    {
        request.writeInt(this.count);
        for (int i = 0; i < this.count; i++)
        {
            // After read, count can exceed the local array length, so slots past the end are sent
            // as having no value.
            Object value = i < this.values.length ? this.values[i] : null;
            // A null slot is tagged 1 and sends no value. setValue admits only three types, so any
            // other non-null value reaching the last branch is a String.
            request.writeInt(value instanceof Integer ? 2 : value instanceof Double ? 4 : value == null ? 1 : 5);
            if (value instanceof Integer)
                request.writeInt((Integer) value);
            else if (value instanceof Double)
                request.writeDouble((Double) value);
            else if (value != null)
                request.writeString((String) value);
        }
    }

    void read(SeDataInput in, int version) throws IOException
    {
        this.count = in.readInt();
    }

    void write(SeDataOutput out, int version) throws IOException
    {
        out.writeInt(this.count);
    }
}
