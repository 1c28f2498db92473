package com.lanvadex.generator.api;

/**
 * Base of the API wrappers: each holds the handle of its native object in peer, 0 when none.
 */
public abstract class GenObject
{
	protected int peer = 0;

	public int getPeer() {
		return peer;
	}

	public abstract void release();
}
