package com.esri.sde.sdk.sg;

class ShapeState implements Cloneable
{
  int count;
  double area;
  SgSimpleIntPoint anchor;
  int ringCount;
  short flags;
  short type;

  /**
   * Makes a deep copy. anchor is cloned, so it must be non-null. The other fields are primitives.
   */
  protected Object clone()
  {
    ShapeState state = new ShapeState();
    state.count = this.count;
    state.area = this.area;
    state.anchor = (SgSimpleIntPoint) this.anchor.clone();
    state.ringCount = this.ringCount;
    state.flags = this.flags;
    state.type = this.type;
    return state;
  }
}
