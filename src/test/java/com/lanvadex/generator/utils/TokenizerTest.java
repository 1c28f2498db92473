/*
 * Checks that Tokenizer splits at commas, trims each token, keeps escaped commas and backslashes
 * as plain characters, and keeps empty tokens except after a trailing comma.
 */
package com.lanvadex.generator.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TokenizerTest
{
	private static String all(Tokenizer tk)
	{
		StringBuilder out = new StringBuilder();
		String token;
		// nextToken returns null once the input is used up.
		while ((token = tk.nextToken()) != null)
			out.append('[').append(token).append(']');
		return out.toString();
	}

	@Test
	public void splitsAtCommasAndTrimsEachToken()
	{
		assertEquals("[a][b c][d]", all(new Tokenizer(" a ,b c,  d,")));
	}

	@Test
	public void escapedDelimitersAndEscapesStayInTheToken()
	{
		assertEquals("[1,5][c:\\x][z]", all(new Tokenizer("1\\,5,c:\\\\x,z")));
	}

	@Test
	public void emptyTokensAreKept()
	{
		assertEquals("[a][][b]", all(new Tokenizer("a,,b")));
	}

}
