// Stands in for the host admin tool, which is not available: reads and writes its property files.
package com.livesoftware.jrunadmin;

import com.livesoftware.util.OrderedProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Loads and saves Java property files, keeping the order of their entries.
 */
public class JRunPropertyReaderWriter
{
	/**
	 * Returns the properties of the file, or none if there is no such file yet.
	 */
	public OrderedProperties loadProperties(String fileName)
	{
		OrderedProperties properties = new OrderedProperties();
		if (new File(fileName).exists())
		{
			try (InputStream in = new FileInputStream(fileName))
			{
				properties.load(in);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
		return properties;
	}

	public void saveProperties(OrderedProperties properties, String fileName, String comments) throws IOException
	{
		try (OutputStream out = new FileOutputStream(fileName))
		{
			properties.store(out, comments);
		}
	}
}
