package com.esri.sde.sdk.sg;

/**
 * A point cursor under the name many callers declare; it is passed where a PointCursor is expected.
 */
class PointBuffer extends PointCursor
{
}
