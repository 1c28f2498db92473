/*
 * Exposes the native script object, which takes in handles from most other peers. Content enters
 * through the Insert and Add methods. These pair an object handle with a frame, a layer, matrix
 * and colour-matrix handles and a frame count. Placed content is then reached by an int Command
 * index, counted by GetCommandCount, and can be adjusted through the SetCommand methods.
 * Script-wide values such as size, frame rate, file version and load order have setters with
 * matching getters. Write and WriteText return an int through a one-slot array.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for Script Class                          //
//************************************************************//

public class ScriptPeer
{
	public native static int New();
	/**
	 * The command is given as a String with a frame, a layer and a matrix handle, instead of as an
	 * object handle.
	 */
	public native static int AddCommand(int NativeItem, String Command, int Frame, int Layer, int Matrix);
	public native static int AddExternalMedia(int NativeItem, int Media);
	public native static int AddTag(int NativeItem, String Tag);
	public native static int AppendScript(int NativeItem, int Script);
	public native static int ApplyContext(int NativeItem, int Context);
	/**
	 * The handle of the copy comes back through Copy.
	 */
	public native static int CopyScript(int NativeItem, int[] Copy);
	/**
	 * Float Depth and Angle are mixed with an int Steps and several handles. JNI only checks
	 * types, so two swapped int arguments still link and run, and the argument order must match
	 * exactly.
	 */
	public native static int Extrude(int NativeItem, int Shape, float Depth, int Frame, int Layer, int Steps, int Color, int Matrix, float Angle);
	/**
	 * FindScript and FindSound follow the same pattern as this lookup. Each takes a String key and
	 * writes the result into a one-slot int array.
	 */
	public native static int FindFrameLabel(int NativeItem, String Label, int[] Frame);
	public native static int FindScript(int NativeItem, String Name, int[] Script);
	public native static int FindSound(int NativeItem, String Name, int[] Sound);
	public native static int GetBounds(int NativeItem, int[] Rect);
	public native static int GetCommandCount(int NativeItem, int[] Count);
	public native static int GetCommandFrameCount(int NativeItem, int Command, int[] Count);
	/**
	 * Each per-command getter takes the int Command index and returns one value through its array.
	 */
	public native static int GetCommandFrameIndex(int NativeItem, int Command, int[] Frame);
	public native static int GetCommandLayer(int NativeItem, int Command, int[] Layer);
	public native static int GetCommandMatrix(int NativeItem, int Command, int[] Matrix);
	public native static int GetCommandRect(int NativeItem, int Command, int[] Rect);
	public native static int GetCommandScript(int NativeItem, int Command, int[] Script);
	public native static int GetCommandString(int NativeItem, int Command, String[] Text);
	public native static int GetExternalFontCount(int NativeItem, int[] Count);
	/**
	 * Index walks the fonts counted by GetExternalFontCount, and the file name comes back through
	 * FileName.
	 */
	public native static int GetExternalFontFile(int NativeItem, int Index, String[] FileName);
	public native static int GetFileVersion(int NativeItem, int[] Version);
	public native static int GetFrameRate(int NativeItem, float[] Rate);
	public native static int GetHeight(int NativeItem, int[] Height);
	public native static int GetIsCommand(int NativeItem, boolean[] IsCommand);
	public native static int GetIsProcessed(int NativeItem, boolean[] IsProcessed);
	public native static int GetIsReferenced(int NativeItem, boolean[] IsReferenced);
	public native static int GetLastFrame(int NativeItem, int[] Frame);
	public native static int GetLoadTopDown(int NativeItem, boolean[] TopDown);
	public native static int GetScript(int NativeItem, int Index, int[] Script);
	public native static int GetScriptCount(int NativeItem, int[] Count);
	public native static int GetWidth(int NativeItem, int[] Width);
	public native static int InsertAction(int NativeItem, int Action, int Frame);
	/**
	 * Shares its trailing arguments with the Buffer form below. Only the source differs: a file
	 * name here, a buffer handle there.
	 */
	public native static int InsertAnimatedBitmap(int NativeItem, String FileName, int Frame, int Layer, int Matrix, int ColorMatrix, int Serial, boolean Smooth, int Width, int Height, int Quality);
	public native static int InsertAnimatedBitmapBuffer(int NativeItem, int Buffer, int Frame, int Layer, int Matrix, int ColorMatrix, int Serial, boolean Smooth, int Width, int Height, int Quality);
	public native static int InsertBackgroundColor(int NativeItem, int Color);
	public native static int InsertBackgroundRgb(int NativeItem, int Rgb);
	public native static int InsertBitmap(int NativeItem, int Bitmap, int Frame, int Layer, int Matrix, int ColorMatrix, int FrameCount);
	public native static int InsertButton(int NativeItem, int Button, int Frame, int Layer, int Matrix, int ColorMatrix, int FrameCount);
	public native static int InsertFrames(int NativeItem, int Frame, int Count);
	/**
	 * Extends the common Insert argument list with an int Type and a String Name.
	 */
	public native static int InsertObject(int NativeItem, int Object, int Frame, int Layer, int Matrix, int ColorMatrix, int FrameCount, int Type, String Name);
	public native static int InsertScript(int NativeItem, int Script, int Frame, int Layer, int Matrix, int ColorMatrix, int FrameCount);
	public native static int InsertShape(int NativeItem, int Shape, int Frame, int Layer, int Matrix, int ColorMatrix, int FrameCount);
	public native static int InsertSound(int NativeItem, int Sound, int Frame, int Loops);
	public native static int InsertText(int NativeItem, int Text, int Frame, int Layer, int Matrix, int ColorMatrix, int FrameCount);
	public native static int LoadExternalFontBuffer(int NativeItem, int Font, int Buffer);
	/**
	 * IsFft is a flag passed along with the file name. LoadExternalFontBuffer takes a buffer
	 * handle in place of the name.
	 */
	public native static int LoadExternalFontFile(int NativeItem, int Font, String FileName, boolean IsFft);
	/**
	 * Seven int arguments follow the handle. A misordered call still links and runs.
	 */
	public native static int MP3convert(int NativeItem, int Source, int Dest, int Rate, int Bits, int Channels, int Quality, int Compression);
	public native static int MergeScript(int NativeItem, int Script, int Frame, int Layer, int Matrix, int ColorMatrix, int FrameCount);
	public native static int NewExternalFont(int NativeItem, int Font);
	public native static int Release(int NativeItem);
	public native static int SetBuffer(int NativeItem, int Buffer);
	public native static int SetCommandBrightness(int NativeItem, int Command, float Brightness);
	/**
	 * The colour transform goes in as four pairs of float scale and int offset, in the order red,
	 * green, blue and then alpha.
	 */
	public native static int SetCommandColor(int NativeItem, int Command, float RedScale, int RedOffset, float GreenScale, int GreenOffset, float BlueScale, int BlueOffset, float AlphaScale, int AlphaOffset);
	public native static int SetCommandLabel(int NativeItem, int Command, String Label);
	public native static int SetCommandMask(int NativeItem, int Command, int Mask);
	public native static int SetCommandMatrix(int NativeItem, int Command, int Matrix);
	public native static int SetCommandScript(int NativeItem, int Command, int Script);
	public native static int SetCommandTint(int NativeItem, int Command, int Color, float Amount);
	public native static int SetCommandTransparency(int NativeItem, int Command, float Transparency);
	/**
	 * Process is a flag passed along with the file name. A separate flag with a similar name is
	 * read and set through GetIsProcessed and SetIsProcessed.
	 */
	public native static int SetFile(int NativeItem, String FileName, boolean Process);
	public native static int SetFileVersion(int NativeItem, int Version);
	public native static int SetFrameRate(int NativeItem, float Rate);
	public native static int SetHeight(int NativeItem, int Height);
	public native static int SetIsProcessed(int NativeItem, boolean IsProcessed);
	public native static int SetLoadTopDown(int NativeItem, boolean TopDown);
	public native static int SetSerial(int NativeItem, int Serial);
	public native static int SetWidth(int NativeItem, int Width);
	/**
	 * Unlike Build in the builder peers, this takes no buffer handle as input. It returns an int
	 * through the one-slot Buffer array instead.
	 */
	public native static int Write(int NativeItem, int[] Buffer);
	public native static int WriteText(int NativeItem, int[] Buffer);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
