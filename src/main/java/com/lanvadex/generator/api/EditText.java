package com.lanvadex.generator.api;

/**
*
* @apiconstant EditText.PROP_READONLY	8	The text is read-only.
* @apiconstant EditText.PROP_PASSWORD	16	The text is a password.
* @apiconstant EditText.PROP_MULTILINE	32	The text can be multi-line.
* @apiconstant EditText.PROP_USEOUTLINES	256	Use outlines for rendering.
* @apiconstant EditText.PROP_WORDWRAP	64	The text can wrap.
* @apiconstant EditText.PROP_BORDER	2048	The text has a border.
* @apiconstant EditText.PROP_NOSELECT	4096	The text cannot be selected.
* @apiconstant EditText.ALIGN_LEFT	0	Left-justified text.
* @apiconstant EditText.ALIGN_RIGHT	1	Right-justified text.
* @apiconstant EditText.ALIGN_CENTER	2	Center-justified text.
* @apiconstant EditText.ALIGN_JUSTIFY	3	Fully-justified text.
*/

// Files imported for this module
// END IMPORTS

// BEGIN MODULE


public class EditText extends GenObject
{
	/**
	* Property of EditText. 
	*/

	public static final int         PROP_MAXLENGTH                  = 2;

	/**
	* Property of EditText. 
	*/

	public static final int         PROP_READONLY                   = 8; // (1<<3)

	/**
	* Property of EditText. 
	*/

	public static final int         PROP_PASSWORD                   = 16; // (1<<4)

	/**
	* Property of EditText. 
	*/

	public static final int         PROP_MULTILINE                  = 32; // (1<<5)

	/**
	* Property of EditText. 
	*/

	public static final int         PROP_USEOUTLINES                = 256; // (1<<8)

	/**
	* Property of EditText. 
	*/

	public static final int         PROP_WORDWRAP                   = 64; // (1<<6)

	/**
	* Property of EditText. 
	*/

	public static final int         PROP_BORDER                     = 2048; // (1<<11)

	/**
	* Property of EditText. 
	*/

	public static final int         PROP_NOSELECT                   = 4096; // (1<<12)

	/**
	* Alignment for EditText. 
	*/

	public static final int         ALIGN_LEFT                      = 0;

	/**
	* Alignment for EditText. 
	*/

	public static final int         ALIGN_RIGHT                     = 1;

	/**
	* Alignment for EditText. 
	*/

	public static final int         ALIGN_CENTER                    = 2;

	/**
	* Alignment for EditText. 
	*/

	public static final int         ALIGN_JUSTIFY                   = 3;

	/**
	*
	* Creates a new instance of the EditText object.
	*
	* @throws GeneratorApiException
	*/
	public EditText() throws GeneratorApiException
	{
		// A handle of 0 means the native object could not be created. The constructor throws so
		// that no EditText exists without a peer.
		peer = com.lanvadex.generator.api.peer.EditTextPeer.New();
		if(peer == 0) throw new GeneratorApiException("unable to create peer");
	}

	/**
	 * Wraps a handle that already exists natively. This wrapper releases it in release() or
	 * finalize().
	 */
	protected EditText(int newPeer) throws GeneratorApiException {
		peer = newPeer;
		if(peer == 0) throw new GeneratorApiException("invalid peer");
	}

	/**
	 * Frees the native peer for an EditText that was never released explicitly. Zeroing peer keeps
	 * the native release to one call.
	 */
	protected void finalize() throws Throwable {
		if(peer != 0) com.lanvadex.generator.api.peer.EditTextPeer.Release(peer);
		peer = 0;
	}

	//PE_METHOD
	/**
	*
	* Returns the alignment
	*
	* @returns int
	*/

	public int getAlignment() throws GeneratorApiException {
		// Declare Method Variables
		int[] align = new int[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.EditTextPeer.GetAlignment(peer, align) == 0) throw new GeneratorApiException("error getting alignment");

		// Return values.
		return align[0];
	}

	//PE_METHOD
	/**
	*
	* Returns the bounds
	*
	* @returns Rect
	*/

	public Rect getBounds() throws GeneratorApiException {
		// Declare Method Variables
		int[] peerObject = new int[1];
		Rect objectWrapper = null;

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.EditTextPeer.GetBounds(peer, peerObject) == 0) throw new GeneratorApiException("error getting bounds");
		// Each call returns a new Rect wrapper around the handle passed back. The status is
		// checked first, so a failed call throws before any wrapper is built.
		objectWrapper = new Rect(peerObject[0]);

