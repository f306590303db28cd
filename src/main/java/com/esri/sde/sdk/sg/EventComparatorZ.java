/*
 * Adds z as a final key for events that are equal in plan order.
 */
package com.esri.sde.sdk.sg;

/**
 * Same order as EventComparator, with z breaking its ties.
 */
class EventComparatorZ extends EventComparator
{
  public int compare( Object o1, Object o2 )
  {
    int order = super.compare( o1, o2 );
    if ( order != 0 )
      return order;

    long az = ( ( OverlayEvent ) o1 ).point.z;
    long bz = ( ( OverlayEvent ) o2 ).point.z;
    // Compares rather than subtracts, so large z values cannot overflow.
    return az < bz ? -1 : az > bz ? 1 : 0;
  }
}
