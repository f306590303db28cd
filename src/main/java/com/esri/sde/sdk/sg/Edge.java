package com.esri.sde.sdk.sg;

/**
 * Every buffer, list, group and envelope is created eagerly, so none starts null.
 */
class Edge
{
  PointBuffer startPoints = new PointBuffer();
  PointBuffer endPoints = new PointBuffer();

  EdgeSegmentList startEnvelope = new EdgeSegmentList();
  EdgeSegmentList endEnvelope = new EdgeSegmentList();

  EdgeGroup startGroup = new EdgeGroup();
  EdgeGroup endGroup = new EdgeGroup();

  double length = 0.0D;
  ENVELOPE envelope = new ENVELOPE();
  short startFlag = 0;
  short midFlag = 0;
  short endFlag = 0;
  short allFlags = 0;
}
