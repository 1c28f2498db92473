/*
 * Draws a native shape by int handle with pen-style MoveTo, LineTo and CurveTo calls over int
 * coordinates. Fill and line styles are chosen by handle, and another shape can be appended.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for Shape Class                         //
//************************************************************//

public class ShapePeer
{
	public native static int New();
	public native static int Append(int NativeItem, int Shape);
	/**
	 * The control point comes before the anchor point, and all four coordinates are plain ints.
	 */
	public native static int CurveTo(int NativeItem, int ControlX, int ControlY, int AnchorX, int AnchorY);
	public native static int GetBounds(int NativeItem, int[] Rect);
	public native static int LineTo(int NativeItem, int X, int Y);
	public native static int MoveTo(int NativeItem, int X, int Y);
	public native static int Release(int NativeItem);
	public native static int SetCenter(int NativeItem, int X, int Y);
	/**
	 * Both fill style handles are set together in one call.
	 */
	public native static int SetFillStyle(int NativeItem, int Fill0, int Fill1);
	public native static int SetLineStyle(int NativeItem, int LineStyle);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
