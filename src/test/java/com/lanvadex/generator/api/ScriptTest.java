/*
 * Tests Script against a small template that load() writes to a temporary file before each test.
 * It covers reading back the template's command, its nested scripts and its external font, and
 * applying a Context with a parent. It also covers writing the movie and reading it back,
 * inserting shapes, masks and a background, and refusing released objects. The written movie text
 * comes from Movies.written, so every assertion is about the text the Script produces.
 */
package com.lanvadex.generator.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptTest
{
	/**
	 * The first text has a {who} placeholder and a doubled {{x}}, which is written as a literal
	 * {x}. The second param of the command escapes a comma inside braces as a backslash and comma,
	 * and getCommandString hands that escape back unchanged.
	 */
	private static final String TEMPLATE = String.join("\n",
		"movie 4000 3000 10",
		"font fonts/Serif.ttf",
		"text 100 200 240 Hello {who} {{x}}",
		"symbol cell",
		"  text 0 0 200 Cell {value}",
		"end",
		"command 20 40 2020 1040 5",
		"  param command=com.lanvadex.generator.commands.TableCommand",
		"  param data={a\\,b},http://host/x?y=1",
		"end",
		"");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Script template;

	@Before
	public void load() throws Exception
	{
		File file = folder.newFile("t.swt");
		Files.write(file.toPath(), TEMPLATE.getBytes(StandardCharsets.UTF_8));
		template = new Script();
		template.setFile(file.getPath(), true);
	}

	@After
	public void release()
	{
		template.release();
	}

	@Test
	public void aTemplateIsWalkedGivenAContextAndWritten() throws Exception
	{
		assertEquals(1, template.getCommandCount());
		assertEquals("command=com.lanvadex.generator.commands.TableCommand\ndata={a\\,b},http://host/x?y=1\n",
			template.getCommandString(0));
		Rect rect = template.getCommandRect(0);
		assertEquals("20 40 2020 1040", rect.getXMin() + " " + rect.getYMin() + " " + rect.getXMax() + " " + rect.getYMax());
		assertEquals(5, template.getCommandFrameCount(0));
		// There are two scripts: the symbol at index 0 and the command at index 1, as the
		// getIsCommand checks below show.
		assertEquals(2, template.getScriptCount());
		Script symbol = template.getScript(0);
		assertFalse(symbol.getIsCommand());
		assertFalse(symbol.getIsProcessed());
		// The flag is set through the handle that getScript(0) returned, and that handle is
		// released before the check. getScript(0) still reports true, so the flag is kept in the
		// template, not in the released handle.
		symbol.setIsProcessed(true);
		symbol.release();
		assertTrue(template.getScript(0).getIsProcessed());
		assertTrue(template.getScript(1).getIsCommand());
		assertEquals(1, template.getExternalFontCount());
		assertEquals("fonts/Serif.ttf", template.getExternalFontFile(0));

		Context parent = new Context();
		parent.setValue("who", "World");
		Context context = new Context();
		context.setParent(parent);
		// who is set only in the parent, yet {who} becomes World, so a lookup falls through to the
		// parent context. {value} in the symbol stays as it is because no context defines it.
		template.applyContext(context);
		String movie = Movies.written(template);
		assertTrue(movie, movie.contains("text 100 200 240 Hello World {x}\n"));
		assertTrue(movie, movie.contains("text 0 0 200 Cell {value}\n"));

		// The written movie reads back as the same movie.
		Buffer buffer = new Buffer();
		// Loading the written text through setBuffer checks a round trip. The header numbers come
		// back, and writing the copy gives the same text.
		buffer.write(movie.getBytes(StandardCharsets.UTF_8));
		Script copy = new Script();
		copy.setBuffer(buffer);
		assertEquals(4000, copy.getWidth());
		assertEquals(3000, copy.getHeight());
		assertEquals(10, copy.getLastFrame());
		assertEquals(movie, Movies.written(copy));
	}

	@Test
	public void shapesKeepTheirStylesAndTheBackgroundIsWritten() throws Exception
	{
		Color red = new Color();
		red.setRGBValue("#ff0000");
		LineStyle line = new LineStyle();
		line.setWidth(25);
		line.setColor(red);
		Color white = new Color();
		// The colour name "white" is written out as #ffffff on the fillstyle line.
		white.setRGBValue("white");
		FillStyle fill = new FillStyle();
		fill.setColor(white);
		Shape shape = new Shape();
		shape.setLineStyle(line);
		// The second FillStyle has no colour and is written as none.
		shape.setFillStyle(fill, new FillStyle());
		shape.moveTo(0, 0);
		shape.lineTo(300, 0);
		shape.lineTo(300, 200);
		Matrix matrix = new Matrix();
		// The arguments 0, 2 and 3 show up as "place 0 2 3". The identity matrix is written as "0
		// 0 1 1" on the from and to lines.
		template.insertShape(shape, 0, 2, matrix, 3, matrix);
		template.setCommandMask(0, shape);
		template.insertBackgroundColor(red);

		String movie = Movies.written(template);
		assertTrue(movie, movie.contains("background #ff0000\n"));
		assertTrue(movie, movie.contains("place 0 2 3\n  from 0 0 1 1\n  to 0 0 1 1\n  shape\n"
			+ "    linestyle 25 #ff0000\n    fillstyle #ffffff none\n    moveto 0 0\n    lineto 300 0\n    lineto 300 200\n"));
		assertTrue(movie, movie.contains("  mask\n    linestyle 25"));
		// A null mask (makeBackgroundShape failing) reaches the native side as none.
		template.setCommandMask(0, null);
		assertFalse(Movies.written(template).contains("mask"));
	}

	@Test
	public void releasedObjectsAndOutOfRangeOutlinesAreRefused() throws Exception
	{
		Script script = new Script();
		// A second release does not throw. Only using the released Script fails, with the message
		// "invalid peer".
		script.release();
		script.release();
		try {
			script.writeBuffer();
			fail();
		} catch (GeneratorApiException e) {
			assertEquals("invalid peer", e.getMessage());
		}
		Shape shape = new Shape();
		// Coordinates of -30000 and 30000 are accepted, but 30001 is refused. The refused point is
		// not added, so the written movie has no 30001 in it.
		shape.moveTo(-30000, 30000);
		try {
			shape.lineTo(30001, 0);
			fail();
		} catch (GeneratorApiException e) {
			assertEquals("Shape outline range error", e.getMessage());
		}
		template.insertShape(shape, 0, 0, new Matrix(), 1, new Matrix());
		assertFalse(Movies.written(template).contains("30001"));
	}
}
