/*
 * Orders Edge objects by the absolute value of their area, smallest first, so areas of opposite
 * sign but equal size compare as 0.
 */
package com.esri.sde.sdk.sg;

class GMagnitudeComparator implements java.util.Comparator
{
    public int compare( Object firstObj, Object secondObj )
    {
        Edge a = (Edge)firstObj;
        Edge b = (Edge)secondObj;

        if ( Math.abs(a.area) > Math.abs(b.area) )
        {
            return 1;
        }
        else if ( Math.abs(a.area) < Math.abs(b.area) )
        {
            return -1;
        }
        return 0;
    } // compare
} // class GMagnitudeComparator
