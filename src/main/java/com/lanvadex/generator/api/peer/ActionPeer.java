/*
 * Declares the Java side of a native action list that is held by an int handle. New takes no
 * arguments and returns the int that every other method expects as NativeItem, and Release is its
 * counterpart. Each Add method appends one operation to that list. Most Add methods take only the
 * handle, because the operation is chosen by which native entry point is called. A few also take a
 * String or int operand. No state lives in Java, and every call returns whatever int the jflashgen
 * code produces.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for Action Class                               //
//************************************************************//

public class ActionPeer
{
	/**
	 * Each native method binds by name to an exported symbol such as
	 * Java_com_lanvadex_generator_api_peer_ActionPeer_New. Renaming a method, this class or its
	 * package breaks that link, and the break only shows as UnsatisfiedLinkError on the first
	 * call.
	 */
	public native static int New();
	public native static int Release(int NativeItem);
	public native static int AddAdd(int NativeItem);
	public native static int AddAnd(int NativeItem);
	public native static int AddAsciiToChar(int NativeItem);
	public native static int AddCall(int NativeItem);
	public native static int AddCharToAscii(int NativeItem);
	public native static int AddCloneSprite(int NativeItem);
	public native static int AddDivide(int NativeItem);
	public native static int AddEndDrag(int NativeItem);
	public native static int AddEndIf(int NativeItem);
	public native static int AddEndJump(int NativeItem);
	public native static int AddEq(int NativeItem);
	public native static int AddGetProperty(int NativeItem);
	public native static int AddGetTime(int NativeItem);
	/**
	 * Url and Target cross as Java String references. A null passed here reaches the native side
	 * as a null jstring.
	 */
	public native static int AddGetURL(int NativeItem, String Url, String Target);
	public native static int AddGetURL2(int NativeItem, int Method);
	public native static int AddGetVariable(int NativeItem);
	public native static int AddGotoFrame(int NativeItem, int Frame);
	public native static int AddGotoFrame2(int NativeItem);
	public native static int AddGotoLabel(int NativeItem, String Label);
	public native static int AddIf(int NativeItem);
	public native static int AddJump(int NativeItem);
	public native static int AddLess(int NativeItem);
	public native static int AddMBAsciiToChar(int NativeItem);
	public native static int AddMBCharToAscii(int NativeItem);
	public native static int AddMBStringExtract(int NativeItem);
	public native static int AddMBStringLength(int NativeItem);
	public native static int AddMultiply(int NativeItem);
	public native static int AddNextFrame(int NativeItem);
	public native static int AddNot(int NativeItem);
	public native static int AddOr(int NativeItem);
	public native static int AddPlay(int NativeItem);
	public native static int AddPop(int NativeItem);
	public native static int AddPrevFrame(int NativeItem);
	/**
	 * The pushed operand always travels as a String, whatever kind of value it spells, so any
	 * conversion is left to the native code.
	 */
	public native static int AddPush(int NativeItem, String Value);
	public native static int AddPushProperty(int NativeItem, int Property);
	public native static int AddRandomNumber(int NativeItem);
	public native static int AddRemoveSprite(int NativeItem);
	public native static int AddSetProperty(int NativeItem);
	public native static int AddSetTarget2(int NativeItem);
	public native static int AddSetVariable(int NativeItem);
	public native static int AddStartDrag(int NativeItem);
	public native static int AddStop(int NativeItem);
	public native static int AddStopSounds(int NativeItem);
	public native static int AddStringAdd(int NativeItem);
	public native static int AddStringEq(int NativeItem);
	public native static int AddStringExtract(int NativeItem);
	public native static int AddStringLength(int NativeItem);
	public native static int AddStringLess(int NativeItem);
	public native static int AddSubtract(int NativeItem);
	public native static int AddTellTarget(int NativeItem, String Target);
	public native static int AddToInteger(int NativeItem);
	public native static int AddToggleQuality(int NativeItem);
	public native static int AddTrace(int NativeItem);
	public native static int AddWaitForFrame(int NativeItem, int Frame);
	public native static int AddWaitForFrame2(int NativeItem);
	public native static int SetTransitionState(int NativeItem, int State);

	static {
		// Runs once, when the class is first initialized, so the library is bound before any
		// method above can be called. If the library is not on java.library.path,
		// UnsatisfiedLinkError escapes, and later uses of the class fail with
		// NoClassDefFoundError.
		System.loadLibrary("jflashgen"); 
	} 
}
