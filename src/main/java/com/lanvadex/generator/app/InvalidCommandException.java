package com.lanvadex.generator.app;

/**
 * Thrown for a command string that cannot be read; FlashEnvironment logs it and goes on with the
 * next command.
 */
public class InvalidCommandException extends Exception {

	public InvalidCommandException(String message) {
		super(message);
	}
}
