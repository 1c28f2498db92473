package com.lanvadex.generator.protocol.fgjdbc;

/**
 * A cached query result, kept until it expires.
 */
class FgjdbcCacheEntry {

	String key=null;		// driver|url|user|password|sql
	String value=null;
	int length=0;		// characters of value
	long expires=0;		// milliseconds

}
