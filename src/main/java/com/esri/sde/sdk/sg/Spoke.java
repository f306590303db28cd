/*
 * Pairs a Span with the angle fields from ArcEntry, so the spokes around a node can be put in
 * angle order.
 */
package com.esri.sde.sdk.sg;

/**
 * A span leaving a node, with the angle it leaves at; an ArcEntry so that AngleComparator can
 * sort it.
 */
class Spoke extends ArcEntry
{
  Span span;
}
