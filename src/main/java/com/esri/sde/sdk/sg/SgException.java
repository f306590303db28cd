/*
 * An unchecked exception that carries a nonzero engine return code; the message includes the code
 * and getCode returns it.
 */
package com.esri.sde.sdk.sg;

/**
 * Failure of a shape operation, carrying the engine's error code; unchecked.
 */
public class SgException extends RuntimeException
{
    private final int code;

    public SgException(int code)
    {
        super("sg error " + code);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
