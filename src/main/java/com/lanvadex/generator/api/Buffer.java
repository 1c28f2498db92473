/*
 * Wraps a native byte buffer handle. Each method first rejects a zero handle, then calls the
 * matching BufferPeer function and treats a zero return as failure. Results come back through
 * one-element arrays that the native side fills. Once release or finalize has run, the handle is
 * zero and every later call throws "invalid peer".
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.BufferPeer;

/**
 * Wraps a native byte buffer, which may hold its bytes in several chunks.
 */
public class Buffer extends GenObject
{
	// Instance methods.
	public Buffer() throws GeneratorApiException {
		super.peer = BufferPeer.New();

		if (this.peer == 0) {
			throw new GeneratorApiException("unable to create peer");
		}
	}

	/**
	 * Adopts a handle already made on the native side, as Script.writeBuffer does; a zero handle
	 * is refused.
	 */
	protected Buffer(int aPeer) throws GeneratorApiException {
		this.peer = aPeer;

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}
	}

	protected void finalize() throws Throwable {
		// The guard means finalize after release frees nothing a second time.
		if (super.peer != 0)
			BufferPeer.Release(super.peer);
		super.peer = 0;
	}

	// Returns the bytes of chunk aIndex, below getBufferCount().
	public byte[] getBuffer(int aIndex) throws GeneratorApiException {
		int[] iSize = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The size is fetched first so the array can be sized exactly: a 3-byte chunk gives a
		// 3-byte array for GetBuffer to fill.
		if (BufferPeer.GetBufferSize(this.peer, aIndex, iSize) == 0) {
			throw new GeneratorApiException("error getting buffer size");
		}

		byte[] data = new byte[iSize[0]];
		if (BufferPeer.GetBuffer(this.peer, aIndex, data) == 0) {
			throw new GeneratorApiException("error getting buffer");
		}
		return data;
	}

	public int getBufferCount() throws GeneratorApiException {
		int[] iRet = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (BufferPeer.GetBufferCount(this.peer, iRet) == 0) {
			throw new GeneratorApiException("error getting buffer count");
		}
		return iRet[0];
	}

	// The total of the chunks' sizes.
	public int getSize() throws GeneratorApiException {
		int[] iRet = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (BufferPeer.GetSize(this.peer, iRet) == 0) {
			throw new GeneratorApiException("error getting size");
		}
		return iRet[0];
	}

	public void release() {
		if (super.peer != 0)
			BufferPeer.Release(super.peer);
		super.peer = 0;
	}

	// Appends the bytes; a short write fails.
	public void write(byte[] aData) throws GeneratorApiException {
		int[] iWritten = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// A zero return and a short count both fail: writing 10 bytes with 8 reported written
		// throws. An empty array passes only when 0 is reported.
		if (BufferPeer.Write(this.peer, aData, aData.length, iWritten) == 0 || iWritten[0] != aData.length) {
			throw new GeneratorApiException("error writing buffer");
		}
	}
}
