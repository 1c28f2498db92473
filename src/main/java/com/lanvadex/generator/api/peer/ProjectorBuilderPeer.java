/*
 * Runs a native projector builder by int handle. SetOS chooses a target by int, SetPlayerFile
 * names a player file, and Build takes Script and Buffer handles.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for ProjectorBuilder Class              //
//************************************************************//

public class ProjectorBuilderPeer
{
	public native static int New();
	public native static int Build(int NativeItem, int Script, int Buffer);
	public native static int Release(int NativeItem);
	public native static int SetOS(int NativeItem, int OS);
	public native static int SetPlayerFile(int NativeItem, String FileName);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
