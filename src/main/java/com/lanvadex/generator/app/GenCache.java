package com.lanvadex.generator.app;

import com.lanvadex.generator.platform.Mac;
import com.lanvadex.generator.utils.GenUtils;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Keeps GenCacheEntry objects in mIndex under entry.key. Sizes and expiry are held in bytes and
 * milliseconds, while the public getters and setters work in K (×1000) and seconds (×1000).
 */
public class GenCache
{
	protected Hashtable mIndex			= null;

	/**
	 * The sum of entry.size over everything in mIndex. It stays correct only while every put and
	 * every remove goes through setCacheEntry and removeCacheEntry.
	 */
	protected long mCurrentSize			= 0;
	protected CacheLog mLog				= null;

	protected final String kLineBreak	= "\r\n";
	
	private boolean mLocked				= false;

	protected long mMaxSize				= 0;
	protected boolean mRecycle			= true;
	protected long mDefaultExpire		= 0;
	protected boolean mDynamicMaintanence = true;
	
	/**
	 * -1 is at or below any log level of zero or more, so messages at this level pass the level
	 * check in logCacheMessage.
	 */
	private final int FORCE_LEVEL		= -1;
	/////////////////////////////////////
	
	//Lifecycle support
	public GenCache(long maxsize, boolean recycle, long expire, CacheLog log)
	{
		mLog = log;
		// mLog is assigned first so the setters below can already log. They run while mIndex is
		// still null, so freeCacheSpace returns 0; with mMaxSize starting at 0 it would have
		// nothing to free anyway.
		logCacheMessage(getResString("CreatingCache"), 1);
		
		setMaxSize(maxsize);
		setRecycle(recycle);
		setDefaultExpire(expire);

		mIndex = new Hashtable();
	}

	protected void dispose()
	{
		purge();
	}
	
	protected boolean existsCacheEntry(GenCacheEntry entry)
	{
		if (entry == null)
		{
			return false;
		}

		// check if value of same key exists
		// (no need to check size/expiration of old one)
		if (getCacheValue(entry.key) != null)
		{
			return true;
		}
		return false;
	}
	
	protected void expireCacheEntries()
	{
		if (mIndex == null)
		{
			return;
		}
		
		GenCacheEntry entry = null;
		Enumeration e = mIndex.elements();
		//removing objects from Hashtable does NOT affect Enumeration of it
		//elements, so the code is valid
		while (e.hasMoreElements())
		{
			entry = (GenCacheEntry) e.nextElement();
			if (isCacheEntryExpired(entry))
			{
				// removeCacheEntry ignores every call while the cache is locked, so expired
				// entries stay in the index until it is unlocked.
				removeCacheEntry(entry);
			}
		}
	}
	
	protected void finalize() throws Throwable
	{
		logCacheMessage(getResString("DeletingCache"), 1);
		dispose();
		mIndex = null;
	}

	//this method will free 'count' items, regardless of their sizes
	protected synchronized long freeCacheItems(int count)
	{
		if (mIndex == null)
		{
			return 0;
		}
		
		//trying to purge expired items and see if it would suffice
		int size = mIndex.size();
		expireCacheEntries();
		// The number of entries expiry removed, e.g. 12 before and 9 after gives 3.
		long removed = size - mIndex.size();
		if (removed > count)
		{
			return removed;
		}
		
		//sorting index's elements by expire least
		Vector sortedItems;
		if(GenUtils.isJava2())
		{
			sortedItems = new Vector(mIndex.values());
			// Entries are removed in the comparator's order: whatever sorts first is dropped
			// first.
			Collections.sort(sortedItems, new GenCacheExpireComparator2());
		} 
		else
		{
			sortedItems = GenUtils.hashtableToVector(mIndex);
			new GenCacheExpireComparator().Sort(sortedItems);
		}

		//expiring 'count' items
		GenCacheEntry entry = null;
		Enumeration e = sortedItems.elements();
		int freed = 0;
		while (e.hasMoreElements() && freed < count)
		{
			entry = (GenCacheEntry) e.nextElement();
			removeCacheEntry(entry);
			freed++;
			// removed already includes the expired items, so the returned total can exceed count.
			removed++;
		}
		logCacheMessage(getResString("FreedItems") + Long.toString(removed), 1);
		return removed;
	}
		
