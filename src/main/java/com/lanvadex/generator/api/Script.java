/*
 * Wraps a native script handle. It loads a movie from a file or a Buffer, reads its size, frames,
 * fonts, commands and child scripts, and edits it by inserting frames, objects, shapes and a
 * background colour, labelling or masking commands and filling in context values. It then writes
 * the result to a new Buffer. Every member rejects a zero handle first, so nothing works after
 * release. Each method that returns a Script, Rect or Buffer wraps the handle the native side put
 * in a one-element array in a new wrapper with its own release.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.ScriptPeer;

/**
 * Wraps a native script handle: a template, a movie or one of its symbols. Members the template
 * walk calls outside any handler raise the unchecked GeneratorApiRuntimeException; the others the
 * checked GeneratorApiException.
 */
public class Script extends GenObject
{
	// Instance methods.
	public Script() {
		// A zero from New is thrown unchecked here, unlike the other wrappers' constructors, so
		// callers such as the builders' build need no checked handling to create a script.
		super.peer = ScriptPeer.New();

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("unable to create peer");
		}
	}

	/**
	 * Wraps the handles returned by copyScript, findScript, getCommandScript and getScript; a zero
	 * handle is refused.
	 */
	protected Script(int aPeer) {
		this.peer = aPeer;

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}
	}

	// Embeds a string in the movie.
	public void addTag(String aTag) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (ScriptPeer.AddTag(this.peer, aTag) == 0) {
			throw new GeneratorApiException("error adding tag");
		}
	}

	// Replaces {name} in the script's texts from the context and its parents.
	public void applyContext(Context aContext) {

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		// Only the Context's handle is passed, so a null context fails with a
		// NullPointerException.
		if (ScriptPeer.ApplyContext(this.peer, aContext.peer) == 0) {
			throw new GeneratorApiRuntimeException("error applying context");
		}
	}

	public Script copyScript() throws GeneratorApiException {
		int[] rhPeer = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The copy comes back as a separate handle wrapped in its own Script, which is released on
		// its own.
		if (ScriptPeer.CopyScript(this.peer, rhPeer) == 0) {
			throw new GeneratorApiException("error copying script");
		}
		return new Script(rhPeer[0]);
	}

	protected void finalize() throws Throwable {
		if (super.peer != 0)
			ScriptPeer.Release(super.peer);
		super.peer = 0;
	}

	// Returns the named symbol, or null when there is none.
	public Script findScript(String aName) {
		int[] rhPeer = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		// Any zero return is reported as null, not as an exception, so callers test the result
		// before using it.
		if (ScriptPeer.FindScript(this.peer, aName, rhPeer) == 0) {
			return null;
		}
		return new Script(rhPeer[0]);
	}

	public Rect getBounds() throws GeneratorApiException {
		int[] rhPeer = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (ScriptPeer.GetBounds(this.peer, rhPeer) == 0) {
			throw new GeneratorApiException("error getting bounds");
		}
		// Each call wraps the returned handle in a new Rect, which has its own release.
		return new Rect(rhPeer[0]);
	}

	public int getCommandCount() {
		int[] iRet = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (ScriptPeer.GetCommandCount(this.peer, iRet) == 0) {
			throw new GeneratorApiRuntimeException("error getting command count");
		}
		return iRet[0];
	}

	public int getCommandFrameCount(int aCommand) throws GeneratorApiException {
		int[] iRet = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// aCommand is not range-checked here; it goes to the native side as given.
		if (ScriptPeer.GetCommandFrameCount(this.peer, aCommand, iRet) == 0) {
			throw new GeneratorApiException("error getting command frame count");
		}
		return iRet[0];
	}

	public Rect getCommandRect(int aCommand) throws GeneratorApiException {
		int[] rhPeer = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// As with getBounds, each call yields a new Rect wrapper.
		if (ScriptPeer.GetCommandRect(this.peer, aCommand, rhPeer) == 0) {
			throw new GeneratorApiException("error getting command rect");
		}
		return new Rect(rhPeer[0]);
	}

	// Returns the command's own script, or null when it has none.
	public Script getCommandScript(int aCommand) throws GeneratorApiException {
		int[] rhPeer = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// A zero return gives null, as in findScript, so a command without a script is not an
		// error.
		if (ScriptPeer.GetCommandScript(this.peer, aCommand, rhPeer) == 0) {
			return null;
		}
		return new Script(rhPeer[0]);
	}

	// The command's "name=value" lines.
	public String getCommandString(int aCommand) {
		String[] sRet = new String[1];

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		// The string comes back through a one-element array that the native side fills.
		if (ScriptPeer.GetCommandString(this.peer, aCommand, sRet) == 0) {
			throw new GeneratorApiRuntimeException("error getting command string");
		}
		return sRet[0];
	}

	public int getExternalFontCount() throws GeneratorApiException {
		int[] iRet = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (ScriptPeer.GetExternalFontCount(this.peer, iRet) == 0) {
			throw new GeneratorApiException("error getting external font count");
		}
		return iRet[0];
	}

	public String getExternalFontFile(int aIndex) throws GeneratorApiException {
		String[] sRet = new String[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The file name is read by index through the same kind of one-element out array as the
		// other getters.
		if (ScriptPeer.GetExternalFontFile(this.peer, aIndex, sRet) == 0) {
			throw new GeneratorApiException("error getting external font file");
		}
		return sRet[0];
	}

	public int getFileVersion() throws GeneratorApiException {
		int[] iRet = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (ScriptPeer.GetFileVersion(this.peer, iRet) == 0) {
			throw new GeneratorApiException("error getting file version");
		}
		return iRet[0];
	}

	public int getHeight() throws GeneratorApiException {
		int[] iRet = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (ScriptPeer.GetHeight(this.peer, iRet) == 0) {
			throw new GeneratorApiException("error getting height");
		}
		return iRet[0];
	}

	// True for a command clip.
	public boolean getIsCommand() {
		boolean[] bRet = new boolean[1];

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		// Booleans come back through a one-element array like the int getters; a zero return
		// throws unchecked.
		if (ScriptPeer.GetIsCommand(this.peer, bRet) == 0) {
			throw new GeneratorApiRuntimeException("error getting command flag");
		}
		return bRet[0];
	}

	public boolean getIsProcessed() {
		boolean[] bRet = new boolean[1];

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (ScriptPeer.GetIsProcessed(this.peer, bRet) == 0) {
			throw new GeneratorApiRuntimeException("error getting processed flag");
		}
		return bRet[0];
	}

	public int getLastFrame() throws GeneratorApiException {
		int[] iRet = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (ScriptPeer.GetLastFrame(this.peer, iRet) == 0) {
			throw new GeneratorApiException("error getting last frame");
		}
		return iRet[0];
	}

	// Returns the child (symbol or command clip) at aIndex, below getScriptCount().
	public Script getScript(int aIndex) {
		int[] rhPeer = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		// Each call builds a new Script wrapper around the returned handle, so calling it twice
		// gives two objects.
		if (ScriptPeer.GetScript(this.peer, aIndex, rhPeer) == 0) {
			throw new GeneratorApiRuntimeException("error getting script");
		}
		return new Script(rhPeer[0]);
	}

	public int getScriptCount() {
		int[] iRet = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (ScriptPeer.GetScriptCount(this.peer, iRet) == 0) {
			throw new GeneratorApiRuntimeException("error getting script count");
		}
		return iRet[0];
	}

	public int getWidth() throws GeneratorApiException {
		int[] iRet = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (ScriptPeer.GetWidth(this.peer, iRet) == 0) {
			throw new GeneratorApiException("error getting width");
		}
		return iRet[0];
	}

	public void insertBackgroundColor(Color aColor) {

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		if (ScriptPeer.InsertBackgroundColor(this.peer, aColor.peer) == 0) {
			throw new GeneratorApiRuntimeException("error inserting background color");
		}
	}

	public void insertFrames(int aFrame, int aCount) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (ScriptPeer.InsertFrames(this.peer, aFrame, aCount) == 0) {
			throw new GeneratorApiException("error inserting frames");
		}
	}

	/**
	 * Places an object at aFrame on aLayer, at aMatrix, moving to aEndMatrix over aFrameCount
	 * frames. The peer's Type argument tells the kind of object: 1 Script, 2 Shape, 3 Text,
	 * 4 EditText, 5 Button, 6 Sound. aUnused is null at every call and is not passed on.
	 */
	public void insertObject(GenObject aObject, int aFrame, int aLayer, Matrix aMatrix, int aFrameCount,
			Matrix aEndMatrix, Object aUnused, String aName) throws GeneratorApiException {
		// The type is worked out before the handle check. A Shape gives 2, a Sound 6, and any
		// other GenObject, such as a Matrix, gives 0. A null aObject also gives 0 here, then fails
		// with a NullPointerException when its handle is read below.
		int type = aObject instanceof Script ? 1 : aObject instanceof Shape ? 2 : aObject instanceof Text ? 3
				: aObject instanceof EditText ? 4 : aObject instanceof Button ? 5 : aObject instanceof Sound ? 6 : 0;

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The native call takes aEndMatrix before aFrameCount, the reverse of this method's
		// parameters. Both matrices must be non-null, since their handles are read.
		if (ScriptPeer.InsertObject(this.peer, aObject.peer, aFrame, aLayer, aMatrix.peer, aEndMatrix.peer,
				aFrameCount, type, aName) == 0) {
			throw new GeneratorApiException("error inserting object");
		}
	}

	public void insertShape(Shape aShape, int aFrame, int aLayer, Matrix aMatrix, int aFrameCount,
			Matrix aEndMatrix) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// As in insertObject, the end matrix comes before the frame count in the native call, and
		// both matrices must be non-null.
		if (ScriptPeer.InsertShape(this.peer, aShape.peer, aFrame, aLayer, aMatrix.peer, aEndMatrix.peer,
				aFrameCount) == 0) {
			throw new GeneratorApiException("error inserting shape");
		}
	}

	public void loadExternalFontBuffer(int aIndex, Buffer aFont) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The font bytes are read through aFont's handle.
		if (ScriptPeer.LoadExternalFontBuffer(this.peer, aIndex, aFont.peer) == 0) {
			throw new GeneratorApiException("error loading external font");
		}
	}

	public void release() {
		if (super.peer != 0)
			ScriptPeer.Release(super.peer);
		super.peer = 0;
	}

	// Loads the movie from the bytes of aBuffer.
	public void setBuffer(Buffer aBuffer) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The movie is read through aBuffer's handle; this is the step each builder's build takes
		// before its native Build.
		if (ScriptPeer.SetBuffer(this.peer, aBuffer.peer) == 0) {
			throw new GeneratorApiException("error setting buffer");
		}
	}

	// Sets the instance name of a command's clip.
	public void setCommandLabel(int aCommand, String aLabel) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (ScriptPeer.SetCommandLabel(this.peer, aCommand, aLabel) == 0) {
			throw new GeneratorApiException("error setting command label");
		}
	}

	// Masks a command's clip with aMask; a null mask goes to the native side as handle 0.
	public void setCommandMask(int aCommand, Shape aMask) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (ScriptPeer.SetCommandMask(this.peer, aCommand, aMask == null ? 0 : aMask.peer) == 0) {
			throw new GeneratorApiException("error setting command mask");
		}
	}

	// Loads a template or movie file; aProcess is false in preview mode.
	public void setFile(String aFileName, boolean aProcess) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// A null name is refused on this side with a checked exception, not handed to the native
		// call.
		if (aFileName == null)
			throw new GeneratorApiException("null string");

		if (ScriptPeer.SetFile(this.peer, aFileName, aProcess) == 0) {
			throw new GeneratorApiException("error setting file");
		}
	}

	public void setFileVersion(int aVersion) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (ScriptPeer.SetFileVersion(this.peer, aVersion) == 0) {
			throw new GeneratorApiException("error setting file version");
		}
	}

	public void setIsProcessed(boolean bProcessed) {

		if (this.peer == 0) {
			throw new GeneratorApiRuntimeException("invalid peer");
		}

		// The flag is written unchecked on failure, matching getIsProcessed.
		if (ScriptPeer.SetIsProcessed(this.peer, bProcessed) == 0) {
			throw new GeneratorApiRuntimeException("error setting processed flag");
		}
	}

	public void setSerial(Serial aSerial) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		if (ScriptPeer.SetSerial(this.peer, aSerial.peer) == 0) {
			throw new GeneratorApiException("error setting serial");
		}
	}

	// Writes the movie into a new Buffer.
	public Buffer writeBuffer() throws GeneratorApiException {
		int[] rhPeer = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// Write puts the handle of a new native buffer into rhPeer.
		if (ScriptPeer.Write(this.peer, rhPeer) == 0) {
			throw new GeneratorApiException("error writing buffer");
		}
		// The Buffer(int) constructor still throws if Write reported success but left the handle
		// zero; the caller owns the returned Buffer and its release.
		return new Buffer(rhPeer[0]);
	}
}
