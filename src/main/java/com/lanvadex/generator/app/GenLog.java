/*
 * Appends lines to a log file, filtered by level or a force flag, and renames older copies to
 * numbered files on a timed cycle. Each write goes from logMessage to logMessages(String, String,
 * boolean), which builds the lines, then to logMessages(String[]). That calls canWrite, which
 * checks level and file and rotates if due, then writeLines appends. Rotation parses names with
 * GenLogFile, lists matching siblings through LogFileFilter, and renames or deletes each one.
 * lastCycleTime is shared state, updated only inside the synchronized isCycleDue.
 */
package com.lanvadex.generator.app;

import com.lanvadex.generator.utils.GenUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;

public class GenLog
{
	/**
	 * Used only when the line.separator system property is not set.
	 */
	private final String LINE_BREAK	= "\r\n";
	private int level					= 0;
	private File logFile				= null;
	/**
	 * Rotation period in milliseconds, set in minutes by setCycle; 0 disables rotation, e.g. 60
	 * minutes is stored as 3,600,000.
	 */
	private long cycle					= 0;
	/**
	 * Starts at construction time, so the first rotation comes one full cycle after the log is
	 * created.
	 */
	private long lastCycleTime			= 0;
	/**
	 * Highest index allowed; 0 means rotated files are never deleted.
	 */
	private int maxLogFiles				= 10;
	/**
	 * When set, canWrite lets messages through even at level 0 or below.
	 */
	private boolean forced				= false;
	
	public GenLog(int level)
	{
		setLevel(level);

		lastCycleTime = System.currentTimeMillis();
	}

	private synchronized boolean rotateLogs()
	{
		return rotateLogFiles();
	}

	private String timestamp()
	{
		Date now = new Date();
			
		StringBuffer buf = new StringBuffer(now.toString());
		buf.append(": ");
			
		return buf.toString();
	}

	public long getCycle()
	{
		return cycle / 1000 / 60;
	}

	public int getLevel()
	{
		return level;
	}

	public int getMaxLogFiles()
	{
		return maxLogFiles;
	}

	private boolean rotateFile(File file)
	{
		//lets rename it to log ver.2
		GenLogFile lf = new GenLogFile(file);
		
		//check if we can increment big file
		if(lf == null || !lf.verify())
		{
			return false;
		}

		//if we reached max # of log files, just kill this file
		if(maxLogFiles > 0 && lf.getIndex() >= maxLogFiles)
		{
			// The file is deleted instead of renamed and rotation goes on, e.g. with maxLogFiles
			// 10 a file whose index is 10 or more is removed.
			try
			{
				if (file.exists() && file.isFile())
				{
					file.delete();
				}
			}
			catch (Exception e)
			{
			}
			return true;
		}
		
		// Builds the same name with the index raised by one, so generator_2.log becomes
		// generator_3.log and an unsuffixed file becomes generator_1.log.
		File newFile = lf.increment();
		if(newFile == null)
		{
			return false;
		}
		
		//this should propertly overrite file with the same name
		if(!file.renameTo(newFile))
		{
			return false;
		}
		return true;
	}

	public void logMessage(String message)
	{
		logMessages(message, null, true);
	}

	public void logMessage(String message, boolean timeStamp)
	{
		logMessages(message, null, timeStamp);
	}

	/////
	public void logMessages(String message, String message2)
	{
		logMessages(message, message2, true);
	}

	public void logMessages(String message, String message2, boolean timeStamp)
	{
		if (message == null)
		{
			return;
		}

		String messages[] = new String[2];

		if (messages == null)
		{
			return;
		}

		messages[0] = "";
		
		if (timeStamp)
		{
			messages[0] = timestamp();
		}

		StringBuffer buf = new StringBuffer(messages[0]);

		//line break comes from the system property, with a fallback
		buf.append(message);
		buf.append(System.getProperty("line.separator", LINE_BREAK));
		messages[0] = buf.toString();
		// The second message is written as-is, with no timestamp or line break added.
		messages[1] = message2;
		logMessages(messages);
	}