	//this method frees 'size' bytes of memory, returning # of memory freed
	protected synchronized long freeCacheSpace(long size)
	{
		if (mIndex == null)
		{
			return 0;
		}
		
		// size is in bytes and is logged in K with integer division, so 2500 shows as "2K".
		logCacheMessage(getResString("RequestFree") + Long.toString(size/1000) + "K", 3);
		
		//trying to purge expired items and see if it would suffice
		long freed = mCurrentSize;
		expireCacheEntries();
		freed -= mCurrentSize;
		if (freed >= size)
		{
			return freed;
		}
		
		//sorting index's elements
		Vector sortedItems;
		if(GenUtils.isJava2())
		{
			sortedItems = new Vector(mIndex.values());
			Collections.sort(sortedItems, new GenCacheExpireComparator2());
		} 
		else
		{
			sortedItems = GenUtils.hashtableToVector(mIndex);
			new GenCacheExpireComparator().Sort(sortedItems);
		}

		//expiring 'size' amount of memory
		long startSize = mCurrentSize + freed;
		GenCacheEntry entry = null;
		Enumeration e = sortedItems.elements();
		while (e.hasMoreElements())
		{
			entry = (GenCacheEntry) e.nextElement();
			removeCacheEntry(entry);
			// This is measured from startSize, the size before expiry, so bytes expiry freed count.
			freed = startSize - mCurrentSize;
			if (freed >= size)
			{
				logCacheMessage(getResString("Freed") + Long.toString(freed/1000) + "K", 1);
				return freed;
			}
		}
		if (freed > 0)
		{
			logCacheMessage(getResString("Freed") + Long.toString(freed/1000) + "K", 1);
		}
		else
		{
			logCacheMessage(getResString("Freed") + getResString("None"), 1);
		}
		// If removing every entry still does not reach size, the result is 0 even when some bytes
		// were freed. canStore then refuses the entry.
		return 0;
	}

	protected synchronized Object getCacheValue(Object key)
	{
		if (mIndex == null)
		{
			return null;
		}

		Object value = null;
		GenCacheEntry entry = (GenCacheEntry) mIndex.get(key);

		if (entry != null)
		{
			// A missing or invalid value, or an expired entry, is removed here and the lookup
			// returns null.
			if (verifyCacheValue(entry))
			{
				if (!isCacheEntryExpired(entry))
				{
					value = entry.value;
					logCacheMessage(getResString("FoundValue") + entry.key, 4);
					entry.hits++;
					logCacheMessage(getResString("HitCount") + entry.hits, 5);
				}
				else
				{
					removeCacheEntry( entry );
				}
			}
			else
			{
				//in this case, cache cannot be trusted and the entry is dropped
				removeCacheEntry(entry);
			}
		}
		return value;
	}

	public long getDefaultExpire()
	{
		return mDefaultExpire / 1000;
	}

	public synchronized boolean getLock()
	{
		return mLocked;
	}

	public long getMaxSize()
	{
		//return cache size in K
		return mMaxSize / 1000;
	}

	public boolean getRecycle()
	{
		return mRecycle;
	}

	protected String getResString(String resString)
	{
		String theString = "";
		
		final String BundlePath = "com.lanvadex.generator.app.CacheData";
		Locale deflocale = Locale.getDefault();
		// The bundle is looked up again on every call. A key missing from it makes getString throw
		// MissingResourceException.
		ResourceBundle rb = ResourceBundle.getBundle(BundlePath, deflocale);
		theString = rb.getString(resString);

		return theString;
	}

