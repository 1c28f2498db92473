/*
 * Renders one template with two ticker commands in preview mode and checks the scrolling it
 * writes. The first ticker lays the three records end to end in a strip, places that strip twice
 * so that the second copy follows the first across the area, and masks the area. The second ticker
 * has a step size of zero and is expected to log a warning.
 */
package com.lanvadex.generator.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvadex.generator.app.FlashEnvironment;
import com.lanvadex.generator.app.Templates;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TickerCommandTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void stripScrollsTwiceFromStartToEnd() throws Exception
	{
		Templates.write(dir.getRoot(), "data.txt", "clip,title,price", "item,Apple,1.00", "item,Pear,2.00", "item,Plum,3.00");
		File template = Templates.write(dir.getRoot(), "t.swt", "movie 11000 8000 1",
			"symbol item", "  text 0 0 200 {title}: {price}", "end",
			"command 1000 5000 5000 6000 1",
			"  param command=com.lanvadex.generator.commands.TickerCommand",
			"  param datasource=data.txt", "  param orient=horizontal", "  param spacing=auto",
			"  param halign=left", "  param valign=top", "  param stepsize=5", "  param mask=true",
			"end",
			"command 0 0 2000 2000 1",
			"  param command=com.lanvadex.generator.commands.TickerCommand",
			"  param datasource=data.txt", "  param stepsize=0",
			"end");
		FlashEnvironment env = Templates.preview(null);
		String movie = Templates.movie(env, template);
		String ticker = movie.split("\ncommand ")[1];
		// The first copy moves from 0 to -3100 while the second moves from 3100 to 0, so the
		// second copy arrives where the first started, and the two alternate seamlessly.
		assertTrue(ticker, ticker.contains("place 0 0 31 contents\n    from 0 0 1 1\n    to -3100 0 1 1\n")
			&& ticker.contains("place 0 0 31 contents_2\n    from 3100 0 1 1\n    to 0 0 1 1\n") && ticker.contains("mask"));
		// Each strip holds the three items end to end, each as wide as its text.
		assertEquals(6, ticker.split("symbol item").length - 1);
		// With spacing=auto and left alignment, the items start at the command's corner and follow
		// one another: Apple at x 1000, Pear at 2100 and Plum at 3100. Each starts where the
		// previous item's width ends.
		assertTrue(ticker, ticker.contains("from 1000 5000 1 1\n        to 1000 5000 1 1\n        symbol item\n"
			+ "          text 0 0 200 Apple: 1.00") && ticker.contains("from 2100 5000") && ticker.contains("from 3100 5000"));
		// The second command's stepsize=0 triggers this warning.
		assertTrue(env.getMessages(), env.getMessages().contains("Ticker: step size too small"));
	}
}
