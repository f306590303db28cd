package com.esri.sde.sdk.sg;

class SegmentRef extends SegmentPair
{
  /**
   * Shallow copy: the clone shares both endpoint objects with this one.
   */
  protected Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException localCloneNotSupportedException)
    {
    }
    return null;
  }
}
