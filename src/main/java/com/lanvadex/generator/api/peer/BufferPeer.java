/*
 * Exposes a native byte buffer by int handle. Bytes cross in both directions through
 * caller-supplied byte arrays, a position can be set with Seek and read with GetPos, and the
 * contents can be inspected as indexed blocks.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for Buffer Class                          //
//************************************************************//

public class BufferPeer
{
	public native static int New();
	public native static int GetBuffer(int NativeItem, int Index, byte[] Data);
	public native static int GetBufferCount(int NativeItem, int[] Count);
	public native static int GetBufferSize(int NativeItem, int Index, int[] Size);
	public native static int GetPos(int NativeItem, int[] Pos);
	public native static int GetSize(int NativeItem, int[] Size);
	/**
	 * Length is passed apart from Data.length, and the count actually read is written back through
	 * BytesRead. Write reports its count the same way, through BytesWritten.
	 */
	public native static int Read(int NativeItem, byte[] Data, int Length, int[] BytesRead);
	public native static int Release(int NativeItem);
	public native static int Reset(int NativeItem);
	public native static int Seek(int NativeItem, int Pos);
	public native static int Write(int NativeItem, byte[] Data, int Length, int[] BytesWritten);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
