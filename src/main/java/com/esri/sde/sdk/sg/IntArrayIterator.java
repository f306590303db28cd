package com.esri.sde.sdk.sg;

/**
 * An IntArrayHolder under the name ShapeOverlay gives it.
 */
class IntArrayIterator extends IntArrayHolder
{
}
