/*
 * Pairs a Span with a double score; both start as null and 0.0.
 */
package com.esri.sde.sdk.sg;

class ScoredItem
  {
  Span item;
  double score;

  ScoredItem()
    {
    item = null;
    score = 0.0;
    }
  }
