package com.lanvadex.generator.api;

import com.lanvadex.generator.platform.Mac;

// Files imported for this module
// END IMPORTS

// BEGIN MODULE

public class Font extends GenObject
{

	/**
	*
	* Creates a new instance of the Font object.
	*
	* @throws GeneratorApiException
	*/
	public Font() throws GeneratorApiException
	{
		// A handle of 0 means the native font could not be created, so the constructor throws.
		peer = com.lanvadex.generator.api.peer.FontPeer.New();
		if(peer == 0) throw new GeneratorApiException("unable to create peer");
	}

	protected Font(int newPeer) throws GeneratorApiException {
		peer = newPeer;
		if(peer == 0) throw new GeneratorApiException("invalid peer");
	}

	protected void finalize() throws Throwable {
		if(peer != 0) com.lanvadex.generator.api.peer.FontPeer.Release(peer);
		peer = 0;
	}

	//PE_METHOD
	/**
	*
	* Returns the ascent
	*
	* @returns int
	*/

	public int getAscent() throws GeneratorApiException {
		// Declare Method Variables
		int[] ascent = new int[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.FontPeer.GetAscent(peer, ascent) == 0) throw new GeneratorApiException("error getting ascent");

		// Return values.
		return ascent[0];
	}

	//PE_METHOD
	/**
	*
	* Returns the descent
	*
	* @returns int
	*/

	public int getDescent() throws GeneratorApiException {
		// Declare Method Variables
		int[] descent = new int[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.FontPeer.GetDescent(peer, descent) == 0) throw new GeneratorApiException("error getting descent");

		// Return values.
		return descent[0];
	}

	//PE_METHOD
	/**
	*
	* Returns the leading
	*
	* @returns int
	*/

	public int getLeading() throws GeneratorApiException {
		// Declare Method Variables
		int[] leading = new int[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.FontPeer.GetLeading(peer, leading) == 0) throw new GeneratorApiException("error getting leading");

		// Return values.
		return leading[0];
	}

	//PE_FINALIZE
	//PE_METHOD
	/**
	*
	* Releases the peer
	*
	*/

	public void release() {
		// After release(), peer is 0. Passing this Font to EditText.setFont then sends handle 0.
		if(peer != 0) com.lanvadex.generator.api.peer.FontPeer.Release(peer);
		peer = 0;
	}

	//PE_METHOD
	/**
	*
	* Sets the fft file
	*
	* @param name   the file name
	*
	*/

	public void setFftFile(String name) throws GeneratorApiException {
		int result = 0;

		if(peer == 0) throw new GeneratorApiException("invalid peer");

		// The null check comes before the Mac conversion, so makeSystemPretty never receives null.
		if(name == null)
			throw new GeneratorApiException("null string");
		
		// When Mac.getMac() returns an object, the name is rewritten by makeSystemPretty before
		// the native call. Otherwise it is passed unchanged. Both branches make the same native
		// call.
		com.lanvadex.generator.platform.Mac mac = Mac.getMac();
		if(mac != null )
		{
			name = mac.makeSystemPretty(name);
			result = com.lanvadex.generator.api.peer.FontPeer.SetFftFile(peer, name);
		}else{
			result = com.lanvadex.generator.api.peer.FontPeer.SetFftFile(peer, name);
		}

		// A 0 status from either branch becomes the same exception.
		if (result == 0) throw new GeneratorApiException("error setting file");
	}

	//PE_METHOD
	/**
	*
	* Sets the file
	*
	* @param name   the file name
	*
	*/

	public void setFile(String name) throws GeneratorApiException {
		int result = 0;
		if(peer == 0) throw new GeneratorApiException("invalid peer");

		if(name == null)
			throw new GeneratorApiException("null string");
	
		// Name handling matches setFftFile: null is rejected first, then the name is rewritten
		// only when a Mac object is present.
		com.lanvadex.generator.platform.Mac mac = Mac.getMac();
		if(mac != null )
		{
			name = mac.makeSystemPretty(name);
			result = com.lanvadex.generator.api.peer.FontPeer.SetFile(peer, name);
		}else{
			result = com.lanvadex.generator.api.peer.FontPeer.SetFile(peer, name);
		}
		
		if (result == 0) throw new GeneratorApiException("error setting file");
	}

	//PE_METHOD
	/**
	*
	* Sets the font
	*
	* @param name   the font name
	* @param bold   true if font is bolded
	* @param italic   true if font is italicized
	*
	*/

	public void setFont(String name, boolean bold, boolean italic) throws GeneratorApiException {
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(name == null) throw new GeneratorApiException("null string");
		// bold and italic go to the native side as given, and a null name has already been
		// rejected.
		if(com.lanvadex.generator.api.peer.FontPeer.SetFont(peer, name, bold, italic) == 0) throw new GeneratorApiException("error setting font");
	}

	//PE_END PEER_METHODS


}

// END MODULE
