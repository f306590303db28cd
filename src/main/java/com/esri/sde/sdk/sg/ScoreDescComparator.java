/*
 * Orders ScoredItem objects by score, highest first, so a sort with it gives descending scores.
 */
package com.esri.sde.sdk.sg;

import java.util.Comparator;

class ScoreDescComparator implements Comparator
  {
  public int compare(Object scoreItem1, Object otherScoreItem)
    {
    ScoredItem m = (ScoredItem) scoreItem1;
    ScoredItem n = (ScoredItem) otherScoreItem;
    return (m.score == n.score ? 0 : (m.score > n.score ? -1 : 1));
    }
  }
