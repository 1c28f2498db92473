/*
 * Holds the settings of the request, font, media and file caches and of the cache log as public
 * fields with defaults, and lets them be read or written by name as strings. Both toString and set
 * turn a name into a position in kNames through indexOf and then switch on that position, so the
 * order of kNames and the case numbers of both switches must agree. The tc fields answer to the
 * fontCache names, mc to mediaCache, fc to fileCache and rc to requestCache.
 */
package com.lanvadex.generator.app;

/**
 * The settings of the caches and the cache log that CacheManager applies. Sizes are in K, expiry
 * in seconds (0 never expires), the log cycle in minutes (0 never rotates), buffer sizes in bytes
 * (0 is the default size).
 *
 * Each setting but the internal cache ones has a name, matched ignoring case, with or without the
 * "com.lanvadex.generator." prefix.
 */
public class CacheProperties
{
	/**
	 * Matched ignoring case and stripped before lookup, so COM.LANVADEX.GENERATOR.FontCacheForce
	 * and fontCacheForce both find index 5.
	 */
	private static final String kPrefix = "com.lanvadex.generator.";
	/**
	 * A name's position is its case number: there are 25 names, 0 to 24, so a new setting needs
	 * its name here and a case at the same index in both switches.
	 */
	private static final String kNames[] = {
		"requestCacheMaxSize", "requestCacheForce", "requestCacheDefaultExpire", "requestCacheRecycle",
		"fontCacheMaxSize", "fontCacheForce", "fontCacheDefaultExpire", "fontCacheRecycle",
		"fontCacheCheckModifiedSince",
		"mediaCacheMaxSize", "mediaCacheForce", "mediaCacheDefaultExpire", "mediaCacheRecycle",
		"mediaCacheCheckModifiedSince",
		"fileCacheMaxSize", "fileCacheForce", "fileCacheDefaultExpire", "fileCacheRecycle",
		"fileCacheCheckModifiedSince", "fileCacheLoadIndex",
		"cacheDiskBufferSize", "cacheNetBufferSize", "cacheLoggingLevel", "cacheLogCycle", "cacheLogMaxFiles"
	};

	public int logLevel						= 1;
	public long logCycle					= 0;
	public int logsMax						= 10;

	public long rcMaxSize					= 1000;
	public boolean rcForce					= false;
	public long rcDefaultExpire				= 0;
	public boolean rcRecycle				= true;

	public long tcMaxSize					= 1000;
	public boolean tcForce					= false;
	public long tcDefaultExpire				= 0;
	public boolean tcRecycle				= true;
	public boolean tcCheckModifiedSince		= true;

	public long mcMaxSize					= 1000;
	public boolean mcForce					= false;
	public long mcDefaultExpire				= 0;
	public boolean mcRecycle				= true;
	public boolean mcCheckModifiedSince		= true;

	public long fcMaxSize					= 10000;
	public boolean fcForce					= false;
	public long fcDefaultExpire				= 0;
	public boolean fcRecycle				= true;
	public boolean fcCheckModifiedSince		= true;
	public boolean fcLoad					= true;

	public int diskBufferSize				= 0;
	public int netBufferSize				= 0;

	/**
	 * These three have no name in kNames, so neither set nor toString reaches them; callers must
	 * use the fields directly.
	 */
	public boolean useInternalCaches		= false;
	public long itcMaxSize					= 1000;
	public long imcMaxSize					= 1000;

	/**
	 * @return The value of the named setting, or null for a name that is none.
	 */
	public String toString(String propertyName)
	{
		// A null or unknown name gives -1 from indexOf and falls to default, returning null.
		switch (indexOf(propertyName))
		{
			case 0: return String.valueOf(rcMaxSize);
			case 1: return String.valueOf(rcForce);
			case 2: return String.valueOf(rcDefaultExpire);
			case 3: return String.valueOf(rcRecycle);
			case 4: return String.valueOf(tcMaxSize);
			case 5: return String.valueOf(tcForce);
			case 6: return String.valueOf(tcDefaultExpire);
			case 7: return String.valueOf(tcRecycle);
			case 8: return String.valueOf(tcCheckModifiedSince);
			case 9: return String.valueOf(mcMaxSize);
			case 10: return String.valueOf(mcForce);
			case 11: return String.valueOf(mcDefaultExpire);
			case 12: return String.valueOf(mcRecycle);
			case 13: return String.valueOf(mcCheckModifiedSince);
			case 14: return String.valueOf(fcMaxSize);
			case 15: return String.valueOf(fcForce);
			case 16: return String.valueOf(fcDefaultExpire);
			case 17: return String.valueOf(fcRecycle);
			case 18: return String.valueOf(fcCheckModifiedSince);
			case 19: return String.valueOf(fcLoad);
			case 20: return String.valueOf(diskBufferSize);
			case 21: return String.valueOf(netBufferSize);
			case 22: return String.valueOf(logLevel);
			case 23: return String.valueOf(logCycle);
			case 24: return String.valueOf(logsMax);
			default: return null;
		}
	}

