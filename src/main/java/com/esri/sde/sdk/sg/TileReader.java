/*
 * Two plain fields with no behaviour. Until they are set, point is null and position is 0.
 */
package com.esri.sde.sdk.sg;

/**
 * A shape point and the position it was taken from, as kept in a sorted point index.
 */
class TileReader
{
  SgSimpleIntPoint point;
  int position;
}
