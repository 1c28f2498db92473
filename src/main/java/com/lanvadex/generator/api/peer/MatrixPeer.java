/*
 * Holds a native matrix by int handle with two groups of values. One group covers position: X and
 * Y offset and scale, plus an angle. The other covers colour: red, green and blue scale and
 * offset. Scales and the angle cross as float and offsets as int, so each getter takes a float[]
 * or int[] to match.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for Matrix Class                        //
//************************************************************//

public class MatrixPeer
{
	public native static int New();
	/**
	 * The angle comes back through a one-slot float array.
	 */
	public native static int GetAngle(int NativeItem, float[] Angle);
	public native static int GetBlueOffset(int NativeItem, int[] Offset);
	public native static int GetBlueScale(int NativeItem, float[] Scale);
	public native static int GetGreenOffset(int NativeItem, int[] Offset);
	public native static int GetGreenScale(int NativeItem, float[] Scale);
	public native static int GetRedOffset(int NativeItem, int[] Offset);
	public native static int GetRedScale(int NativeItem, float[] Scale);
	public native static int GetXOffset(int NativeItem, int[] Offset);
	public native static int GetXScale(int NativeItem, float[] Scale);
	public native static int GetYOffset(int NativeItem, int[] Offset);
	public native static int GetYScale(int NativeItem, float[] Scale);
	public native static int Release(int NativeItem);
	public native static int SetAngle(int NativeItem, float Angle);
	public native static int SetBlueOffset(int NativeItem, int Offset);
	public native static int SetBlueScale(int NativeItem, float Scale);
	/**
	 * SetBrightness, SetColorTint and SetRgbTint take float amounts and have no matching getters
	 * here.
	 */
	public native static int SetBrightness(int NativeItem, float Brightness);
	public native static int SetColorTint(int NativeItem, int Color, float Amount);
	public native static int SetGreenOffset(int NativeItem, int Offset);
	public native static int SetGreenScale(int NativeItem, float Scale);
	public native static int SetRedOffset(int NativeItem, int Offset);
	public native static int SetRedScale(int NativeItem, float Scale);
	public native static int SetRgbTint(int NativeItem, int Rgb, float Amount);
	public native static int SetXOffset(int NativeItem, int Offset);
	public native static int SetXScale(int NativeItem, float Scale);
	public native static int SetYOffset(int NativeItem, int Offset);
	public native static int SetYScale(int NativeItem, float Scale);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
