/*
 * Loads a native font by int handle, either from a plain file, from an Fft file, or by name with
 * bold and italic flags. It reports the ascent, descent and leading through one-slot int arrays.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for Font Class                          //
//************************************************************//

public class FontPeer
{
	public native static int New();
	public native static int GetAscent(int NativeItem, int[] Ascent);
	public native static int GetDescent(int NativeItem, int[] Descent);
	public native static int GetLeading(int NativeItem, int[] Leading);
	public native static int Release(int NativeItem);
	public native static int SetFftFile(int NativeItem, String FileName);
	public native static int SetFile(int NativeItem, String FileName);
	public native static int SetFont(int NativeItem, String FontName, boolean Bold, boolean Italic);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
