/*
 * Builds action sequences through a native handle. Each Action holds an int peer obtained from
 * ActionPeer, and nearly every method follows one pattern: it checks that the handle is nonzero,
 * forwards the handle and any arguments to the ActionPeer call of the same name, and turns a zero
 * result into a GeneratorApiException. The class keeps no state besides that handle, so separate
 * calls only combine on the native side; addSetVariableArgs shows this by chaining three steps on
 * one handle. The handle is freed by release or finalize, which also zero it, so every later add
 * call fails with "invalid peer".
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.ActionPeer;

/**
 * Relies on the peer field inherited from GenObject, with zero used throughout as the marker for
 * having no usable native object.
 */
public class Action extends GenObject {

	/**
	 * Each transition constant is a distinct single bit from 0x1 to 0x100, so several can be OR-ed
	 * into one int mask; for example bsIdleToOverUp | bsOverUpToOverDown gives 0x5.
	 * setTransitionState forwards whatever int it receives unchanged.
	 */
	public static final int bsIdleToOverUp = 0x1;
	public static final int bsOverUpToIdle = 0x2;
	public static final int bsOverUpToOverDown = 0x4;
	public static final int bsOverDownToOverUp = 0x8;
	public static final int bsOverDownToOutDown = 0x10;
	public static final int bsOutDownToOverDown = 0x20;
	public static final int bsOutDownToIdle = 0x40;
	public static final int bsIdleToOverDown = 0x80;
	public static final int bsOverDownToIdle = 0x100;


	/**
	 * Three consecutive codes starting at 128. No method here validates them, and addGetURL2
	 * passes its int argument to the native call as given.
	 */
	public static final int NOSEND = 128;
	public static final int GET = 129;
	public static final int POST = 130;

    /**
     * Property indices 1 through 8. addPushProperty does no range check, so a value outside this
     * set is not rejected on the Java side.
     */
    public static final int PROP_X_POSITION = 1;
    public static final int PROP_Y_POSITION = 2;
    public static final int PROP_X_SCALE = 3;
    public static final int PROP_Y_SCALE = 4;
    public static final int PROP_ALPHA = 5;
    public static final int PROP_VISIBILITY = 6;
    public static final int PROP_ROTATION = 7;
    public static final int PROP_NAME = 8;

	/**
	 * Asks ActionPeer for a fresh handle. A zero return means no native object was made, and
	 * throwing here ensures no Action built this way starts with a zero handle.
	 */
	public Action() throws GeneratorApiException
	{
		peer = ActionPeer.New() ;
		if (peer == 0)
		{
			throw new GeneratorApiException( "unable to create peer") ;
		}
	}

	/**
	 * Adopts a handle that already exists, for subclasses and same-package code. From then on,
	 * this object's release or finalize frees that handle, so the caller should not free it
	 * separately. Rejecting zero keeps the nonzero-handle rule that each add method rechecks.
	 */
	protected Action (int peer) throws GeneratorApiException
	{
		this.peer = peer ;
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
	}

	/**
	 * The handle check comes first because release zeroes peer. Without the check, a released
	 * Action would pass zero to the native layer instead of failing with a clear message.
	 */
	public void addAdd () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		// A zero return is the only failure signal tested. Any other value counts as success and
		// is discarded.
		if (ActionPeer.AddAdd (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding add action") ;
		}
	}

