/*
 * Builds a vector outline in a native shape handle through moveTo, lineTo and curveTo, which check
 * each coordinate against -30000..30000 before the native call. Styles and appended shapes are
 * handed over as the other objects' peer handles. getBounds wraps a native rectangle handle in a
 * new Rect. Failures throw the checked GeneratorApiException. release() and finalize both free the
 * handle once and zero the field.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.ShapePeer;

public class Shape extends GenObject
{
	// Instance methods.
	public Shape() throws GeneratorApiException {
		// New returning 0 means creation failed, so the constructor throws.
		super.peer = ShapePeer.New();

		if (this.peer == 0) {
			throw new GeneratorApiException("unable to create peer");
		}
	}

	protected Shape(int aPeer) throws GeneratorApiException {
		this.peer = aPeer;
		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}
	}

	public void append(Shape aShape) throws GeneratorApiException {
		
		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// Only this object's handle is checked here; aShape's handle goes to Append as it is.
		if (ShapePeer.Append(this.peer, aShape.peer) == 0) {
			throw new GeneratorApiException("error appending shape");
		}
	}

	// Add a curve segment to the shape outline. All coordinates must lie
	// within -30000..30000.
	public void curveTo(int aControlX, int aControlY, int aAnchorX, int aAnchorY) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The control point is checked before the anchor; for example, curveTo(100, 30001, 0, 0)
		// throws here with no native call, so the outline is unchanged.
		if (aControlX > 30000 || aControlY > 30000 || aControlX < -30000 || aControlY < -30000)
			throw new GeneratorApiException("Shape outline range error");

		// The bounds are inclusive: 30000 and -30000 pass, while 30001 fails.
		if (aAnchorX > 30000 || aAnchorY > 30000 || aAnchorX < -30000 || aAnchorY < -30000)
			throw new GeneratorApiException("Shape outline range error");

		if (ShapePeer.CurveTo(this.peer, aControlX, aControlY, aAnchorX, aAnchorY) == 0) {
			throw new GeneratorApiException("error adding a curve");
		}
	}

	protected void finalize() throws Throwable {
		if (super.peer != 0)
			ShapePeer.Release(super.peer);
		super.peer = 0;
	}

	public Rect getBounds() throws GeneratorApiException {
		int[] rhPeer = new int[1];

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// GetBounds writes a rectangle handle into rhPeer, and the Rect(int) constructor then
		// wraps it.
		if (ShapePeer.GetBounds(this.peer, rhPeer) == 0) {
			throw new GeneratorApiException("error getting bounds");
		}
		return new Rect(rhPeer[0]);
	}

	// Add a line segment to the shape outline. The coordinates must lie
	// within -30000..30000.
	public void lineTo(int aX, int aY) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The same inclusive limit as curveTo; lineTo(-30000, 30000) passes.
		if (aX > 30000 || aY > 30000 || aX < -30000 || aY < -30000)
			throw new GeneratorApiException("Shape outline range error");

		if (ShapePeer.LineTo(this.peer, aX, aY) == 0) {
			throw new GeneratorApiException("error adding a line");
		}
	}

	public void moveTo(int aX, int aY) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// A move position must meet the same limit as line and curve points.
		if (aX > 30000 || aY > 30000 || aX < -30000 || aY < -30000)
			throw new GeneratorApiException("Shape outline range error");

		if (ShapePeer.MoveTo(this.peer, aX, aY) == 0) {
			throw new GeneratorApiException("error moving to a position");
		}
	}

	public void release() {
		if (super.peer != 0)
			ShapePeer.Release(super.peer);
		super.peer = 0;
	}

	// Set the center of the Shape to the specified X and Y position.
	public void setCenter(int aX, int aY) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The center is held to the same -30000..30000 range as outline points.
		if (aX > 30000 || aY > 30000 || aX < -30000 || aY < -30000)
			throw new GeneratorApiException("Shape outline range error");

		if (ShapePeer.SetCenter(this.peer, aX, aY) == 0) {
			throw new GeneratorApiException("error setting center");
		}
	}

	// Sets the current fill style. This is used to set the fill used with
	// any filled areas created.
	public void setFillStyle(FillStyle aFill, FillStyle aLineFill) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// Both FillStyle handles go to the native call unchecked, and a 0 status throws.
		if (ShapePeer.SetFillStyle(this.peer, aFill.peer, aLineFill.peer) == 0) {
			throw new GeneratorApiException("error setting the fill style");
		}
	}

	// Sets the line style for the shape.
	public void setLineStyle(LineStyle aLine) throws GeneratorApiException {

		if (this.peer == 0) {
			throw new GeneratorApiException("invalid peer");
		}

		// The LineStyle handle is passed as is, and a 0 status throws.
		if (ShapePeer.SetLineStyle(this.peer, aLine.peer) == 0) {
			throw new GeneratorApiException("error setting the line style");
		}
	}

}
