package com.lanvadex.generator.api;

import com.lanvadex.generator.app.Templates;

import java.nio.charset.StandardCharsets;

/**
 * Reads movies and images back as the servlets stream them: chunk by chunk.
 */
final class Movies
{
	private Movies()
	{
	}

	/** The text of the Buffer, which is released. */
	static String text(Buffer buffer) throws Exception
	{
		return new String(Templates.bytes(buffer), StandardCharsets.UTF_8);
	}

	static String written(Script script) throws Exception
	{
		return text(script.writeBuffer());
	}

	/** The movie written after the object is placed into an empty one, as a command places it. */
	static String placed(GenObject object) throws Exception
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
