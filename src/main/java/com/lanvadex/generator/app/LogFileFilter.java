package com.lanvadex.generator.app;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files of one log: "name.ext" and its rotated copies "name_N.ext" (N from 1, as
 * GenLogFile writes it). Other names are refused, since GenLogFile would give them index 0 and
 * rotation would rename them over name_1.ext.
 */
class LogFileFilter implements FilenameFilter
{
	private GenLogFile logFile = null;

	public LogFileFilter(GenLogFile logFile)
	{
		this.logFile = logFile;
	}

	public boolean accept(File dir, String name)
	{
		if (name.equals(logFile.getName() + logFile.getExtension()))
		{
			return true;
		}

		GenLogFile file = new GenLogFile(new File(dir, name));
		return file.verify() && file.getIndex() > 0 &&
			name.equals(logFile.getName() + "_" + file.getIndex() + logFile.getExtension());
	}
}
