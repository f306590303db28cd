/*
 * Holds one edge's state during a sweep, as read by the distance comparators: its vertex and z
 * arrays, indexes into them, flags, position and priority.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor to record current state of edge during a sweep.
 */
class SweepCursor
{

  PointCursor points; /* vertex array of edge */
  DoubleArray zValues;
  int ringIndex;
  int vertexIndex;
  int zIndex;
  short flags;
  QuadKey position;
  byte priority;
  byte[] scratch = new byte[1];
  
	SweepCursor ()
	{
		points = new PointCursor();
		
		zValues = new DoubleArray();
		ringIndex = 0;
		vertexIndex = 0;
		position = new QuadKey(0L, 0L, 0L, 0L);
	}
	
	/**
	 * Shares points, zValues and position with the original; zIndex is not copied and stays 0.
	 */
	protected Object clone()
	{
		SweepCursor sc = new SweepCursor();
		
		sc.points = this.points;
		sc.zValues = this.zValues;
		sc.ringIndex = this.ringIndex;
		sc.vertexIndex = this.vertexIndex;
		sc.flags = this.flags;
		sc.position = this.position;
		sc.priority = this.priority;
		return sc;
	}
}
