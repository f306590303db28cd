/*
 * Groups the index and mark arrays, the cursor array with its count and capacity, and the left and
 * right staged shapes with their closed flags.
 */
package com.esri.sde.sdk.sg;

/**
 * A collection of state for a sweep operation.
 */
class SweepState
{
  int[] leftIndexes = null;
  int[] rightIndexes = null;
  int[] sortedIndexes;
  int[] marks = null;
  int[] orders = null;
  int[] ranks;
  SweepCursor[] cursors = null;
  int count = 0;
  int capacity = 0;
  StagedShape leftList = new StagedShape();
  StagedShape rightList = new StagedShape();
  boolean leftClosed = false;
  boolean rightClosed = false;

}
