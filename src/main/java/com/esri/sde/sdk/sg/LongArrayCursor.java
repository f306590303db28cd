package com.esri.sde.sdk.sg;

/**
 * A LongBuffer under the name ShapeBinaryCodec gives it.
 */
class LongArrayCursor extends LongBuffer
{
}
