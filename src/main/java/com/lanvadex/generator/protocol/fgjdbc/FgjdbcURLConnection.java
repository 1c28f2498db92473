/*
 * Runs connect at most once per instance. It parses the URL's query string into arguments, and
 * when caching is asked for it returns the result FgjdbcCache holds, if there is one. Otherwise it
 * borrows a connection from FgjdbcShare, turns the query result into text, releases the connection
 * and stores the text in the cache. The whole text is kept in memory, and getInputStream calls
 * connect first when needed.
 */
package com.lanvadex.generator.protocol.fgjdbc;

import com.lanvadex.generator.utils.QueryStringParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Runs the SQL query of an URL
 * "fgjdbc:?driver=...&url=...&userid=...&password=...&query=..."
 * and gives its result as text: the column names, then one row a line,
 * a comma or backslash inside a value escaped with a backslash.
 * Optional: timeout (seconds a connection is shared), exclusive (true
 * for one user of the driver at a time), cache (seconds the result is kept).
 */
public class FgjdbcURLConnection extends URLConnection {

	/**
	 * Holds the whole result and stays null until connect succeeds.
	 */
	private InputStream inputStream=null;

	FgjdbcURLConnection(URL u) {
		super(u);
	}

	/**
	 * Runs the query, or takes its result from the cache.
	 */
	public void connect() throws IOException {
		// The inherited connected flag makes a second call return at once.
		if( connected ) {
			return;
		}
		String driver, dbUrl, user, password, query;
		int timeout, seconds;
		boolean exclusive;
		try {
			Hashtable args=new QueryStringParser().parse(url.getFile());
			driver=argument(args, "driver", "SQLMissingDrv");
			dbUrl=argument(args, "url", "SQLMissingURL");
			user=argument(args, "userid", "SQLMissingUserID");
			password=argument(args, "password", "SQLMissingPassword");
			query=argument(args, "query", "SQLMissingQuery");
			// A non-numeric timeout or cache value throws NumberFormatException, which is an
			// IllegalArgumentException, so it is reported as SQLInvalidArgument; an absent value
			// gives 0.
			timeout=number(args, "timeout");
			seconds=number(args, "cache");
			// Only "true", in any case, turns exclusive access on; an absent argument gives null
			// and so false.
			exclusive="true".equalsIgnoreCase((String)args.get("exclusive"));
		} catch( IllegalArgumentException e ) {
			throw error("SQLInvalidArgument", e);
		}

		String text=null;
		// A cache value of zero or less skips both the cache read and the cache write.
		if( seconds > 0 ) {
			text=FgjdbcCache.getCache().getCacheValue(driver, dbUrl, user, password, query);
		}
		if( text == null ) {
			FgjdbcShare share=FgjdbcShare.getShare();
			Connection conn=share.getConnection(driver, dbUrl, user, password, exclusive, timeout, 0, null);
			if( conn == null ) {
				throw error("SQLProcessError", null);
			}
			try {
				text=resultText(conn, query);
			} catch( SQLException e ) {
				throw error("SQLProcessError", e);
			} finally {
				// Releasing in finally returns the connection even when the query fails.
				share.releaseConnection(driver, conn);
			}
			if( seconds > 0 ) {
				FgjdbcCache.getCache().setCacheValue(driver, dbUrl, user, password, query, text, seconds);
			}
		}
		// getBytes encodes the text with the platform default charset.
		inputStream=new ByteArrayInputStream(text.getBytes());
		// Set only after success, so a failed connect is tried again on the next call.
		connected=true;
	}

	/**
	 * Gets the query's result as text.
	 */
	public synchronized InputStream getInputStream() throws IOException {
		if( !connected ) {
			connect();
		}
		return inputStream;
	}

	private String argument(Hashtable args, String name, String missingKey) throws IOException {
		String value=(String)args.get(name);
		if( value == null ) {
			throw error(missingKey, null);
		}
		return value;
	}

	private static int number(Hashtable args, String name) {
		String value=(String)args.get(name);
		return (value == null) ? 0 : Integer.parseInt(value.trim());
	}

	private IOException error(String key, Exception cause) {
		ResourceBundle resources=ResourceBundle.getBundle("com.lanvadex.generator.resources.ResourceData",
			Locale.getDefault());
		return new IOException(resources.getString(key)+url.toExternalForm(), cause);
	}

	private static String resultText(Connection conn, String query) throws SQLException {
		StringBuffer text=new StringBuffer();
		Statement statement=conn.createStatement();
		try {
			ResultSet rs=statement.executeQuery(query);
			ResultSetMetaData meta=rs.getMetaData();
			int columns=meta.getColumnCount();
			for( int i=1; i <= columns; i++ ) {
				appendValue(text, i, meta.getColumnLabel(i));
			}
			text.append('\n');
			while( rs.next() ) {
				for( int i=1; i <= columns; i++ ) {
					appendValue(text, i, rs.getString(i));
				}
				text.append('\n');
			}
		} finally {
			// Closing the statement also closes its result set.
			statement.close();
		}
		return text.toString();
	}

	private static void appendValue(StringBuffer text, int column, String value) {
		if( column > 1 ) {
			text.append(',');
		}
		// A null value writes nothing, so it reads back the same as an empty string.
		if( value != null ) {
			for( int i=0; i < value.length(); i++ ) {
				char c=value.charAt(i);
				if( (c == ',') || (c == '\\') ) {
					text.append('\\');
				}
				text.append(c);
			}
		}
	}

}
