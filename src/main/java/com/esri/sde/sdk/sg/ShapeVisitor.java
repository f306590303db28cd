/*
 * Single-method callback taking a source object, a ShapeSink and an index.
 */
package com.esri.sde.sdk.sg;

interface ShapeVisitor {
    void visit(Object source, ShapeSink sink, int index);
}
