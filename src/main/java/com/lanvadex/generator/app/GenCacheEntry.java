package com.lanvadex.generator.app;

/**
 * One entry of a GenCache, kept in its index under key.
 */
class GenCacheEntry
{
	Object key		= null;
	Object value	= null;
	/** Bytes. */
	long size		= 0;
	/** When it was stored, in ms since the epoch. */
	long time		= 0;
	/** Its lifetime in ms from time; 0 never expires. */
	long expires	= 0;
	int hits		= 0;
}
