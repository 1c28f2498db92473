package com.lanvadex.generator.protocol.fgjdbc;

import java.sql.Connection;

/**
 * A shared connection, kept until it expires.
 */
class FgjdbcShareEntry {

	String key=null;		// driver|url|user|password
	String driver=null;
	Connection connection=null;
	long expires=0;		// milliseconds
	int refCount=0;		// users of the connection

}
