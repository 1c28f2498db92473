package com.lanvadex.generator.app;

import java.util.Collections;
import java.util.Vector;

/**
 * Sorts a Vector of GenCacheEntry objects in place, in the order of GenCacheExpireComparator2.
 */
class GenCacheExpireComparator
{
	public void Sort(Vector entries)
	{
		Collections.sort(entries, new GenCacheExpireComparator2());
	}
}
