/*
 * Wraps a native bitmap by int handle. Set methods give it a file name, a buffer handle, a center
 * point, an export value or a quality, and Get methods report its bounds, size and settings.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for Bitmap Class                          //
//************************************************************//

public class BitmapPeer
{
	public native static int New();
	/**
	 * The result comes back in a one-slot array because native code can write into a Java array
	 * but not into a caller's int variable. The bounds are themselves a Rect handle.
	 */
	public native static int GetBounds(int NativeItem, int[] Rect);
	public native static int GetExport(int NativeItem, int[] Export);
	public native static int GetHeight(int NativeItem, int[] Height);
	public native static int GetQuality(int NativeItem, int[] Quality);
	public native static int GetWidth(int NativeItem, int[] Width);
	public native static int Release(int NativeItem);
	public native static int SetBuffer(int NativeItem, int Buffer);
	public native static int SetCenter(int NativeItem, int X, int Y);
	public native static int SetExport(int NativeItem, int Export);
	public native static int SetFile(int NativeItem, String FileName);
	public native static int SetPngBuffer(int NativeItem, int Buffer);
	public native static int SetPngFile(int NativeItem, String FileName);
	public native static int SetQuality(int NativeItem, int Quality);

	static {
		// Every peer class loads the same library. A repeat loadLibrary call in the same class
		// loader is ignored, so it does not matter which peer is used first.
		System.loadLibrary("jflashgen"); 
	} 
}
