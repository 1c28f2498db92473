package com.lanvadex.generator.api;

// END IMPORTS

// BEGIN MODULE

public class Context extends GenObject
{

	/**
	 * Context reports failures with the unchecked GeneratorApiRuntimeException, so unlike Color,
	 * EditText and Font its methods need no throws clause.
	 */
	public Context()
	{
		peer = com.lanvadex.generator.api.peer.ContextPeer.New();
		if(peer == 0) throw new GeneratorApiRuntimeException("unable to create peer");
	}

	protected Context(int newPeer) {
		peer = newPeer;
		if(peer == 0) throw new GeneratorApiRuntimeException("invalid peer");
	}

	//PE_METHOD
	/**
	 * Applies name value substitutions
	 *
	 * @param someText the text to find substitutions in
	 */

	public String apply(String someText)
	{
		// Text without any '{' is returned as the same instance, untouched, so a doubled "}}"
		// there stays doubled. someText must not be null.
		if (someText.indexOf('{') == -1)
			return someText;

		StringBuffer text = new StringBuffer(256);
		StringBuffer key = new StringBuffer(256);
		boolean inKey = false;

		// For example, "a {{b}} {name}" gives "a {b} " followed by the value of name. A "}}"
		// inside a key becomes one '}' in the key name, so "{a}}b}" looks up "a}b".
		for (int i = 0; i < someText.length(); i++)
		{
			char c = someText.charAt(i);

			if (inKey)
			{
				if (c == '}')
				{
					// Is this a pair of curly brackets?
					// If so, treat as a single '}'.  If not, we are done with this key.
					if (i + 1 < someText.length() && someText.charAt(i+1) == '}')
					{
						key.append(c);
						i++;
					}
					else
					{
						inKey = false;

						// A name with no value contributes nothing, so the key and its braces
						// vanish from the output.
						String value = getValue(key.toString());
						if (value != null)
							text.append(value);

						key.setLength(0);
					}
				}
				else
					key.append(c);
			}
			else
			{
				if (c == '{')
				{
					// Is this a pair of curly brackets?  If so, treat as a single '{'.
					// If not, we are in a key.
					if (i + 1 < someText.length() && someText.charAt(i+1) == '{')
					{
						text.append(c);
						i++;
					}
					else
					{
						key.setLength(0);
						inKey = true;
					}
				}
				else
				{
					if (c == '}' && i + 1 < someText.length() && someText.charAt(i+1) == '}')
					{
						text.append(c);
						i++;
					}
					else
						text.append(c);
				}
			}
		}

		String parsedText = text.toString();
		// A key still open at the end is put back with its '{', so "x {abc" returns "x {abc". An
		// open key with no characters, such as a trailing "{", is dropped.
		if (key.length() > 0)
			parsedText += "{" + key.toString();

		return parsedText;
	}

	//PE_FINALIZE
	//PE_METHOD
	/**
	 * Frees the Context peer
	 */

	protected void finalize() throws Throwable {
		if(peer != 0) com.lanvadex.generator.api.peer.ContextPeer.Release(peer);
		peer = 0;
	}

	//PE_METHOD
	//PE_NYAS
	/**
	 * Retrieves the parent context
	 */

	public Context getParent() {
		// Declare Method Variables
		int[] peerObject = new int[1];
		com.lanvadex.generator.api.Context objectWrapper = null;

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiRuntimeException("invalid peer");
		// A 0 status means there is no parent and yields null rather than an exception. Each call
		// returns a new wrapper.
		if(com.lanvadex.generator.api.peer.ContextPeer.GetParent(peer, peerObject) != 0) objectWrapper = new com.lanvadex.generator.api.Context(peerObject[0]);

		// Return values.
		return objectWrapper;
	}

	//PE_METHOD
	/**
	 * Retrieves the associated value for a name
	 */

	public String getValue(String name) {
		// Declare Method Variables
		String[] value = new String[1];

		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiRuntimeException("invalid peer");
		// A null name returns null without a native call, which apply() treats as nothing to
		// insert.
		if(name == null) return null;
		if(com.lanvadex.generator.api.peer.ContextPeer.GetValue(peer, name, value) == 0) value[0] = null;

		// Return values.
		return value[0];
	}

	//PE_FINALIZE
	//PE_METHOD
	/**
	 * Releases the Context peer
	 */

	public void release() {
		if(peer != 0) com.lanvadex.generator.api.peer.ContextPeer.Release(peer);
		peer = 0;
	}

	//PE_METHOD
	/**
	 * Assigns a parent context
	 */

	public void setParent(com.lanvadex.generator.api.Context parent) {
		//  Begin Peer code
		int peerObject = 0;
		if(peer == 0) throw new GeneratorApiRuntimeException("invalid peer");
		if(parent != null) peerObject = parent.peer;
		if(com.lanvadex.generator.api.peer.ContextPeer.SetParent(peer, peerObject) == 0) throw new GeneratorApiRuntimeException("error setting parent");
	}

	//PE_METHOD
	/**
	 * Assigns a value to a name
	 */

	public void setValue(String name, String value) {
		//  Begin Peer code
		if(peer == 0) throw new GeneratorApiRuntimeException("invalid peer");
		// A null name is ignored without error.
		if(name == null) return;
		// A null value is stored as "", so getValue later returns "" rather than null.
		if(value == null) value = "";
		if(com.lanvadex.generator.api.peer.ContextPeer.SetValue(peer, name, value) == 0) throw new GeneratorApiRuntimeException("error setting value");
	}

	//PE_END PEER_METHODS


}

// END MODULE
