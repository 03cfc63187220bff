package com.eldator.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns the touches on a view into calls on a DynamicZoomControl. One finger pans, and flings when
 * it is lifted; one finger lifted without moving past the touch slop taps; two fingers pinch-zoom
 * around their midpoint, and lifting one of them finishes the zoom. Pan and fling distances are
 * in view sizes, so panning by the view width gives 1.
 */
public class PinchZoomListener implements View.OnTouchListener {

	private enum Mode {
		// Ignores the rest of the gesture, until all fingers are up.
		NONE,
		// One finger is down and has not moved past the touch slop yet.
		UNDEFINED,
		PAN,
		PINCH
	}

	private final int mTouchSlop;

	private DynamicZoomControl mZoomControl;
	private boolean mPanEnabled = true;

	private Mode mMode = Mode.NONE;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private float mX;
	private float mY;
	// Finger distance at the last pinch step; 0 when it must be measured again.
	private float mLastSpan;

	public PinchZoomListener(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setZoomControl(DynamicZoomControl control) {
		mZoomControl = control;
	}

	/**
	 * While disabled, one-finger drags neither pan nor fling. Taps and pinches still work.
	 */
	public void setPanEnable(boolean enable) {
		mPanEnabled = enable;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mZoomControl == null || v.getWidth() == 0 || v.getHeight() == 0) {
			return false;
		}

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final float x = event.getX();
		final float y = event.getY();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running fling where it is.
			mZoomControl.stopFling();
			mDownX = x;
			mDownY = y;
			mX = x;
			mY = y;
			mMode = Mode.UNDEFINED;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				mMode = Mode.PINCH;
				mLastSpan = span(event);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mMode == Mode.PINCH) {
				if (event.getPointerCount() >= 2) {
					float span = span(event);
					if (mLastSpan > 0.0f && span > 0.0f) {
						float focusX = 0.5f * (event.getX(0) + event.getX(1)) / v.getWidth();
						float focusY = 0.5f * (event.getY(0) + event.getY(1)) / v.getHeight();
						mZoomControl.zoom(span / mLastSpan, focusX, focusY);
					}
					mLastSpan = span;
				}
			} else {
				if (mMode == Mode.UNDEFINED) {
					float dx = x - mDownX;
					float dy = y - mDownY;
					if (dx * dx + dy * dy > mTouchSlop * mTouchSlop) {
						// Past the slop this is a drag, never a tap.
						mMode = mPanEnabled ? Mode.PAN : Mode.NONE;
					}
				}
				if (mMode == Mode.PAN && mPanEnabled) {
					// Dragging to the left moves the content left, which is a positive pan.
					mZoomControl.pan((mX - x) / v.getWidth(), (mY - y) / v.getHeight());
					mX = x;
					mY = y;
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			if (mMode == Mode.PINCH) {
				if (event.getPointerCount() - 1 < 2) {
					// The rest of the gesture is ignored, so the remaining finger does not pan.
					mZoomControl.setZoomFinished();
					mMode = Mode.NONE;
				} else {
					// Other fingers take over; the span is measured again at the next move.
					mLastSpan = 0.0f;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (mMode == Mode.UNDEFINED) {
				mZoomControl.tap(x, y);
			} else if (mMode == Mode.PAN && mPanEnabled) {
				// Always started, even when slow, so a pan dragged past its limits springs back.
				mVelocityTracker.computeCurrentVelocity(1000);
				mZoomControl.startFling(-mVelocityTracker.getXVelocity() / v.getWidth(),
						-mVelocityTracker.getYVelocity() / v.getHeight());
			}
			endGesture();
			break;

		case MotionEvent.ACTION_CANCEL:
			if (mMode == Mode.PINCH) {
				mZoomControl.setZoomFinished();
			} else if (mMode == Mode.PAN && mPanEnabled) {
				mZoomControl.startFling(0.0f, 0.0f);
			}
			endGesture();
			break;

		default:
			break;
		}
		return true;
	}

	private void endGesture() {
		mMode = Mode.NONE;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * Distance between the first two fingers.
	 */
	private static float span(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
