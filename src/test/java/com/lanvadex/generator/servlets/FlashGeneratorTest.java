/*
 * Runs FlashGenerator in the server of ServerFixture and checks its HTTP answers. These are the
 * invalid placeholder for a template, the response headers, 404 for a missing or outside file, and
 * one-at-a-time handling under the limited serial. It also checks the builder and content type
 * chosen by type, the per-type counters and the statistics log, and the admin protocol that acts
 * only with the report key. Static counters on FlashGenerator are read before and after requests.
 * The servlet updates them after the answer is sent, so idle() waits until currentJobCount reaches
 * zero before they are compared.
 */
package com.lanvadex.generator.servlets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvadex.generator.utils.GenReportFrame;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * FlashGenerator as the container runs it. The licence stand-in refuses, so a template comes
 * back as the Invalid placeholder; a .swf comes back as it is.
 */
public class FlashGeneratorTest
{
    @ClassRule
    public static ServerFixture server = new ServerFixture();

    /**
     * Every admin request carries this key. templates() sets the same value as the system
     * property.
     */
    private static final String KEY = "&com.lanvadex.generator.reportkey=test-key";

    @BeforeClass
    public static void templates() throws Exception
    {
        System.setProperty("com.lanvadex.generator.reportkey", "test-key");
        write("hello.swt", "movie 2000 1000 1\ntext 0 0 200 Hello {name}\n".getBytes());
    }

