/*
 * Configures a native fill by int handle as a solid colour, a linear or radial gradient, or a
 * clipped or tiled bitmap. Each of these, and the placement matrix, is given as another object's
 * int.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for FillStyle Class                     //
//************************************************************//

public class FillStylePeer
{
	public native static int New();
	public native static int Release(int NativeItem);
	public native static int SetClippedBitmap(int NativeItem, int Bitmap);
	public native static int SetColor(int NativeItem, int Color);
	public native static int SetLinearGradient(int NativeItem, int Gradient);
	public native static int SetMatrix(int NativeItem, int Matrix);
	public native static int SetRadialGradient(int NativeItem, int Gradient);
	public native static int SetRgb(int NativeItem, int Rgb);
	public native static int SetTiledBitmap(int NativeItem, int Bitmap);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
