/*
 * Wraps geometry failures. The int constructor turns code 5 into the message "sg error 5", and the
 * SgException constructor keeps the original exception as its cause.
 */
package com.esri.sde.sdk.geom;

import com.esri.sde.sdk.sg.SgException;

/**
 * Failure of a geometry operation, naming the shape library's error code where there is one.
 */
public class SeGeometryException extends Exception
{
	public SeGeometryException()
	{
	}

	public SeGeometryException(int code)
	{
		super("sg error " + code);
	}

	public SeGeometryException(String message)
	{
		super(message);
	}

	public SeGeometryException(SgException cause)
	{
		super(cause.getMessage(), cause);
	}
}
