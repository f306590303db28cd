package com.esri.sde.sdk.sg;

/**
 * Receives the shape type code read from a binary shape.
 */
class SgESRIBinaryShapeType
{
    int value;
}