    private static File write(String name, byte[] data) throws Exception
    {
        File f = new File(server.docRoot, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    private static String text(HttpURLConnection c) throws Exception
    {
        return new String(ServerFixture.body(c), StandardCharsets.UTF_8);
    }

    private static String admin(String query) throws Exception
    {
        return text(server.get("/x.swt?" + query + KEY));
    }

    /** Waits for the servlet to finish its requests: it counts them after sending the answer. */
    static void idle() throws Exception
    {
        // It waits at most 500 times 10 ms, about five seconds, and then returns even if jobs are
        // still counted.
        for (int i = 0; i < 500 && FlashGenerator.currentJobCount > 0; i++)
            Thread.sleep(10);
    }

    private static String generatorLog() throws Exception
    {
        return new String(Files.readAllBytes(new File(server.install, "logs/Generator.log").toPath()));
    }

    @Test
    public void templateRequestIsAnsweredWithTheInvalidPlaceholderAndCounted() throws Exception
    {
        int before = FlashGenerator.swfCnt;
        HttpURLConnection c = server.get("/hello.swt?name=World");
        assertEquals(200, c.getResponseCode());
        assertEquals("application/x-shockwave-flash", c.getContentType());
        assertEquals("private", c.getHeaderField("Cache-Control"));
        assertEquals("no-cache", c.getHeaderField("Pragma"));
        String movie = text(c);
        assertTrue(movie, movie.startsWith("movie "));
        // The answer is the invalid placeholder, so the template's "Hello" is not in it.
        assertFalse(movie, movie.contains("Hello"));
        idle();
        assertEquals(before + 1, FlashGenerator.swfCnt);
        assertTrue(generatorLog().contains("/hello.swt"));

        assertEquals(404, server.get("/missing.swt").getResponseCode());

        // the limited serial: one at a time, in order, none refused
        assertTrue(FlashGenerator.isLimited());
        // Three requests run at once and each one is answered 200. Afterwards semaCount is back at
        // 1.
        ExecutorService pool = Executors.newFixedThreadPool(3);
        Callable<Integer> request = () -> server.get("/hello.swt").getResponseCode();
        for (Future<Integer> f : pool.invokeAll(Collections.nCopies(3, request)))
            assertEquals(200, (int) f.get());
        pool.shutdown();
        idle();
        assertEquals(1, FlashGenerator.semaCount);   // one thread slot, given back by each
    }

    @Test
    public void templatePathRelativeAndAbsoluteServeASwfByteForByte() throws Exception
    {
        byte[] swf = { 'F', 'W', 'S', 6, 0, (byte) 0xff, 10, 13 };
        File f = write("dir/movie.swf", swf);
        // A relative templatePath is resolved against the directory of the requested page, dir/,
        // and an absolute path also works.
        HttpURLConnection c = server.get("/dir/page.swt?templatePath=movie.swf");
        assertEquals("application/x-shockwave-flash", c.getContentType());
        assertArrayEquals(swf, ServerFixture.body(c));
        assertArrayEquals(swf, ServerFixture.body(server.get("/any.swt?templatePath=" + f.getAbsolutePath())));
        assertEquals(404, server.get("/dir/page.swt?templatePath=nothing.swf").getResponseCode());
        // a file outside the site is no template
        File outside = new File(server.install, "bin/DefaultSymbolFile.swt");
        // This path is outside the document root, so it gets 404 although the file is under the
        // install folder.
        assertEquals(404, server.get("/any.swt?templatePath=" + outside.getAbsolutePath()).getResponseCode());
    }

    @Test
    public void typeChoosesTheBuilderAndTheStatisticsPerType() throws Exception
    {
        long gifSize = FlashGenerator.gifTotSize, xgifSize = FlashGenerator.xgifTotSize;
        HttpURLConnection gif = server.get("/hello.swt?type=gif");
        // The parameter name is matched regardless of case, so TYPE works as well as type.
        HttpURLConnection xgif = server.get("/hello.swt?TYPE=xgif");
        assertEquals("image/gif", gif.getContentType());
        assertEquals("image/gif", xgif.getContentType());
        String gifText = text(gif), xgifText = text(xgif);
        assertFalse(gifText.equals(xgifText));   // xgif: the high-quality setting
        idle();
        assertEquals(gifSize + gifText.length(), FlashGenerator.gifTotSize);
        assertEquals(xgifSize + xgifText.length(), FlashGenerator.xgifTotSize);
        assertEquals(1, FlashGenerator.xgifCnt);

        assertEquals("image/jpeg", server.get("/hello.swt?type=jpg").getContentType());
        assertEquals("image/png", server.get("/hello.swt?type=png").getContentType());
        // An unknown type falls back to the movie content type and logs "Invalid file type
        // requested".
        assertEquals("application/x-shockwave-flash", server.get("/hello.swt?type=other").getContentType());
        assertTrue(generatorLog().contains("Invalid file type requested: /hello.swt"));

        HttpURLConnection mov = server.get("/hello.swt?type=mov");
        assertEquals("video/quicktime", mov.getContentType());
        byte[] body = ServerFixture.body(mov);
        assertEquals(body.length, mov.getContentLength());
        // The QuickTime answer is the plain movie after an 8-byte header, and its Content-Length
        // covers the whole body.
        assertEquals(text(server.get("/hello.swt")), new String(body, 8, body.length - 8));

        // the live frame goes to admin/GenStats.log, xgif counted with the GIFs
        idle();
        // logstats answers with an empty body and writes the live frame as the last line of
        // GenStats.log.
        assertEquals("", admin("setProp=logstats"));
        List<String> lines = Files.readAllLines(new File(server.install, "admin/GenStats.log").toPath());
        GenReportFrame frame = new GenReportFrame();
        assertTrue(frame.parseReadString(lines.get(lines.size() - 1)));
        assertEquals(2, frame.gifCnt);
        assertEquals(1, frame.jpgCnt);
        assertEquals(1, frame.qtmCnt);
    }

    @Test
    public void adminProtocolAnswersAndActsOnlyWithTheReportKey() throws Exception
    {
        // Errors, from generator.properties, is reported as 1.
        assertEquals("1", admin("getProp=loggingLevel"));   // Errors, from generator.properties
        admin("setProp=loggingLevel&value=2");
        assertEquals("2", admin("getProp=loggingLevel"));
        admin("setProp=extFontPath&value=/fonts");
        assertEquals("/fonts", admin("getProp=extFontPath"));
        admin("setSysProp=userclasspath&value=/classes");
        // setSysProp stores the value under the com.lanvadex.generator. prefix.
        assertEquals("/classes", System.getProperty("com.lanvadex.generator.userclasspath"));
        assertEquals("/classes", admin("getSysProp=userclasspath"));
        admin("setCacheProp=requestCacheMaxSize&value=123");
        assertEquals("123", admin("getCacheProp=requestCacheMaxSize"));
        // setCacheProp=all applies the stored cache properties to the manager, so rcMaxSize
        // becomes 123.
        admin("setCacheProp=all");
        assertEquals(123, FlashGenerator.cacheMgr.getProperties().rcMaxSize);

        // A wrong key still gets 200, but with an empty body, and the level stays at 2. The
        // attempt is logged as "Invalid security key".
        HttpURLConnection wrong = server.get("/x.swt?setProp=loggingLevel&value=0&com.lanvadex.generator.reportkey=no");
        assertEquals(200, wrong.getResponseCode());
        assertEquals("", text(wrong));
        assertEquals("2", admin("getProp=loggingLevel"));
        assertTrue(generatorLog().contains("Invalid security key"));
        // The level goes back to 1, the value from the file, for the other tests.
        admin("setProp=loggingLevel&value=1");
    }
}
