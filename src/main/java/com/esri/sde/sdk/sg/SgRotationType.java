/*
 * Wraps an int rotation code that package code reads through the value field.
 */
package com.esri.sde.sdk.sg;

/**
 * Point order requested when reading a shape's points (2 reverses it).
 */
public class SgRotationType
{
    int value;

    public SgRotationType(int value)
    {
        this.value = value;
    }
}
