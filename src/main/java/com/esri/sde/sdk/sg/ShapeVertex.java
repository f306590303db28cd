package com.esri.sde.sdk.sg;

/**
 * A shape point used as an envelope corner.
 */
class ShapeVertex extends SgSimpleShapePoint
{
}
