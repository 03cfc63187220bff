/*
 * Turns pinch zoom, drag, fling and tap input into updates of one shared ZoomState, keeping zoom
 * between a minimum and maximum and pan within limits derived from the content size and the
 * current per-axis zoom. zoom() and pan() write the state directly and notify its observers, while
 * startFling hands the current pan and velocity to two SpringDynamics, one per axis, and a
 * Handler-driven runnable steps them about 24 times a second until both rest. setAspectQuotient
 * must be called before zoom, pan, startFling or setContentSize, since each reads the quotient;
 * when the quotient notifies, zoom and pan limits are rechecked.
 */
package com.eldator.zoom;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Observable;
import java.util.Observer;

public class DynamicZoomControl implements Observer {

	/**
	 * Passed to SpringDynamics.isAtRest; the fling animation stops only once both axes are within
	 * these tolerances.
	 */
	private static final float REST_POSITION_TOLERANCE = 0.01f;
	private static final float REST_VELOCITY_TOLERANCE = 0.004f;
	/**
	 * Scales a drag that pushes pan further past a limit, so the content resists: a step of 0.1
	 * beyond the edge becomes 0.04.
	 */
	private static final float PAN_OUTSIDE_SNAP_FACTOR = 0.4f;
	/**
	 * Used by the no-argument constructor and whenever setMinMaxZoom receives an invalid range.
	 */
	private static final float MIN_ZOOM = 0.25f, MAX_ZOOM = 16.0f;

	private static final float DEFAULT_STIFFNESS = 320.0f;
	private static final float DEFAULT_FRICTION = 2.0f;
	private static final float DEFAULT_DAMPING_RATIO = 1.0f;

	private float mMinZoom, mMaxZoom;

	private final ZoomState mState = new ZoomState();
	private final SpringDynamics mPanDynamicsX = new SpringDynamics();
	private final SpringDynamics mPanDynamicsY = new SpringDynamics();
	/**
	 * Allowed pan range per axis, recomputed by updatePanLimits and handed to the spring dynamics
	 * as min and max position when a fling starts.
	 */
	private float mPanMinX, mPanMaxX, mPanMinY, mPanMaxY;
	/**
	 * Content extent in pan units; with width 1 at zoom 1 both X limits come out as 0.5.
	 */
	private float m_contentWidth;
	private float m_contentHeight;
	private boolean m_panLockedX;
	private boolean m_panLockedY;
	private AspectQuotient mAspectQuotient;

	private final Handler mHandler = new Handler();
	/**
	 * Advances both axes to the same timestamp, copies their positions into the state, and reposts
	 * itself until both axes are at rest.
	 */
	private final Runnable mUpdateRunnable = new Runnable() {
		public void run() {
			long startTime = SystemClock.uptimeMillis();

			mPanDynamicsX.update(startTime);
			mPanDynamicsY.update(startTime);

			boolean doneX = mPanDynamicsX.isAtRest(REST_VELOCITY_TOLERANCE, REST_POSITION_TOLERANCE);
			boolean doneY = mPanDynamicsY.isAtRest(REST_VELOCITY_TOLERANCE, REST_POSITION_TOLERANCE);
			boolean done = doneX && doneY;

			mState.setPanX(mPanDynamicsX.getPosition());
			mState.setPanY(mPanDynamicsY.getPosition());
			if (!done) {
				long stopTime = SystemClock.uptimeMillis();
				long elapsed = stopTime - startTime;
				// The delay is the frame interval 1000/24 = 41 ms minus the time this step took,
				// e.g. 41 - 5 = 36 ms.
				mHandler.postDelayed(mUpdateRunnable, (int) (1000L / 24L) - elapsed);
			}
			// Observers are notified on the final frame as well, so they see the resting position.
			mState.notifyObservers();
		}
	};

	/**
	 * Both axes start with the same default friction and spring, and the content is 1x1 until
	 * setContentSize is called.
	 */
	public DynamicZoomControl(float minZoom, float maxZoom) {
		setMinMaxZoom(minZoom, maxZoom);
		mPanDynamicsX.setFriction(DEFAULT_FRICTION);
		mPanDynamicsY.setFriction(DEFAULT_FRICTION);
		mPanDynamicsX.setSpring(DEFAULT_STIFFNESS, DEFAULT_DAMPING_RATIO);
		mPanDynamicsY.setSpring(DEFAULT_STIFFNESS, DEFAULT_DAMPING_RATIO);
		m_contentWidth = 1.0f;
		m_contentHeight = 1.0f;
		m_panLockedX = false;
		m_panLockedY = false;
	}

