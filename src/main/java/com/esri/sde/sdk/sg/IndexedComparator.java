/*
 * Orders Edge objects by ringID ascending, then within one ringID by signed area descending, so
 * the largest positive area comes first in each ring.
 */
package com.esri.sde.sdk.sg;

class IndexedComparator implements java.util.Comparator
{
    public int compare( Object firstObj, Object secondObj )
    {
        Edge a = (Edge)firstObj;
        Edge b = (Edge)secondObj;

        if ( a.ringID != b.ringID )
        {
            return a.ringID > b.ringID ? 1 : -1;
        }

        if ( a.area > b.area )
        {
            return -1;
        }
        else if ( a.area < b.area )
        {
            return 1;
        }
        return 0;
    } // compare
} // class IndexedComparator
