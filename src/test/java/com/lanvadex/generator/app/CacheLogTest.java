/*
 * Checks CacheLog rotation with the install path pointed at a temporary folder. A last-cycle time
 * that is old enough makes the next message roll "Cache.log" to "Cache_1.log" and shift each
 * numbered file up one place, dropping any file past the highest number kept.
 */
package com.lanvadex.generator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheLogTest
{
	@Rule
	public TemporaryFolder install = new TemporaryFolder();

	@After
	public void clearInstallPath()
	{
		System.clearProperty("com.lanvadex.generator.installpath");
	}

	private File logFile(String name, String text) throws Exception
	{
		File file = new File(install.getRoot(), "logs/" + name);
		if (text != null)
			Files.write(file.toPath(), text.getBytes());
		return file;
	}

	private String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(logFile(name, null).toPath()));
	}

	@Test
	public void rotationRenamesHighestIndexFirstAndKeepsAtMostMaxFiles() throws Exception
	{
		install.newFolder("logs");
		System.setProperty("com.lanvadex.generator.installpath", install.getRoot().getPath());
		logFile("Cache.log", "current");
		logFile("Cache_9.log", "nine");
		logFile("Cache_10.log", "ten");
		logFile("Cache_11.log", "eleven");
		logFile("Cache_old.log", "old");

		// The expected files show that 11 is the highest number kept: after rotation Cache_11
		// exists and Cache_12 does not.
		CacheLog log = new CacheLog(1, 1, 11);
		Field last = GenLog.class.getDeclaredField("lastCycleTime");
		last.setAccessible(true);
		// The private lastCycleTime is set 61 seconds back through reflection, so the next
		// logMessage rotates the files instead of only appending.
		last.setLong(log, System.currentTimeMillis() - 61000);
		log.logMessage("after", false);

		assertEquals("after" + System.getProperty("line.separator"), read("Cache.log"));
		assertEquals("current", read("Cache_1.log"));
		// Renaming runs from the highest number down: "eleven" is dropped, 10 moves to 11 and 9 to
		// 10, so no file is overwritten before it has moved.
		assertEquals("nine", read("Cache_10.log"));
		assertEquals("ten", read("Cache_11.log"));
		// A name with no number, such as Cache_old.log, is left alone.
		assertEquals("old", read("Cache_old.log"));
		assertFalse(logFile("Cache_9.log", null).exists());
		assertFalse(logFile("Cache_12.log", null).exists());
	}
}