	public DynamicZoomControl() {
		this(MIN_ZOOM, MAX_ZOOM);
	}

	/**
	 * Moves this observer from any previous quotient to the new one, so only the current quotient
	 * triggers update().
	 */
	public void setAspectQuotient(AspectQuotient aspectQuotient) {
		if (mAspectQuotient != null) {
			mAspectQuotient.deleteObserver(this);
		}
		mAspectQuotient = aspectQuotient;
		mAspectQuotient.addObserver(this);
	}

	public ZoomState getZoomState() {
		return mState;
	}

	/**
	 * Multiplies the zoom by a factor, clamps it, then shifts pan so the focus point (0.5 being
	 * the view centre) stays in place. Example: focusX 1, per-axis zoom 1 to 2 gives pan X += 0.5
	 * * (1 - 0.5) = 0.25; focus 0.5 leaves pan unchanged.
	 */
	public void zoom(float zoom, float focusX, float focusY) {
		float aspectQuotient = mAspectQuotient.get();
		float oldZoomX = mState.getZoomX(aspectQuotient);
		float oldZoomY = mState.getZoomY(aspectQuotient);
		mState.setZoom(mState.getZoom() * zoom);
		limitZoom();
		float newZoomX = mState.getZoomX(aspectQuotient);
		float newZoomY = mState.getZoomY(aspectQuotient);

		// Skipped when clamping left the per-axis zoom unchanged, so nothing is sent while already
		// at a limit.
		if (newZoomX != oldZoomX || newZoomY != oldZoomY) {
			float newPanX = mState.getPanX() + (focusX - 0.5f) * (1f / oldZoomX - 1f / newZoomX);
			float newPanY = mState.getPanY() + (focusY - 0.5f) * (1f / oldZoomY - 1f / newZoomY);
			mState.setPanX(newPanX);
			mState.setPanY(newPanY);
			// The limits depend on zoom, so they are recomputed after the pan shift.
			updatePanLimits();
			mState.notifyObservers();
		}
	}

	public float getMinZoom() {
		return mMinZoom;
	}

	public float getMaxZoom() {
		return mMaxZoom;
	}

	public void setZoomFinished() {
		mState.setZoomFinished();
		mState.notifyObservers();
	}

	/**
	 * A non-positive bound or a max below the min, e.g. (2, 1), falls back to 0.25..16; the
	 * current zoom is not clamped here.
	 */
	public void setMinMaxZoom(float minZoom, float maxZoom) {
		if (minZoom <= 0 || maxZoom <= 0 || maxZoom < minZoom) {
			mMinZoom = MIN_ZOOM;
			mMaxZoom = MAX_ZOOM;
		} else {
			mMinZoom = minZoom;
			mMaxZoom = maxZoom;
		}
	}

	/**
	 * Divides the view distance by the per-axis zoom, so at zoom 2 a drag of 0.2 moves pan by 0.1;
	 * pan is not clamped, the limits only add resistance.
	 */
	public void pan(float distanceX, float distanceY) {
		float aspectQuotient = mAspectQuotient.get();
		float distanceXAdjusted = distanceX / mState.getZoomX(aspectQuotient);
		float distanceYAdjusted = distanceY / mState.getZoomY(aspectQuotient);

		// Only motion further outside a limit is damped; moving back toward the range runs at full
		// speed.
		if ((mState.getPanX() > mPanMaxX && distanceXAdjusted > 0.0f) || (mState.getPanX() < mPanMinX && distanceXAdjusted < 0.0f))
			distanceXAdjusted *= PAN_OUTSIDE_SNAP_FACTOR;
		if ((mState.getPanY() > mPanMaxY && distanceYAdjusted > 0.0f) || (mState.getPanY() < mPanMinY && distanceYAdjusted < 0.0f))
			distanceYAdjusted *= PAN_OUTSIDE_SNAP_FACTOR;
		float targetPanX = mState.getPanX() + distanceXAdjusted;
		float targetPanY = mState.getPanY() + distanceYAdjusted;
		mState.setPanX(targetPanX);
		mState.setPanY(targetPanY);
		mState.notifyObservers();
	}

	public void tap(float x, float y) {
		mState.handleTap(x, y);
	}

