/*
 * Configures a native PNG builder through setters, then turns a movie held in one Buffer into PNG
 * data in another. Every setter follows one pattern: reject a zero handle, call the PngBuilderPeer
 * function, and throw when it returns zero. The settings live on the native side, so only those
 * made before build can shape its result. After release, every call throws "invalid peer".
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.PngBuilderPeer;

/**
 * Wraps a native PNG builder handle, which makes a PNG image of a movie.
 */
public class PngBuilder extends GenObject
{
	// Instance methods.
	public PngBuilder() throws GeneratorApiException {
		// The native New returns zero when no builder could be made, and the check below turns
		// that into an exception.
		super.peer = PngBuilderPeer.New();

		if (this.peer == 0) {
			throw new GeneratorApiException("unable to create peer");
		}
	}

	/**
	 * Builds the PNG image of aMovie into aImage. The movie bytes are loaded into a temporary
	 * Script for the native call and released after it.
	 */
	public void build(Buffer aMovie, Buffer aImage) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// A Script made here, not one of the caller's, holds the movie; the native builder reads
		// its handle.
		Script movie = new Script();
		try {
			movie.setBuffer(aMovie);
			// The image goes to the native side through aImage's handle, so the caller reads the
			// result from aImage.
			if (PngBuilderPeer.Build(this.peer, movie.peer, aImage.peer) == 0) {
				throw new GeneratorApiException("error building the PNG image");
			}
		} finally {
			// Being in finally, the temporary script is freed whether setBuffer, Build or neither
			// throws.
			movie.release();
		}
	}

	protected void finalize() throws Throwable {
		if (super.peer != 0)
			PngBuilderPeer.Release(super.peer);
		super.peer = 0;
	}

	public void release() {
		// The guard means finalize after release frees nothing a second time.
		if (super.peer != 0)
			PngBuilderPeer.Release(super.peer);
		super.peer = 0;
	}

	public void setColorOptimization(boolean bEnable) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (PngBuilderPeer.SetColorOptimization(this.peer, bEnable) == 0) {
			throw new GeneratorApiException("error setting color optimization");
		}
	}

	public void setDimensions(int aWidth, int aHeight) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// Width and height are handed on as given, with no range check here.
		if (PngBuilderPeer.SetDimensions(this.peer, aWidth, aHeight) == 0) {
			throw new GeneratorApiException("error setting dimensions");
		}
	}

	public void setDither(boolean bEnable) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (PngBuilderPeer.SetDither(this.peer, bEnable) == 0) {
			throw new GeneratorApiException("error setting dither");
		}
	}

	public void setDitherType(int aValue) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The dither type is a bare number passed through unchecked.
		if (PngBuilderPeer.SetDitherType(this.peer, aValue) == 0) {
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
		if (PngBuilderPeer.SetFilePalette(this.peer, aFileName) == 0) {
			throw new GeneratorApiException("error setting file palette");
		}
	}

	public void setGradient(boolean bEnable) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (PngBuilderPeer.SetGradient(this.peer, bEnable) == 0) {
			throw new GeneratorApiException("error setting gradient");
		}
	}

	public void setInterlace(boolean bEnable) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (PngBuilderPeer.SetInterlace(this.peer, bEnable) == 0) {
			throw new GeneratorApiException("error setting interlace");
		}
	}

	public void setMaxColors(int aValue) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The colour limit is passed as given; no bound is checked here.
		if (PngBuilderPeer.SetMaxColors(this.peer, aValue) == 0) {
			throw new GeneratorApiException("error setting max colors");
		}
	}

	public void setOption(int aValue) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The option value is handed on as a bare number; its meaning is left to the native
		// builder.
		if (PngBuilderPeer.SetOption(this.peer, aValue) == 0) {
			throw new GeneratorApiException("error setting option");
		}
	}

	public void setPaletteType(int aValue) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The palette type is passed through unchecked.
		if (PngBuilderPeer.SetPaletteType(this.peer, aValue) == 0) {
			throw new GeneratorApiException("error setting palette type");
		}
	}

	public void setSerial(Serial aSerial) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// A null serial fails with a NullPointerException before the native call.
		if (PngBuilderPeer.SetSerial(this.peer, aSerial.peer) == 0) {
			throw new GeneratorApiException("error setting serial");
		}
	}

	public void setSmooth(boolean bEnable) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (PngBuilderPeer.SetSmooth(this.peer, bEnable) == 0) {
			throw new GeneratorApiException("error setting smooth");
		}
	}

	public void setType(int aValue) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The type is passed as a bare number, with no mapping on this side.
		if (PngBuilderPeer.SetType(this.peer, aValue) == 0) {
			throw new GeneratorApiException("error setting type");
		}
	}
}