	/**
	 * Caching is off on the Mac platform, in a limited environment, or when the max size is 0.
	 */
	public boolean isCacheEnabled()
	{
		if (Mac.getMac() != null)
		{
			return false;
		}

		if (FlashEnvironment.isLimited())
		{
			return false;
		}
		
		if (mMaxSize != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	protected boolean isCacheEntryExpired(GenCacheEntry entry)
	{
		// Find out if a cache entry has expired.

		// We can't trust the system clock to move forward,
		// so we can't keep a separate count of time as expiration
		// may never be triggered if the clock has changed behavior.
		// That means that every cache entry must be checked
		// every time.

		long millis = System.currentTimeMillis();

		// canStore replaces an expiry of 0 with mDefaultExpire, so a stored entry keeps 0 only
		// when the default is also 0.
		if (entry.expires == 0)
		{
			// This entry never expires
			return false;
		}

		// Example: time 1000 with expires 5000 becomes expired once the clock passes 6000 ms. A
		// clock set back keeps the entry longer.
		if (entry.time + entry.expires < millis)
		{
			logCacheMessage(getResString("Expired") + entry.key, 5);
			return true;
		}
		else
		{
			return false;
		}
	}

	protected void logCacheMessage(String message, int level)
	{
		logCacheMessage(message, true, level);
	}
	private void logCacheMessage(String message, boolean stamp, int level)
	{
		// Write a message to our log.
		
		if (mLog != null)
		{
			// Force flag allows a special write to the
			// cache log even if the cache is disabled.
			// The flag is cleared again right after the write.
			if (level == FORCE_LEVEL)
			{
				mLog.setForce(true);
			}
			
			if (level <= mLog.getLevel())
			{
				mLog.logMessage(message, stamp);
			}
			
			if (level == FORCE_LEVEL)
			{
				mLog.setForce(false);
			}
		}
	}

	public void logHitCounts()
	{
		if (mIndex == null)
		{
			return;
		}

		boolean nothing = true;
		
		GenCacheEntry entry = null;
		Enumeration e = mIndex.elements();
		if (e == null)
		{
			return;
		}
		logCacheMessage(getResString("LogHitCounts"), FORCE_LEVEL);
		while (e.hasMoreElements())
		{
			entry = (GenCacheEntry) e.nextElement();
			// Every key is cast to String here; any other key type throws ClassCastException.
			logCacheMessage((String) entry.key, FORCE_LEVEL);
			logCacheMessage(getResString("HitCount") + entry.hits, FORCE_LEVEL);
			nothing = false;
		}
		if(nothing)
		{
			logCacheMessage(getResString("None"), FORCE_LEVEL);
		}
	}

	public void purge()
	{
		if (mIndex == null)
		{
			return;
		}
		
		GenCacheEntry entry = null;
		Enumeration e = mIndex.elements();
		if (e == null)
		{
			return;
		}
			
		while (e.hasMoreElements())
		{
			entry = (GenCacheEntry) e.nextElement();
			// While the cache is locked, each removal is ignored, so the index keeps all its
			// entries.
			removeCacheEntry(entry);
		}

		logCacheMessage(getResString("Purged"), 2);
	}

	protected synchronized void removeCacheEntry(GenCacheEntry entry)
	{
		if (mIndex == null)
		{
			return;
		}
		
		// The lock blocks removals as well as additions, including those from expiry,
		// freeCacheSpace and purge.
		if (mLocked)
		{
			logCacheMessage(getResString("CacheLockedGet") + entry.key, 3);
			return;
		}
		
		if (entry != null)
		{
			// The detailed messages are only built when the log level
			// is high enough for them to be seen.
			if (mLog != null)
			{
				if (mLog.getLevel() >= 3)
				{
						logCacheMessage(getResString("RemovingCacheEntry") + entry.key, 3);

						StringBuffer buf = new StringBuffer();
					
						buf.append(getResString("Size")).append(Long.toString(entry.size / 1000))
						.append(" K,").append(getResString("Time")).append(DateFormat.getDateTimeInstance().
						format(new Date(entry.time))).append(",").append(getResString("Expires"))
						.append(Long.toString(entry.expires / 1000)).append(getResString("Seconds"));
					
						logCacheMessage(buf.toString(), 5);
					}
				}
			// Must stay paired with the put and add in setCacheEntry, or mCurrentSize drifts from
			// the index contents.
			mCurrentSize -= entry.size;
			mIndex.remove(entry.key);
		}
	}

	protected synchronized void removeCacheValue(Object key)
	{
		if (mIndex == null)
		{
			return;
		}

		GenCacheEntry entry = (GenCacheEntry) mIndex.get(key);
		if (entry != null)
		{
			removeCacheEntry(entry);
		}
	}

	protected synchronized boolean setCacheEntry(GenCacheEntry entry)
	{
		if (mIndex == null)
		{
			return false;
		}

		//Locked by fscommand
		if (mLocked)
		{
			logCacheMessage(getResString("CacheLockedSet") + entry.key, 3);
			return false;
		}
		
		// A live entry under the same key is never replaced. The caller has to removeCacheValue
		// first.
		if (existsCacheEntry(entry))
		{
			return false;
		}

		//try clear some space
		if (canStore(entry))
		{
			// The detailed messages are only built when the log level
			// is high enough for them to be seen.
			if (mLog != null)
			{
				if (mLog.getLevel() >= 3)
				{
					logCacheMessage(getResString("AddingCacheEntry") + entry.key, 3);

					StringBuffer buf = new StringBuffer();
					
					buf.append(getResString("Size")).append(Long.toString(entry.size / 1000))
					.append(" K,").append(getResString("Time")).append(DateFormat.getDateTimeInstance().
					format(new Date(entry.time))).append(",").append(getResString("Expires"))
					.append(Long.toString(entry.expires / 1000)).append(getResString("Seconds"));
					
					logCacheMessage(buf.toString(), 5);
					
				}
			}
			mIndex.put(entry.key, entry);
			mCurrentSize += entry.size;

			return true;
		}
		else
		{
			return false;
		}
	}

	//try clear some space: returns false if not allowed to clear  
	//off does't fit into cache RAM
	private boolean canStore(GenCacheEntry entry)
	{
		boolean result = false;
		if (entry != null && entry.value != null)
		{
			result = true;
			if (entry.expires == 0)
			{
				entry.expires = mDefaultExpire;
			}
			
			//if entry does't fit, try 'compress' cache to fit it in
			long shortfall = mCurrentSize + entry.size - mMaxSize;
			if (shortfall > 0)
			{
				if (!mRecycle || !mDynamicMaintanence)
				{
					result = false;
				}
				else if (freeCacheSpace(shortfall) < shortfall)
				{
					result = false;
				}
			}
		}
		return result;
	}

	protected synchronized boolean setCacheValue(Object key, Object value, long size, long expires)
	{
		GenCacheEntry entry = new GenCacheEntry();

		entry.key = key;
		entry.value = value;
		entry.size = size;
		entry.time = System.currentTimeMillis();
		// expires arrives in seconds and is stored in ms. 0 means canStore applies the default
		// expiry.
		entry.expires = expires * 1000;
		entry.hits = 0;
		return setCacheEntry(entry);
	}

	public void setDefaultExpire(long seconds)
	{
		// Call with 0 to disable default expiration
		if (seconds < 0)
		{
			// Negative values clamp to 0, which turns default expiry off.
			seconds = 0;
		}

		mDefaultExpire = seconds * 1000;

		logCacheMessage(getResString("SetDefaultExpire") + Long.toString(seconds) + getResString("Seconds"), 2);
	}

	public synchronized void setLock(boolean state)
	{
		mLocked = state;
		
		logCacheMessage(getResString("SetLock") + new Boolean(state).toString(), 2);
	}

	public void setMaxSize(long size)
	{
		// Size is in K
		if (size < 0)
		{
			size = 0;
		}

		// Convert size to bytes
		size *= 1000;

		// reduce memory, if necessary
		if (mDynamicMaintanence && size < mMaxSize)
		{
			freeCacheSpace(mMaxSize - size);
		}
		mMaxSize = size;

		// Log size
		logCacheMessage(getResString("SetMaxSize") + Long.toString(mMaxSize / 1000) + "K", 2);
	}

	public void setRecycle(boolean state)
	{
		mRecycle = state;
		
		logCacheMessage(getResString("SetRecycle") + new Boolean(mRecycle).toString(), 2);
	}

	protected boolean verifyCacheValue(GenCacheEntry entry)
	{
		return entry.value != null;
	}
}
