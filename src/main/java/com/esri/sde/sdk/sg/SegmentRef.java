package com.esri.sde.sdk.sg;

class SegmentRef extends SegmentPair
{
}
