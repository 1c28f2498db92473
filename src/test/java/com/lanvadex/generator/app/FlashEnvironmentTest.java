/*
 * Runs small templates through the Templates helpers to test FlashEnvironment. It covers request
 * parameters filling placeholders, commands running in order and writing into their context,
 * symbols getting child contexts, and only the first SetEnvironment command taking effect. It also
 * covers a .swf passed through unchanged and the refusals for an invalid serial, a missing
 * template and too deep nesting. Each test reads failures back through getMessages, where the
 * environment collects its log lines.
 */
package com.lanvadex.generator.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvadex.generator.api.Context;
import com.lanvadex.generator.api.Script;
import com.lanvadex.generator.api.Serial;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlashEnvironmentTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** A command of the test: sets its parameter "value" under its parameter "name" in its context. */
	public static class SetValue extends GenericCommand
	{
		public void doCommand(FlashEnvironment env, Script script, Context context, int command, Properties params)
		{
			// The top-level command in the test writes "param Name=outer", and the child still
			// sees {outer} as O. So "name" matches that parameter regardless of case.
			context.setValue(params.getProperty("name"), params.getProperty("value"));
		}
	}

	/**
	 * Class.getName gives the binary name of the nested class, with a $ before SetValue. That is
	 * the form needed to load the class by name.
	 */
	private static final String SET_VALUE = "param command=" + SetValue.class.getName();

	@Test
	public void parametersChildContextsAndCommands() throws Exception
	{
		// "top sees []" shows that inner, set in the child's context, does not flow up to the
		// template. The child sees name from the request, outer from the top-level command, and
		// inner from its own command, so values flow down. The three broken commands come before
		// the SetValue command, and that command still runs.
		File template = Templates.write(dir.getRoot(), "t.swt", "movie 2000 2000 1",
			"text 0 0 240 Hello {name}",
			"text 0 0 240 top sees [{inner}]",
			"command 0 0 10 10 1", "  param command=com.nowhere.Missing", "end",
			"command 0 0 10 10 1", "  param nocommand=here", "end",
			"command 0 0 10 10 1", "  param command=java.lang.Object", "end",
			"command 0 0 10 10 1", "  " + SET_VALUE, "  param Name=outer", "  param value=O", "end",
			"symbol child",
			"  text 0 0 240 child sees {name} {outer} {inner}",
			"  command 0 0 10 10 1", "    " + SET_VALUE, "    param name=inner", "    param value=I", "  end",
			"end");
		FlashEnvironment env = Templates.preview(null);
		String movie = Templates.movie(env, template, "name=World");
		assertTrue(movie, movie.contains("text 0 0 240 Hello World\n") && movie.contains("top sees []")
			&& movie.contains("child sees World O I"));
		// A missing class, a class that is no command and a string with no command are logged, and
		// the commands after them run.
		String log = env.getMessages();
		assertTrue(log, log.contains("Flash command com.nowhere.Missing: ")
			&& log.contains("Flash command java.lang.Object: : template class cast exception.")
			&& log.contains("Error processing command string 1: nocommand=here"));
	}

	@Test
	public void setEnvironmentKeysOnlyTheFirstRuns() throws Exception
	{
		// Only the first command applies. GifWidth is 320 from {w}, while the second command's
		// widths of 1 are ignored and no PNG key is set. Values the first command did not give,
		// such as the dither type 2, the empty palette file and progressive JPEG, are still filled
		// in.
		File template = Templates.write(dir.getRoot(), "t.swt", "movie 2000 2000 1",
			"command 0 0 10 10 1", "  param command=com.lanvadex.generator.commands.SetEnvironmentCommand",
			"  param gifwidth={w}", "  param gifsmooth=false", "  param jpegquality=80",
			"  param backgroundcolor=#ff0000", "  param embeddedstring=made by {name}", "end",
			"command 0 0 10 10 1", "  param command=com.lanvadex.generator.commands.SetEnvironment2Command",
			"  param gifwidth=1", "  param pngwidth=1", "end");
		FlashEnvironment env = Templates.preview(null);
		String movie = Templates.movie(env, template, "name=me", "w=320");
		assertTrue(movie, movie.contains("background #ff0000\n") && movie.contains("tag made by me\n"));
		assertEquals(Boolean.TRUE, env.get("GifInitialized"));
		assertEquals(Integer.valueOf(320), env.get("GifWidth"));
		assertEquals(Boolean.FALSE, env.get("GifSmooth"));
		assertEquals(Integer.valueOf(2), env.get("GifDitherType"));
		assertEquals("", env.get("GifPaletteFile"));
		assertEquals(Integer.valueOf(80), env.get("JPEGQuality"));
		assertEquals(Boolean.TRUE, env.get("JPEGProgressive"));
		assertNull(env.get("PNGInitialized"));
		assertNull(env.get("PNGWidth"));
	}

	@Test
	public void swfInvalidPlaceholderMissingTemplateAndDepthLimit() throws Exception
	{
		byte[] swf = { 'F', 'W', 'S', 5, 0, (byte)0xff, '\n', 0 };
		Files.write(new File(dir.getRoot(), "m.swf").toPath(), swf);
		// A .swf file is returned byte for byte instead of being processed.
		assertArrayEquals(swf, Templates.process(Templates.preview(null), new File(dir.getRoot(), "m.swf")));

		File template = Templates.write(dir.getRoot(), "t.swt", "movie 2000 2000 1", "text 0 0 240 Hello");
		// An environment given a new Serial refuses the template. It returns Invalid.invalidData
		// and logs "Serial number is invalid."
		FlashEnvironment env = new FlashEnvironment(1, false, new Serial(), null, null);
		assertArrayEquals(Invalid.invalidData, Templates.process(env, template));
		assertTrue(env.getMessages().contains("Serial number is invalid."));

		env = Templates.preview(null);
		File missing = new File(dir.getRoot(), "none.swt");
		// A missing template gives null, and the message names its absolute path.
		assertNull(Templates.process(env, missing));
		assertTrue(env.getMessages().contains("Unable to load the template file: " + missing.getAbsolutePath()));

		// The template is depth 1, so 49 nested symbols reach the limit of 50 and 48 don't.
		for (int depth = 48; depth <= 49; depth++) {
			StringBuilder nested = new StringBuilder("movie 2000 2000 1\n");
			for (int i = 0; i < depth; i++)
				nested.append("symbol s").append(i).append('\n');
			for (int i = 0; i < depth; i++)
				nested.append("end\n");
			// A fresh environment for each depth keeps the messages of the 48 run out of the check
			// on the 49 run.
			env = Templates.preview(null);
			Templates.process(env, Templates.write(dir.getRoot(), "deep.swt", nested.toString()));
			assertEquals(depth == 49, env.getMessages().contains("Possible infinite recursion"));
		}
	}
}
