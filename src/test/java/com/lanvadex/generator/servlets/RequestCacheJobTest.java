package com.lanvadex.generator.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanvadex.generator.api.Buffer;
import com.lanvadex.generator.app.CacheManager;
import com.lanvadex.generator.app.CacheProperties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The request cache as FlashGenerator uses it. The limited licence turns the caches off in the
 * running server, so this begins behind it: no FlashEnvironment in this JVM has had a serial.
 */
public class RequestCacheJobTest
{
    @Rule
    public TemporaryFolder install = new TemporaryFolder();

    @Test
    public void aRepeatedRequestWithCachingOnIsServedFromTheCache() throws Exception
    {
        System.setProperty("com.lanvadex.generator.installpath", install.getRoot().getPath());
        install.newFolder("logs");
        CacheManager cacheMgr = new CacheManager(new CacheProperties());
        String exStr = cacheMgr.makeRequestString("/site/hello.swt", "name=World&grc=true");
        assertNull(cacheMgr.getRequestBuffer(exStr));

        // the servlet releases the buffer it caches and each one it is served
        Buffer movie = new Buffer();
        movie.write("movie 2000 1000 1\n".getBytes());
        cacheMgr.addRequest(exStr, movie);
        movie.release();
        for (int i = 0; i < 2; i++)
        {
            Buffer hit = cacheMgr.getRequestBuffer(cacheMgr.makeRequestString("/site/hello.swt", "name=World&grc=true"));
            assertEquals("movie 2000 1000 1\n", new String(hit.getBuffer(0)));
            hit.release();
        }
        assertNull(cacheMgr.getRequestBuffer(cacheMgr.makeRequestString("/site/hello.swt", "name=Other&grc=true")));
        cacheMgr.dispose();
    }
}
