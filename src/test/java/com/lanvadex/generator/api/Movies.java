package com.lanvadex.generator.api;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads movies and images back as the servlets stream them: chunk by chunk.
 */
final class Movies
{
	private Movies()
	{
	}

	static String text(Buffer buffer) throws GeneratorApiException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < buffer.getBufferCount(); i++)
			out.writeBytes(buffer.getBuffer(i));
		assertEquals(buffer.getSize(), out.size());
		return out.toString(StandardCharsets.UTF_8);
	}

	static String written(Script script) throws GeneratorApiException
	{
		Buffer buffer = script.writeBuffer();
		try {
			return text(buffer);
		} finally {
			buffer.release();
		}
	}

	/** The movie written after the object is placed into an empty one, as a command places it. */
	static String placed(GenObject object) throws GeneratorApiException
	{
		Script movie = new Script();
		Matrix matrix = new Matrix();
		matrix.setXOffset(40);
		movie.insertObject(object, 0, 1, matrix, 1, matrix, null, "obj");
		String text = written(movie);
		movie.release();
		matrix.release();
		return text;
	}
}
