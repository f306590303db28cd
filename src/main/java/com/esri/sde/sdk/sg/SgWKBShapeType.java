/*
 * Holds a type code as an output value: a reader stores the code in value, and getValue returns it
 * afterwards.
 */
package com.esri.sde.sdk.sg;

/**
 * Receives the geometry type code read from well-known binary.
 */
public class SgWKBShapeType
{
    int value;

    public SgWKBShapeType()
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
