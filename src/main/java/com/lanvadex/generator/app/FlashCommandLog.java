package com.lanvadex.generator.app;

/**
 * The log that FlashGenerator and FlashEnvironment both keep.
 */
public interface FlashCommandLog {

	public int logLevel();

	public void logMessage(String text);

	public void logMessage(String resourceName, String key, String extra);
}
