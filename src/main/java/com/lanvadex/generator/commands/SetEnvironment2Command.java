package com.lanvadex.generator.commands;

/**
 * The SetEnvironment command under its second name. Only the first of either in a script runs.
 */
public class SetEnvironment2Command extends SetEnvironmentCommand
{
}
