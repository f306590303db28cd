/*
 * Plain pair of short fields, rank and score, with no behavior; both default to zero.
 */
package com.esri.sde.sdk.sg;

class RankedItem
{
  short rank;
  short score;
}
