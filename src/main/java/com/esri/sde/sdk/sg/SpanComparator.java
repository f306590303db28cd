package com.esri.sde.sdk.sg;

/**
 * Orders Span by from x, from y, to x, then to y. Ties fall back to the pts position, so spans
 * that differ only by position keep their source order.
 */
class SpanComparator implements java.util.Comparator
{
    public int compare( Object firstObj, Object secondObj )
    {
        Span a = (Span)firstObj;
        Span b = (Span)secondObj;

        if ( a.from.get().x != b.from.get().x )
        {
            return a.from.get().x > b.from.get().x ? 1 : -1;
        }

        if ( a.from.get().y != b.from.get().y )
        {
            return a.from.get().y > b.from.get().y ? 1 : -1;
        }

        if ( a.to.get().x != b.to.get().x )
        {
            return a.to.get().x > b.to.get().x ? 1 : -1;
        }

        if ( a.to.get().y != b.to.get().y )
        {
            return a.to.get().y > b.to.get().y ? 1 : -1;
        }

        return a.pts.pos - b.pts.pos;
    } // compare
} // class SpanComparator
