package com.lanvadex.generator.protocol.fgjdbc;

/**
 * Exclusive access state of one JDBC driver class.
 */
class FgjdbcDriver {

	String driver=null;	// driver class name
	boolean lock=false;	// exclusive access to the driver
	Thread owner=null;	// thread holding the exclusive access
	int waitCount=0;	// threads waiting for the exclusive access

}
