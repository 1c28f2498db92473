/*
 * Wraps a native line style handle; setColor and setWidth pass values to LineStylePeer and throw
 * when it returns zero. release and finalize free the handle once, after which both setters throw
 * "invalid peer".
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.LineStylePeer;

/**
 * Wraps a native line style handle; the width is in twips.
 */
public class LineStyle extends GenObject
{
	// Instance methods.
	public LineStyle() throws GeneratorApiException {
		super.peer = LineStylePeer.New();

		if (this.peer == 0) {
			throw new GeneratorApiException("unable to create peer");
		}
	}

	protected void finalize() throws Throwable {
		if (super.peer != 0)
			LineStylePeer.Release(super.peer);
		super.peer = 0;
	}

	public void release() {
		if (super.peer != 0)
			LineStylePeer.Release(super.peer);
		super.peer = 0;
	}

	public void setColor(Color aColor) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// Only the Color's handle is passed; a null colour throws a NullPointerException here.
		if (LineStylePeer.SetColor(this.peer, aColor.peer) == 0) {
			throw new GeneratorApiException("error setting color");
		}
	}

	public void setWidth(int aWidth) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The width is handed on as given; no sign or range check is made on this side.
		if (LineStylePeer.SetWidth(this.peer, aWidth) == 0) {
			throw new GeneratorApiException("error setting width");
		}
	}
}
