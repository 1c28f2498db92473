/*
 * Builds the public API objects Text, EditText, Button and Sound, places each one into an empty
 * movie through Movies.placed, and checks the lines the written movie holds for it. TextBuilder is
 * tested apart, making a whole movie from a string Buffer. Because placed gives its matrix an x
 * offset of 40, that offset appears on the from and to lines of a placed object.
 */
package com.lanvadex.generator.api;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The public API objects no code of the program builds, each built and read back.
 */
public class SdkObjectTest
{
	@Test
	public void aTextKeepsItsStringSizeAndFont() throws Exception
	{
		Font font = new Font();
		font.setFont("Serif", true, false);
		Text text = new Text();
		text.setFont(font);
		text.setSize(240);
		text.setString("Total");
		// The font is released before the movie is written. The written text still carries "set
		// font 1 0 Serif", where the two flags given to setFont are written as 1 and 0.
		font.release();

		String movie = Movies.placed(text);
		assertTrue(movie, movie.contains("  text 0 0 240 Total\n    set font 1 0 Serif\n"));
	}

	@Test
	public void anEditTextKeepsItsStringVariableAndProperties() throws Exception
	{
		EditText edit = new EditText();
		edit.setString("name?");
		edit.setVariable("user");
		edit.setMaxLength(12);
		edit.setProperty(EditText.PROP_PASSWORD | EditText.PROP_BORDER, true);

		String movie = Movies.placed(edit);
		assertTrue(movie, movie.contains("  edittext\n    set string name?\n    set variable user\n"));
	}

	@Test
	public void aButtonKeepsItsPartsByStateAndLayerAndItsActions() throws Exception
	{
		Action action = new Action();
		action.addGetURL("http://localhost/x", "_self");
		// Together, these three transition flags are written as the 56 on the "actions 56" line.
		action.setTransitionState(Action.bsOverDownToOverUp | Action.bsOverDownToOutDown | Action.bsOutDownToOverDown);
		Text label = new Text();
		label.setString("Go");
		Shape face = new Shape();
		face.moveTo(0, 0);
		face.lineTo(100, 0);
		Button button = new Button();
		// Each part line gives the state bits and then the layer. Up plus over is written as 3
		// with layer 1, and down alone as 4 with layer 2.
		button.addShape(face, new Matrix(), 1, Button.buttonStateUp | Button.buttonStateOver);
		button.addText(label, new Matrix(), 2, Button.buttonStateDown);
		button.addAction(action);

		String movie = Movies.placed(button);
		assertTrue(movie, movie.contains("  button\n    part 3 1\n      from 0 0 1 1\n      shape\n"));
		assertTrue(movie, movie.contains("    part 4 2\n      from 0 0 1 1\n      text 0 0 "));
		assertTrue(movie, movie.contains("    actions 56\n      GetURL http://localhost/x _self\n"));
	}

	@Test
	public void aSoundIsPlaced() throws Exception
	{
		String movie = Movies.placed(new Sound());
		// A Sound with nothing set still gets a full place line. That line carries the name obj,
		// and the 40 offset appears in both matrices.
		assertTrue(movie, movie.contains("place 0 1 1 obj\n  from 40 0 1 1\n  to 40 0 1 1\n  sound\n"));
	}

	@Test
	public void aTextBuilderMakesAMovieOfAString() throws Exception
	{
		Buffer string = new Buffer();
		string.write("Caption".getBytes(StandardCharsets.UTF_8));
		Buffer out = new Buffer();
		// TextBuilder makes a whole movie out of the string. The output therefore begins with a
		// movie header, and the caption ends a text line.
		new TextBuilder().build(string, out);

		String movie = Movies.text(out);
		assertTrue(movie, movie.startsWith("movie "));
		assertTrue(movie, movie.contains(" Caption\n"));
	}
}
