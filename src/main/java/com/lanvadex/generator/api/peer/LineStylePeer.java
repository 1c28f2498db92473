/*
 * Configures a native line style by int handle with a width and a colour. The colour is given
 * either as a colour handle or as an Rgb int, and the class offers only setters.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for LineStyle Class                     //
//************************************************************//

public class LineStylePeer
{
	public native static int New();
	public native static int Release(int NativeItem);
	public native static int SetColor(int NativeItem, int Color);
	public native static int SetRgb(int NativeItem, int Rgb);
	public native static int SetWidth(int NativeItem, int Width);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
