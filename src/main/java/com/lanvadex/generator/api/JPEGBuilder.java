/*
 * Configures a native JPEG builder through setters, then turns a movie held in one Buffer into
 * JPEG data in another. Each method rejects a zero handle and throws when its JPEGBuilderPeer call
 * returns zero. Only settings made before build can shape its result, and after release every call
 * throws "invalid peer".
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.JPEGBuilderPeer;

/**
 * Wraps a native JPEG builder handle, which makes a JPEG image of a movie.
 */
public class JPEGBuilder extends GenObject
{
	// Instance methods.
	public JPEGBuilder() throws GeneratorApiException {
		super.peer = JPEGBuilderPeer.New();

		if (this.peer == 0) {
			throw new GeneratorApiException("unable to create peer");
		}
	}

	/**
	 * Builds the JPEG image of aMovie into aImage. The movie bytes are loaded into a temporary
	 * Script for the native call and released after it.
	 */
	public void build(Buffer aMovie, Buffer aImage) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// A Script made here, not one of the caller's, holds the movie for the native builder and
		// is discarded afterwards.
		Script movie = new Script();
		try {
			movie.setBuffer(aMovie);
			// The result goes to the native side through aImage's handle, so the caller reads it
			// from aImage.
			if (JPEGBuilderPeer.Build(this.peer, movie.peer, aImage.peer) == 0) {
				throw new GeneratorApiException("error building the JPEG image");
			}
		} finally {
			// Being in finally, the temporary script is freed even when setBuffer or Build throws.
			movie.release();
		}
	}

	protected void finalize() throws Throwable {
		if (super.peer != 0)
			JPEGBuilderPeer.Release(super.peer);
		super.peer = 0;
	}

	public void release() {
		if (super.peer != 0)
			JPEGBuilderPeer.Release(super.peer);
		super.peer = 0;
	}

	public void setDimensions(int aWidth, int aHeight) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (JPEGBuilderPeer.SetDimensions(this.peer, aWidth, aHeight) == 0) {
			throw new GeneratorApiException("error setting dimensions");
		}
	}

	public void setProgressive(boolean bEnable) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (JPEGBuilderPeer.SetProgressive(this.peer, bEnable) == 0) {
			throw new GeneratorApiException("error setting progressive");
		}
	}

	public void setQuality(int aValue) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The quality is an int passed through unchecked, unlike the boolean quality switch of the
		// GIF builder.
		if (JPEGBuilderPeer.SetQuality(this.peer, aValue) == 0) {
			throw new GeneratorApiException("error setting quality");
		}
	}

	public void setSerial(Serial aSerial) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// A null serial fails with a NullPointerException before the native call.
		if (JPEGBuilderPeer.SetSerial(this.peer, aSerial.peer) == 0) {
			throw new GeneratorApiException("error setting serial");
		}
	}
}
