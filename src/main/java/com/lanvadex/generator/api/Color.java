package com.lanvadex.generator.api;

// Files imported for this module
// END IMPORTS

// BEGIN MODULE

public class Color extends GenObject
{

	/**
	*
	* Creates a new instance of the Color object.
	*
	* @throws GeneratorApiException if unable to create peer
	*
	*/
	public Color() throws GeneratorApiException
	{
		// The native peer handle is the whole object state. A handle of 0 means creation failed,
		// so the constructor throws instead of leaving a Color that every method would reject.
		peer = com.lanvadex.generator.api.peer.ColorPeer.New();
		if(peer == 0) throw new GeneratorApiException("unable to create peer");
	}

	/**
	 * Wraps a handle that already exists natively. This wrapper then releases it in release() or
	 * finalize(), so two wrappers around one handle would each release it.
	 */
	protected Color(int newPeer) throws GeneratorApiException {
		peer = newPeer;
		if(peer == 0) throw new GeneratorApiException("invalid peer");
	}

	/**
	 * Frees the native peer for a Color that was never released explicitly. Zeroing peer
	 * afterwards keeps the native release to one call per handle.
	 */
	protected void finalize() throws Throwable {
		if(peer != 0) com.lanvadex.generator.api.peer.ColorPeer.Release(peer);
		peer = 0;
	}

	//PE_METHOD
	//PE_NYAS
	/**
	*
	* Returns alpha
	*
	* @throws GeneratorApiException if unable to get alpha
	*
	* @returns int
	*/

	public int getAlpha() throws GeneratorApiException {
		// Declare Method Variables
		int[] alpha = new int[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		// Native getters report status in the return value, 0 meaning failure, and pass the result
		// back through the one-element array. The slot is read only after a nonzero status.
		if(com.lanvadex.generator.api.peer.ColorPeer.GetAlpha(peer, alpha) == 0) throw new GeneratorApiException("error getting alpha");

		// Return values.
		return alpha[0];
	}

	//PE_METHOD
	//PE_NYAS
	/**
	*
	* Returns blue
	*
	* @throws GeneratorApiException if unable to get blue
	*
	* @returns int
	*/

	public int getBlue() throws GeneratorApiException {
		// Declare Method Variables
		int[] blue = new int[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.ColorPeer.GetBlue(peer, blue) == 0) throw new GeneratorApiException("error getting blue");

		// Return values.
		return blue[0];
	}

	//PE_METHOD
	/**
	*
	* Returns blue
	*
	* @param rgb   the rgb
	*
	* @returns int
	*/

	public static int getBlueValue(int rgb) {
		//  Begin Peer code
		// Return values.
		return com.lanvadex.generator.api.peer.ColorPeer.GetBlueValue(rgb);
	}

	//PE_METHOD
	//PE_NYAS
	/**
	*
	* Returns green
	*
	* @throws GeneratorApiException if unable to get green
	*
	* @returns int
	*/

	public int getGreen() throws GeneratorApiException {
		// Declare Method Variables
		int[] green = new int[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.ColorPeer.GetGreen(peer, green) == 0) throw new GeneratorApiException("error getting green");

		// Return values.
		return green[0];
	}

	//PE_METHOD
	/**
	*
	* Returns Green
	*
	* @param rgb   the rgb
	*
	* @returns int
	*/

	public static int getGreenValue(int rgb) {
		//  Begin Peer code
		// Return values.
		return com.lanvadex.generator.api.peer.ColorPeer.GetGreenValue(rgb);
	}

	//PE_METHOD
	/**
	*
	* Returns rgb
	*
	* @param red   the red
	* @param green   the green
	* @param blue   the blue
	*
	* @returns int
	*/

	public static int getRGBValue(int red, int green, int blue) {
		//  Begin Peer code
		// Return values.
		return com.lanvadex.generator.api.peer.ColorPeer.GetRgbValue(red, green, blue);
	}

	//PE_METHOD
	/**
	*
	* Returns rgb
	*
	* @param rgbString   the rgb string
	*
	* @throws GeneratorApiException if unable to get rgb value
	*
	* @returns int
	*/

	public static int getRGBValue(String rgbString) throws GeneratorApiException {
		// Declare Method Variables
		int[] rgb = new int[1];

		//  Begin Peer code
		if(com.lanvadex.generator.api.peer.ColorPeer.GetRgbValue(rgbString, rgb) == 0) throw new GeneratorApiException("error setting rgb");

		// Return values.
		return rgb[0];
	}

	//PE_METHOD
	//PE_NYAS
	/**
	*
	* Returns red
	*
	* @throws GeneratorApiException if unable to get red
	*
	* @returns int
	*/

	public int getRed() throws GeneratorApiException {
		// Declare Method Variables
		int[] red = new int[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.ColorPeer.GetRed(peer, red) == 0) throw new GeneratorApiException("error getting red");

		// Return values.
		return red[0];
	}

	//PE_METHOD
	/**
	*
	* Returns red
	*
	* @param rgb   the rgb
	*
	* @returns int
	*/

	public static int getRedValue(int rgb) {
		//  Begin Peer code
		// Return values.
		return com.lanvadex.generator.api.peer.ColorPeer.GetRedValue(rgb);
	}

	//PE_METHOD
	/**
	*
	* Returns the reduced color
	*
	* @param rgb   the rgb
	*
	* @returns int
	*/

	public static int getReducedColor(int rgb) {
		//  Begin Peer code
		// Return values.
		return com.lanvadex.generator.api.peer.ColorPeer.GetReducedColor(rgb);
	}

	//PE_METHOD
	/**
	*
	* Returns the rgb
	*
	* @throws GeneratorApiException if unable to get rgb
	*
	* @returns int
	*/

	public int getRgb() throws GeneratorApiException {
		// Declare Method Variables
		int[] rgb = new int[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.ColorPeer.GetRgb(peer, rgb) == 0) throw new GeneratorApiException("error getting rgb");

		// Return values.
		return rgb[0];
	}

	//PE_METHOD
	/**
	*
	* Makes a web safe color
	*
	* @param rgb   the rgb
	*
	* @returns int
	*/

	public static int makeWebSafeColor(int rgb) {
		//  Begin Peer code
		// Return values.
		return com.lanvadex.generator.api.peer.ColorPeer.MakeWebSafeColor(rgb);
	}

	//PE_FINALIZE
	//PE_METHOD
	/**
	*
	* Releases the peer
	*
	*/

	public void release() {
		// May be called more than once. After the first call peer is 0, so later calls and
		// finalize() skip the native release, and every instance accessor then throws "invalid
		// peer".
		if(peer != 0) com.lanvadex.generator.api.peer.ColorPeer.Release(peer);
		peer = 0;
	}

	//PE_METHOD
	//PE_NYAS
	/**
	*
	* Sets the alpha
	*
	* @param alpha   the alpha
	*
	* @throws GeneratorApiException if unable to set alpha
	*
	*/

	public void setAlpha(int alpha) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		// No range is checked here. Whatever the native side rejects comes back as a 0 status and
		// is raised as GeneratorApiException. The same holds for setBlue, setGreen, setRed and
		// setRgb.
		if(com.lanvadex.generator.api.peer.ColorPeer.SetAlpha(peer, alpha) == 0) throw new GeneratorApiException("error setting alpha");
	}

