package com.lanvadex.generator.app;

import java.io.File;
import java.util.Arrays;

/**
 * Sorts log files in place, in the order of GenLogAlphaComparator2.
 */
class GenLogAlphaComparator
{
	public void Sort(File[] files)
	{
		Arrays.sort(files, new GenLogAlphaComparator2());
	}
}
