package com.lanvadex.generator.app;

import com.lanvadex.generator.api.Buffer;
import com.lanvadex.generator.api.Serial;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Test helper: writes files of the renderer stand-in's format and processes templates through a
 * FlashEnvironment in preview mode.
 */
public class Templates
{
	/** Writes the lines into the folder and returns the file. */
	public static File write(File folder, String name, String... lines) throws Exception
	{
		File file = new File(folder, name);
		Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes("UTF-8"));
		return file;
	}

	/** A FlashEnvironment in preview mode, logging everything. */
	public static FlashEnvironment preview(CacheManager cacheManager)
	{
		return new FlashEnvironment(3, true, new Serial(), null, cacheManager);
	}

	/** Processes the template with "name=value" parameters; the movie's bytes, or null. */
	public static byte[] process(FlashEnvironment env, File template, String... params) throws Exception
	{
		Vector parameters = new Vector();
		for (String param : params)
			parameters.addElement(param.split("=", 2));
		return bytes(env.processTemplate(template, parameters));
	}

	/** The bytes of a Buffer, read chunk by chunk as the servlet sends them, and the Buffer released; or null. */
	public static byte[] bytes(Buffer buffer) throws Exception
	{
		if (buffer == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < buffer.getBufferCount(); i++)
			out.write(buffer.getBuffer(i));
		buffer.release();
		return out.toByteArray();
	}

	/** Processes the template; the movie as text. */
	public static String movie(FlashEnvironment env, File template, String... params) throws Exception
	{
		return new String(process(env, template, params), "UTF-8");
	}
}
