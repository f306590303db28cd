package com.esri.sde.sdk.sg;

/**
 * Shared state for the setup steps. index and length start at 0, and bytes, bars and field are
 * null until set.
 */
class ParseState
{
  byte[] bytes = null;
  IntBuffer intBuffer = new IntBuffer();
  Mask flags = new Mask();
  int index = 0;
  int length = 0;
  int gridSize;
  int[] bars = null;
  IntArrayHolder levels = new IntArrayHolder();
  int identity = 0;
  int scalar = 0;
  int mask = 0;
  int[][] field = null;
}
