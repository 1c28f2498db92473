/*
 * Gives read access to a native rectangle's four edges. It has no public constructor;
 * Script.getBounds and getCommandRect wrap the handles they receive in it. Each getter fetches one
 * edge through RectPeer into a one-element array and throws when the call returns zero or the
 * handle is gone.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.RectPeer;

/**
 * Wraps a native rectangle handle; the edges are in twips.
 */
public class Rect extends GenObject
{
	// Instance methods.
	protected Rect(int aPeer) throws GeneratorApiException {
		// A zero handle is refused, so a Rect that was built always starts with a live handle.
		this.peer = aPeer;

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}
	}

	protected void finalize() throws Throwable {
		if (super.peer != 0)
			RectPeer.Release(super.peer);
		super.peer = 0;
	}

	public int getXMax() throws GeneratorApiException {
		int[] iRet = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The width follows from two getters: with getXMin 100 and getXMax 400 it is 300 twips.
		if (RectPeer.GetXMax(this.peer, iRet) == 0) {
			throw new GeneratorApiException("error getting x max");
		}
		return iRet[0];
	}

	public int getXMin() throws GeneratorApiException {
		int[] iRet = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (RectPeer.GetXMin(this.peer, iRet) == 0) {
			throw new GeneratorApiException("error getting x min");
		}
		return iRet[0];
	}

	public int getYMax() throws GeneratorApiException {
		int[] iRet = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (RectPeer.GetYMax(this.peer, iRet) == 0) {
			throw new GeneratorApiException("error getting y max");
		}
		return iRet[0];
	}

	public int getYMin() throws GeneratorApiException {
		int[] iRet = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (RectPeer.GetYMin(this.peer, iRet) == 0) {
			throw new GeneratorApiException("error getting y min");
		}
		return iRet[0];
	}

	public void release() {
		// The guard means finalize after release frees nothing a second time.
		if (super.peer != 0)
			RectPeer.Release(super.peer);
		super.peer = 0;
	}
}
