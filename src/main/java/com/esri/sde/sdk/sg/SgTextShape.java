/*
 * Converts a shape to text in two steps and throws on the first failure.
 */
package com.esri.sde.sdk.sg;

/**
 * Writes a shape as well-known text through WktText, the writer SgShape.toText uses.
 */
public class SgTextShape
{
	/** type is the text's geometry type code (4..27), or 0 to take it from the shape. */
	public String shapeToText(SgShape shape, int type)
	{
		IntHolder size = new IntHolder();
		StringBuffer text = new StringBuffer();
		// estimateWktSize fills size first. toWkt runs only if that succeeded, and it receives the
		// estimate. A nonzero code from either step becomes an SgException.
		int rc = WktText.estimateWktSize(shape, size);
		if (rc == 0)
			rc = WktText.toWkt(shape, new IntHolder(type), size.value, text);
		if (rc != 0)
			throw new SgException(rc);
		return text.toString();
	}
}
