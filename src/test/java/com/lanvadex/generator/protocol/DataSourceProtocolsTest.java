/*
 * Opens fgjava: and fgjdbc: URLs through the handlers that the install's generator.properties
 * names. Each is opened both directly and as the data source of a one-column table, against an
 * in-memory H2 database created once for the class. The tests check that a Java class's stream
 * feeds a table and that getStreamEx receives the environment's GenInfo, and that an SQL query's
 * rows feed a table. They also check how the fgjdbc share treats connections: shared within a
 * timeout, exclusive per driver class name, and results cached. The connection held in db keeps
 * the database alive between tests and is used to inspect sessions.
 */
package com.lanvadex.generator.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.Templates;
import com.lanvadex.generator.protocol.fgjdbc.FgjdbcShare;
import com.lanvadex.generator.utils.GenInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The fgjava: and fgjdbc: data sources, opened through the handlers that java.protocol.handler.pkgs names.
 */
public class DataSourceProtocolsTest
{
	/**
	 * Every connection in this JVM that uses the same URL shares this named in-memory database
	 * while db stays open. DATABASE_TO_LOWER makes column labels come back in lower case, as in
	 * the expected "one" and "n" headers.
	 */
	private static final String DB = "jdbc:h2:mem:protocols;DATABASE_TO_LOWER=TRUE";
	private static Connection db;

	@Rule public TemporaryFolder dir = new TemporaryFolder();

	/** A data class of fgjava: two rows, their titles from the URL's arguments. */
	public static class Rows
	{
		/**
		 * The fgjava: handler calls this with the URL's query arguments. The text it returns uses
		 * the data format: a header line, then one record per line with the clip first.
		 */
		public static InputStream getStream(Hashtable args)
		{
			return new ByteArrayInputStream(("clip,title\nitem," + args.get("first") + "\nitem," + args.get("second") + "\n").getBytes());
		}
	}

	/** A data class of fgjava that is handed the GenInfo. */
	public static class RowsEx
	{
		/**
		 * Static so the test can compare it with the environment's GenInfo after the render; only
		 * the last call's value is kept.
		 */
		static GenInfo received;

		public static InputStream getStreamEx(Hashtable args, GenInfo info)
		{
			received = info;
			return Rows.getStream(args);
		}
	}

	/** The exclusive lock is kept by driver class name; these names are used by no other test. */
	public static class ExclusiveDriver extends org.h2.Driver {}
	/**
	 * Separate subclasses give distinct driver class names, so their exclusive locks collide
	 * neither with org.h2.Driver nor with each other.
	 */
	public static class OtherExclusiveDriver extends org.h2.Driver {}

	@BeforeClass
	public static void setUp() throws Exception
	{
		// As FlashGenerator.initProperties copies the key into the system properties, before any URL of the schemes.
		Properties props = new Properties();
		// The path is relative to the working directory, so the tests run from the project root.
		try (InputStream in = new FileInputStream("install/properties/generator.properties")) {
			props.load(in);
		}
		// The JDK looks up and caches the handler for a scheme the first time a URL with that
		// scheme is built, so this key has to be in place before any fgjava: or fgjdbc: URL
		// exists.
		System.getProperties().put("java.protocol.handler.pkgs", props.getProperty("java.protocol.handler.pkgs").trim());
		// Opened first and closed only in tearDown, so the in-memory database and the sequence and
		// table created here outlive each test.
		db = DriverManager.getConnection(DB, "sa", "");
		db.createStatement().execute("create sequence hits");
		db.createStatement().execute("create table items (clip varchar(20), title varchar(20))");
		PreparedStatement insert = db.prepareStatement("insert into items values (?, ?)");
		for (String title : new String[] { "Fig", "Kiwi" }) {
			insert.setString(1, "item");
			insert.setString(2, title);
			insert.executeUpdate();
		}
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		db.close();
	}

	private static String sql(String driver, String args)
	{
		// Builds an fgjdbc URL with an empty path and the connection details as query arguments,
		// the empty password included, followed by the test's own arguments.
		return "fgjdbc:?driver=" + driver + "&url=" + DB + "&userid=sa&password=&" + args;
	}

