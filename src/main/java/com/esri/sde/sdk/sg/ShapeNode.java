/*
 * Declares one callback receiving an ObjectHolder and an SgShape.
 */
package com.esri.sde.sdk.sg;

interface ShapeNode
{
	public abstract void visit(ObjectHolder holder, SgShape shape);
}