	//PE_METHOD
	//PE_NYAS
	/**
	*
	* Sets the blue
	*
	* @param blue   the blue
	*
	* @throws GeneratorApiException if unable to set blue
	*
	*/

	public void setBlue(int blue) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.ColorPeer.SetBlue(peer, blue) == 0) throw new GeneratorApiException("error setting blue");
	}

	//PE_METHOD
	//PE_NYAS
	/**
	*
	* Sets the green
	*
	* @param green   the green
	*
	* @throws GeneratorApiException if unable to set green
	*
	*/

	public void setGreen(int green) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.ColorPeer.SetGreen(peer, green) == 0) throw new GeneratorApiException("error setting green");
	}

	//PE_METHOD
	/**
	*
	* Sets the rgb value
	*
	* @param rgb   the rgb
	*
	* @throws GeneratorApiException if unable to set rgb value
	*
	*/

	public void setRGBValue(String rgb) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		// The string goes to the native side without a null check. Any rejection comes back as a 0
		// status.
		if(com.lanvadex.generator.api.peer.ColorPeer.SetRgbValue(peer, rgb) == 0) throw new GeneratorApiException("error setting rgb");
	}

	//PE_METHOD
	//PE_NYAS
	/**
	*
	* Sets the red value
	*
	* @param red   the red
	*
	* @throws GeneratorApiException if unable to set red
	*
	*/

	public void setRed(int red) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.ColorPeer.SetRed(peer, red) == 0) throw new GeneratorApiException("error setting red");
	}

	//PE_METHOD
	/**
	*
	* Sets the rgb value
	*
	* @param rgb   the rgb
	*
	* @throws GeneratorApiException if unable to set rgb
	*
	*/

	public void setRgb(int rgb) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.ColorPeer.SetRgb(peer, rgb) == 0) throw new GeneratorApiException("error setting rgb");
	}

	//PE_END PEER_METHODS


}

// END MODULE
