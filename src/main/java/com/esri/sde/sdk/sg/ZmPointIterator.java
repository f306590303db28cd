/*
 * Gives indexed access into a QuadKey array held by reference. get() reads items[index] and throws
 * outside the array.
 */
package com.esri.sde.sdk.sg;

/**
 * A position in an array of points with z and m; callers move it by writing index. The array is
 * shared.
 */
class ZmPointIterator
{
	QuadKey[]	items;
	int			index;

	void set(QuadKey[] items, int index)
	{
		this.items = items;
		this.index = index;
	}

	QuadKey get()
	{
		return items[index];
	}
}
