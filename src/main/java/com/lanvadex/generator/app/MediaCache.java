/*
 * Caches data read from URLs through the URLCache machinery, adding a prefix to its log lines.
 * readURLInputStream reads the whole stream. It then stores the bytes under the URL when caching
 * is enabled and either the cache-wide or the per-call force flag is set.
 */
package com.lanvadex.generator.app;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MediaCache extends URLCache
{
	public MediaCache(long maxsize, boolean force, boolean recycle,
	                  long expire, boolean checkModifiedSince,
					  int diskBufferSize, int netBufferSize, CacheLog log)
	{
		super(maxsize, force, recycle, expire, checkModifiedSince, diskBufferSize, netBufferSize, log);
	}
	
	protected void logCacheMessage(String message, int level)
	{
		if (mLog != null)
		{
			//prefix log message
			message = "MediaCache: " + message;
			// With no log, messages are dropped before the prefix is even built.
			super.logCacheMessage(message, level);
		}
	}

	protected byte[] readURLInputStream(URL url, InputStream input, long length,
										int bufferSize, boolean force, long expire)
		throws IOException
	{
		byte[] result = readInputStream(input, length, bufferSize);

		//update cache
		if(result != null && isCacheEnabled() && (getForce() || force))
		{
			// The stored size is the number of bytes actually read, not the length argument.
			setCacheURL(url, result, result.length, expire);
		}
		return result;
	}
}
