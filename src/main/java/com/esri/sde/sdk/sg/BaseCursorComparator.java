package com.esri.sde.sdk.sg;

import java.util.Comparator;

/**
 * Base class for Comparators used in sweeping algorithms.
 */
class BaseCursorComparator implements Comparator
{
	/**
	 * Treats every pair as equal; subclasses replace this with a real ordering.
	 */
	public int compare(Object a, Object b)
	{
		return 0;
	}
}
