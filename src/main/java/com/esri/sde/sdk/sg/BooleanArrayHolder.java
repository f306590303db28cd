/*
 * Pairs a boolean array with a start offset so both travel through one argument.
 */
package com.esri.sde.sdk.sg;

/**
 * A boolean array with a start offset, rebound by assign without copying.
 */
class BooleanArrayHolder
{
    boolean[] data;
    int offset;

    void assign(boolean[] data, int offset)
    {
        this.data = data;
        this.offset = offset;
    }
}
