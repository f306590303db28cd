/*
 * Comparator that sorts Edge objects by edgeIdx, lower index first.
 */
package com.esri.sde.sdk.sg;

class GOrdinalComparator implements java.util.Comparator
{
    /**
     * Orders Edge by order, ascending.
     */
    public int compare( Object firstObj, Object secondObj )
    {
        Edge a = (Edge)firstObj;
        Edge b = (Edge)secondObj;

        return a.edgeIdx > b.edgeIdx ? 1 : -1;
    } // compare
} // class GOrdinalComparator
