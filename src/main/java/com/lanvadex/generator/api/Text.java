package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.TextPeer;

/**
 * Wraps a native text handle. Per the setter comments, several settings apply to characters
 * created after the call.
 */
public class Text extends GenObject
{

	// Instance methods.
	public Text() throws GeneratorApiException {
		super.peer = TextPeer.New();

		if (this.peer == 0) {
			throw new GeneratorApiException ("unable to create peer");
		}
	}

	protected Text(int aPeer) throws GeneratorApiException {
		this.peer = aPeer;

		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
	}

	protected void finalize() throws Throwable {
		if (super.peer != 0)
			TextPeer.Release(super.peer);
		super.peer = 0;
	}

	public Rect getBounds() throws GeneratorApiException {
		int[] rhPeer = new int[1];
		
		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}

		if (TextPeer.GetBounds(this.peer, rhPeer) == 0) {
			throw new GeneratorApiException ("error getting bounds");
		}
		// The handle returned through rhPeer is wrapped in a new Rect.
		return new Rect(rhPeer[0]);
	}

	public void release() {
		if (super.peer != 0)
			TextPeer.Release(super.peer);
		super.peer = 0;
	}

	// Sets the alignment for the next created character.
	public void setAlignment(int nAlignment) throws GeneratorApiException {
		
		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
		
		if (TextPeer.SetAlignment(this.peer, nAlignment) == 0) {
			throw new GeneratorApiException ("error setting text alignment");
		}
	}

	// Sets the center position of the text object.
	public void setCenter(int xBiasValue, int yBiasValue) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}

		// Unlike Shape.setCenter, no -30000..30000 check is made here; the values go to the native
		// call as given.
		if (TextPeer.SetCenter(this.peer, xBiasValue, yBiasValue) == 0) {
			throw new GeneratorApiException ("error setting center");
		}
	}

	// Sets the color of the next character that gets created in the Text
	// Object.
	public void setColor(Color oColor) throws GeneratorApiException {
		
		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
		
		// oColor must not be null, or this throws NullPointerException.
		if (TextPeer.SetColor(this.peer, oColor.peer) == 0) {
			throw new GeneratorApiException ("error setting color");
		}
	}

	// Sets the Font for the next character that gets created. Each character
	// created after this call will take on the new value.
	public void setFont(Font aFont) throws GeneratorApiException {
		
		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
		
		if (TextPeer.SetFont(this.peer, aFont.peer) == 0) {
			throw new GeneratorApiException ("error setting font");
		}
	}

	// Sets the indent of the first line in given text segment.
	public void setIndent(int indent) throws GeneratorApiException {
		
		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
		
		if (TextPeer.SetIndent(this.peer, indent) == 0) {
			throw new GeneratorApiException ("error setting text indent");
		}
	}

	// Sets the leading of the next character that gets created in the Text
	// Object.
	public void setLeading (int leading) throws GeneratorApiException {
		
		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
		
		if (TextPeer.SetLeading(this.peer, leading) == 0) {
			throw new GeneratorApiException ("error setting text leading");
		}
	}

	// Sets the left margin of the text segment.
	public void setLeftMargin(int margin) throws GeneratorApiException {
		
		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
		
		if (TextPeer.SetLeftMargin(this.peer, margin) == 0) {
			throw new GeneratorApiException ("error setting text left margin");
		}
	}

	// Sets the line width used for the text object.
	public void setLineWidth(int aWidth) throws GeneratorApiException {
		
		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
		
		if (TextPeer.SetLineWidth(this.peer, aWidth) == 0) {
			throw new GeneratorApiException ("error setting line width");
		}
	}

	// Sets the position of the next character that gets created.
	public void setPosition(int nPosition) throws GeneratorApiException {
		
		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
		
		if (TextPeer.SetPosition(this.peer, nPosition) == 0) {
			throw new GeneratorApiException ("error setting text position");
		}
	}

	public void setRgb(int newRgb) throws GeneratorApiException {
		
		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
		
		// The int is passed as given, with no range check here.
		if (TextPeer.SetRgb(this.peer, newRgb) == 0) {
			throw new GeneratorApiException ("error setting rgb color");
		}
	}

	// Sets the right margin of the text segment.
	public void setRightMargin(int margin) throws GeneratorApiException {
		
		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
		
		if (TextPeer.SetRightMargin(this.peer, margin) == 0) {
			throw new GeneratorApiException ("error setting text right margin");
		}
	}

	// Sets the character size.
	public void setSize(int size) throws GeneratorApiException {
		
		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
		
		if (TextPeer.SetSize(this.peer, size) == 0) {
			throw new GeneratorApiException ("error setting text size");
		}
	}

	// Set the spacing of the next character created in the Text Object.
	public void setSpacing(int spacing) throws GeneratorApiException {
		
		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
		
		if (TextPeer.SetSpacing(this.peer, spacing) == 0) {
			throw new GeneratorApiException ("error setting text spacing");
		}
	}

	public void setString(String newString) throws GeneratorApiException {
		
		if (this.peer == 0) {
			throw new GeneratorApiException ("invalid peer");
		}
		
		// Null is rejected here, unlike Serial's setters, which store null as an empty string.
		if (newString == null) {
			throw new GeneratorApiException ("null string");
		}
		
		if (TextPeer.SetString(this.peer, newString) == 0) {
			throw new GeneratorApiException ("error setting text string");
		}
	}
}
