/*
 * Slides this layout in or out along one of four directions each time toggle() is called, using a
 * duration and direction read from XML attributes in the constructor. toggle() flips the open
 * flag. An opening slide makes the view visible first and moves it from one panel length outside
 * its slot back to its place. A closing slide attaches collapseListener, which hides the view once
 * the movement ends. Touches that reach the panel are all consumed.
 */
package com.eldator.ui.animation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.rendavan.iannotate.R;

public class AnimationSlidingPanel extends LinearLayout {

	private int m_speed = 300;
	/**
	 * Starts false, so the first toggle() always plays an opening slide; the flag is never read
	 * back from the view's actual visibility.
	 */
	private boolean m_isOpen = false;
	private final int m_position;
	private static final int TOP_TO_BOTTOM = 0;
	private static final int BOTTOM_TO_TOP = 1;
	private static final int LEFT_TO_RIGHT = 2;
	private static final int RIGHT_TO_LEFT = 3;

	public AnimationSlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AnimationSlidingPanel, 0, 0);
		// The duration is in ms (default 300). The direction (default TOP_TO_BOTTOM) must be one of
		// the four constants, because toggle() has no case for other values.
		m_speed = a.getInt(R.styleable.AnimationSlidingPanel_slideDuration, 300);
		m_position = a.getInteger(R.styleable.AnimationSlidingPanel_slideDirection, TOP_TO_BOTTOM);
		a.recycle();
	}

	/**
	 * Attached only to closing animations. TranslateAnimation does not keep its end position by
	 * default, so without setting GONE the panel would reappear in its resting place when the
	 * slide-out finishes.
	 */
	Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};

	public void toggle() {
		m_isOpen = !m_isOpen;
		TranslateAnimation anim = null;
		if (m_isOpen) {
			if (m_position == TOP_TO_BOTTOM) {
				setVisibility(View.VISIBLE);
				// Example: for a panel 200 px tall the slide starts at y offset -200, fully above
				// its slot, and ends at 0.
				anim = new TranslateAnimation(0.0f, 0.0f, -getHeight(), 0.0f);
			} else if (m_position == RIGHT_TO_LEFT) {
				setVisibility(View.VISIBLE);
				anim = new TranslateAnimation(getWidth(), 0, 0, 0);
			} else if (m_position == LEFT_TO_RIGHT) {
				setVisibility(View.VISIBLE);
				anim = new TranslateAnimation(-getWidth(), 0, 0, 0);
			} else if (m_position == BOTTOM_TO_TOP) {
				setVisibility(View.VISIBLE);
				anim = new TranslateAnimation(0, 0, getHeight(), 0);
			}
		} else {
			if (m_position == TOP_TO_BOTTOM) {
				// The closing slides mirror the opening ones, for example 0 to -200 for a 200 px
				// panel sliding up out of sight.
				anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -getHeight());
				anim.setAnimationListener(collapseListener);
			} else if (m_position == RIGHT_TO_LEFT) {
				anim = new TranslateAnimation(0, getWidth(), 0.0f, 0.0f);
				anim.setAnimationListener(collapseListener);
			} else if (m_position == LEFT_TO_RIGHT) {
				anim = new TranslateAnimation(0, -getWidth(), 0.0f, 0.0f);
				anim.setAnimationListener(collapseListener);
			} else if (m_position == BOTTOM_TO_TOP) {
				anim = new TranslateAnimation(0, 0, 0.0f, getHeight());
				anim.setAnimationListener(collapseListener);
			}
		}
		anim.setDuration(m_speed);
		// A factor of 1.0 gives a quadratic ease-in, so the panel starts slowly and speeds up
		// toward the end.
		anim.setInterpolator(new AccelerateInterpolator(1.0f));
		startAnimation(anim);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true stops taps on the panel from falling through to the views underneath it.
		return true;
	}
}
