/*
 * Wraps a native serial-number record held as an int handle in the inherited peer field, created
 * by SerialPeer.New or adopted from a caller. Each getter checks the handle and passes a
 * one-element array as an out-parameter to the matching SerialPeer function. When that function
 * reports 0, string getters return null, getAPICall returns 0 and getSerialNumberOK returns false,
 * while getLimited and getPublished throw. Setters turn null into "" and throw on a 0 status.
 * release() frees the handle and zeroes it, so later calls throw "invalid peer" and finalize skips
 * a second Release.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.SerialPeer;

public class Serial extends GenObject
{
	// Instance methods.
	public Serial()  {
		// A 0 from New means no native record was made, so the constructor throws and no instance
		// starts with a zero handle.
		super.peer = SerialPeer.New();

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("unable to create peer");
		}
	}

	/**
	 * The adopted handle is then freed by this object's release() or finalize, like one it
	 * created.
	 */
	protected Serial(int aPeer) {
		this.peer = aPeer;

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}
	}

	/**
	 * Because release() zeroes the field, a finalize that runs after an explicit release() calls
	 * nothing native.
	 */
	protected void finalize() throws Throwable {
		// The handle is released at finalization only when the property
		// com.lanvadex.generator.offline is unset or "0". With any other value, finalize leaves
		// the peer untouched.
		if (System.getProperty("com.lanvadex.generator.offline", "0").equalsIgnoreCase("0")) {
			if (super.peer != 0)
				SerialPeer.Release(super.peer);
			super.peer = 0;
		}
	}

	/**
	 * Passes the flag through to getAPICall unchanged and returns its result.
	 */
	public int flush(boolean i) {
		return getAPICall(i);
	}

	public int getAPICall(boolean generate) {
		// Java has no by-reference int, so the native call writes its result into this one-element
		// array.
		int[] iRet = new int[1];
		
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		// A failed call yields 0, the same value as a stored result of 0.
		if (SerialPeer.GetSerialNumberExpires(this.peer, iRet, generate) == 0) {
			iRet[0] = 0;
		}

		return iRet[0];
	}

	public String getFirstName()  {
		String[] sFirst = new String[1];
		
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		// A failing status replaces anything written to the array with null.
		if (SerialPeer.GetFirstName(this.peer, sFirst) == 0) {
			sFirst[0] = null;
		}

		return sFirst[0];
	}

	public String getLastName() {
		String[] sLast = new String[1];
		
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (SerialPeer.GetLastName(this.peer, sLast) == 0) {
			sLast[0] = null;
		}

		return sLast[0];
	}
	
	// true if this is a limited serial number
	public boolean getLimited() {
		// The initial true is never returned on failure, because a 0 status throws before the
		// return.
		boolean bEnabled[] = {true};
		
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (SerialPeer.GetLimited(this.peer, bEnabled) == 0) {
			throw new GeneratorApiRuntimeException("error getting limited setting");
		}

		return bEnabled[0];		
	}

	public String getMiddleName()  {
		String[] sMiddle = new String[1];
		
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (SerialPeer.GetMiddleName(this.peer, sMiddle) == 0) {
			sMiddle[0] = null;
		}

		return sMiddle[0];
	}

	public String getOrganization() {
		String[] sOrganization = new String[1];
		
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (SerialPeer.GetOrganization(this.peer, sOrganization) == 0) {
			sOrganization[0] = null;
		}

		return sOrganization[0];
	}

	public boolean getPublished() {
		boolean bEnabled[] = {true};
		
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (SerialPeer.GetPublished(this.peer, bEnabled) == 0) {
			throw new GeneratorApiRuntimeException("error getting serial publish setting");
		}

		return bEnabled[0];		
	}

	public String getSerialNumber() {
		String[] sSerialNum = new String[1];
		
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (SerialPeer.GetSerialNumber(this.peer, sSerialNum) == 0) {
			sSerialNum[0] = null;
		}

		return sSerialNum[0];
	}

	// return true if serial is valid
	public boolean getSerialNumberOK() {
		// The array starts false and a failed call forces false, so failure reads the same as an
		// invalid serial.
		boolean[] ret = new boolean[1];
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (SerialPeer.GetSerialNumberOK(this.peer, ret) == 0) {
			ret[0] = false;
		}

		return ret[0];
	}
		
	public String getServerNumber() {
		String[] sServerNum = new String[1];
		
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (SerialPeer.GetServerNumber(this.peer, sServerNum) == 0) {
			sServerNum[0] = null;
		}

		return sServerNum[0];
	}

	public void release() {
		// Testing for 0 first makes repeated release() calls harmless, since the second finds a
		// zero handle.
		if (super.peer != 0)
			SerialPeer.Release(super.peer);
		super.peer = 0;
	}

	public void reset() {
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		// The status returned by Reset is ignored, so a failed reset raises nothing.
		SerialPeer.Reset(this.peer);
	}

	// Sets the first name value; null is stored as an empty string.
	public void setFirstName(String aNewValue)  {
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (aNewValue == null)
			aNewValue = "";

		if (SerialPeer.SetFirstName(this.peer, aNewValue) == 0) {
			throw new GeneratorApiRuntimeException("error setting first name value");
		}
	}

	// Sets the last name value; null is stored as an empty string.
	public void setLastName(String aNewValue) {
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (aNewValue == null)
			aNewValue = "";

		if (SerialPeer.SetLastName(this.peer, aNewValue) == 0) {
			throw new GeneratorApiRuntimeException("error setting last name value");
		}
	}

	// Sets the middle name value; null is stored as an empty string.
	public void setMiddleName(String aNewValue) {
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (aNewValue == null)
			aNewValue = "";

		if (SerialPeer.SetMiddleName(this.peer, aNewValue) == 0) {
			throw new GeneratorApiRuntimeException("error setting middle name value");
		}
	}

	// Sets the organization value; null is stored as an empty string.
	public void setOrganization(String aNewValue)  {
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (aNewValue == null)
			aNewValue = "";

		if (SerialPeer.SetOrganization(this.peer, aNewValue) == 0) {
			throw new GeneratorApiRuntimeException("error setting organization value");
		}
	}

	public void setPeer(int newPeer)
	{
		// Assigns the handle with no zero check and without releasing the previous one; if 0 is
		// set, every later call except release() throws "invalid peer".
		this.peer = newPeer;
	}

	// set to true if this serial number has been published
	public void setPublished(boolean bEnable) {
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		// The flag goes to the native record as given, and a 0 status throws.
		if (SerialPeer.SetPublished(this.peer, bEnable) == 0) {
			throw new GeneratorApiRuntimeException("error setting serial publish settings");
		}
	}

	public void setSerialNumber(String aNewValue)
	{
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		// Null becomes "", so the native setter always gets a non-null string.
		if (aNewValue == null)
			aNewValue = "";

		if (SerialPeer.SetSerialNumber(this.peer, aNewValue) == 0) {
			throw new GeneratorApiRuntimeException("error setting serial number value");
		}
	}

	// Sets the server number value; null is stored as an empty string.
	public void setServerNumber(String aNewValue)
	{
		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (aNewValue == null)
			aNewValue = "";

		if (SerialPeer.SetServerNumber(this.peer, aNewValue) == 0) {
			throw new GeneratorApiRuntimeException("error setting server number value");
		}
	}
}
