/*
 * Gives Span objects a total order for sorting, reading the current point of each span's from and
 * to cursors.
 */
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

        if ( a.from.current().x != b.from.current().x )
        {
            // Each coordinate step returns only -1 or 1 from a comparison, so the sign never
            // depends on the size of the difference.
            return a.from.current().x > b.from.current().x ? 1 : -1;
        }

        if ( a.from.current().y != b.from.current().y )
        {
            return a.from.current().y > b.from.current().y ? 1 : -1;
        }

        if ( a.to.current().x != b.to.current().x )
        {
            return a.to.current().x > b.to.current().x ? 1 : -1;
        }

        if ( a.to.current().y != b.to.current().y )
        {
            return a.to.current().y > b.to.current().y ? 1 : -1;
        }

        // Equal endpoints fall back to the position in pts. For example, positions 3 and 5 give
        // -2, so the span at 3 sorts first.
        return a.pts.index - b.pts.index;
    } // compare
} // class SpanComparator
