/*
 * Checks CacheProperties.set and toString by name. A setting may be named with or without the
 * "com.lanvadex.generator." prefix and in any case; set returns true and stores the parsed value,
 * which reads back as a string. Names that are not cache settings are refused with false and read
 * back as null.
 */
package com.lanvadex.generator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CachePropertiesTest
{
	@Test
	public void settingsByNameWithOrWithoutPrefixIgnoringCase()
	{
		CacheProperties props = new CacheProperties();
		assertTrue(props.set("com.lanvadex.generator.requestCacheMaxSize", "250"));
		assertTrue(props.set("FILECACHELOADINDEX", "false"));
		assertTrue(props.set("Com.Lanvadex.Generator.cacheLogMaxFiles", "3"));

		assertEquals(250, props.rcMaxSize);
		assertFalse(props.fcLoad);
		// requestCacheMaxSize is stored in rcMaxSize and fileCacheLoadIndex in fcLoad.
		assertEquals("250", props.toString("requestcachemaxsize"));
		assertEquals("false", props.toString("com.lanvadex.generator.fileCacheLoadIndex"));
		assertEquals("3", props.toString("cacheLogMaxFiles"));
	}

	@Test
	public void otherNamesAreRefused()
	{
		CacheProperties props = new CacheProperties();
		assertFalse(props.set("com.lanvadex.generator.fontpath", "/fonts"));
		assertNull(props.toString("com.lanvadex.generator.fontpath"));
	}
}
