/*
 * Stores named string values in a native context by int handle. A context can point to a parent
 * context, which is set with SetParent and read back with GetParent.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for Context Class                          //
//************************************************************//

public class ContextPeer
{
	public native static int New();
	public native static int GetParent(int NativeItem, int[] Parent);
	/**
	 * The looked-up string is returned through a one-slot String array. The called code cannot
	 * reassign the caller's String variable itself.
	 */
	public native static int GetValue(int NativeItem, String Name, String[] Value);
	public native static int Release(int NativeItem);
	public native static int SetParent(int NativeItem, int Parent);
	public native static int SetValue(int NativeItem, String Name, String Value);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
