/*
 * Orders ShapeBuffer objects by the absolute value of their tolerance field, smallest magnitude
 * first, so values differing only in sign compare as equal (0).
 */
package com.esri.sde.sdk.sg;

class FMagnitudeComparator implements java.util.Comparator
{
    public int compare( Object firstObj, Object secondObj )
    {
        ShapeBuffer a = (ShapeBuffer)firstObj;
        ShapeBuffer b = (ShapeBuffer)secondObj;

        if ( Math.abs(a.tolerance) > Math.abs(b.tolerance) )
        {
            return 1;
        }
        else if ( Math.abs(a.tolerance) < Math.abs(b.tolerance) )
        {
            return -1;
        }
        return 0;
    } // compare
} // class FMagnitudeComparator
