/*
 * Represents a native color by int handle. It offers getters and setters for the red, green, blue
 * and alpha channels and for a single Rgb int, plus conversions between a color String and an Rgb
 * int. Two methods need no handle at all.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for Color Class                         //
//************************************************************//

public class ColorPeer
{
	public native static int New();
	public native static int GetAlpha(int NativeItem, int[] Alpha);
	public native static int GetBlue(int NativeItem, int[] Blue);
	/**
	 * Unlike GetBlue, the Value getters hand back their answer as the method result instead of
	 * through an array.
	 */
	public native static int GetBlueValue(int NativeItem);
	public native static int GetGreen(int NativeItem, int[] Green);
	public native static int GetGreenValue(int NativeItem);
	public native static int GetRed(int NativeItem, int[] Red);
	public native static int GetRedValue(int NativeItem);
	public native static int GetReducedColor(int NativeItem);
	public native static int GetRgb(int NativeItem, int[] Rgb);
	/**
	 * These two overloads share one JNI short name. The library therefore has to tell them apart
	 * through the signature-mangled long names, and this form takes no handle, only three channel
	 * ints.
	 */
	public native static int GetRgbValue(int Red, int Green, int Blue);
	public native static int GetRgbValue(String Color, int[] Rgb);
	public native static int MakeWebSafeColor(int NativeItem);
	public native static int Release(int NativeItem);
	public native static int SetAlpha(int NativeItem, int Alpha);
	public native static int SetBlue(int NativeItem, int Blue);
	public native static int SetGreen(int NativeItem, int Green);
	public native static int SetRed(int NativeItem, int Red);
	public native static int SetRgb(int NativeItem, int Rgb);
	public native static int SetRgbValue(int NativeItem, String Color);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
