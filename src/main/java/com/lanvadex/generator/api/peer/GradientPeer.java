/*
 * Builds a native gradient by int handle from colour stops. Each stop has a Ratio and is added
 * either from a colour handle with AddColor or from an Rgb int with AddRgb.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for Gradient Class                      //
//************************************************************//

public class GradientPeer
{
	public native static int New();
	public native static int AddColor(int NativeItem, int Color, int Ratio);
	public native static int AddRgb(int NativeItem, int Rgb, int Ratio);
	public native static int Release(int NativeItem);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
