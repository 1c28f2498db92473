/*
 * Reads the whole stream of a non-file font URL into bytes through URLCache's reader. It stores
 * them under the URL when caching is enabled and either the cache or the call forces it; its log
 * lines carry a FontCache prefix.
 */
package com.lanvadex.generator.app;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Caches the bytes of external font files.
 */
public class FontCache extends URLCache
{
	public FontCache(long maxsize, boolean force, boolean recycle, long expire,
					 boolean checkModifiedSince, int diskBufferSize, int netBufferSize, CacheLog log)
	{
		super(maxsize, force, recycle, expire, checkModifiedSince, diskBufferSize, netBufferSize, log);
	}

	protected void logCacheMessage(String message, int level)
	{
		if (mLog != null)
		{
			super.logCacheMessage("FontCache: " + message, level);
		}
	}

	protected byte[] readURLInputStream(URL url, InputStream input, long length,
										int bufferSize, boolean force, long expire)
		throws IOException
	{
		byte[] result = readInputStream(input, length, bufferSize);

		if (result != null && isCacheEnabled() && (getForce() || force))
		{
			// The stored size is the byte count of the data read.
			setCacheURL(url, result, result.length, expire);
		}
		return result;
	}
}
