package com.lanvadex.generator.protocol.fgjdbc;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler of the "fgjdbc:" URLs.  The JDK finds it through the system
 * property java.protocol.handler.pkgs=com.lanvadex.generator.protocol.
 */
public class Handler extends URLStreamHandler {

	/**
	 * Opens a connection that runs the SQL query the URL gives.
	 */
	protected URLConnection openConnection(URL u) throws IOException {
		return new FgjdbcURLConnection(u);
	}

}
