/*
 * Wraps a native text-builder handle whose one operation, build, passes its own handle and two
 * Buffer handles to TextBuilderPeer.Build. All three handles are checked for zero first, and a 0
 * status from the native call becomes a checked GeneratorApiException.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.TextBuilderPeer;

public class TextBuilder extends GenObject
{
	public TextBuilder() throws GeneratorApiException  {
		super.peer = TextBuilderPeer.New();

		if (this.peer == 0) {
			throw new GeneratorApiException ("unable to create peer");
		}
	}

	protected TextBuilder(int aPeer) throws GeneratorApiException  {
		this.peer = aPeer;

		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
	}

	/**
	 * Build a text buffer from a text object, using the text builder.
	 * Both buffers must have a valid peer.
	 */
	public void build(Buffer pBuffer, Buffer pShapeBuffer) throws GeneratorApiException {
		
		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
		// Both buffers are tested in one condition, so the message does not say which handle was
		// zero.
		if ((pBuffer.peer == 0) || (pShapeBuffer.peer == 0)) {
			throw new GeneratorApiException ("invalid peer");
		}

		if (TextBuilderPeer.Build(this.peer, pBuffer.peer, pShapeBuffer.peer) == 0) {
			throw new GeneratorApiException ("error building the Text buffer");
		}
	}

	protected void finalize() throws Throwable  {
		if (super.peer != 0)
			TextBuilderPeer.Release(super.peer);
		super.peer = 0;
	}

	public void release()  {
		// release() and finalize both zero the field, so whichever runs first frees the handle and
		// the other skips it.
		if (super.peer != 0)
			TextBuilderPeer.Release(super.peer);
		super.peer = 0;
	}
}
