package com.esri.sde.sdk.sg;

/**
 * A DoubleArrayHolder for z or measure values.
 */
class ZMeasureArray extends DoubleArrayHolder
{
}
