/*
 * Sizes the output first, fills a byte array of that size, then copies the bytes into a stream.
 * Either step's nonzero code becomes an SgException.
 */
package com.esri.sde.sdk.sg;

import java.io.ByteArrayOutputStream;

/**
 * Writes a shape in the binary shape format through ShapeBinaryCodec, the writer SgShape.toBinary
 * uses.
 */
public class SgBinaryShape
{
	public static ByteArrayOutputStream shapeToBinary(SgShape shape) throws SgException
	{
		IntHolder size = new IntHolder();
		int rc = ShapeBinaryCodec.computeEsriBinarySize(shape, size);
		// The array is allocated even when sizing failed. The write is then skipped and the sizing
		// code is thrown below.
		byte[] bytes = new byte[size.value];
		if (rc == 0)
			rc = ShapeBinaryCodec.writeEsriBinary(shape, bytes.length, size, bytes);
		if (rc != 0)
			throw new SgException(rc);
		ByteArrayOutputStream out = new ByteArrayOutputStream(size.value);
		// size is passed to the writer, so the number of bytes copied is whatever value the writer
		// leaves there.
		out.write(bytes, 0, size.value);
		return out;
	}
}
