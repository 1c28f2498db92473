package com.lanvadex.generator.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs a JVM of its own (the build forks one a test class): the first FlashEnvironment given a
 * serial turns every cache off from then on, since the licence stand-in is limited.
 */
public class FlashEnvironmentCachesTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void clearInstallPath()
	{
		System.clearProperty("com.lanvadex.generator.installpath");
	}

	@Test
	public void internalCachesWhenTheSharedCachesAreOff() throws Exception
	{
		System.setProperty("com.lanvadex.generator.installpath", dir.newFolder("install", "logs").getParent());
		CacheProperties props = new CacheProperties();
		props.useInternalCaches = true;
		CacheManager cacheManager = new CacheManager(props);

		// The shared caches are on until an environment has seen the limited serial.
		FlashEnvironment env = Templates.preview(cacheManager);
		assertNull(env.getFontCache());
		assertNull(env.getMediaCache());

		env = Templates.preview(cacheManager);
		assertNotNull(env.getFontCache());
		assertNotNull(env.getMediaCache());
		Templates.write(dir.getRoot(), "f.ttf", "font bytes");
		Templates.write(dir.getRoot(), "data.txt", "clip", "item");
		File template = Templates.write(dir.getRoot(), "t.swt", "movie 2000 2000 1", "font f.ttf",
			"symbol item", "  text 0 0 200 an item", "end",
			"command 0 0 2000 2000 1", "  param command=com.lanvadex.generator.commands.TickerCommand",
			"  param datasource=data.txt", "end");
		String movie = Templates.movie(env, template);
		// The font file and the data source are read through the environment's own caches.
		assertTrue(movie, movie.contains("# font f.ttf: 11 bytes loaded")
			&& movie.contains("place 0 0 1 item\n        from 1000 0 1 1\n        to 1000 0 1 1\n        symbol item"));
	}
}
