/*
 * Wraps a native matrix handle whose offsets and scales are set one at a time through MatrixPeer.
 * Script.insertObject and insertShape read the handles of two matrices, a start and an end, for
 * placement. Each setter rejects a zero handle and throws when the native call returns zero.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.MatrixPeer;

/**
 * Wraps a native matrix handle. A new matrix is the identity; offsets are in twips.
 */
public class Matrix extends GenObject
{
	// Instance methods.
	public Matrix() throws GeneratorApiException {
		super.peer = MatrixPeer.New();

		if (this.peer == 0) {
			throw new GeneratorApiException("unable to create peer");
		}
	}

	protected void finalize() throws Throwable {
		if (super.peer != 0)
			MatrixPeer.Release(super.peer);
		super.peer = 0;
	}

	public void release() {
		// The guard means finalize after release frees nothing a second time.
		if (super.peer != 0)
			MatrixPeer.Release(super.peer);
		super.peer = 0;
	}

	public void setXOffset(int aOffset) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The offset is an int in twips, while the scales below are floats.
		if (MatrixPeer.SetXOffset(this.peer, aOffset) == 0) {
			throw new GeneratorApiException("error setting x offset");
		}
	}

	public void setXScale(float aScale) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The scale is passed as a float with no check; zero or negative values go to the native
		// side unchanged.
		if (MatrixPeer.SetXScale(this.peer, aScale) == 0) {
			throw new GeneratorApiException("error setting x scale");
		}
	}

	public void setYOffset(int aOffset) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (MatrixPeer.SetYOffset(this.peer, aOffset) == 0) {
			throw new GeneratorApiException("error setting y offset");
		}
	}

	public void setYScale(float aScale) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (MatrixPeer.SetYScale(this.peer, aScale) == 0) {
			throw new GeneratorApiException("error setting y scale");
		}
	}
}
