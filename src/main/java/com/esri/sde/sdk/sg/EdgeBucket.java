/*
 * Starts with an empty edge reference array, a zero count and a staged shape.
 */
package com.esri.sde.sdk.sg;

class EdgeBucket
{
  EdgeRef[] edges = new EdgeRef[0];
  int count = 0;
  StagedShape state = new StagedShape();
}
