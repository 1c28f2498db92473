/*
 * Checks Context.apply: a braced name takes the nearest value up the parent chain, doubled braces
 * give literal ones, an unknown name becomes empty, and a parent never sees its child's values.
 */
package com.lanvadex.generator.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContextTest
{
	@Test
	public void namesAreLookedUpInTheContextThenItsParentsAndBracesEscape()
	{
		Context parent = new Context();
		parent.setValue("who", "world");
		parent.setValue("what", "hello");
		Context child = new Context();
		child.setParent(parent);
		child.setValue("what", "bye");

		assertEquals("bye world {x} !", child.apply("{what} {who} {{x}} {missing}!"));
		assertEquals("hello", parent.apply("{what}"));
		child.release();
		parent.release();
	}
}
