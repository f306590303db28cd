package com.esri.sde.sdk.sg;

/**
 * A LongBuffer under the name ShapeOps gives it.
 */
class LongArrayHolder extends LongBuffer
{
}
