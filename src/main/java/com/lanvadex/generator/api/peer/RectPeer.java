/*
 * Stores a native rectangle by int handle as four separate edges, each with its own getter and
 * setter. The GetBounds methods of other peers hand back ints of this handle kind.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for Rect Class                            //
//************************************************************//

public class RectPeer
{
	public native static int New();
	public native static int GetXMax(int NativeItem, int[] Value);
	public native static int GetXMin(int NativeItem, int[] Value);
	public native static int GetYMax(int NativeItem, int[] Value);
	public native static int GetYMin(int NativeItem, int[] Value);
	public native static int Release(int NativeItem);
	public native static int SetXMax(int NativeItem, int Value);
	public native static int SetXMin(int NativeItem, int Value);
	public native static int SetYMax(int NativeItem, int Value);
	public native static int SetYMin(int NativeItem, int Value);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
