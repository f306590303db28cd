package com.esri.sde.sdk.sg;

/**
 * Shared state for the setup steps. offset and length start at 0, and bytes, parts and grid are
 * null until set.
 */
class ParseState
{
  byte[] bytes = null;
  IntBuffer header = new IntBuffer();
  Mask body = new Mask();
  int offset = 0;
  int length = 0;
  int countA;
  int[] parts = null;
  IntArrayHolder extent = new IntArrayHolder();
  int type = 0;
  int countC = 0;
  int countB = 0;
  int[][] grid = null;
}
