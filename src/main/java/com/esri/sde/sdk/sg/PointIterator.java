package com.esri.sde.sdk.sg;

/**
 * A point cursor under the name the overlay code declares.
 */
class PointIterator extends PointCursor
{
}
