/*
 * Runs GenAdmin against FlashGenerator in one shared ServerFixture and checks login, settings,
 * cache pages, user changes, session guards and reports. A filter records every request whose path
 * starts with /__Admin__ into the shared movies list, which movie() clears and then expects to
 * hold exactly one entry. The helpers work in layers: call reads GenAdmin's text answer, movie
 * returns the decoded movie request, param reads one of its variables, and preview renders the
 * matching template. The admin user is appended to the settings file once before any test, and
 * each test logs out afterwards.
 */
package com.lanvadex.generator.servlets;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvadex.generator.app.Templates;
import com.lanvadex.generator.utils.GenReportTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * GenAdmin and FlashGenerator as the container joins them: GenAdmin drives FlashGenerator over
 * its admin protocol and fetches the admin movies from it. The licence stand-in refuses, so each
 * movie is the Invalid placeholder; which movie GenAdmin asked for, and with what variables, is
 * read from the requests FlashGenerator gets, and the movie it stands for is rendered in preview
 * mode, which the licence check exempts. The tests run by name: the first reads the settings first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GenAdminTest
{
    /** The admin movie requests FlashGenerator got: path and query. */
    private static final List<String> movies = Collections.synchronizedList(new ArrayList<>());

    /**
     * A class rule, so one server serves every test and the recorded movie requests come from the
     * same FlashGenerator throughout.
     */
    @ClassRule
    public static ServerFixture server = new ServerFixture(new Filter()
    {
        public void init(FilterConfig config) {}
        public void destroy() {}
        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException
        {
            // Only the path and query are needed, so the request is read as HTTP.
            HttpServletRequest r = (HttpServletRequest) req;
            // Only admin movie requests are recorded; the admin protocol calls to /x.swt and the
            // /chart.swt request pass unrecorded.
            if (r.getRequestURI().startsWith("/__Admin__"))
                movies.add(r.getRequestURI() + "?" + r.getQueryString());
            // The request always continues down the chain, so FlashGenerator still answers every
            // request the filter sees.
            chain.doFilter(req, res);
        }
    });

    /**
     * This password is put in place by setUp and written back by the user-change test.
     */
    private static final String PASSWORD = "s3cret";
    /**
     * The adminmessage text that follows each successful update.
     */
    private static final String SAVED = "Your changes were saved.";

    @BeforeClass
    public static void setUp() throws Exception
    {
        // the administrator, set as the README says, before GenAdmin first reads the file
        Files.write(props().toPath(), ("com.lanvadex.generator.adminUserName=Admin\n"
                    + "com.lanvadex.generator.adminPassword=" + PASSWORD + "\n").getBytes(), StandardOpenOption.APPEND);
    }

    /** Each test's session ends, even when the test fails. */
    @After
    public void logout() throws IOException
    {
        // The answer is not checked, so this also runs after a test that never logged in.
        call("adminCall=callLogout");
    }

    private static File props()
    {
        // The settings file that GenAdmin reads and writes, under the fixture's install directory.
        return new File(server.install, "properties/generator.properties");
    }

    private static Properties saved() throws IOException
    {
        // A fresh load on every call, so it shows what GenAdmin last wrote; Properties.load reads
        // the bytes as ISO-8859-1.
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(props()))
        {
            p.load(in);
        }
        return p;
    }

    private static String text(HttpURLConnection c) throws IOException
    {
        // Answers are read in full and decoded as UTF-8.
        return new String(ServerFixture.body(c), UTF_8);
    }

    /** A GenAdmin request's answer. */
    private static String call(String query) throws IOException
    {
        return text(server.get("/servlet/GenAdmin?" + query));
    }

    /** A GenAdmin request answered with an admin movie: the movie request it made, decoded. */
    private static String movie(String query) throws IOException
    {
        // Cleared first so that only the movie request made for this one call is counted.
        movies.clear();
        HttpURLConnection c = server.get("/servlet/GenAdmin?" + query);
        assertEquals(200, c.getResponseCode());
        assertEquals("application/x-shockwave-flash", c.getContentType());
        // Each admin movie is a template whose text begins with "movie ", the same form as the
        // chart.swt this test writes.
        assertTrue(text(c).startsWith("movie "));
        assertEquals(1, movies.size());
        // Decoding turns escapes such as %0D back into the \r that error messages contain.
        return URLDecoder.decode(movies.get(0), UTF_8);
    }

    /** The value of a variable in a movie request. */
    private static String param(String movie, String name)
    {
        // Splits the query after the first '?' on '&' and returns the first matching pair's value,
        // or null when none matches. For example,
        // "/__Admin__Logon__.swt?serverName=localhost&logonusername=Invalid logon!" gives "Invalid
        // logon!" for logonusername.
        for (String pair : movie.substring(movie.indexOf('?') + 1).split("&"))
            if (pair.startsWith(name + "="))
                return pair.substring(name.length() + 1);
        return null;
    }

    /** FlashGenerator's answer over its admin protocol. */
    private static String generator(String query) throws IOException
    {
        // The report key is set as a system property and sent as a parameter with the same value
        // "test".
        System.setProperty(GenAdmin.kReportKey, "test");
        return text(server.get("/x.swt?" + query + "&" + GenAdmin.kReportKey + "=test"));
    }

    /** The admin movie rendered for a movie request, in preview mode. */
    private static String preview(String movie) throws Exception
    {
        // "/__Admin__" is ten characters, so "/__Admin__Logon__.swt?..." yields "Logon" and the
        // template admin/AdminLogon.swt.
        File template = new File(server.install, "admin/Admin" + movie.substring(10, movie.indexOf("__.swt")) + ".swt");
        // The movie request's name=value pairs become the template's variables.
        return Templates.movie(Templates.preview(null), template, movie.substring(movie.indexOf('?') + 1).split("&"));
    }

    /** Logs in and returns the session key the service movie gets. */
    private static String login(String password) throws IOException
    {
        // A login answers varsLoaded=yes whether or not it succeeds, so success shows only in the
        // next movie being the Service movie.
        assertEquals("varsLoaded=yes", call("adminCall=callLogin&logonusername=admin&logonpassword=" + password));
        String service = movie("adminCall=callGenerate");
        assertTrue(service, service.startsWith("/__Admin__Service__.swt?"));
        // Later calls pass this value as &key= to prove the session.
        return param(service, "key");
    }

    private static void message(String query, String text) throws Exception
    {
        String message = movie(query);
        assertTrue(message, message.startsWith("/__Admin__Message__.swt?"));
        assertEquals(text, param(message, "adminmessage"));
        // The preview check uses the text after the first \r. For "Error:\rPlease enter a user
        // name." that is "Please enter a user name."; SAVED has no \r, so indexOf gives -1 and the
        // whole text is used.
        assertTrue(preview(message).contains(text.substring(text.indexOf('\r') + 1)));
        // Acknowledges the message before the test goes on.
        assertEquals("varsLoaded=yes", call("adminCall=callMessageOk"));
    }

    @Test
    public void aFailedFirstReadOfTheSettingsIsNotKept() throws Exception
    {
        // The original bytes are kept so they can be written back unchanged.
        byte[] settings = Files.readAllBytes(props().toPath());
        Files.write(props().toPath(), ("bad=\\u00zz\n" + new String(settings, ISO_8859_1)).getBytes(ISO_8859_1));
        call("adminCall=callLogin&logonusername=admin&logonpassword=" + PASSWORD);
        // With the settings unreadable, even the correct password is refused.
        assertEquals("Invalid logon!", param(movie("adminCall=callGenerate"), "logonusername"));
        Files.write(props().toPath(), settings);
        // Login succeeds once the file is restored, so the failed read was not cached.
        login(PASSWORD);
    }

    @Test
    public void adminPageMoviesLoginAndLogout() throws Exception
    {
        HttpURLConnection page = server.get("/servlet/GenAdmin");
        assertTrue(page.getContentType().startsWith("text/html"));
        // The admin page links to the movie entry point through the server's own base URL.
        assertTrue(text(page).contains(server.base() + "/servlet/GenAdmin?adminCall=callGenerate"));

        assertTrue(movie("adminCall=callGenerate").startsWith("/__Admin__Logon__.swt?serverName=localhost&"));
        // A wrong password still gets varsLoaded=yes; the refusal shows in the next Logon movie.
        assertEquals("varsLoaded=yes", call("adminCall=callLogin&logonusername=admin&logonpassword=wrong"));
        String logon = movie("adminCall=callGenerate");
        assertTrue(logon, logon.startsWith("/__Admin__Logon__.swt?"));
        assertEquals("Invalid logon!", param(logon, "logonusername"));
        assertTrue(preview(logon).contains("Invalid logon!"));
        // The right password under another user name is refused as well.
        call("adminCall=callLogin&logonusername=other&logonpassword=" + PASSWORD);
        assertTrue(movie("adminCall=callGenerate").startsWith("/__Admin__Logon__.swt?"));

        // A one-line template, requested as xgif so that xgifCnt is at least 1.
        Files.write(new File(server.docRoot, "chart.swt").toPath(), "movie 2000 1000 1\n".getBytes());
        server.get("/chart.swt?type=xgif");
        FlashGeneratorTest.idle();
        // Logging in here also makes a fourth admin movie request in this test.
        String key = login(PASSWORD);
        String stats = movie("adminCall=callUpdateStats&key=" + key);
        assertTrue(stats, stats.startsWith("/__Admin__Service__.swt?"));
        assertEquals("admin", param(stats, "logonusername"));
        // This test alone has already fetched four admin movies (three Logon and one Service), and
        // earlier tests may have added more, hence at least 4.
        assertTrue(stats, Integer.parseInt(param(stats, "swfCnt")) >= 4);
        assertTrue(stats, Integer.parseInt(param(stats, "xgifCnt")) >= 1);
        // No request is running once FlashGeneratorTest.idle has returned.
        assertEquals("0", param(stats, "threadCount"));
        // The Service movie shows FlashGenerator's own maxThreads value.
        assertEquals(generator("getProp=maxThreads"), param(stats, "maxThreads"));
        String shown = preview(stats);
        assertTrue(shown, shown.contains("Generator Administration: admin at localhost:" + new URL(server.base()).getPort()));
        assertTrue(shown, shown.contains("Session key: " + key));

        assertEquals("varsLoaded=yes", call("adminCall=callLogout"));
        assertTrue(movie("adminCall=callGenerate").startsWith("/__Admin__Logon__.swt?"));
    }

    @Test
    public void generatorSettingsAreSavedAndInForce() throws Exception
    {
        String key = login(PASSWORD);
        // Sets six generator settings in one update.
        message("adminCall=callUpdateProps&key=" + key + "&loggingLevel=2&fontpath=/tmp/fonts&maxThreads=30"
                + "&requestTimeout=4000&defaultSymbolFile=/tmp/symbols.swt&userclasspath=/tmp/classes", SAVED);
        // Some form fields map to differently named generator properties: fontpath to extFontPath
        // and requestTimeout to timeout.
        assertEquals("2", generator("getProp=loggingLevel"));
        assertEquals("/tmp/fonts", generator("getProp=extFontPath"));
        assertEquals("30", generator("getProp=maxThreads"));
        assertEquals("4000", generator("getProp=timeout"));
        assertEquals("/tmp/symbols.swt", generator("getSysProp=com.lanvadex.generator.defaultSymbolFile"));
        assertEquals("/tmp/classes", generator("getSysProp=com.lanvadex.generator.userclasspath"));
        Properties saved = saved();
        assertEquals("30", saved.getProperty("com.lanvadex.generator.maxThreads"));
        assertEquals("2", saved.getProperty("com.lanvadex.generator.logginglevel"));   // the shipped spelling
        assertEquals("/tmp/classes", saved.getProperty("com.lanvadex.generator.userclasspath"));
        // This key is written under its own name rather than with the generator prefix.
        assertEquals("com.lanvadex.generator.protocol", saved.getProperty("java.protocol.handler.pkgs"));
        assertNull(saved.getProperty("com.lanvadex.generator.java.protocol.handler.pkgs"));

        // an empty setting is removed and its default applied
        message("adminCall=callUpdateProps&key=" + key + "&maxThreads=30", SAVED);
        // The defaults apply at once: a timeout of 1000 and a logging level of 1.
        assertEquals("1000", generator("getProp=timeout"));
        assertEquals("1", generator("getProp=loggingLevel"));
        assertNull(saved().getProperty("com.lanvadex.generator.logginglevel"));
        assertEquals("", generator("getSysProp=com.lanvadex.generator.userclasspath"));
        assertEquals("", generator("getProp=extFontPath"));
        assertNull(saved().getProperty("com.lanvadex.generator.requestTimeout"));
    }

    @Test
    public void eachCachePageIsSavedAndInForce() throws Exception
    {
        String key = login(PASSWORD);
        // Each row holds the form field, the cache property and its value; page n uses row n-1.
        String[][] pages = { { "rMaxSize", "requestCacheMaxSize", "1111" }, { "tMaxSize", "fontCacheMaxSize", "2222" },
                             { "mMaxSize", "mediaCacheMaxSize", "3333" }, { "fMaxSize", "fileCacheMaxSize", "4444" },
                             { "cLogsMax", "cacheLogMaxFiles", "5" } };
        for (int page = 1; page <= 5; page++)
        {
            String[] field = pages[page - 1];
            message("adminCall=callUpdateCache&key=" + key + "&cachePage=" + page + "&" + field[0] + "=" + field[2], SAVED);
            // The value is in force in FlashGenerator and is also saved under the generator
            // prefix.
            assertEquals(field[2], generator("getCacheProp=" + field[1]));
            assertEquals(field[2], saved().getProperty("com.lanvadex.generator." + field[1]));
        }
        // The Service movie shows the saved values back.
        String service = movie("adminCall=callGenerate");
        assertEquals("1111", param(service, "rMaxSize"));
        assertEquals("5", param(service, "cLogsMax"));
    }

    @Test
    public void theAdminUserIsChangedAfterItsChecks() throws Exception
    {
        String key = login(PASSWORD);
        String update = "adminCall=callUpdateUser&key=" + key;
        // Each failed check produces an error message, and only the third update is saved.
        message(update + "&adminUserName=&adminPassword=new&adminCheck=new", "Error:\rPlease enter a user name.");
        message(update + "&adminUserName=root&adminPassword=new&adminCheck=old", "Error:\rPlease enter the same password twice.");
        message(update + "&adminUserName=root&adminPassword=new&adminCheck=new", SAVED);
        assertEquals("root", saved().getProperty("com.lanvadex.generator.adminUserName"));
        call("adminCall=callLogout");

        // The old password no longer works for the renamed user.
        assertEquals("varsLoaded=yes", call("adminCall=callLogin&logonusername=root&logonpassword=" + PASSWORD));
        assertEquals("Invalid logon!", param(movie("adminCall=callGenerate"), "logonusername"));
        call("adminCall=callLogin&logonusername=root&logonpassword=new");
        // The key is read here because the login helper always logs in as admin.
        key = param(movie("adminCall=callGenerate"), "key");
        // Puts the original user and password back.
        message("adminCall=callUpdateUser&key=" + key + "&adminUserName=admin&adminPassword=" + PASSWORD
                + "&adminCheck=" + PASSWORD, SAVED);
    }

    @Test
    public void actionsAndTheSessionGuards() throws Exception
    {
        String key = login(PASSWORD);
        // Logging the hit counts writes them to logs/Cache.log.
        message("adminCall=callLogHits&key=" + key, "The cache hit counts were logged.");
        assertTrue(new String(Files.readAllBytes(new File(server.install, "logs/Cache.log").toPath()))
                   .contains("RequestCache: Hit counts:"));
        message("adminCall=callFlush&key=" + key, "The caches were flushed.");

        // without the key: the admin page, and the error waits for the next movie
        assertTrue(call("adminCall=callFlush").contains("adminCall=callGenerate"));
        // The verification error is held and shown by the next movie request.
        message("adminCall=callGenerate", "Error:\rYour session could not be verified. Please log in again.");

        // another address while logged in
        int port = new URL(server.base()).getPort();
        movies.clear();
        try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName("127.0.0.2"), 0))
        {
            // With HTTP/1.0 the server closes the connection after answering, so readAllBytes
            // returns.
            s.getOutputStream().write("GET /servlet/GenAdmin?adminCall=callGenerate HTTP/1.0\r\n\r\n".getBytes());
            assertTrue(new String(s.getInputStream().readAllBytes(), ISO_8859_1).startsWith("HTTP/1.1 200"));
        }
        // The movie request made for the other client carries the refusal.
        String denied = URLDecoder.decode(movies.get(0), UTF_8);
        assertEquals("Another administrator is logged in from another address.", param(denied, "adminmessage"));
        // The original session is still logged in after the refusal.
        assertTrue(movie("adminCall=callGenerate").startsWith("/__Admin__Service__.swt?"));
    }

    @Test
    public void helpAndTheStatisticsReport() throws Exception
    {
        String help = call("adminCall=callHelp");
        assertTrue(help, help.contains("Generator Administration Help"));
        assertTrue(help.contains(server.base() + "/servlet/GenAdmin?adminCall=callStatistics"));

        File stats = new File(server.install, "admin/GenStats.log");
        // An empty GenStats.log, so the report has no frames.
        Files.write(stats.toPath(), new byte[0]);
        // Without a key, no report is produced.
        assertFalse(call("adminCall=callStatistics&reportnoflush=true").contains("Generator Statistics Report"));
        // Acknowledges the error left by the keyless request.
        call("adminCall=callMessageOk");
        String key = "&key=" + login(PASSWORD);
        // With the key, a report is produced even from an empty log.
        assertTrue(call("adminCall=callStatistics&reportnoflush=true" + key).contains("Generator Statistics Report"));

        // Frames for an earlier run 100, 75 and 45 days ago and the current run "run two" at 10
        // and 1 days ago.
        Files.write(stats.toPath(), GenReportTest.log().getBytes());
        String report = call("adminCall=callStatistics&reportnoflush=true&daysBack=20" + key);
        assertTrue(report, report.contains("minus 20 days"));
        assertTrue(report, report.contains("(started run two)"));
        // SWF counts for the current run are 3 + 2 = 5.
        assertTrue(report, report.contains("<td>SWF</td><td>5</td>"));
        // With daysBack=20 the band totals 5, 7 and 9 match the 45-, 75- and 100-day frames.
        assertTrue(report, report.contains("<td>Last 30 days</td><td>0</td><td>5</td>"));
        assertTrue(report, report.contains("<td>30 to 60 days ago</td><td>0</td><td>7</td>"));
        assertTrue(report, report.contains("<td>60 to 90 days ago</td><td>0</td><td>9</td>"));

        // without reportnoflush FlashGenerator first writes its current frame
        movie("adminCall=callGenerate");
        report = call("adminCall=callStatistics" + key);
        // Without reportnoflush the report includes a frame from the running generator, whose
        // startup time it shows.
        assertTrue(report, report.contains("(started " + generator("getProp=startupTime") + ")"));
        assertFalse(report, report.contains("__"));
    }
}
