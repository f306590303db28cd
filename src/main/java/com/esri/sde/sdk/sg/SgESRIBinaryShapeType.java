/*
 * Holds a type code as an output value: a reader stores the code in value, and getValue returns it
 * afterwards.
 */
package com.esri.sde.sdk.sg;

/**
 * Receives the shape type code read from a binary shape.
 */
public class SgESRIBinaryShapeType
{
    int value;

    public SgESRIBinaryShapeType()
    {
    }

    /**
     * The type code the last read filled in.
     */
    public int getValue()
    {
        return value;
    }
}
