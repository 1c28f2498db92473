/*
 * Drives the table command through whole templates in preview mode and checks the movie text it
 * writes. Each test builds a template from a shared item symbol plus its own command blocks,
 * writes a three-record data file beside it, renders it through Templates, then cuts the movie
 * into command blocks and counts or searches the symbol placements in them. The second test also
 * reads the environment's message log for the warnings about too few records, too many records and
 * an unreadable data source.
 */
package com.lanvadex.generator.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.Templates;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableCommandTest
{
	/**
	 * A fresh folder per test holds data.txt and t.swt; the templates name the data file by its
	 * bare name and the tests rely on it being found next to the template.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * The param line that every table block shares, indented like the other lines inside a command
	 * block.
	 */
	private static final String TABLE = "  param command=com.lanvadex.generator.commands.TableCommand";

	/** Writes the data (in ISO-8859-1) and a template of an item symbol and the given lines. */
	private File template(String... lines) throws Exception
	{
		// The relative path resolves against the working directory, so the tests expect to run
		// from the project root.
		System.setProperty("com.lanvadex.generator.defaultSymbolFile",
			new File("install/bin/DefaultSymbolFile.swt").getAbsolutePath());
		// The first field of each record names the clip to place. The second record has a fourth
		// field beyond the header. The third escapes its comma as \, and has characters outside
		// ASCII, which is why the file is written in ISO-8859-1 and the first test sets
		// dataencoding to match.
		Files.write(new File(dir.getRoot(), "data.txt").toPath(), ("clip,title,price\nitem,Apple,1.00\n"
			+ "item,Pear,2.00,extra\nitem,Crème\\, brûlée,3.00\n").getBytes("ISO-8859-1"));
		// The movie header and the item symbol take the first four slots, and the symbol's text
		// fills {title} and {price} from each record. The caller's lines are copied in from index
		// 4 on.
		String[] all = new String[lines.length + 4];
		all[0] = "movie 11000 8000 1";
		all[1] = "symbol item";
		all[2] = "  text 0 0 200 {title}: {price}";
		all[3] = "end";
		System.arraycopy(lines, 0, all, 4, lines.length);
		return Templates.write(dir.getRoot(), "t.swt", all);
	}

	/** The n-th command block of the movie, from 1. */
	private static String command(String movie, int n)
	{
		// Splitting on a newline followed by "command " leaves the movie header and symbols at
		// index 0, so index n is the n-th command block. In the first test n = 2 is the first
		// table, because the SetEnvironmentCommand block comes first.
		return movie.split("\ncommand ")[n];
	}

	private static int count(String text, String part)
	{
		// Counts literal occurrences by splitting with limit -1, which keeps trailing empty
		// pieces: "a b a" split on "a" gives ["", " b ", ""], three pieces, so two occurrences.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/**
	 * Two tables over the same data: the first with labels, red borders and an instance name, the
	 * second with no borders and fixed cells at the top left.
	 */
	@Test
	public void cellsOfRecordsWithLabelsBordersSizingAndAlignment() throws Exception
	{
		FlashEnvironment env = Templates.preview(null);
		// The first block only sets the data encoding that the later tables read their file with.
		// The first table labels its one column "Fruit" and its rows a, b and c. The second table
		// spreads the same three records over a 3000-high area.
		String movie = Templates.movie(env, template(
			"command 0 0 100 100 1",
			"  param command=com.lanvadex.generator.commands.SetEnvironmentCommand",
			"  param dataencoding=ISO-8859-1",
			"end",
			"command 1000 1000 5000 4000 1", TABLE,
			"  param DataSource=data.txt", "  param cols=1", "  param clabels=Fruit", "  param rlabels=a,b,c",
			"  param bordercolor=red", "  param instancename=fruits",
			"end",
			"command 1000 5000 5000 8000 1", TABLE,
			"  param datasource=data.txt", "  param cols=1", "  param borders=off",
			"  param sizing=fixed", "  param halign=left", "  param valign=top",
			"end"));
		String table = command(movie, 2);
		// Three records give three item placements in one column. The header line is not counted
		// as a record.
		assertEquals(3, count(table, "symbol item"));
		// Each cell's text comes from its own record. Pear's extra fourth field does not show, and
		// the escaped comma ends up inside the title.
		assertTrue(table, table.contains("text 0 0 200 Apple: 1.00")
			&& table.contains("text 0 0 200 Pear: 2.00") && table.contains("text 0 0 200 Crème, brûlée: 3.00"));
		// Labels are placed as their own symbols, with 240 in their text line where the item text
		// has 200.
		assertTrue(table, table.contains("symbol tableLabel1\n      text 0 0 240 Fruit") && table.contains("text 0 0 240 c"));
		// bordercolor=red appears as #ff0000 on one line style and as #aa0000 on another, and
		// instancename becomes the table's label.
		assertTrue(table, table.contains("linestyle 20 #ff0000") && table.contains("linestyle 20 #aa0000")
			&& table.contains("label fruits"));
		table = command(movie, 3);
		// With borders off no shape is drawn. Fixed sizing with left and top alignment puts every
		// cell at x 1000 and steps 1000 down per record: the area from 5000 to 8000 is 3000 high,
		// split over three records, which gives 5000, 6000 and 7000.
		assertTrue(table, !table.contains("shape") && table.contains("from 1000 5000 1 1\n    to 1000 5000 1 1\n"
			+ "    symbol item\n      text 0 0 200 Apple: 1.00") && table.contains("from 1000 6000 1 1")
			&& table.contains("from 1000 7000 1 1\n    to 1000 7000 1 1\n    symbol item\n      text 0 0 200 Crème"));
	}

	/**
	 * Three tables, each 2000 square: five rows asked of three records, two rows asked of three,
	 * and a file that does not exist.
	 */
	@Test
	public void tooLittleTooMuchAndMissingData() throws Exception
	{
		FlashEnvironment env = Templates.preview(null);
		String movie = Templates.movie(env, template(
			"command 0 0 2000 2000 1", TABLE, "  param datasource=data.txt", "  param rows=5", "  param cols=1", "end",
			"command 0 0 2000 2000 1", TABLE, "  param datasource=data.txt", "  param rows=2", "  param cols=1", "end",
			"command 0 0 2000 2000 1", TABLE, "  param datasource=none.txt", "  param cols=1", "end"));
		String log = env.getMessages();
		// Each case logs its own warning, and the movie is still produced.
		assertTrue(log, log.contains("Table: too little data for the table size, rows reduced: data.txt")
			&& log.contains("Table: more data than the table size, extra records ignored: data.txt")
			&& log.contains("Table: unable to read the data source: "));
		// Five rows shrink to the three records available.
		assertEquals(3, count(command(movie, 1), "symbol item"));
		// Two rows keep two of the three records.
		assertEquals(2, count(command(movie, 2), "symbol item"));
		// An unreadable source places no items but still yields a third command block; otherwise
		// the split index would be out of range.
		assertEquals(0, count(command(movie, 3), "symbol item"));
	}
}
