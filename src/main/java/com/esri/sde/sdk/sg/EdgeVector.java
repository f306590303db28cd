/*
 * Both ends are cursors into point arrays, so a piece spans the entries between their indices.
 */
package com.esri.sde.sdk.sg;

/**
 * A piece of an edge from start to end; closingEdge is the piece itself when both ends are at
 * one point, otherwise null.
 */
class EdgeVector
{
  PointCursor start = new PointCursor();
  PointCursor end = new PointCursor();
  EdgeVector closingEdge;
}
