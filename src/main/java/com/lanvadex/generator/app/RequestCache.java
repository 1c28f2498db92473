package com.lanvadex.generator.app;

import com.lanvadex.generator.api.Buffer;
import com.lanvadex.generator.api.GeneratorApiException;

import java.io.ByteArrayOutputStream;

/**
 * Caches the results of requests under the request string. It keeps its own copy of each
 * result's bytes, since the caller releases the Buffer it sends, and hands out a new Buffer on
 * each hit.
 */
public class RequestCache extends GenCache
{
	private boolean mForce = false;

	/**
	 * @param maxsize Size in K.
	 * @param force Cache every request, not only those asked to.
	 * @param expire Default expiry in seconds.
	 */
	public RequestCache(long maxsize, boolean force, boolean recycle, long expire, CacheLog log)
	{
		super(maxsize, recycle, expire, log);
		mForce = force;
	}

	protected void logCacheMessage(String message, int level)
	{
		if (mLog != null)
		{
			super.logCacheMessage("RequestCache: " + message, level);
		}
	}

	/**
	 * Caches a copy of the result when the cache is enabled and forced or force is true. A forced
	 * add replaces the entry already kept for the request.
	 *
	 * @param expire Expiry in seconds; 0 is the default expiry.
	 * @return true if the result was cached.
	 */
	public boolean addRequest(String request, Buffer result, boolean force, long expire)
	{
		if (request == null || result == null || !isCacheEnabled() || !(mForce || force))
		{
			return false;
		}

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try
		{
			int count = result.getBufferCount();
			for (int i = 0; i < count; i++)
			{
				byte[] chunk = result.getBuffer(i);
				data.write(chunk, 0, chunk.length);
			}
		}
		catch (GeneratorApiException e)
		{
			logCacheMessage(e.toString(), 1);
			return false;
		}

		if (force)
		{
			removeCacheValue(request);
		}
		return setCacheValue(request, data.toByteArray(), data.size(), expire);
	}

	/**
	 * @return A new Buffer with the result cached for the request, or null.
	 */
	public Buffer getMatchingRequestBuffer(String request)
	{
		if (request == null)
		{
			return null;
		}
		byte[] data = (byte[]) getCacheValue(request);
		if (data == null)
		{
			return null;
		}

		Buffer buffer = null;
		try
		{
			buffer = new Buffer();
			buffer.write(data);
		}
		catch (GeneratorApiException e)
		{
			if (buffer != null)
			{
				buffer.release();
			}
			buffer = null;
			logCacheMessage(e.toString(), 1);
		}
		return buffer;
	}

	public boolean getForce()
	{
		return mForce;
	}

	public void setForce(boolean force)
	{
		mForce = force;
	}
}
