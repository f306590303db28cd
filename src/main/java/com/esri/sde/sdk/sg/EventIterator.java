/*
 * get() reads the event at index and get(k) the one k entries further on, so index 2 with k 3
 * reads entry 5.
 */
package com.esri.sde.sdk.sg;

/**
 * A position in an array of overlay events; callers move it by writing index. The array is shared.
 */
class EventIterator
{
	OverlayEvent[]	items;
	int				index;

	void set(OverlayEvent[] items, int index)
	{
		this.items = items;
		this.index = index;
	}

	OverlayEvent get()
	{
		return items[index];
	}

	OverlayEvent get(int k)
	{
		return items[index + k];
	}
}
