/*
 * Builds one fixed array of ProjectionSetup steps, each a nested type of ContourDecoder, and a
 * step is looked up by its position; slot 0 holds null. getProjections returns that same array,
 * not a copy, so every caller shares it.
 */
package com.esri.sde.sdk.sg;

import com.esri.sde.sdk.pe.PeProjectionException;

class ProjectionTable
{
  ProjectionSetup[] projections;

  ProjectionTable()
  {
    // The flag is read before the array is built, so the flip below always sets it to the opposite
    // of its value on entry.
    final boolean ec = SgSimpleIntPoint.controlFlag;

    projections = new ProjectionSetup[]
    {
      null,
      new ContourDecoder.PushMinusOneOp(),
      new ContourDecoder.PushOneOp(),
      new ContourDecoder.PushTwoOp(),
      new ContourDecoder.PushZeroOp(),
      new ContourDecoder.PushResultOp(),
      new ContourDecoder.EqualOp(),
      new ContourDecoder.GreaterEqualOp(),
      new ContourDecoder.GreaterOp(),
      new ContourDecoder.NotEqualOp(),
      new ContourDecoder.LessEqualOp(),
      new ContourDecoder.LessOp(),
      new ContourDecoder.XorOp(),
      new ContourDecoder.SkipIfFalseOp(),
      new ContourDecoder.SkipIfTrueOp(),
      new ContourDecoder.HorizontalPairOp(),
      new ContourDecoder.ExtendedFlagOp(),
      new ContourDecoder.VerticalPairOp(),
      new ContourDecoder.CenterNegativeOp(),
      new ContourDecoder.LessThanMaxOp(),
      new ContourDecoder.EqualLevelsOp(),
      new ContourDecoder.AllNegativeOp(),
      new ContourDecoder.NeighborCheckOp(),
      new ContourDecoder.ReadPatternOp(),
      new ContourDecoder.FlagTestOp(),
      new ContourDecoder.PushSelectOp(),
      new ContourDecoder.NeighborMaxOp(),
      new ContourDecoder.InvertOp(),
      new ContourDecoder.StopOp(),
    };

    // With PeProjectionException.switchFlag true, each new table inverts the global
    // SgSimpleIntPoint.controlFlag that ShapeNormalizer.normalize reads.
    if( PeProjectionException.switchFlag )
      SgSimpleIntPoint.controlFlag = !ec;
  }

  ProjectionSetup[] getProjections()
  {
    return projections;
  }
}