	public void addAnd () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddAnd (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding less action") ;
		}
	}

	public void addAsciiToChar () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddAsciiToChar (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding AsciiToChar action") ;
		}
	}

	public void addCall () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddCall (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding Call action") ;
		}
	}

	public void addCharToAscii () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddCharToAscii (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding CharToAscii action") ;
		}
	}

	public void addCloneSprite () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddCloneSprite (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding CloneSprite action") ;
		}
	}

	public void addDivide () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddDivide (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding divide action") ;
		}
	}

	public void addEndDrag () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddEndDrag (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding EndDrag action") ;
		}
	}

	public void addEndIf () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddEndIf (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding EndIf action") ;
		}
	}

	public void addEndJump () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddEndJump (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding EndJump action") ;
		}
	}

	public void addEq () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddEq (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding Eq action") ;
		}
	}

	public void addGetProperty () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddGetProperty (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding GetProperty action") ;
		}
	}

	public void addGetTime () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddGetTime (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding GetTime action") ;
		}
	}

	/**
	 * Both strings are checked for null before the native call, unlike addPush, addGotoLabel and
	 * addTellTarget. A null URL or window therefore fails here with "null string" instead of
	 * reaching ActionPeer.
	 */
	public void addGetURL (String strURL, String strWindow) throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if ((strURL == null) || (strWindow == null))
		{
			throw new GeneratorApiException( "null string") ;
		}
		if (ActionPeer.AddGetURL (this.peer, strURL, strWindow) == 0)
		{
			throw new GeneratorApiException( "error adding get URL action") ;
		}
	}

	/**
	 * sendVarsMethod reaches ActionPeer unchanged, with no check against the NOSEND, GET or POST
	 * values.
	 */
	public void addGetURL2 (int sendVarsMethod) throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddGetURL2 (this.peer, sendVarsMethod) == 0)
		{
			throw new GeneratorApiException( "error adding Get URL 2 action") ;
		}
	}

	public void addGetVariable () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddGetVariable (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding get variable action") ;
		}
	}

	/**
	 * nFrame is forwarded without any range check, so zero or negative values pass through to the
	 * native call.
	 */
	public void addGotoFrame (int nFrame) throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddGotoFrame (this.peer, nFrame) == 0)
		{
			throw new GeneratorApiException( "error adding goto frame action") ;
		}
	}

	public void addGotoFrame2 () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddGotoFrame2 (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding GotoFrame2 action") ;
		}
	}

	/**
	 * strLabel is not null-checked here, so the native call alone decides what a null label does.
	 */
	public void addGotoLabel (String strLabel) throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddGotoLabel (this.peer, strLabel) == 0)
		{
			throw new GeneratorApiException( "error adding goto label action") ;
		}
	}

	public void addIf () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddIf (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding If action") ;
		}
	}

	public void addJump () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddJump (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding Jump action") ;
		}
	}

	public void addLess () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddLess (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding less action") ;
		}
	}

	public void addMBAsciiToChar () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddMBAsciiToChar (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding MBAsciiToChar action") ;
		}
	}

	public void addMBCharToAscii () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddMBCharToAscii (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding MBCharToAscii action") ;
		}
	}

	public void addMBStringExtract () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddMBStringExtract (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding MBStringExtract action") ;
		}
	}

	public void addMBStringLength () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddMBStringLength (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding MBStringLength action") ;
		}
	}

	public void addMultiply () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddMultiply (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding multiply action") ;
		}
	}

	public void addNextFrame () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddNextFrame (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding next frame action") ;
		}
	}

	public void addNot () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddNot (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding Not action") ;
		}
	}

	public void addOr () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddOr (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding Or action") ;
		}
	}

	public void addPlay () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddPlay (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding play action") ;
		}
	}

	public void addPop () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddPop (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding pop action") ;
		}
	}

	public void addPrevFrame () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddPrevFrame (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding previous frame action") ;
		}
	}

	/**
	 * strValue is forwarded without a null check. This method is also the building block used
	 * twice by addSetVariableArgs.
	 */
	public void addPush (String strValue) throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddPush (this.peer, strValue) == 0)
		{
			throw new GeneratorApiException( "error adding push action") ;
		}
	}

	/**
	 * nProperty is typically one of the PROP_ constants, but any int is forwarded.
	 */
	public void addPushProperty (int nProperty) throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}

		if (ActionPeer.AddPushProperty (this.peer, nProperty) == 0)
		{
			throw new GeneratorApiException( "error adding pushProperty action") ;
		}
   }

	public void addRandomNumber () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddRandomNumber (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding RandomNumber action") ;
		}
	}

	public void addRemoveSprite () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}

		if (ActionPeer.AddRemoveSprite (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding RemoveSprite action") ;
		}
	}

	public void addSetProperty () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddSetProperty (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding SetProperty action") ;
		}

	}

	public void addSetTarget2 () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}

		if (ActionPeer.AddSetTarget2 (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding SetTarget2 action") ;
		}
	}

	public void addSetVariable () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddSetVariable (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding set variable action") ;
		}
	}

	/**
	 * Appends three steps on this handle in a fixed order: a push of the name, a push of the
	 * value, then set-variable. The value is therefore pushed after the name. If either addPush
	 * throws, nothing already appended is undone here, and the set-variable step is never added.
	 */
	public void addSetVariableArgs (String strVar, String strValue) throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		// The variable name must be pushed before the value. Swapping these two calls swaps the
		// order in which name and value are pushed.
		addPush (strVar) ;
		addPush (strValue) ;
		// Calls ActionPeer directly rather than addSetVariable, which would only repeat the handle
		// check already done above.
		if (ActionPeer.AddSetVariable (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding set variable action") ;
		}
	}

	public void addStartDrag () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddStartDrag (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding StartDrag action") ;
		}
	}

	public void addStop () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddStop (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding stop action") ;
		}
	}

	public void addStopSounds () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddStopSounds (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding stop sounds action") ;
		}
	}

	public void addStringAdd () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddStringAdd (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding stringAdd action") ;
		}
	}

	public void addStringEq () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddStringEq (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding stringEq action") ;
		}
	}

	public void addStringExtract () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddStringExtract (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding StringExtract action") ;
		}
	}

	public void addStringLength () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddStringLength (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding stringLength action") ;
		}
	}

	public void addStringLess () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddStringLess (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding StringLess action") ;
		}
	}

	public void addSubtract () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddSubtract (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding subtract action") ;
		}
	}

	/**
	 * strTarget goes to the native call unchecked, in the same way as the label in addGotoLabel.
	 */
	public void addTellTarget (String strTarget) throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddTellTarget (this.peer, strTarget) == 0)
		{
			throw new GeneratorApiException( "error adding tell target action") ;
		}
	}

	public void addToInteger () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddToInteger (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding ToInteger action") ;
		}
	}

	public void addToggleQuality () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddToggleQuality (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding toggle quality action") ;
		}
	}

	public void addTrace () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddTrace (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding Trace action") ;
		}
	}

	/**
	 * Like addGotoFrame, the frame number is forwarded as given, with no validation of range or
	 * sign.
	 */
	public void addWaitForFrame (int nFrame) throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddWaitForFrame (this.peer, nFrame) == 0)
		{
			throw new GeneratorApiException( "error adding wait for frame action") ;
		}
	}

	public void addWaitForFrame2 () throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ActionPeer.AddWaitForFrame2 (this.peer) == 0)
		{
			throw new GeneratorApiException( "error adding WaitForFrame2 action") ;
		}
	}

	/**
	 * Zeroing peer after the native Release means a finalize that follows an explicit release sees
	 * zero and skips the call. Within this class, a handle is therefore released at most once.
	 */
	protected void finalize () throws Throwable
	{
		if(peer != 0)
		{
			ActionPeer.Release(peer);
		}
		this.peer = 0;
	}

	// releases the native peer now instead of waiting for finalization
	public void release()
	{
		if(peer != 0)
		{
			ActionPeer.Release(peer);
		}
		// Once peer is zero, every add method and setTransitionState throws "invalid peer", and
		// any later finalize does nothing.
		this.peer = 0;
	}

	/**
	 * flags goes to the native call unchanged. Building the mask is the caller's job; for example,
	 * bsOverUpToOverDown | bsOverDownToOverUp gives 0xC.
	 */
	public void setTransitionState (int flags) throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}

		if (ActionPeer.SetTransitionState(this.peer, flags) == 0)
		{
			throw new GeneratorApiException( "error setting transition state for action") ;
		}
	}
}
