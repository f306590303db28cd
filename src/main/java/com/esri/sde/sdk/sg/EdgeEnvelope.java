package com.esri.sde.sdk.sg;

/**
 * Left and right segment lists, kept together with one envelope.
 */
class EdgeEnvelope
{
  EdgeSegmentList leftSegments;
  EdgeSegmentList rightSegments;
  ENVELOPE envelope;

  EdgeEnvelope()
  {
    this.leftSegments = new EdgeSegmentList();
    this.rightSegments = new EdgeSegmentList();
    this.envelope = new ENVELOPE();
  }
}
