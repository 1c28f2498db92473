/*
 * Tests CacheManager's caches against an install folder in a temporary directory. These are the
 * request cache for generated results, the font cache for external fonts, and the media cache with
 * its disk copy and its index.dat. In a request, the grc and gmc parameters ask for caching and
 * gre and gme give the expiry in seconds. The tests check what is kept, what expires, what is
 * evicted at the size limit, what the index records, and what is logged and purged. setUp points
 * the install path property at the temporary folder, and Cache.log and the cache folder are then
 * looked for under it.
 */
package com.lanvadex.generator.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvadex.generator.api.Buffer;
import com.lanvadex.generator.api.Script;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs in a JVM of its own (see pom.xml): no FlashEnvironment there is given a serial, so the
 * licence stand-in's limit does not turn the caches off.
 */
public class CacheManagerTest
{
	@Rule
	public TemporaryFolder install = new TemporaryFolder();

	private HttpServer server;
	private final AtomicInteger served = new AtomicInteger();

	@Before
	public void setUp() throws Exception
	{
		install.newFolder("logs");
		System.setProperty("com.lanvadex.generator.installpath", install.getRoot().getPath());
		assertFalse(FlashEnvironment.isLimited());
	}

	@After
	public void tearDown()
	{
		if (server != null)
			server.stop(0);
	}

	private static Buffer buffer(String text) throws Exception
	{
		Buffer buffer = new Buffer();
		buffer.write(text.getBytes());
		return buffer;
	}

	private static String text(Buffer buffer) throws Exception
	{
		return new String(Templates.bytes(buffer));
	}

	private String log() throws Exception
	{
		return new String(Files.readAllBytes(new File(install.getRoot(), "logs/Cache.log").toPath()));
	}

	/** Serves "media" at /m.png on loopback, counting the requests. */
	private String serve() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Every request gets the same five bytes. served counts the requests, so a test can tell a
		// cache hit from a real fetch.
		server.createContext("/", exchange -> {
			served.incrementAndGet();
			exchange.sendResponseHeaders(200, 5);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("media".getBytes());
			}
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/m.png";
	}

	@Test
	public void requestCacheServesAFreshCopyUnderTheRequestWithoutGeneratorParams() throws Exception
	{
		CacheManager manager = new CacheManager(new CacheProperties());
		Buffer result = buffer("first");
		// Without grc=true the result is not cached, and addRequest returns false.
		assertFalse(manager.addRequest("a.swt?greeting=hi", result));
		assertTrue(manager.addRequest(manager.makeRequestString("a.swt", "greeting=hi&grc=true&gre=60"), result));
		// The same request, this time with grc written in the raw string, lands under the same key
		// as the line above. "second" replaces "first", and greeting=hi is read back as "second"
		// whether or not grc is in the query.
		assertTrue(manager.addRequest("a.swt?greeting=hi&grc=true", buffer("second")));
		// gre=2 gives this entry a life of two seconds. The sleep below waits until 2100 ms after
		// it was added, so by then it has expired while greeting=hi is still served.
		assertTrue(manager.addRequest("a.swt?greeting=bye&grc=true&gre=2", result));
		long added = System.currentTimeMillis();
		assertEquals("first", text(manager.getRequestBuffer("a.swt?greeting=bye")));
		result.release();

		assertEquals("second", text(manager.getRequestBuffer("a.swt?greeting=hi")));
		// text() releases every Buffer it reads, yet the next get still returns the content. So
		// each get hands out a Buffer of its own.
		assertEquals("second", text(manager.getRequestBuffer("a.swt?greeting=hi&grc=true")));
		// a.swt with no query was never added, so there is nothing under it.
		assertNull(manager.getRequestBuffer("a.swt"));
		Thread.sleep(Math.max(0, added + 2100 - System.currentTimeMillis()));
		assertNull(manager.getRequestBuffer("a.swt?greeting=bye"));
		assertEquals("second", text(manager.getRequestBuffer("a.swt?greeting=hi")));
	}

	@Test
	public void aResultIsKeptOnceTheSoonestToExpireMakesRoomAndTheRestStay() throws Exception
	{
		CacheProperties props = new CacheProperties();
		// Entry a is 300 bytes and expires in 60 seconds, and b is 200 bytes and expires in 120.
		// Adding c's 600 bytes brings the total to 1100, which is over the 1K limit. a, the
		// soonest to expire, is removed, and that is enough room, so b stays.
		props.rcMaxSize = 1;   // K
		CacheManager manager = new CacheManager(props);
		assertTrue(manager.addRequest("a.swt?grc=true&gre=60", buffer("a".repeat(300))));
		assertTrue(manager.addRequest("b.swt?grc=true&gre=120", buffer("b".repeat(200))));
		assertTrue(manager.addRequest("c.swt?grc=true", buffer("c".repeat(600))));
		assertNull(manager.getRequestBuffer("a.swt"));
		assertEquals("b".repeat(200), text(manager.getRequestBuffer("b.swt")));
	}