	public void logMessages(String messages[])
	{
		if (messages == null)
		{
			return;
		}

		if (!canWrite())
		{
			return;
		}

		boolean success = true;
		try
		{
			writeLines(messages);
		}
		catch (Exception e)
		{
			System.out.println("Log file error: " + e);
			success = false;
		}

		if (!success)
		{
			// After a write failure, the first message still reaches standard output, following
			// the error text.
			System.out.println(messages[0]);
		}
	}

	private boolean canWrite()
	{
		//check if logging is enabled at current log level
		if (level <= 0 && !forced)
		{
			return false;
		}
		
		//check that file defined
		if (logFile == null)
		{
			return false;
		}
		
		// Rotation runs before the write, so once the current file is renamed away, the triggering
		// line starts a new file at logFile's path.
		if (isCycleDue())
		{
			rotateLogs();
		}
		
		return true;
	}

	private boolean rotateLogFiles()
	{	
		GenLogFile lf = new GenLogFile(logFile);

		//check if we can increment big file
		if(lf == null || !lf.verify())
		{
			return false;
		}

		//isolating log files we are about to increment
		File parent = lf.getParentFile();
		if(parent == null)
		{
			return false;
		}
		LogFileFilter filter = new LogFileFilter(lf);
		if(filter == null)
		{
			return false;
		}

		File[] existingLogFiles = null;
		if(GenUtils.isJava2())
		{
			existingLogFiles = parent.listFiles(filter);
			if(existingLogFiles == null)
			{
				return false;
			}

			//sorting not necessary but handy
			Arrays.sort(existingLogFiles, new GenLogAlphaComparator2());
		}
		else {
		    	String[] fileNames = parent.list(filter);
		    	if(fileNames == null || fileNames.length == 0)
		    	{
				return false;
		    	}
		    	existingLogFiles = GenUtils.makeFileArray(parent, fileNames);
		    	if(existingLogFiles == null || existingLogFiles.length == 0)
		    	{
				return false;
		    	}

		        //sorting not necessary but handy
		    	new GenLogAlphaComparator().Sort(existingLogFiles);
		}
		
		//incrementing each single 
		for(int i=0; i < existingLogFiles.length; i++)
		{
			// The first failure stops the loop and returns false, leaving the remaining files
			// unrotated.
			if(!rotateFile(existingLogFiles[i]))
			{
				return false;
			}
		}
		return true;
	}

	public void setCycle(long minutes, int maxFiles)
	{
		if (minutes < 0)
		{
			minutes = 0;
		}
		
		this.cycle = minutes * 60 * 1000;

		if (maxFiles < 0)
		{
			maxFiles = 0;
		}
		
		maxLogFiles = maxFiles;
	}

	public void setForce(boolean forced)
	{
		this.forced = forced;
	}
	
	public void setLevel(int level)
	{
		this.level = level;
	}

	public void setLogFile(File file)
	{
		if (file != null)
		{
			logFile = file;
		}
	}

	public void setLogFilePath(String path)
	{
		if (path != null)
		{
			logFile = new File(path);
		}
	}

	private synchronized boolean isCycleDue()
	{
		if (cycle <= 0)
		{
			return false;
		}

		long now = System.currentTimeMillis();
		// lastCycleTime moves only when a rotation is reported due, so early calls leave the timer
		// unchanged.
		if (now > lastCycleTime + cycle)
		{
			lastCycleTime = now;
			return true;
		}
		return false;
	}

	private synchronized void writeLines(String messages[]) throws Exception
	{
		RandomAccessFile file = null;
		try
		{
			file = new RandomAccessFile(logFile, "rw");
			if (file == null)
			{
				return;
			}

			// Seeking to the current length appends, keeping earlier contents; getBytes uses the
			// platform default charset.
			file.seek(file.length());

			int count = messages.length;
			for (int i = 0; i < count; i++)
			{
				if (messages[i] != null)
				{
					file.write(messages[i].getBytes());
				}
			}

			file.close();
		
		}//try
		catch (Exception e)
		{
			if (file != null)
			{
				file.close();
			}
			
			// The file is closed before the exception goes back to logMessages, which prints it.
			throw e;
		}
	}
}
