// Stands in for the host admin tool, which is not available: the tool as its pages see it.
package com.livesoftware.jrunadmin;

/**
 * The admin tool handed to each page by PropertyPage.init.
 */
public class JRunAdmin
{
	private final JRunPropertyReaderWriter readerWriter = new JRunPropertyReaderWriter();

	public JRunPropertyReaderWriter getJrunPropertyReaderWriter()
	{
		return readerWriter;
	}
}
