package com.lanvadex.generator.protocol.fgjava;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler of the "fgjava:" URLs.  The JDK finds it through the system property
 * java.protocol.handler.pkgs=com.lanvadex.generator.protocol.
 */
public class Handler extends URLStreamHandler {

	/*	Opens a connection that runs the Java class named by the URL.  */
	protected URLConnection openConnection(URL u) throws IOException
	{
		return new FgjavaURLConnection(u);
	}
}
