/*
 * Wraps a native fill style handle whose colour is set through FillStylePeer; release and finalize
 * free it once and leave it zero, so setColor then throws "invalid peer".
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.FillStylePeer;

/**
 * Wraps a native fill style handle. A fill style never given a colour fills nothing.
 */
public class FillStyle extends GenObject
{
	// Instance methods.
	public FillStyle() throws GeneratorApiException {
		super.peer = FillStylePeer.New();

		if (this.peer == 0) {
			throw new GeneratorApiException("unable to create peer");
		}
	}

	protected void finalize() throws Throwable {
		if (super.peer != 0)
			FillStylePeer.Release(super.peer);
		super.peer = 0;
	}

	public void release() {
		if (super.peer != 0)
			FillStylePeer.Release(super.peer);
		super.peer = 0;
	}

	public void setColor(Color aColor) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// Only the Color's handle is passed; a null colour fails here with a NullPointerException.
		if (FillStylePeer.SetColor(this.peer, aColor.peer) == 0) {
			throw new GeneratorApiException("error setting color");
		}
	}
}
