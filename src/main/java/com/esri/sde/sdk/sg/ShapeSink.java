package com.esri.sde.sdk.sg;

/**
 * A point list under the name the ring and overlay code declares; it is passed where an IntPointList
 * is expected.
 */
class ShapeSink extends IntPointList
{
}