	private static String read(String url) throws IOException
	{
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole result. The fgjdbc text is a header line of column labels followed
			// by one line per row, as "n\n1\n" below shows.
			return new String(in.readAllBytes());
		}
	}

	private String table(FlashEnvironment env, String dataSource) throws Exception
	{
		File template = Templates.write(dir.getRoot(), "t.swt", "movie 11000 8000 1",
			"symbol item", "  text 0 0 200 {title}", "end",
			"command 1000 1000 5000 4000 1",
			"  param command=com.lanvadex.generator.commands.TableCommand",
			"  param datasource=" + dataSource, "  param cols=1",
			"end");
		return Templates.movie(env, template);
	}

	@Test
	public void aTableShowsTheRowsOfAJavaClassAndGetStreamExReceivesTheEnvironmentsGenInfo() throws Exception
	{
		// The + in the query decodes to a space, so the second title arrives as "Pear tree".
		String movie = table(Templates.preview(null), "fgjava:" + Rows.class.getName() + "?first=Apple&second=Pear+tree");
		assertTrue(movie, movie.contains(" 200 Apple\n") && movie.contains(" 200 Pear tree\n"));
		FlashEnvironment env = Templates.preview(null);
		movie = table(env, "fgjava:" + RowsEx.class.getName() + "?first=Fig&second=Kiwi");
		// assertSame checks that the handler was given this environment's own GenInfo object.
		assertSame(env.getGenInfo(), RowsEx.received);
		assertTrue(movie, movie.contains(" 200 Fig\n") && movie.contains(" 200 Kiwi\n"));
	}

	@Test
	public void aTableShowsTheRowsOfAnSqlQuery() throws Exception
	{
		// %2C is an encoded comma, so the query reads "select clip, title from items order by
		// title".
		String movie = table(Templates.preview(null), sql("org.h2.Driver", "query=select+clip%2C+title+from+items+order+by+title"));
		assertTrue(movie.contains(" 200 Fig\n") && movie.contains(" 200 Kiwi\n"));
	}

	private static boolean sessionOpen(String text) throws Exception
	{
		PreparedStatement ps = db.prepareStatement("select count(*) from information_schema.sessions where session_id = ?");
		// The text is a header line followed by the session id. The id is parsed from what follows
		// the first newline and looked up in H2's session table.
		ps.setInt(1, Integer.parseInt(text.substring(text.indexOf('\n') + 1).trim()));
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getInt(1) > 0;
	}

	@Test
	public void aSharedConnectionIsReusedWithinItsTimeoutAndClosedOnceReleasedAndExpired() throws Exception
	{
		String query = "query=select+session_id()+as+s";
		// With timeout=2 the connection stays in the share and is reused, so a second read within
		// the timeout reports the same session id. A read without a timeout gets a session of its
		// own, which is closed again by the time it returns.
		String shared = read(sql("org.h2.Driver", "timeout=2&" + query));
		assertEquals(shared, read(sql("org.h2.Driver", "timeout=2&" + query)));
		String unshared = read(sql("org.h2.Driver", query));
		assertNotEquals(shared, unshared);
		assertTrue(!sessionOpen(unshared) && sessionOpen(shared));
		// The shared session is still open after its reads. The loop polls every 200 ms, for at
		// most ten seconds, until the share closes it once its two-second timeout has passed.
		for (long end = System.currentTimeMillis() + 10000; sessionOpen(shared) && System.currentTimeMillis() < end; )
			Thread.sleep(200);
		assertTrue(!sessionOpen(shared));
	}

	@Test
	public void anExclusiveDriverAdmitsOneUserAtATimeWhileAnotherHasItsOwnWaiter() throws Exception
	{
		String other = OtherExclusiveDriver.class.getName(), driver = ExclusiveDriver.class.getName();
		FgjdbcShare share = FgjdbcShare.getShare();
		// Both exclusive drivers are taken directly from the share first, so any later request for
		// either of them has to wait.
		Connection heldOther = share.getConnection(other, DB, "sa", "", true, 0, 0, null);
		Connection held = share.getConnection(driver, DB, "sa", "", true, 0, 0, null);
		// This waiter blocks on the other driver and releases what it gets, so the share is left
		// free when it ends.
		Thread otherWaiter = new Thread(() -> share.releaseConnection(other, share.getConnection(other, DB, "sa", "", true, 0, 0, null)));
		otherWaiter.start();
		otherWaiter.join(300);
		String[] got = new String[1];
		// The result is handed back through an array because the lambda can only capture
		// effectively final variables. An IOException leaves it null, which fails the assertEquals
		// below.
		Thread waiter = new Thread(() -> {
			try { got[0] = read(sql(driver, "exclusive=true&query=select+1+as+one")); } catch (IOException e) { }
		});
		waiter.start();
		waiter.join(300);
		// After 300 ms both waiters are still blocked on their own drivers.
		assertTrue(waiter.isAlive() && otherWaiter.isAlive());
		// Releasing this driver wakes its waiter, which then runs its query within the five-second
		// join.
		share.releaseConnection(driver, held);
		waiter.join(5000);
		String result = got[0];
		boolean otherStillWaits = otherWaiter.isAlive();   // woken too, but its driver is still held
		// Released only after the check, so the other waiter can still finish and later runs find
		// the driver free.
		share.releaseConnection(other, heldOther);
		otherWaiter.join(5000);
		assertEquals("one\n1\n", result);
		assertTrue(otherStillWaits);
	}

	@Test
	public void aCachedResultIsServedAgainWithoutAQuery() throws Exception
	{
		String query = "query=select+next+value+for+hits+as+n";
		// The first read takes the sequence's first value. The second read, with the same cache=60
		// URL, is served from the cache and shows 1 again. The third query has no cache argument,
		// so it runs and advances the sequence to 2.
		assertEquals("n\n1\n", read(sql("org.h2.Driver", "cache=60&" + query)));
		assertEquals("n\n1\n", read(sql("org.h2.Driver", "cache=60&" + query)));
		assertEquals("n\n2\n", read(sql("org.h2.Driver", query)));
	}

	@Test
	public void aMissingArgumentGivesItsMessage() throws Exception
	{
		// userid is left out of the URL. The IOException names the missing argument and quotes the
		// whole URL.
		String url = "fgjdbc:?driver=org.h2.Driver&url=" + DB + "&password=&query=select+1";
		try {
			read(url);
			fail();
		} catch (IOException e) {
			assertEquals("Missing SQL userid in URL: " + url, e.getMessage());
		}
	}
}
