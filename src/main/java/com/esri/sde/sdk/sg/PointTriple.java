/*
 * Holds three SgSimpleIntPoint values and an area. clone calls clone on each point instead of
 * sharing the references, and copies area.
 */
package com.esri.sde.sdk.sg;

class PointTriple implements Cloneable
{
  SgSimpleIntPoint first;
  SgSimpleIntPoint second;
  SgSimpleIntPoint third;
  double area;

  PointTriple()
  {
    first = new SgSimpleIntPoint();
    second = new SgSimpleIntPoint();
    third = new SgSimpleIntPoint();
    area = 0.0;
  }

  public Object clone()
  {
    PointTriple pt = new PointTriple();
    pt.first = ( SgSimpleIntPoint ) this.first.clone();
    pt.second = ( SgSimpleIntPoint ) this.second.clone();
    pt.third = ( SgSimpleIntPoint ) this.third.clone();
    pt.area = this.area;
    return pt;
  }

}
