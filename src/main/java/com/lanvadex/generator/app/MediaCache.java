/*
 * Caches the bytes read from media URLs through URLCache and tags every cache log line with a
 * MediaCache: prefix. readURLInputStream reads the whole stream first and stores the result only
 * when the cache is enabled and either the force setting or ignoreExpires is set.
 */
package com.lanvadex.generator.app;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MediaCache extends URLCache
{
	public MediaCache(long maxsize, boolean recycle, boolean dynamicMaintanence,
	                  long expire, boolean allowforce,
					  int numChunks, int chunkSize, CacheLog log)
	{
		super(maxsize, recycle, dynamicMaintanence, expire, allowforce, numChunks, chunkSize, log);
	}
	
	protected void logCacheMessage(String message, int level)
	{
		// With no log attached, the prefixed string is never built.
		if (mLog != null)
		{
			//prefix log message
			message = new StringBuffer("MediaCache: ").append(message).toString();
			super.logCacheMessage(message, level);
		}
	}

	protected byte[] readURLInputStream(URL url, InputStream input, long millis,
										int connect, boolean ignoreExpires, long expire)
		throws IOException
	{
		byte[] result = readInputStream(input, millis, connect);

		//update cache
		if(result != null && isCacheEnabled() && (getForce() || ignoreExpires))
		{
			// The byte count of the read data is passed as the entry size that the cache limits
			// are measured against.
			setCacheURL(url, result, result.length, expire);
		}
		return result;
	}
}
