/*
 * Wraps an int build-mode code, which package code reads through the code field.
 */
package com.esri.sde.sdk.sg;

/**
 * Code of the way a shape is built from its points.
 */
public class SgShapeBuildMode
{
    int code;

    public SgShapeBuildMode(int code)
    {
        this.code = code;
    }
}
