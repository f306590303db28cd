/*
 * Holds three point cursors and an order value; clone gives new cursors set to the same arrays and
 * positions, so moving them leaves the original's cursors in place.
 */
package com.esri.sde.sdk.sg;

class Span implements Cloneable
{
    PointCursor from = new PointCursor();
    PointCursor to = new PointCursor();
    PointCursor pts = new PointCursor();
    int order = 0;

    public Object clone()
    {
        Span spn = new Span();
        spn.from.set( this.from.items, this.from.index );
        spn.to.set( this.to.items, this.to.index );
        spn.pts.set( this.pts.items, this.pts.index );
        spn.order = this.order;

        return spn;
    } // clone
} // class Span
