/*
 * Serves a URL's content by treating its path as a Java class name, loading that class by
 * reflection and asking one of its static methods for an InputStream. The query string is decoded
 * into a Hashtable of name/value strings and passed to that method. connect strips the query and
 * one leading slash, then openStream loads the class through a static cache. It first tries
 * getStreamEx(Hashtable, GenInfo) with the GenInfo from setGenInfo, and falls back to
 * getStream(Hashtable) when that yields null. getInputStream connects on its first call.
 */
package com.lanvadex.generator.protocol.fgjava;

import com.lanvadex.generator.utils.GenInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class FgjavaURLConnection extends URLConnection {

	 /**
	  * Stays null unless setGenInfo is called before connecting; it is passed as the second
	  * argument to getStreamEx.
	  */
	 private GenInfo genInfo=null; 

	FgjavaURLConnection(URL u)   {
		super(u); // this will set the url to u
	}

	/*	Loads the class named by the URL path and opens its stream, passing the decoded query parameters.  */
	public void connect() throws java.io.IOException
	{
		String f = url.getFile();
		String stripped = stripQuery(f); // will throw IllegalArgumentException if f is null
		String className;
		// Expects a non-empty path: for "/a.b.C?x=1" the class name becomes "a.b.C".
		if (stripped.charAt(0) == '/')
		{
			className = stripped.substring(1, stripped.length());
		}
		else className = stripped;

		// Passes the unstripped file because parseQuery finds the '?' itself; without one it
		// returns an empty table.
		inputStream  = openStream(className, parseQuery(f));

		if (inputStream == null)
			throw new java.io.IOException("Error processing Java stream in URL: " + url.toExternalForm());

		connected = true;
	}

	InputStream inputStream;

	/*	Opens a communications link to the resource referenced by this URL, if this has not already been established.  */
	public synchronized InputStream getInputStream() throws java.io.IOException
	{
		// Only the first call connects; later calls return the same stream object.
		if (!connected) connect();
		return inputStream;
	}

    private InputStream openStreamEx(Class instanceClass, Hashtable parameters) throws java.io.IOException
	{
		InputStream stream = null;
		try {
			Class[] paramTypes = new Class[2];
			paramTypes[0] = Class.forName("java.util.Hashtable");
			paramTypes[1] = Class.forName("com.lanvadex.generator.utils.GenInfo");
			// getMethod finds only public methods, and invoke with a null target calls them as
			// static methods.
			Method m = instanceClass.getMethod("getStreamEx", paramTypes);

			Object[] params = new Object[2];
			params[0] = parameters;
			params[1] = genInfo;

			stream = (InputStream)m.invoke(null, params);
		} catch (InvocationTargetException ite) {
			// Exceptions thrown inside getStreamEx become IOException. Any other failure, such as
			// the method being absent, leaves stream null so that openStream tries getStream.
			throw new java.io.IOException("Class loading failed for class " + instanceClass.getName() + ": InvocationTargetException");
		} catch (Exception ee) {
		} catch (Error ee) {}

		 return stream;
	}

	protected static Hashtable loadedClasses;

	private synchronized static Class loadClass(String className) throws java.io.IOException
	{
		// The cache is created lazily and guarded by the class lock of this static synchronized
		// method, so each class name is looked up once per JVM.
		if (loadedClasses == null) loadedClasses = new Hashtable();

		try {
			Class instanceClass = (Class)loadedClasses.get(className);
	
			if (instanceClass == null)
			{
				instanceClass = Class.forName(className);
				loadedClasses.put(className, instanceClass);
			}
			return instanceClass; 
		}
		catch (java.lang.ClassNotFoundException cnfe) { throw new java.io.IOException("Class loading failed for class " + className + ": ClassNotFoundException");  }
		catch (java.lang.ClassCastException cce) { throw new java.io.IOException("Class loading failed for class " + className + ": ClassCastException");  }
		catch (Exception e) { throw new java.io.IOException("Class loading failed for class " + className + ": Exception");  }
	}


	private static String stripQuery(String fileName)
	{
		if (fileName == null) throw new IllegalArgumentException();
		
		int i = fileName.indexOf('?');
		// With no '?' the whole string is kept.
		if (i == -1) i = fileName.length();

		return fileName.substring(0, i);
	}

	private static String decode(String s, StringBuffer tempBuffer)
	{
		// The buffer is shared between calls from parseQuery, so it is cleared first; toString
		// returns a separate String.
		tempBuffer.setLength(0);
		
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '+': tempBuffer.append(' '); break;
				case '%':
					try
					{
						// Two hex digits become one char, and i skips past them: "%41" gives 'A'.
						// A short or non-hex escape such as "%4" or "%zz" is reported as
						// IllegalArgumentException.
						tempBuffer.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 0x10));
						i += 2;
					}
					catch (NumberFormatException | IndexOutOfBoundsException e)
					{
						throw new IllegalArgumentException();
					}
					break;
				default:
						tempBuffer.append(c);
			}
		}
		return tempBuffer.toString();
	}

	public static Hashtable parseQuery(String query)
	{
		if (query == null) throw new IllegalArgumentException();

		Hashtable hash = new Hashtable();
		int i = query.indexOf('?');
		if (i > -1)
		{
			query = query.substring(i + 1, query.length());

			StringBuffer tempBuffer = new StringBuffer();
			StringTokenizer tok = new StringTokenizer(query, "&");
			while (tok.hasMoreTokens())
			{
				String pair = tok.nextToken();
				int sep = pair.indexOf('=');
				// Pairs with no '=' or with an empty name are skipped, so "a=1&b&=2" yields only
				// a→1. A repeated name keeps its last value.
				if (sep > 0)
				{
					String name = pair.substring(0, sep);
					name = decode(name, tempBuffer);
					
					String value = pair.substring(sep + 1, pair.length());
					value = decode(value, tempBuffer);

					hash.put(name, value);
				}
			}
			return hash;
		}
		else
		return hash;
	}
	
	private InputStream openStream(String className, Hashtable parameters) throws java.io.IOException
	{ 
		InputStream stream = null;
		Class instanceClass = loadClass(className);		// load a class with the given name
		if (instanceClass != null)
		{
			stream = openStreamEx(instanceClass, parameters);
			// A null from getStreamEx sends the request to the single-argument getStream instead.
			if (stream == null)
			{
				try
				{
					Class[] paramTypes = new Class[1];
					paramTypes[0] = Class.forName("java.util.Hashtable");
					Method m = instanceClass.getMethod("getStream", paramTypes);
	
					Object[] params = new Object[1];
					params[0] = parameters;
					
					stream = (InputStream)m.invoke(null, params);
				}
				catch (ClassNotFoundException cnfe)	{ throw new java.io.IOException("Class loading failed for class " + className + ": ClassNotFoundException"); }
				catch (NoSuchMethodException nsme)	{ throw new java.io.IOException("Class loading failed for class " + className + ": NoSuchMethodException"); }
				catch (IllegalAccessException iae)	{ throw new java.io.IOException("Class loading failed for class " + className + ": IllegalAccessException"); }
				catch (IllegalArgumentException iae){ throw new java.io.IOException("Class loading failed for class " + className + ": IllegalArgumentException"); }
				catch (InvocationTargetException ite){ throw new java.io.IOException("Class loading failed for class " + className + ": InvocationTargetException"); }
			}
		}
		return (stream); 
	}

	public void setGenInfo(GenInfo gi)
	{
		genInfo = gi;
	}
}
