/*
 * Splits a log file path into parent directory, base name, extension and a trailing numeric index
 * after the last underscore, and rebuilds a path from those parts so rotation can raise the index.
 * For example, generator_3.log parses to name generator, extension .log and index 3, and increment
 * then gives generator_4.log in the same directory. verify fails when there is no parent or no dot
 * in the name.
 */
package com.lanvadex.generator.app;

import com.lanvadex.generator.utils.GenUtils;

import java.io.File;

//help operations on file names like 'generator_1.log'
class GenLogFile
{
	private File parentFile	= null;
	private String name		= null;
	private String extension= null;
	private int index		= 0;
	
	public GenLogFile(File file)
	{
		if(file == null)
		{
			return;
		}

		parentFile = GenUtils.getParentFile(file);
		if(parentFile == null)
		{
			return;
		}

		String filename = file.getName();
		//break 'xxxx.xxx' word into 'xxxx' and 'xxx'
		int idx = filename.lastIndexOf(".");
		if(idx == -1)
		{
			return;
		}
		name = filename.substring(0, idx);
		// The extension keeps its dot, so getFile can join the parts directly.
		extension = filename.substring(idx, filename.length());

		//get rid of ending numeric extensions like '_1'
		idx = name.lastIndexOf("_");
		if(idx == -1)
		{
			// Without an underscore the whole base stays as the name and the index stays 0.
			return;
		}
		String extender = name.substring(idx+1, name.length());
		name = name.substring(0, idx);
		
		try
		{
			// A non-numeric suffix leaves the index at 0, though the suffix has already been cut
			// from name.
			index = Integer.valueOf(extender).intValue();
		} 
		catch(NumberFormatException nfe)
		{
		}
	}
	
	public String getExtension()
	{
		return extension;
	}

	public File getFile()
	{
		if(!verify())
		{
			return null;
		}

		String extender = "";
		int ind = getIndex();
		// Index 0 adds no suffix, so generator, .log and 0 rebuild generator.log.
		if(ind != 0)
		{
			extender = "_" + getIndex();
		}
		String filePath = getParent()+getName()+extender+getExtension();
		if(filePath == null)
		{
			return null;
		}
		return new File(filePath);
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public String getName()
	{
		return name;
	}

	public String getParent()
	{
		if(parentFile == null)
		{
			return null;
		}

		String path = parentFile.getPath();
		if(path == null)
		{
			return null;
		}
		
		if(!path.endsWith("/"))
		{
			path += "/";
		}
		
		return path;
	}
	
	public File getParentFile()
	{
		return parentFile;
	}

	public File increment()
	{
		//picking up 1-st free slot
		int ind = getIndex();
		setIndex(ind+1);
		return getFile();
	}
	
	public void setIndex(int ind)
	{
		index = ind;
	}

	public boolean verify()
	{
		if(parentFile == null ||
		   name == null ||
		   extension == null)
		{
			return false;
		}
		return true;
	}
}