	/**
	 * Velocity is scaled by zoom as in pan(), and the current limits are given to each axis before
	 * the first step is posted.
	 */
	public void startFling(float velocityX, float velocityY) {
		float aspectQuotient = mAspectQuotient.get();
		long now = SystemClock.uptimeMillis();

		mPanDynamicsX.setState(mState.getPanX(), (velocityX / mState.getZoomX(aspectQuotient)), now);
		mPanDynamicsY.setState(mState.getPanY(), (velocityY / mState.getZoomY(aspectQuotient)), now);

		mPanDynamicsX.setMinPosition(mPanMinX);
		mPanDynamicsX.setMaxPosition(mPanMaxX);
		mPanDynamicsY.setMinPosition(mPanMinY);
		mPanDynamicsY.setMaxPosition(mPanMaxY);
		mHandler.post(mUpdateRunnable);
	}

	/**
	 * Removes only a pending step; the state keeps the last pan written.
	 */
	public void stopFling() {
		mHandler.removeCallbacks(mUpdateRunnable);
	}

	/**
	 * Zoom 2 gives 0.5 * (1/2) = 0.25; at zoom 1 or below the result is 0 or negative and is cut
	 * to 0.
	 */
	private float getMaxPanDelta(float zoom) {
		return Math.max(0.0f, 0.5f * ((zoom - 1f) / zoom));
	}

	private void limitZoom() {
		if (mState.getZoom() < mMinZoom) {
			mState.setZoom(mMinZoom);
		} else if (mState.getZoom() > mMaxZoom) {
			mState.setZoom(mMaxZoom);
		}
	}

	/**
	 * Clamps pan into the new limits and resets each spring to the clamped position while keeping
	 * its velocity, so a running fling continues from inside the range.
	 */
	public void setContentSize(float contentWidth, float contentHeight) {
		m_contentWidth = contentWidth;
		m_contentHeight = contentHeight;
		updatePanLimits();
		mState.setPanX(Math.max(mPanMinX, Math.min(mState.getPanX(), mPanMaxX)));
		mState.setPanY(Math.max(mPanMinY, Math.min(mState.getPanY(), mPanMaxY)));
		long now = SystemClock.uptimeMillis();
		mPanDynamicsX.setState(mState.getPanX(), mPanDynamicsX.getVelocity(), now);
		mPanDynamicsY.setState(mState.getPanY(), mPanDynamicsY.getVelocity(), now);
		mState.notifyObservers();
	}

	/**
	 * Locking collapses the X limits to the current pan and switches to a stiffer spring (800)
	 * with friction 10; unlocking restores the defaults, and repeating the current setting does
	 * nothing.
	 */
	public void setHorizontalPanLock(boolean locked) {
		if (m_panLockedX != locked) {
			m_panLockedX = locked;
			updatePanLimits();
			if (locked) {
				mPanDynamicsX.setFriction(10.0f);
				mPanDynamicsX.setSpring(800.0f, 1.0f);
			} else {
				mPanDynamicsX.setFriction(DEFAULT_FRICTION);
				mPanDynamicsX.setSpring(DEFAULT_STIFFNESS, DEFAULT_DAMPING_RATIO);
			}
		}
	}

	private void updatePanLimits() {
		float aspectQuotient = mAspectQuotient.get();
		// a locked axis may not move away from its current pan position
		if (m_panLockedX) {
			mPanMinX = mState.getPanX();
			mPanMaxX = mState.getPanX();
		} else {
			float zoomX = mState.getZoomX(aspectQuotient);
			// Example: content width 1, zoomX 2 gives delta 0.25 and limits 0.25 to 0.75.
			mPanMinX = 0.5f - getMaxPanDelta(zoomX);
			mPanMaxX = m_contentWidth - 0.5f + getMaxPanDelta(zoomX);
		}

		if (m_panLockedY) {
			mPanMinY = mState.getPanY();
			mPanMaxY = mState.getPanY();
		} else {
			float zoomY = mState.getZoomY(aspectQuotient);
			mPanMinY = 0.5f - getMaxPanDelta(zoomY);
			mPanMaxY = m_contentHeight - 0.5f + getMaxPanDelta(zoomY);
		}
	}

	/**
	 * These values hold only until updatePanLimits next runs, which zoom, setContentSize, a lock
	 * change and quotient updates all trigger.
	 */
	public void setPanXLimit(float min, float max) {
		mPanMinX = min;
		mPanMaxX = max;
	}

	public void setPanYLimit(float min, float max) {
		mPanMinY = min;
		mPanMaxY = max;
	}

	/**
	 * Called when the observed AspectQuotient notifies; per-axis zoom is derived from the
	 * quotient, so zoom and pan limits are rechecked.
	 */
	@Override
	public void update(Observable observable, Object data) {
		limitZoom();
		updatePanLimits();
	}
}
