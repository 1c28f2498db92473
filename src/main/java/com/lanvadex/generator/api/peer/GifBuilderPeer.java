/*
 * Configures and runs a native GIF builder by int handle. Most options come as matched pairs, such
 * as SetDither with GetDither, where the getter returns through a one-slot array. Build takes a
 * Script int and a Buffer int, in the same handle form used by ScriptPeer and BufferPeer. The
 * result is therefore left in a native buffer instead of being returned to Java. BuildImageMap
 * takes the same two handles plus a switch, a frame and a name.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for GifBuilder Class                    //
//************************************************************//

public class GifBuilderPeer
{
	public native static int New();
	public native static int Build(int NativeItem, int Script, int Buffer);
	/**
	 * Name is a String, so a null here arrives in native code as a null reference. Enable is the
	 * first argument after the handle, ahead of the two handles.
	 */
	public native static int BuildImageMap(int NativeItem, boolean Enable, int Script, int Buffer, int Frame, String Name);
	public native static int GetAnimated(int NativeItem, boolean[] Animated);
	public native static int GetColorOptimization(int NativeItem, boolean[] Optimize);
	/**
	 * Both dimensions are returned by one call, through two separate one-slot arrays.
	 */
	public native static int GetDimensions(int NativeItem, int[] Width, int[] Height);
	public native static int GetDither(int NativeItem, boolean[] Dither);
	public native static int GetDitherType(int NativeItem, int[] DitherType);
	public native static int GetFirstFrame(int NativeItem, int[] Frame);
	public native static int GetGradient(int NativeItem, boolean[] Gradient);
	public native static int GetInterlace(int NativeItem, boolean[] Interlace);
	public native static int GetLastFrame(int NativeItem, int[] Frame);
	public native static int GetLoopCount(int NativeItem, int[] Count);
	public native static int GetSmooth(int NativeItem, boolean[] Smooth);
	public native static int GetTransparent(int NativeItem, boolean[] Transparent);
	public native static int GetTransparentSmart(int NativeItem, boolean[] Smart);
	public native static int GetTransparentThreshold(int NativeItem, int[] Threshold);
	public native static int Release(int NativeItem);
	public native static int SetAnimated(int NativeItem, boolean Animated);
	public native static int SetColorOptimization(int NativeItem, boolean Optimize);
	public native static int SetDimensions(int NativeItem, int Width, int Height);
	public native static int SetDither(int NativeItem, boolean Dither);
	public native static int SetDitherType(int NativeItem, int DitherType);
	/**
	 * SetExactFit, SetFilePalette, SetMaxColors, SetPaletteType, SetQuality and SetSerial have no
	 * matching getter in this class. These settings cannot be read back from Java.
	 */
	public native static int SetExactFit(int NativeItem, boolean ExactFit);
	public native static int SetFilePalette(int NativeItem, String FileName);
	public native static int SetFirstFrame(int NativeItem, int Frame);
	public native static int SetGradient(int NativeItem, boolean Gradient);
	public native static int SetInterlace(int NativeItem, boolean Interlace);
	public native static int SetLastFrame(int NativeItem, int Frame);
	public native static int SetLoopCount(int NativeItem, int Count);
	public native static int SetMaxColors(int NativeItem, int MaxColors);
	public native static int SetPaletteType(int NativeItem, int PaletteType);
	/**
	 * Quality is a boolean here, whereas JPEGBuilderPeer.SetQuality takes an int.
	 */
	public native static int SetQuality(int NativeItem, boolean Quality);
	public native static int SetSerial(int NativeItem, int Serial);
	public native static int SetSmooth(int NativeItem, boolean Smooth);
	public native static int SetTransparent(int NativeItem, boolean Transparent);
	public native static int SetTransparentSmart(int NativeItem, boolean Smart);
	public native static int SetTransparentThreshold(int NativeItem, int Threshold);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
