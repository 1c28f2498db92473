package com.lanvadex.generator.app;

import java.util.Comparator;

/**
 * Orders GenCacheEntry objects by the moment they expire, soonest first; entries that never expire
 * come last, and of two that expire together the older comes first.
 */
class GenCacheExpireComparator2 implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		GenCacheEntry entry1 = (GenCacheEntry) o1;
		GenCacheEntry entry2 = (GenCacheEntry) o2;

		int result = Long.compare(expiry(entry1), expiry(entry2));
		if (result == 0)
		{
			result = Long.compare(entry1.time, entry2.time);
		}
		return result;
	}

	private long expiry(GenCacheEntry entry)
	{
		if (entry.expires == 0)
		{
			return Long.MAX_VALUE;
		}
		return entry.time + entry.expires;
	}
}
