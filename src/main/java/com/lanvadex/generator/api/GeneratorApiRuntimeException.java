package com.lanvadex.generator.api;

/**
 * The unchecked failure of an API call (Context, Serial, Sound).
 */
public class GeneratorApiRuntimeException extends RuntimeException
{
	public GeneratorApiRuntimeException(String message) {
		super(message);
	}
}
