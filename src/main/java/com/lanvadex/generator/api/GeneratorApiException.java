package com.lanvadex.generator.api;

/**
 * The checked failure of an API call.
 */
public class GeneratorApiException extends Exception
{
	public GeneratorApiException(String message) {
		super(message);
	}
}
