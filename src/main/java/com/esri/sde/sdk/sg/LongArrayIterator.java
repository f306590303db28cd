package com.esri.sde.sdk.sg;

/**
 * A LongBuffer under the name ShapeOverlay gives it.
 */
class LongArrayIterator extends LongBuffer
{
}
