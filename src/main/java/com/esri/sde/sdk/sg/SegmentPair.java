/*
 * Holds a segment's start and end points.
 */
package com.esri.sde.sdk.sg;

class SegmentPair
  implements Cloneable
{
  SgIntPoint startPoint;
  SgIntPoint endPoint;

  SegmentPair()
  {
    startPoint = new SgIntPoint();
    endPoint = new SgIntPoint();
  }

  public Object clone()
  {
    try
    {
      // Shallow copy: the clone shares both endpoint objects; the null return is unreachable
      // because the class is Cloneable.
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
    }
    return null;
  }
}
