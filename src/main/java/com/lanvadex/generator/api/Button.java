/*
 * Wraps a native button handle from ButtonPeer. Constructors create or adopt the int peer;
 * addAction, addScript, addShape and addText then attach other wrapper objects by passing their
 * handles along with a Matrix handle, a layer and a state mask. Each call first requires a nonzero
 * handle and maps a zero native result to a GeneratorApiException. getBounds reads a Rect back
 * through a one-element out array, and release or finalize frees the handle once and zeroes it.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.ButtonPeer;

public class Button extends GenObject {

	/**
	 * Up, Over, Down and Test are distinct bits, so OR-ing them gives a unique mask; for example,
	 * Up | Over is 3, and None is the empty mask 0.
	 */
	public static final int buttonStateNone = 0;
	public static final int buttonStateUp = 1;
	public static final int buttonStateOver = 2;
	public static final int buttonStateDown = 4;
	public static final int buttonStateTest = 8;

	/**
	 * Tracking modes for setTracking, which forwards its int without checking it against these two
	 * values.
	 */
	public static final int buttonTrackAsButton = 0;
	public static final int buttonTrackAsMenu = 1;

	public Button() throws GeneratorApiException
	{
		peer = ButtonPeer.New () ;
		if (peer == 0)
		{
			throw new GeneratorApiException( "unable to create peer") ;
		}
	}

	protected Button (int peer) throws GeneratorApiException
	{
		this.peer = peer ;
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
	}

	/**
	 * true selects ButtonPeer.New2 and false selects the same New used by the no-argument
	 * constructor. Either way, a zero handle aborts construction.
	 */
	public Button( boolean moveTo ) throws GeneratorApiException
	{
		if ( moveTo )
			peer = ButtonPeer.New2() ;
		else
			peer = ButtonPeer.New() ;

		if (peer == 0)
		{
			throw new GeneratorApiException( "unable to create peer") ;
		}
	}

	/**
	 * Reading actn.peer throws NullPointerException for a null actn. An Action that has already
	 * been released passes a zero handle, which is not checked here.
	 */
	public void addAction (Action actn) throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ButtonPeer.AddAction (this.peer, actn.peer) == 0)
		{
			throw new GeneratorApiException( "error adding action") ;
		}

	}

	public void addScript (Script scpt, Matrix mat,
		int nLayer, int buttonStates) throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		// buttonStates is passed before nLayer, the reverse of this method's parameter order.
		// addShape and addText do the same, so keep both sides in step when changing either.
		if (ButtonPeer.AddScript (this.peer, scpt.peer, mat.peer,
			buttonStates, nLayer) == 0)
		{
			throw new GeneratorApiException( "error adding script") ;
		}

	}

	public void addShape (Shape shape, Matrix mat, int nLayer, int buttonStates)
		throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}

		if (ButtonPeer.AddShape (this.peer, shape.peer, mat.peer,
			buttonStates, nLayer) == 0)
		{
			throw new GeneratorApiException( "error adding shape") ;
		}

	}

	public void addText (Text textElt, Matrix mat,
		int nLayer, int buttonStates) throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}

		if (ButtonPeer.AddText (this.peer, textElt.peer, mat.peer,
			buttonStates, nLayer) == 0)
		{
			throw new GeneratorApiException( "error adding text") ;
		}

	}

	protected void finalize () throws Throwable
	{
		if(peer != 0)
		{
			ButtonPeer.Release(peer);
		}
		this.peer = 0;
	}

	public Rect getBounds () throws GeneratorApiException
	{
		// The native call fills pData[0] with a handle, from which the returned Rect is built.
		int[] pData = new int[1];

		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ButtonPeer.GetBounds (this.peer, pData) == 0)
		{
			throw new GeneratorApiException( "error getting bounds") ;
		}

		return new Rect(pData[0]) ;
	}

	// releases the native peer now instead of waiting for finalization
	public void release()
	{
		if(peer != 0)
		{
			ButtonPeer.Release(peer);
		}
		this.peer = 0;
	}

	/**
	 * GridX and GridY are forwarded as given, with no range check on the Java side.
	 */
	public void setCenter (int GridX, int GridY) throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ButtonPeer.SetCenter (this.peer, GridX, GridY) == 0)
		{
			throw new GeneratorApiException( "error setting center") ;
		}

	}

	public void setTracking (int mode) throws GeneratorApiException
	{
		if (this.peer == 0)
		{
			throw new GeneratorApiException( "invalid peer") ;
		}
		if (ButtonPeer.SetTracking(this.peer, mode) == 0)
		{
			throw new GeneratorApiException( "error setting tracking") ;
		}
	}
}
