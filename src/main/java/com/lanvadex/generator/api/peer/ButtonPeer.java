/*
 * Builds a native button by int handle. Scripts, shapes and text are each added with a matrix, a
 * state and a layer, actions are attached with AddAction, and GetBounds reports the result as a
 * Rect handle.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for Button Class                        //
//************************************************************//

public class ButtonPeer
{
	public native static int New();
	/**
	 * Like New, this takes no arguments and returns an int handle. Any difference between the two
	 * lies in the native code.
	 */
	public native static int New2();
	public native static int AddAction(int NativeItem, int Action);
	public native static int AddScript(int NativeItem, int Script, int Matrix, int State, int Layer);
	public native static int AddShape(int NativeItem, int Shape, int Matrix, int State, int Layer);
	public native static int AddText(int NativeItem, int Text, int Matrix, int State, int Layer);
	public native static int GetBounds(int NativeItem, int[] Rect);
	public native static int Release(int NativeItem);
	public native static int SetCenter(int NativeItem, int X, int Y);
	public native static int SetTracking(int NativeItem, int Tracking);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
