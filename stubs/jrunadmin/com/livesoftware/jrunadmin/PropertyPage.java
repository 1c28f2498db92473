// Stands in for the host admin tool, which is not available: a settings page the tool shows and saves.
package com.livesoftware.jrunadmin;

import com.livesoftware.util.OrderedProperties;

import java.awt.Component;

/**
 * A settings page of the admin tool. The tool calls init, then getPropertyFileName, getTitle and
 * getInterface to show the page, and on save writes getProperties() to getPropertyFileName() under
 * getPropertyComments().
 */
public abstract class PropertyPage
{
	public static final String NEWLINE = System.lineSeparator();

	// The admin tool that shows this page, set by init.
	protected JRunAdmin admin;

	public void init(JRunAdmin admin)
	{
		this.admin = admin;
	}

	public abstract Component getInterface();

	public abstract OrderedProperties getProperties();

	public abstract String getPropertyComments();

	public abstract String getPropertyFileName();

	public abstract String getTitle();
}
