/*
 * Keeps native registration details by int handle: name parts, organization, serial and server
 * numbers, and published and limited flags. GetSerialNumberOK and GetSerialNumberExpires report on
 * the serial number, and all String values come back through one-slot String arrays.
 */
package com.lanvadex.generator.api.peer;

//************************************************************//
// Client-Side Peer for Serial Class                          //
//************************************************************//

public class SerialPeer
{
	public native static int New();
	public native static int GetFirstName(int NativeItem, String[] Name);
	public native static int GetLastName(int NativeItem, String[] Name);
	/**
	 * GetLimited and GetSerialNumberOK have no setters, so their values can only come from the
	 * native side.
	 */
	public native static int GetLimited(int NativeItem, boolean[] Limited);
	public native static int GetMiddleName(int NativeItem, String[] Name);
	public native static int GetOrganization(int NativeItem, String[] Organization);
	public native static int GetPublished(int NativeItem, boolean[] Published);
	public native static int GetSerialNumber(int NativeItem, String[] Number);
	/**
	 * Check is the only input besides the handle, and the expiry comes back in Expires.
	 */
	public native static int GetSerialNumberExpires(int NativeItem, int[] Expires, boolean Check);
	public native static int GetSerialNumberOK(int NativeItem, boolean[] OK);
	public native static int GetServerNumber(int NativeItem, String[] Number);
	public native static int Release(int NativeItem);
	public native static int Reset(int NativeItem);
	public native static int SetFirstName(int NativeItem, String Name);
	public native static int SetLastName(int NativeItem, String Name);
	public native static int SetMiddleName(int NativeItem, String Name);
	public native static int SetOrganization(int NativeItem, String Organization);
	public native static int SetPublished(int NativeItem, boolean Published);
	public native static int SetSerialNumber(int NativeItem, String Number);
	public native static int SetServerNumber(int NativeItem, String Number);

	static {
		System.loadLibrary("jflashgen"); 
	} 
}
