/*
 * Configures a native GIF builder through setters, then turns a movie held in one Buffer into GIF
 * data in another. Every setter follows one pattern: reject a zero handle, call the GifBuilderPeer
 * function, and throw when it returns zero. The settings are held on the native side, so only
 * those made before build can shape its result. After release, every call, build included, throws
 * "invalid peer".
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.GifBuilderPeer;

/**
 * Wraps a native GIF builder handle, which makes a GIF image of a movie.
 */
public class GifBuilder extends GenObject
{
	// Instance methods.
	public GifBuilder() throws GeneratorApiException {
		// The native New returns zero when no builder could be made, and the check below turns
		// that into an exception.
		super.peer = GifBuilderPeer.New();

		if (this.peer == 0) {
			throw new GeneratorApiException("unable to create peer");
		}
	}

	/**
	 * Builds the GIF image of aMovie into aImage. The movie bytes are loaded into a temporary
	 * Script for the native call and released after it.
	 */
	public void build(Buffer aMovie, Buffer aImage) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// A Script made here, not one of the caller's, holds the movie; the native builder reads
		// its handle rather than the Buffer itself.
		Script movie = new Script();
		try {
			movie.setBuffer(aMovie);
			// The image goes to the native side through aImage's handle, so the caller reads the
			// result back from aImage.
			if (GifBuilderPeer.Build(this.peer, movie.peer, aImage.peer) == 0) {
				throw new GeneratorApiException("error building the GIF image");
			}
		} finally {
			// Being in finally, the temporary script is freed whether setBuffer, Build or neither
			// throws.
			movie.release();
		}
	}

	protected void finalize() throws Throwable {
		if (super.peer != 0)
			GifBuilderPeer.Release(super.peer);
		super.peer = 0;
	}

	public void release() {
		// The guard means finalize after release frees nothing a second time.
		if (super.peer != 0)
			GifBuilderPeer.Release(super.peer);
		super.peer = 0;
	}

	public void setAnimated(boolean bEnable) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (GifBuilderPeer.SetAnimated(this.peer, bEnable) == 0) {
			throw new GeneratorApiException("error setting animated");
		}
	}

	public void setColorOptimization(boolean bEnable) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (GifBuilderPeer.SetColorOptimization(this.peer, bEnable) == 0) {
			throw new GeneratorApiException("error setting color optimization");
		}
	}

	public void setDimensions(int aWidth, int aHeight) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// Width and height are handed on as given, with no range check on this side.
		if (GifBuilderPeer.SetDimensions(this.peer, aWidth, aHeight) == 0) {
			throw new GeneratorApiException("error setting dimensions");
		}
	}

	public void setDither(boolean bEnable) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (GifBuilderPeer.SetDither(this.peer, bEnable) == 0) {
			throw new GeneratorApiException("error setting dither");
		}
	}

	public void setDitherType(int aValue) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The dither type is passed through as a bare number; no value is checked or mapped here.
		if (GifBuilderPeer.SetDitherType(this.peer, aValue) == 0) {
			throw new GeneratorApiException("error setting dither type");
		}
	}

	// Sets the palette file; null is passed as an empty string, which means no palette file.
	public void setFilePalette(String aFileName) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (aFileName == null)
			aFileName = "";

		// After the null case is turned into an empty string, the native call always receives a
		// string.
		if (GifBuilderPeer.SetFilePalette(this.peer, aFileName) == 0) {
			throw new GeneratorApiException("error setting file palette");
		}
	}

	public void setGradient(boolean bEnable) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (GifBuilderPeer.SetGradient(this.peer, bEnable) == 0) {
			throw new GeneratorApiException("error setting gradient");
		}
	}

	public void setInterlace(boolean bEnable) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (GifBuilderPeer.SetInterlace(this.peer, bEnable) == 0) {
			throw new GeneratorApiException("error setting interlace");
		}
	}

	public void setLoopCount(int aValue) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The loop count is handed on unchecked, so its meaning, zero included, is left to the
		// native builder.
		if (GifBuilderPeer.SetLoopCount(this.peer, aValue) == 0) {
			throw new GeneratorApiException("error setting loop count");
		}
	}

	public void setMaxColors(int aValue) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The colour limit is passed as given; no bound is checked here.
		if (GifBuilderPeer.SetMaxColors(this.peer, aValue) == 0) {
			throw new GeneratorApiException("error setting max colors");
		}
	}

	public void setPaletteType(int aValue) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (GifBuilderPeer.SetPaletteType(this.peer, aValue) == 0) {
			throw new GeneratorApiException("error setting palette type");
		}
	}

	public void setQuality(boolean bEnable) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (GifBuilderPeer.SetQuality(this.peer, bEnable) == 0) {
			throw new GeneratorApiException("error setting quality");
		}
	}

	public void setSerial(Serial aSerial) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// Only the Serial's handle is passed, so a null serial fails with a NullPointerException
		// before the native call.
		if (GifBuilderPeer.SetSerial(this.peer, aSerial.peer) == 0) {
			throw new GeneratorApiException("error setting serial");
		}
	}

	public void setSmooth(boolean bEnable) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (GifBuilderPeer.SetSmooth(this.peer, bEnable) == 0) {
			throw new GeneratorApiException("error setting smooth");
		}
	}

	public void setTransparent(boolean bEnable) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (GifBuilderPeer.SetTransparent(this.peer, bEnable) == 0) {
			throw new GeneratorApiException("error setting transparent");
		}
	}

	public void setTransparentSmart(boolean bEnable) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// Unlike the threshold below, this is only an on/off switch.
		if (GifBuilderPeer.SetTransparentSmart(this.peer, bEnable) == 0) {
			throw new GeneratorApiException("error setting smart transparency");
		}
	}

	public void setTransparentThreshold(int aValue) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The threshold is handed on unchecked.
		if (GifBuilderPeer.SetTransparentThreshold(this.peer, aValue) == 0) {
			throw new GeneratorApiException("error setting transparency threshold");
		}
	}
}
