package com.eldator.zoom;

import java.util.Observable;

/**
 * Observable pan, zoom and tap state. Pan is measured in view sizes: ScrollView turns it into a
 * content offset with offset = (pan * zoom - 0.5) * frame size, so pan 0.5 at zoom 1 is offset 0.
 * The setters only mark the state changed; observers hear of it on the next notifyObservers call.
 * handleTap is the exception and notifies at once.
 */
public class ZoomState extends Observable {

	// Starts at zoom 1 with the pan centred, which is content offset 0.
	private float mZoom = 1.0f;
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;

	private boolean mZoomFinished;

	private boolean mTapped;
	private float mTapX;
	private float mTapY;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	/**
	 * Zoom along x. When the content is relatively wider than the view (quotient above 1) the x
	 * axis keeps the full zoom; otherwise it is scaled down by the quotient.
	 */
	public float getZoomX(float aspectQuotient) {
		return Math.min(mZoom, mZoom * aspectQuotient);
	}

	/**
	 * Zoom along y, the counterpart of getZoomX: scaled down when the quotient is above 1.
	 */
	public float getZoomY(float aspectQuotient) {
		return Math.min(mZoom, mZoom / aspectQuotient);
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	/**
	 * A changed zoom starts a new zoom, so the finished flag of the previous one is cleared.
	 */
	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			mZoomFinished = false;
			setChanged();
		}
	}

	/**
	 * Marks the current zoom as finished. Always marks the state changed, so the next
	 * notifyObservers reports it.
	 */
	public void setZoomFinished() {
		mZoomFinished = true;
		setChanged();
	}

	public boolean isZoomFinished() {
		return mZoomFinished;
	}

	/**
	 * Ends a zoom: the zoom goes back to 1 and the pan to the given values. The finished flag is
	 * left as it is.
	 */
	public void resetZoomWithPan(float panX, float panY) {
		if (mZoom != 1.0f) {
			mZoom = 1.0f;
			setChanged();
		}
		setPanX(panX);
		setPanY(panY);
	}

	/**
	 * Records a tap at the given view location and notifies the observers at once.
	 */
	public void handleTap(float x, float y) {
		mTapX = x;
		mTapY = y;
		mTapped = true;
		setChanged();
		notifyObservers();
	}

	public boolean isTapped() {
		return mTapped;
	}

	public float getTapX() {
		return mTapX;
	}

	public float getTapY() {
		return mTapY;
	}

	/**
	 * Forgets the recorded tap without notifying anybody.
	 */
	public void resetTap() {
		mTapped = false;
	}
}