	@Test
	public void externalFontIsFoundUnderTheFontLocationReadThroughTheFontCacheAndLoaded() throws Exception
	{
		File fonts = install.newFolder("fonts");
		Files.write(new File(fonts, "f.fft").toPath(), "FONT".getBytes());
		File template = new File(install.newFolder("t"), "a.swt");
		Files.write(template.toPath(), "movie 100 100 1\nfont f.fft\n".getBytes());
		CacheManager manager = new CacheManager(new CacheProperties());
		// The font location is passed wrapped in double quotes. The template's "font f.fft" is
		// found under it.
		FlashEnvironment env = new FlashEnvironment(0, true, null, "\"" + fonts.getPath() + "\"", manager);

		Script script = new Script();
		script.setFile(template.getPath(), false);
		manager.loadExternalFonts(env, script);

		// The script gets a comment line recording the load, with the byte count 4 for "FONT".
		assertTrue(text(script.writeBuffer()).contains("# font f.fft: 4 bytes loaded"));
		// The font cache is keyed by the font's file URL and holds its bytes.
		byte[] cached = (byte[]) manager.getFontCache().getURLData(new URL("file://" + new File(fonts, "f.fft").getPath()));
		assertArrayEquals("FONT".getBytes(), cached);
		script.release();
	}

	@Test
	public void mediaGoesThroughTheMediaCacheAndTheDiskCacheWhoseIndexOutlivesTheManager() throws Exception
	{
		File file = install.newFile("m.txt");
		Files.write(file.toPath(), "old".getBytes());
		// The query holds a comma, and commas also separate the fields of index.dat. The
		// assertions below find the URL written with its comma as it is.
		String url = serve() + "?x=0,y=100&gmc=true&gme=60";   // a comma in the index key
		CacheProperties props = new CacheProperties();
		props.fcLoad = true;
		FlashEnvironment env = new FlashEnvironment(0, true, null, null, null);

		CacheManager manager = new CacheManager(props);
		assertArrayEquals("old".getBytes(), (byte[]) manager.getMediaData(env, file.getPath(), true));
		Files.write(file.toPath(), "new".getBytes());
		// The file now holds "new", but a read through the file: spelling of the same path still
		// returns "old". The cached copy answers instead of the file.
		assertArrayEquals("old".getBytes(), (byte[]) manager.getMediaData(env, "file:" + file.getPath(), false));
		assertArrayEquals("media".getBytes(), (byte[]) manager.getMediaData(env, url, false));
		// Only one request reached the server.
		assertEquals(1, served.get());
		manager.dispose();

		// After dispose, the index has a line that holds the URL, a file under cache/gen, the size
		// 5 and the expiry 60000, which is gme=60 in milliseconds.
		String index = new String(Files.readAllBytes(new File(install.getRoot(), "cache/index.dat").toPath()));
		assertTrue(index, index.contains(url + "," + install.getRoot().getPath() + "/cache/gen"));
		assertTrue(index, index.contains(",5,") && index.contains(",60000\r\n"));

		// The server is stopped, yet a new manager still returns the media and the request count
		// stays at 1. The data came from the disk copy that the new manager found through the
		// index.
		server.stop(0);
		manager = new CacheManager(props);
		assertArrayEquals("media".getBytes(), (byte[]) manager.getMediaData(env, url, false));
		assertEquals(1, served.get());
		manager.dispose();
	}

	@Test
	public void anEmptyIndexIsReadAsNoEntries() throws Exception
	{
		// An empty index.dat has to be read as no entries. The test passes if building and
		// disposing the manager throw nothing.
		install.newFolder("cache");
		install.newFile("cache/index.dat");
		new CacheManager(new CacheProperties()).dispose();
	}

	@Test
	public void hitCountsGoToCacheLogAtAnyLevelAndPurgeEmptiesTheCachesAndTheDiskCache() throws Exception
	{
		CacheProperties props = new CacheProperties();
		// The entries are added at level 2, and the level is 0 by the time logHitCounts runs. The
		// log has no "Adding cache entry" line, yet the hit counts are still written.
		props.logLevel = 2;
		CacheManager manager = new CacheManager(props);
		Buffer result = buffer("movie");
		manager.addRequest("a.swt?grc=true", result);
		result.release();
		text(manager.getRequestBuffer("a.swt"));
		// These two reads give the "Hit count: 2" line.
		text(manager.getRequestBuffer("a.swt"));
		manager.getMediaData(new FlashEnvironment(0, true, null, null, null), serve() + "?gmc=true", false);

		props.logLevel = 0;
		manager.setProperties(props);
		manager.logHitCounts();
		String log = log();
		assertTrue(log, log.contains("Maximum size: 1000K"));
		assertFalse(log, log.contains("Adding cache entry"));
		assertTrue(log, log.contains("RequestCache: a.swt" + System.getProperty("line.separator")));
		assertTrue(log, log.contains("RequestCache: Hit count: 2"));

		manager.purgeCaches();
		assertNull(manager.getRequestBuffer("a.swt"));
		// The purge leaves the cache folder with no files, including the media copy fetched above.
		assertEquals(0, new File(install.getRoot(), "cache").list().length);
	}
}
