/*
 * Groups reusable working storage: three byte arrays, sort entries, triangles, two point arrays
 * and arcs with their counts, two indexes and three staged shapes. Every array starts with length
 * zero and every count and index at zero, so no slot can be written until an array is replaced by
 * a longer one.
 */
package com.esri.sde.sdk.sg;

class ScratchBuffers
{
  byte[] byteBufferA;
  byte[] byteBufferB;
  byte[] byteBufferC;
  SortEntry[] sortEntries;
  int sortCount;
  Triangle[] triangles;
  int triangleCount;
  SgSimpleIntPoint[] pointBuffer;
  EdgeRecord[] arcs;
  int arcCount;
  SgSimpleIntPoint[] pointBufferB;
  int indexA;
  int indexB;
  StagedShape bufferN;
  StagedShape bufferO;
  StagedShape bufferP;

  ScratchBuffers()
  {
    byteBufferA = new byte[0];
    byteBufferB = new byte[0];
    byteBufferC = new byte[0];
    sortEntries = new SortEntry[0];
    sortCount = 0;
    triangles = new Triangle[0];
    triangleCount = 0;
    pointBuffer = new SgSimpleIntPoint[0];
    arcs = new EdgeRecord[0];
    arcCount = 0;
    pointBufferB = new SgSimpleIntPoint[0];
    indexA = 0;
    indexB = 0;
    bufferN = new StagedShape();
    bufferO = new StagedShape();
    bufferP = new StagedShape();
  }
}
