package com.lanvadex.generator.app;

import com.lanvadex.generator.platform.Mac;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A cache of the data of URLs, kept under the URL as a String. A file: URL is read through
 * readURLLocalFile, any other is opened and its stream handed to readURLInputStream; each subclass
 * decides there what it keeps.
 */
public abstract class URLCache extends GenCache
{
	private final int kDefaultBufferSize	= 8192;

	private boolean mForce					= false;
	private boolean mCheckModifiedSince		= false;
	private int mDiskBufferSize				= 0;
	private int mNetBufferSize				= 0;

	/**
	 * @param maxsize Size in K.
	 * @param force Cache every fetch, not only those asked to.
	 * @param expire Default expiry in seconds.
	 * @param diskBufferSize Bytes read at a time from files; 0 is the default.
	 * @param netBufferSize Bytes read at a time from the network; 0 is the default.
	 */
	public URLCache(long maxsize, boolean force, boolean recycle, long expire,
					boolean checkModifiedSince, int diskBufferSize, int netBufferSize, CacheLog log)
	{
		super(maxsize, recycle, expire, log);
		mForce = force;
		mCheckModifiedSince = checkModifiedSince;
		setBufferSize(diskBufferSize, netBufferSize);
	}

	/**
	 * @return The cached data of the URL, or null.
	 */
	public Object getURLData(URL url)
	{
		if (url == null)
		{
			return null;
		}
		return getCacheURL(url);
	}

	/**
	 * Reads the data of the URL, and caches it when the cache is enabled and forced or force is
	 * true.
	 *
	 * @param expire Expiry in seconds; 0 is the default expiry.
	 * @return The data, or null.
	 */
	public Object fetchURLData(URL url, boolean force, long expire) throws IOException
	{
		if (url == null)
		{
			return null;
		}
		if (url.getProtocol().equalsIgnoreCase("file"))
		{
			return readURLLocalFile(url, force, expire);
		}

		URLConnection connection = url.openConnection();
		InputStream input = connection.getInputStream();
		try
		{
			return readURLInputStream(url, input, connection.getContentLength(), mNetBufferSize, force, expire);
		}
		finally
		{
			input.close();
		}
	}

	protected Object getCacheURL(URL url)
	{
		return getCacheValue(url.toString());
	}

	protected boolean setCacheURL(URL url, Object value, long size, long expire)
	{
		if (url == null || !isCacheEnabled())
		{
			return false;
		}
		return setCacheValue(url.toString(), value, size, expire);
	}

	/**
	 * Reads the stream of a URL that is no file: URL.
	 *
	 * @param length The length of the data, or -1 if unknown.
	 * @param bufferSize Bytes read at a time; 0 is the default.
	 * @param force Cache the data even if the cache is not forced.
	 * @param expire Expiry in seconds.
	 */
	protected abstract byte[] readURLInputStream(URL url, InputStream input, long length,
					int bufferSize, boolean force, long expire) throws IOException;

	protected byte[] readURLLocalFile(URL url, boolean force, long expire) throws IOException
	{
		byte[] data = readFile(url.getPath());
		if (isCacheEnabled() && (getForce() || force))
		{
			setCacheURL(url, data, data.length, expire);
		}
		return data;
	}

	/**
	 * Reads the stream to its end.
	 *
	 * @param length The expected length, or -1 if unknown.
	 * @param bufferSize Bytes read at a time; 0 is the default.
	 */
	protected byte[] readInputStream(InputStream input, long length, int bufferSize) throws IOException
	{
		byte[] chunk = new byte[bufferSize > 0 ? bufferSize : kDefaultBufferSize];
		ByteArrayOutputStream data = new ByteArrayOutputStream(length > 0 && length < Integer.MAX_VALUE ? (int) length : chunk.length);
		int count;
		while ((count = input.read(chunk)) != -1)
		{
			data.write(chunk, 0, count);
		}
		return data.toByteArray();
	}

	protected byte[] readFile(String path) throws IOException
	{
		File file = new File(makeJavaPretty(path));
		FileInputStream input = new FileInputStream(file);
		try
		{
			return readInputStream(input, file.length(), mDiskBufferSize);
		}
		finally
		{
			input.close();
		}
	}

	protected String makeJavaPretty(String path)
	{
		Mac mac = Mac.getMac();
		if (mac != null)
		{
			return mac.makeJavaPretty(path);
		}
		return path;
	}

	public boolean getForce()
	{
		return mForce;
	}

	public void setForce(boolean force)
	{
		mForce = force;
	}

	public boolean getCheckModifiedSince()
	{
		return mCheckModifiedSince;
	}

	public void setCheckModifiedSince(boolean checkModifiedSince)
	{
		mCheckModifiedSince = checkModifiedSince;
	}

	public int getDiskBufferSize()
	{
		return mDiskBufferSize;
	}

	public int getNetBufferSize()
	{
		return mNetBufferSize;
	}

	public void setBufferSize(int diskBufferSize, int netBufferSize)
	{
		mDiskBufferSize = diskBufferSize;
		mNetBufferSize = netBufferSize;
	}
}
