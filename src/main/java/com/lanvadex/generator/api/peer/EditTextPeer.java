/*
 * Drives a native editable text field by int handle. Setters give it a font handle, text, a
 * colour, bounds, a variable name and layout values such as margins, indent, leading, alignment
 * and maximum length. Most of these can be read back through one-slot arrays. Boolean flags are
 * not given one method each but go through SetProperty and GetProperty, selected by an int.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for EditText Class                          //
//************************************************************//

public class EditTextPeer
{
	public native static int New();
	public native static int GetAlignment(int NativeItem, int[] Alignment);
	public native static int GetBounds(int NativeItem, int[] Rect);
	public native static int GetHeight(int NativeItem, int[] Height);
	public native static int GetIndent(int NativeItem, int[] Indent);
	public native static int GetLeading(int NativeItem, int[] Leading);
	public native static int GetLeftMargin(int NativeItem, int[] Margin);
	public native static int GetMaxLength(int NativeItem, int[] MaxLength);
	/**
	 * All boolean flags share this one pair of calls keyed by Property, so a new flag needs no new
	 * native method. The flag value is written into Value.
	 */
	public native static int GetProperty(int NativeItem, int Property, boolean[] Value);
	public native static int GetRightMargin(int NativeItem, int[] Margin);
	public native static int GetString(int NativeItem, String[] Text);
	public native static int Release(int NativeItem);
	public native static int SetAlignment(int NativeItem, int Alignment);
	/**
	 * Bounds go in as a Rect handle here, while GetBounds hands a Rect handle back through an int
	 * array.
	 */
	public native static int SetBounds(int NativeItem, int Rect);
	/**
	 * The colour arrives as three separate channel ints rather than as a colour handle.
	 */
	public native static int SetColor(int NativeItem, int Red, int Green, int Blue);
	public native static int SetFont(int NativeItem, int Font);
	public native static int SetHeight(int NativeItem, int Height);
	public native static int SetIndent(int NativeItem, int Indent);
	public native static int SetLeading(int NativeItem, int Leading);
	public native static int SetLeftMargin(int NativeItem, int Margin);
	public native static int SetMaxLength(int NativeItem, int MaxLength);
	public native static int SetProperty(int NativeItem, int Property, boolean Value);
	public native static int SetRightMargin(int NativeItem, int Margin);
	public native static int SetString(int NativeItem, String Text);
	public native static int SetVariable(int NativeItem, String Variable);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
