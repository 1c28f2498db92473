package com.lanvadex.generator.app;

import java.util.Properties;

/**
 * The parameters of one command of a template, read from its command string.
 */
public class CommandProperties extends Properties {

	/**
	 * Reads a command string: one "name=value" a line; a line without '=' is passed over. Names are lower-cased, values are kept as
	 * written (braces, commas, backslashes and URLs stay for the command to read), and a parameter
	 * the string does not hold stays absent.
	 *
	 * @param commandString The command string of a command clip.
	 * @exception InvalidCommandException When no "command" is given.
	 */
	public void parseCommand(String commandString) throws InvalidCommandException {
		if (commandString == null)
			throw new InvalidCommandException("no command string");
		String[] lines = commandString.split("\r\n|\r|\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int equals = line.indexOf('=');
			if (equals == -1)
				continue;
			put(line.substring(0, equals).trim().toLowerCase(), line.substring(equals + 1));
		}
		if (getProperty("command") == null)
			throw new InvalidCommandException("no command in: " + commandString);
	}
}