	/**
	 * Sets the named setting. A value that is no number (for a number) or neither true nor false
	 * (for a flag) leaves the setting as it is.
	 *
	 * @return false if the name is no setting of the caches.
	 */
	public boolean set(String propertyName, String value)
	{
		int index = indexOf(propertyName);
		if (index < 0)
		{
			return false;
		}
		// A known name with a null value counts as handled: it returns true and changes nothing.
		if (value == null)
		{
			return true;
		}
		// Trimmed because parseLong and parseInt reject surrounding spaces; flag also compares the
		// trimmed text.
		value = value.trim();

		try
		{
			// For example fontCacheMaxSize with "2000" gives index 4 and sets tcMaxSize to 2000.
			switch (index)
			{
				case 0: rcMaxSize = Long.parseLong(value); break;
				case 1: rcForce = flag(value, rcForce); break;
				case 2: rcDefaultExpire = Long.parseLong(value); break;
				case 3: rcRecycle = flag(value, rcRecycle); break;
				case 4: tcMaxSize = Long.parseLong(value); break;
				case 5: tcForce = flag(value, tcForce); break;
				case 6: tcDefaultExpire = Long.parseLong(value); break;
				case 7: tcRecycle = flag(value, tcRecycle); break;
				case 8: tcCheckModifiedSince = flag(value, tcCheckModifiedSince); break;
				case 9: mcMaxSize = Long.parseLong(value); break;
				case 10: mcForce = flag(value, mcForce); break;
				case 11: mcDefaultExpire = Long.parseLong(value); break;
				case 12: mcRecycle = flag(value, mcRecycle); break;
				case 13: mcCheckModifiedSince = flag(value, mcCheckModifiedSince); break;
				case 14: fcMaxSize = Long.parseLong(value); break;
				case 15: fcForce = flag(value, fcForce); break;
				case 16: fcDefaultExpire = Long.parseLong(value); break;
				case 17: fcRecycle = flag(value, fcRecycle); break;
				case 18: fcCheckModifiedSince = flag(value, fcCheckModifiedSince); break;
				case 19: fcLoad = flag(value, fcLoad); break;
				case 20: diskBufferSize = Integer.parseInt(value); break;
				case 21: netBufferSize = Integer.parseInt(value); break;
				case 22: logLevel = Integer.parseInt(value); break;
				case 23: logCycle = Long.parseLong(value); break;
				// Reached only for index 24, since negative indices returned above and 0 to 23
				// have their own cases.
				default: logsMax = Integer.parseInt(value); break;
			}
		}
		catch (NumberFormatException e)
		{
		}
		// A value that fails to parse, including one too large for an int field such as
		// diskBufferSize, is swallowed above, so true means only that the name was known.
		return true;
	}

	private int indexOf(String propertyName)
	{
		if (propertyName == null)
		{
			return -1;
		}
		// A name shorter than the prefix fails this test and is looked up as given.
		if (propertyName.regionMatches(true, 0, kPrefix, 0, kPrefix.length()))
		{
			propertyName = propertyName.substring(kPrefix.length());
		}
		for (int i = 0; i < kNames.length; i++)
		{
			if (kNames[i].equalsIgnoreCase(propertyName))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only true or false, in any case, changes a flag; text such as yes or 1 returns the old
	 * value.
	 */
	private boolean flag(String value, boolean old)
	{
		if (value.equalsIgnoreCase("true"))
		{
			return true;
		}
		if (value.equalsIgnoreCase("false"))
		{
			return false;
		}
		return old;
	}
}
