package com.esri.sde.sdk.sg;

/**
 * A LongBuffer under another name; despite the name it holds longs.
 */
class DoubleArray extends LongBuffer
{
}
