/*
 * Tests two API objects against a three-frame movie text that movie() writes into a Buffer before
 * each test. GifBuilder must write every one of its settings into the description it puts in the
 * image Buffer. Serial is expected to refuse, both when built and filled in and when it adopts a
 * handle by number. Each test gets fresh Buffers and a fresh Serial, and release() frees them
 * afterwards, so no state carries over from one test to the next.
 */
package com.lanvadex.generator.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BuilderTest
{
	private Buffer movie;
	private Buffer image;
	private Serial serial;

	@Before
	public void movie() throws Exception
	{
		movie = new Buffer();
		// The header gives a stage of 4000 by 2000 twips and 3 frames. The GIF description repeats
		// these as "from a movie of 4000x2000 twips" and "3 frames".
		movie.write("movie 4000 2000 3\ntext 0 0 240 Hi\n".getBytes(StandardCharsets.UTF_8));
		image = new Buffer();
		serial = new Serial();
	}

	@After
	public void release()
	{
		movie.release();
		image.release();
		serial.release();
	}

	@Test
	public void gifDescriptionCarriesTheSettings() throws Exception
	{
		GifBuilder gif = new GifBuilder();
		gif.setSerial(serial);
		gif.setDither(true);
		gif.setTransparentThreshold(30);
		gif.setLoopCount(4);
		gif.setMaxColors(64);
		gif.setAnimated(true);
		gif.setFilePalette("pal.act");
		gif.setDimensions(100, 50);
		gif.build(movie, image);
		gif.release();

		String text = Movies.text(image);
		assertTrue(text, text.startsWith("gif image 100x50 pixels (dimensions set), 3 frames, from a movie of 4000x2000 twips"));
		assertTrue(text, text.contains("\ndither 1\ntransparentthreshold 30\nloopcount 4\n"));
		assertTrue(text, text.contains("\nmaxcolors 64\nanimated 1\npalette file pal.act\nserial given\n"));
	}

	@Test
	public void theSerialAlwaysRefuses()
	{
		serial.setFirstName("Ada");
		serial.setOrganization("Org");
		serial.setServerNumber("GEN-1234-5678");
		serial.setPublished(true);

		assertTrue(serial.getLimited());
		// flush gives 2 here even though every field is filled in. The adopted Serial below gets
		// the same 2, so 2 is the answer of a refusing serial.
		assertEquals(2, serial.flush(false));
		assertFalse(serial.getSerialNumberOK());

		// GenAdmin adopts FlashGenerator's handle by number; a stale or unknown one refuses too.
		Serial adopted = new Serial();
		adopted.release();
		// The Serial has already been released, and then it is given a bare handle number. flush
		// must still answer 2 instead of failing on the released object.
		adopted.setPeer(12345);
		assertEquals(2, adopted.flush(false));
	}
}
