/*
 * Holds a native sound handle from SoundPeer; construction throws the unchecked exception on a
 * zero handle, and release() or finalize frees it once, zeroing the field so the other skips.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.SoundPeer;

public class Sound extends GenObject
{
	// Instance methods.
	public Sound()  {
		super.peer = SoundPeer.New();

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}
	}

	protected Sound(int aPeer) {
		this.peer = aPeer;

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}
	}

	protected void finalize() throws Throwable {
		if (super.peer != 0)
			SoundPeer.Release(super.peer);
		super.peer = 0;
	}

	public void release() {
		if (super.peer != 0)
			SoundPeer.Release(super.peer);
		super.peer = 0;
	}

}
