package com.lanvadex.generator.protocol.fgjdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

public class FgjdbcShare implements Runnable {

	private Hashtable connections=null;
	private Hashtable drivers=null;
	private Thread cleaner=null;

	private static FgjdbcShare instance=null;

	static {
		if( instance==null ) {
			instance=new FgjdbcShare();
		}
	}

	/**
	 * Share (hidden constructor).
	 */
	protected FgjdbcShare() {

		// Class hashtables
		connections=new Hashtable();
		drivers=new Hashtable();

		// Thread to periodically cleanup expired connections and locks
		cleaner=new Thread(this, "FgjdbcShare");
		cleaner.setDaemon(true);
		cleaner.start();

	}

	private synchronized void removeExpired() {
		long now=System.currentTimeMillis();
		Enumeration e=connections.elements();
		while( e.hasMoreElements() ) {
			FgjdbcShareEntry entry=(FgjdbcShareEntry)e.nextElement();
			if( ((entry.expires<now) && (entry.refCount<1)) || ((now-entry.expires) > 120000) ) {
				connections.remove(entry.key);
				try {
					entry.connection.close();
				} catch( SQLException e_SQLException ) {
				}
			}
		}
	}

	protected void finalize() throws Throwable {
	}

	/**
	 * Force exclusive access to a particular driver.
	 * Will wait until access is available.
	 * @param exclusive <B>true</B> for exclusive for driver,
	 *  <B>false</B> for normal operation.  If exclusive
	 *  requested, will wait until it gets it.
	 */
	public synchronized Connection getConnection(String driver, String url, String user, String password, boolean exclusive, int timeout, int verbosity, PrintWriter out) {

		Connection conn=null;

		// See if anything is known about this driver
		FgjdbcDriver driverInfo=(FgjdbcDriver)drivers.get(driver);

		// Setup new driver info if needed
		if( driverInfo == null ) {
			driverInfo=new FgjdbcDriver();
			driverInfo.driver=driver;
			driverInfo.lock=exclusive;
			driverInfo.owner=null;
			driverInfo.waitCount=0;
			drivers.put(driverInfo.driver,driverInfo);
		}

		// Exclusive locking
		if( driverInfo.lock ) {
			while( driverInfo.owner != null ) {
				try {
					driverInfo.waitCount++;
					wait(0);
				} catch( InterruptedException e ) {
				} finally {
					driverInfo.waitCount--;
				}
			}
			driverInfo.owner=Thread.currentThread();
		}

		// See if there's an outstanding connection in the cache
		if( timeout > 0 ) {
			long now=System.currentTimeMillis();
			String key=driver+"|"+url+"|"+user+"|"+password;
			FgjdbcShareEntry entry=(FgjdbcShareEntry)connections.get(key);
			if( (entry!=null) && (entry.expires>now) ) {
				conn=entry.connection;
				entry.refCount=entry.refCount+1;
			}
		}

		// Newly connected in cache?
		if( conn==null ) {

			// Nope, setup new connection
			try {
				Class.forName(driver);
				conn=DriverManager.getConnection(url,user,password);
			} catch( SQLException e ) {
				if( (out != null) && (verbosity > 0) ) {
					out.println("");
					out.println("\t*** SQL: Exception ***");
					out.println("");
					while( e != null ) {
						out.println("\tSQLState: "+e.getSQLState());
						out.println("\tMessage:  "+e.getMessage());
						out.println("\tVendor:   "+e.getErrorCode());
						out.println("");
						e=e.getNextException();
					}
				}
				conn=null;
			} catch( ClassNotFoundException e ) {
				if( out != null ) {
					out.println("");
					out.println("\t*** SQL: Exception ***");
					out.println("");
					out.println("\tMessage:  "+e.getMessage());
					out.println("");
				}
				conn=null;
			}


			// Add to cache
			if( (conn!=null) && (timeout > 0) ) {
				FgjdbcShareEntry entry=new FgjdbcShareEntry();
				entry.key=driver+"|"+url+"|"+user+"|"+password;
				entry.driver=driver;
				entry.connection=conn;
				entry.expires=System.currentTimeMillis()+(timeout*1000L);
				entry.refCount=1;
				FgjdbcShareEntry old=(FgjdbcShareEntry)connections.put(entry.key,entry);
				if( (old!=null) && (old.refCount<1) ) {
					try {
						old.connection.close();
					} catch( SQLException e_SQLException ) {
					}
				}
			}

		}

		// Release lock on failure
		if( conn == null ) {
			driverInfo.owner=null;
			if( driverInfo.waitCount > 0 ) {
				notifyAll();
			}
		}

		return conn;
	}

	/**
	 * Get the share instance.
	 */
	public static FgjdbcShare getShare() {
		return instance;
	}

	/**
	 * Release a connection.  Decrements the reference count
	 * of its cache entry; the connection is closed if it is
	 * not cached, or if its entry has expired and is no
	 * longer referenced.
	 */
	public synchronized void releaseConnection(String driver, Connection conn) {
		long now=System.currentTimeMillis();
		Enumeration e=connections.elements();
		while( e.hasMoreElements() ) {
			FgjdbcShareEntry entry=(FgjdbcShareEntry)e.nextElement();
			if( conn == entry.connection ) {
				entry.refCount-=1;
				if( (entry.refCount<1) && (entry.expires<now) ) {
					connections.remove(entry.key);
				} else {
					conn=null;
				}
				break;
			}
		}
		try {
			if( conn!=null ) {
				conn.close();
			}
		} catch( SQLException e_SQLException ) {
		}

		// Exclusive locking
		FgjdbcDriver driverInfo=(FgjdbcDriver)drivers.get(driver);
		if( (driverInfo != null) && driverInfo.lock ) {
			driverInfo.owner=null;
			if( driverInfo.waitCount > 0 ) {
				notifyAll();
			}
		}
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

}
