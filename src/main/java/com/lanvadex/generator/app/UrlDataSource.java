package com.lanvadex.generator.app;

import com.lanvadex.generator.platform.Mac;
import com.lanvadex.generator.protocol.fgjava.FgjavaURLConnection;
import com.lanvadex.generator.utils.Tokenizer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

/**
 * Reads the table of data a command works on from a file or a URL: one record a line, fields
 * separated by commas (a backslash escapes the next character), the first line holding the column
 * names.
 */
public class UrlDataSource {

	private FlashEnvironment environment = null;

	/**
	 * Sets the environment whose template folder, data encoding and GenInfo the reading uses.
	 *
	 * @param environment The environment of the command.
	 */
	public void setEnvironment(FlashEnvironment environment) {
		this.environment = environment;
	}

	/**
	 * Reads the data of a source.
	 *
	 * @param source A URL (any scheme Java opens, fgjava: and fgjdbc: included) or a file path,
	 * which is relative to the template's folder unless absolute. Except for fgjava:, whose class
	 * is handed the environment's GenInfo, and fgjdbc:, which keeps its own results, the data is
	 * fetched through the cache manager's media data when the environment has a cache manager.
	 * @return Row 0 the column names, then one row a record, each as long as row 0; null when the
	 * source cannot be read or holds no line.
	 */
	public String[][] getData(String source) {
		if (source == null || source.length() == 0)
			return null;
		InputStream input = null;
		try {
			Object media = null;
			CacheManager cacheManager = (environment != null) ? environment.getCacheManager() : null;
			String scheme = source.toLowerCase();
			if (cacheManager != null && !scheme.startsWith("fgjava:") && !scheme.startsWith("fgjdbc:"))
				media = cacheManager.getMediaData(environment, source, false);
			input = (media instanceof byte[]) ? new ByteArrayInputStream((byte[])media) : open(source);
			if (input == null)
				return null;
			String encoding = (environment != null) ? environment.getDataEncoding() : null;
			BufferedReader reader = new BufferedReader((encoding != null && encoding.length() > 0)
				? new InputStreamReader(input, encoding) : new InputStreamReader(input));
			Vector rows = new Vector();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.trim().length() == 0)
					continue;
				Vector fields = new Vector();
				Tokenizer tokenizer = new Tokenizer(line);
				for (String field = tokenizer.nextToken(); field != null; field = tokenizer.nextToken())
					fields.addElement(field);
				rows.addElement(fields);
			}
			if (rows.size() == 0)
				return null;
			int columns = ((Vector)rows.elementAt(0)).size();
			String[][] data = new String[rows.size()][columns];
			for (int i = 0; i < data.length; i++) {
				Vector fields = (Vector)rows.elementAt(i);
				for (int j = 0; j < columns; j++)
					data[i][j] = (j < fields.size()) ? (String)fields.elementAt(j) : "";
			}
			return data;
		} catch (Exception e) {
			return null;
		} finally {
			try { if (input != null) input.close(); }
			catch (Exception e) {}
		}
	}

	/**
	 * Opens the source as a URL, or else as a file.
	 */
	private InputStream open(String source) throws Exception {
		URL url = null;
		try {
			url = new URL(source);
		} catch (MalformedURLException e) {
			File file = resolveFile(source);
			return (file != null) ? new FileInputStream(file) : null;
		}
		URLConnection connection = url.openConnection();
		if (connection instanceof FgjavaURLConnection && environment != null)
			((FgjavaURLConnection)connection).setGenInfo(environment.getGenInfo());
		return connection.getInputStream();
	}

	/**
	 * Resolves a file path as CacheManager does: the Mac form first, then a relative path against
	 * the template's folder. Null unless it names an existing file.
	 */
	private File resolveFile(String filePath) {
		File file;
		Mac mac = Mac.getMac();
		if (mac != null) {
			filePath = mac.makeJavaPretty(filePath);
			file = new File(filePath);
			if (!file.exists() || !file.isFile())
				file = new File(filePath.substring(1));
		} else
			file = new File(filePath);
		if (!file.isAbsolute() && environment != null && environment.getDirectory() != null)
			file = new File(environment.getDirectory(), file.getPath());
		return (file.exists() && file.isFile()) ? file : null;
	}
}
