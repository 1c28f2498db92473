package com.lanvadex.generator.app;

import java.io.File;
import java.util.Comparator;

/**
 * Orders log files by their numeric index, highest first: Cache_10.log, Cache_9.log, ...,
 * Cache_1.log, Cache.log. Rotation renames each file to the next index in this order, so no
 * rename meets a file that is still to be moved.
 */
class GenLogAlphaComparator2 implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		return Integer.compare(new GenLogFile((File) o2).getIndex(), new GenLogFile((File) o1).getIndex());
	}
}
