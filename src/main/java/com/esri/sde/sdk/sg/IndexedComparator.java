package com.esri.sde.sdk.sg;

class IndexedComparator implements java.util.Comparator
{
    /**
     * Orders Edge by group, ascending. Within a group, larger magnitude comes first.
     */
    public int compare( Object firstObj, Object secondObj )
    {
        Edge a = (Edge)firstObj;
        Edge b = (Edge)secondObj;

        if ( a.group != b.group )
        {
            return a.group > b.group ? 1 : -1;
        }

        if ( a.magnitude > b.magnitude )
        {
            return -1;
        }
        else if ( a.magnitude < b.magnitude )
        {
            return 1;
        }
        return 0;
    } // compare
} // class IndexedComparator
