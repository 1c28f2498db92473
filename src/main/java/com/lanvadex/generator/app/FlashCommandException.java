package com.lanvadex.generator.app;

/**
 * Thrown by a command that cannot run; FlashEnvironment logs it and goes on with the next command.
 */
public class FlashCommandException extends Exception {

	public FlashCommandException(String message) {
		super(message);
	}
}
