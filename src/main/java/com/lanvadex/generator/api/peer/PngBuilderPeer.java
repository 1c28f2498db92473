/*
 * Configures and runs a native PNG builder by int handle. Build takes Script and Buffer handles in
 * the same form as the GIF and JPEG builders. The setters cover size, palette, colours, dithering,
 * smoothing, interlace, type and options, and because the class declares only setters, no PNG
 * setting can be read back.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for PngBuilder Class                    //
//************************************************************//

public class PngBuilderPeer
{
	public native static int New();
	public native static int Build(int NativeItem, int Script, int Buffer);
	public native static int Release(int NativeItem);
	/**
	 * The background colour is a String, unlike the int colours used elsewhere. A null string
	 * arrives in native code as a null reference.
	 */
	public native static int SetBackgroundColor(int NativeItem, String Color);
	public native static int SetColorOptimization(int NativeItem, boolean Optimize);
	public native static int SetDimensions(int NativeItem, int Width, int Height);
	public native static int SetDither(int NativeItem, boolean Dither);
	public native static int SetDitherType(int NativeItem, int DitherType);
	public native static int SetExactFit(int NativeItem, boolean ExactFit);
	public native static int SetFilePalette(int NativeItem, String FileName);
	public native static int SetGradient(int NativeItem, boolean Gradient);
	public native static int SetInterlace(int NativeItem, boolean Interlace);
	public native static int SetMaxColors(int NativeItem, int MaxColors);
	public native static int SetOption(int NativeItem, int Option);
	public native static int SetPaletteType(int NativeItem, int PaletteType);
	public native static int SetSerial(int NativeItem, int Serial);
	public native static int SetSmooth(int NativeItem, boolean Smooth);
	public native static int SetType(int NativeItem, int Type);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
