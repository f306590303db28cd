/*
 * Per-call working state: scratch output shape plus two cursors over vertex records.
 */
package com.esri.sde.sdk.sg;

class NormalizeContext
{
    SgShape shape = new SgShape();
    MarkedCursor sorted = new MarkedCursor();
    MarkedCursor ends = new MarkedCursor();
} // class NormalizeContext
