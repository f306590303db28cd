/*
 * Callback contract taking two points, two shorts, a ShapeTopology and two ints, returning int.
 */
package com.esri.sde.sdk.sg;

interface PairHandler
{
    int handle( GeomPoint pointA, GeomPoint pointB, short n1, short n2, ShapeTopology buffer, int i1, int i2 );
} // interface PairHandler
