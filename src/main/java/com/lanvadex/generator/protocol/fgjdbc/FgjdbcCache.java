package com.lanvadex.generator.protocol.fgjdbc;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Process cache entries.  Cache entries used to
 * cache values until they expire.
 */
public class FgjdbcCache implements Runnable {

	private static int maxSize=1000000;
	private int totalLength=0;

	private Hashtable entries=null;
	private Thread cleaner=null;

	private static FgjdbcCache instance=null;

	static {
		if( instance == null ) {
			instance=new FgjdbcCache();
		}
	}

	/**
	 * Cache (hidden constructor).
	 */
	protected FgjdbcCache() {

		// Class hashtables
		entries=new Hashtable();

		// Thread to periodically cleanup expired entries
		cleaner=new Thread(this,"FgjdbcCache");
		cleaner.setDaemon(true);
		cleaner.start();

	}

	private synchronized void removeExpired() {
		long now=System.currentTimeMillis();
		Enumeration e=entries.elements();
		while( e.hasMoreElements() ) {
			FgjdbcCacheEntry entry=(FgjdbcCacheEntry)e.nextElement();
			if( entry.expires < now ) {
				entries.remove(entry.key);
				totalLength-=entry.length;
			}
		}
	}

	protected void finalize() throws Throwable {
	}

	/**
	 * Get the cache instance.
	 */
	public static FgjdbcCache getCache() {
		return instance;
	}

	/**
	 * Get a cached value.
	 * @return String Cached value or null.
	 */
	public synchronized String getCacheValue(String driver, String url, String user, String password, String sql) {
		String key=driver+"|"+url+"|"+user+"|"+password+"|"+sql;
		FgjdbcCacheEntry entry=(FgjdbcCacheEntry)entries.get(key);
		return (entry!=null)?entry.value:null;
	}

	/**
	 * Clean loop to cull expired cache values.
	 */
	public void run() {
		while( cleaner != null ) {
			try {
				Thread.sleep(1000);
				removeExpired();
			} catch( InterruptedException e ) {
			}
		}
	}

	/**
	 * Set a cached value if it can fit.
	 */
	public synchronized void setCacheValue(String driver, String url, String user, String password, String sql, String value, int seconds) {
		String key=driver+"|"+url+"|"+user+"|"+password+"|"+sql;
		int len=value.length();

		if( (totalLength+len) < maxSize ) {
			if( getCacheValue(driver, url, user, password, sql)==null ) {
				FgjdbcCacheEntry entry=new FgjdbcCacheEntry();
				entry.key=key;
				entry.value=value;
				entry.length=len;
				entry.expires=System.currentTimeMillis()+(seconds*1000L);
				entries.put(entry.key,entry);
				totalLength+=len;
			}
		}
	}

}
