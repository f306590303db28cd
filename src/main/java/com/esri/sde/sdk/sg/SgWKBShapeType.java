package com.esri.sde.sdk.sg;

/**
 * Receives the geometry type code read from well-known binary.
 */
class SgWKBShapeType
{
    int value;
}
