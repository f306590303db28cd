package com.esri.sde.sdk.sg;

/**
 * Start and end segment lists, kept together with one envelope.
 */
class EdgeEnvelope
{
  EdgeSegmentList start;
  EdgeSegmentList end;
  ENVELOPE envelope;

  EdgeEnvelope()
  {
    this.start = new EdgeSegmentList();
    this.end = new EdgeSegmentList();
    this.envelope = new ENVELOPE();
  }
}