		// Return values.
		return objectWrapper;
	}

	//PE_METHOD
	//PE_NYAS
	/**
	*
	* Returns the height
	*
	* @returns int
	*/

	public int getHeight() throws GeneratorApiException {
		// Declare Method Variables
		int[] height = new int[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.EditTextPeer.GetHeight(peer, height) == 0) throw new GeneratorApiException("error getting height");

		// Return values.
		return height[0];
	}

	//PE_METHOD
	/**
	*
	* Returns the indent
	*
	* @returns int
	*/

	public int getIndent() throws GeneratorApiException {
		// Declare Method Variables
		int[] indent = new int[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.EditTextPeer.GetIndent(peer, indent) == 0) throw new GeneratorApiException("error getting indentation");

		// Return values.
		return indent[0];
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
		if(com.lanvadex.generator.api.peer.EditTextPeer.GetLeading(peer, leading) == 0) throw new GeneratorApiException("error getting leading");

		// Return values.
		return leading[0];
	}

	//PE_METHOD
	/**
	*
	* Returns the left margin
	*
	* @returns int
	*/

	public int getLeftMargin() throws GeneratorApiException {
		// Declare Method Variables
		int[] leftMargin = new int[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.EditTextPeer.GetLeftMargin(peer, leftMargin) == 0) throw new GeneratorApiException("error getting left margin");

		// Return values.
		return leftMargin[0];
	}

	//PE_METHOD
	/**
	*
	* Returns the max length
	*
	* @returns int
	*/

	public int getMaxLength() throws GeneratorApiException {
		// Declare Method Variables
		int[] maxLength = new int[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.EditTextPeer.GetMaxLength(peer, maxLength) == 0) throw new GeneratorApiException("error getting max length");

		// Return values.
		return maxLength[0];
	}

	//PE_METHOD
	/**
	*
	* Returns the property indicated by the property flag
	*
	* @param  property   the property flag
	*
	* @returns boolean
	*/

	public boolean getProperty(int property) throws GeneratorApiException {
		// Declare Method Variables
		boolean[] flag = new boolean[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		// Each PROP_ value is a single bit, for example PROP_BORDER 2048 = 1<<11 and
		// PROP_MAXLENGTH 2 = 1<<1. The flag is passed to the native side unchanged.
		if(com.lanvadex.generator.api.peer.EditTextPeer.GetProperty(peer, property, flag) == 0) throw new GeneratorApiException("error getting property");

		// Return values.
		return flag[0];
	}

	//PE_METHOD
	/**
	*
	* Returns the right margin
	*
	* @returns int
	*/

	public int getRightMargin() throws GeneratorApiException {
		// Declare Method Variables
		int[] rightMargin = new int[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.EditTextPeer.GetRightMargin(peer, rightMargin) == 0) throw new GeneratorApiException("error getting right margin");

		// Return values.
		return rightMargin[0];
	}

	//PE_METHOD
	/**
	*
	* Returns the string
	*
	* @returns String
	*/

	public String getString() {
		// Declare Method Variables
		String[] string = new String[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiRuntimeException("invalid peer");
		// Unlike the other getters, a missing peer raises the unchecked
		// GeneratorApiRuntimeException. A native failure returns null instead of throwing, so
		// callers must handle a null string.
		if(com.lanvadex.generator.api.peer.EditTextPeer.GetString(peer, string) == 0) string[0] = null;

		// Return values.
		return string[0];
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
		// finalize() skip the native release, and every other method throws "invalid peer".
		if(peer != 0) com.lanvadex.generator.api.peer.EditTextPeer.Release(peer);
		peer = 0;
	}

	//PE_METHOD
	/**
	*
	* Sets the alignment
	*
	* @param align   the alignment
	*
	*/

	public void setAlignment(int align) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		// The ALIGN_ values run from 0 to 3 and are plain values, not bits. No range check is made
		// here.
		if(com.lanvadex.generator.api.peer.EditTextPeer.SetAlignment(peer, align) == 0) throw new GeneratorApiException("error setting text alignment");
	}

	//PE_METHOD
	/**
	*
	* Sets the bounds
	*
	* @param bounds   the bounds
	*
	*/

	public void setBounds(Rect bounds) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		// bounds must be non-null. A null Rect fails with NullPointerException from getPeer()
		// rather than GeneratorApiException.
		if(com.lanvadex.generator.api.peer.EditTextPeer.SetBounds(peer, bounds.getPeer()) == 0) throw new GeneratorApiException("error getting bounds");
	}

	//PE_METHOD
	/**
	*
	* Sets the color
	*
	* @param red   the red
	* @param green   the green
	* @param blue   the blue
	*
	*/

	public void setColor(int red, int green, int blue) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		// The three components are passed separately with no range check here. Any native
		// rejection becomes status 0.
		if(com.lanvadex.generator.api.peer.EditTextPeer.SetColor(peer, red, green, blue) == 0) throw new GeneratorApiException("error setting color");
	}

	//PE_METHOD
	/**
	*
	* Sets the font
	*
	* @param font   the font
	*
	*/

	public void setFont(Font font) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		// font must be non-null. Its handle is read directly without a zero check, so a released
		// Font reaches the native call with handle 0.
		if(com.lanvadex.generator.api.peer.EditTextPeer.SetFont(peer, font.peer) == 0) throw new GeneratorApiException("error setting font");
	}

	//PE_METHOD
	//PE_NYAS
	/**
	*
	* Sets the height
	*
	* @param height   the height
	*
	*/

	public void setHeight(int height) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.EditTextPeer.SetHeight(peer, height) == 0) throw new GeneratorApiException("error setting edit text height");
	}

	//PE_METHOD
	/**
	*
	* Sets the indent
	*
	* @param indent   the indent
	*
	*/

	public void setIndent(int indent) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.EditTextPeer.SetIndent(peer, indent) == 0) throw new GeneratorApiException("error setting text indent");
	}

	//PE_METHOD
	/**
	*
	* Sets the leading
	*
	* @param leading   the leading
	*
	*/

	public void setLeading(int leading) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.EditTextPeer.SetLeading(peer, leading) == 0) throw new GeneratorApiException("error setting text leading");
	}

	//PE_METHOD
	/**
	*
	* Sets the left margin
	*
	* @param leftMargin   the left margin
	*
	*/

	public void setLeftMargin(int leftMargin) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.EditTextPeer.SetLeftMargin(peer, leftMargin) == 0) throw new GeneratorApiException("error setting text left margin");
	}

	//PE_METHOD
	/**
	*
	* Sets the maximum length
	*
	* @param maxLength   the max string length
	*
	*/

	public void setMaxLength(int maxLength) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		// The limit is passed through unchanged. No check for zero or negative values is made
		// here.
		if(com.lanvadex.generator.api.peer.EditTextPeer.SetMaxLength(peer, maxLength) == 0) throw new GeneratorApiException("error setting max length");
	}

	//PE_METHOD
	/**
	*
	* Sets the property
	*
	* @param property   the property flag
	* @param flag   the property value
	*
	*/

	public void setProperty(int property, boolean flag) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		// The flag is passed through as given. See getProperty for the PROP_ bit values.
		if(com.lanvadex.generator.api.peer.EditTextPeer.SetProperty(peer, property, flag) == 0) throw new GeneratorApiException("error setting property");
	}

	//PE_METHOD
	/**
	*
	* Sets the right margin
	*
	* @param rightMargin   the right margin
	*
	*/

	public void setRightMargin(int rightMargin) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		if(com.lanvadex.generator.api.peer.EditTextPeer.SetRightMargin(peer, rightMargin) == 0) throw new GeneratorApiException("error setting text right margin");
	}

	//PE_METHOD
	/**
	*
	* Sets the string
	*
	* @param string   the string
	*
	*/

	public void setString(String string) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		// A null string is rejected with a checked exception before any native call. The empty
		// string is passed through.
		if(string == null) throw new GeneratorApiException("null string");
		if(com.lanvadex.generator.api.peer.EditTextPeer.SetString(peer, string) == 0) throw new GeneratorApiException("error setting text string");
	}

	//PE_METHOD
	/**
	*
	* Sets the variable
	*
	* @param label   the variable
	*
	*/

	public void setVariable(String label) throws GeneratorApiException {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiException("invalid peer");
		// The same null rule as setString applies: a null label is rejected before the native
		// call.
		if(label == null) throw new GeneratorApiException("null string");
		if(com.lanvadex.generator.api.peer.EditTextPeer.SetVariable(peer, label) == 0) throw new GeneratorApiException("error setting text variable");
	}

	//PE_END PEER_METHODS


}

// END MODULE
