/*
 * Runs a native JPEG builder by int handle, with setters for size, exact fit, progressive mode, an
 * int quality and a serial. Build takes a Script handle and a Buffer handle, and the class
 * declares only setters, so nothing can be read back.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for JPEGBuilder Class                   //
//************************************************************//

public class JPEGBuilderPeer
{
	public native static int New();
	public native static int Build(int NativeItem, int Script, int Buffer);
	public native static int Release(int NativeItem);
	public native static int SetDimensions(int NativeItem, int Width, int Height);
	public native static int SetExactFit(int NativeItem, boolean ExactFit);
	public native static int SetProgressive(int NativeItem, boolean Progressive);
	public native static int SetQuality(int NativeItem, int Quality);
	public native static int SetSerial(int NativeItem, int Serial);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
