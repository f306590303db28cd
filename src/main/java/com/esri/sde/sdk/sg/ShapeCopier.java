/*
 * Appends each visited shape to the shape held in the holder's value.
 */
package com.esri.sde.sdk.sg;

class ShapeCopier implements ShapeNode
{	
	public void visit(ObjectHolder dataObject, SgShape inShape) 
	{
		SgShape RtShape = (SgShape) dataObject.value ;
		ShapeFlags.appendShape(inShape, RtShape);
	}
}

; // ----- end of class ShapeCopier -----
