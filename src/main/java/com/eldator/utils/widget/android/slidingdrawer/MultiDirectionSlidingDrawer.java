package com.eldator.utils.widget.android.slidingdrawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.rendavan.iannotate.R;

/**
 * Drawer made of two children: a handle and a content view, named by the handle and content
 * attributes. The content slides in and out of the drawer along the direction attribute, the
 * handle riding on its edge; closed, only the handle is left inside the drawer's bounds. The user
 * drags the handle, or taps it to toggle. Padding is not used.
 *
 * Touches on the handle and on the shown content are consumed; elsewhere they fall through to the
 * views beneath the drawer.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	/**
	 * Called once the drawer has come to rest open, having been closed.
	 */
	public static interface OnDrawerOpenListener {
		public void onDrawerOpened();
	}

	/**
	 * Called once the drawer has come to rest closed, having been open.
	 */
	public static interface OnDrawerCloseListener {
		public void onDrawerClosed();
	}

	// Values of the direction attribute: the way the content moves when the drawer opens. They
	// are those of AnimationSlidingPanel.
	private static final int TOP_TO_BOTTOM = 0;
	private static final int BOTTOM_TO_TOP = 1;
	private static final int LEFT_TO_RIGHT = 2;
	private static final int RIGHT_TO_LEFT = 3;

	// A full slide takes this many ms; a partial one, its share.
	private static final int ANIMATION_DURATION = 300;
	private static final int ANIMATION_FRAME_DELAY = 16;

	private final int m_handleId;
	private final int m_contentId;
	private final int m_direction;
	private final boolean m_vertical;
	// +1 when moving toward larger x or y opens the drawer, -1 otherwise.
	private final int m_openSign;

	private View m_handle;
	private View m_content;

	// The state the drawer is in, or is moving to.
	private boolean m_opened = false;
	// The state the listeners last heard of (at rest).
	private boolean m_restOpened = false;
	// How many pixels of the content are inside the drawer: 0 closed, the content size open.
	private int m_openAmount = 0;
	// The children are placed only once the drawer itself has been laid out.
	private boolean m_laidOut = false;

	private final int m_touchSlop;
	private final int m_minFlingVelocity;
	private boolean m_tracking = false;
	private boolean m_dragging = false;
	private float m_downPos;
	private float m_lastPos;
	private VelocityTracker m_velocityTracker;

	private final Scroller m_scroller;
	private boolean m_animating = false;
	private final Runnable m_animationStep = new Runnable() {
		public void run() {
			if (!m_animating) {
				return;
			}
			if (m_scroller.computeScrollOffset()) {
				moveTo(m_scroller.getCurrX());
				postDelayed(this, ANIMATION_FRAME_DELAY);
			} else {
				settle(m_opened);
			}
		}
	};

	private OnDrawerOpenListener m_openListener;
	private OnDrawerCloseListener m_closeListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MultiDirectionSlidingDrawer, 0, 0);
		m_handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		m_contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		m_direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, TOP_TO_BOTTOM);
		a.recycle();

		if (m_handleId == 0) {
			throw new IllegalArgumentException("The handle attribute is required and must refer to a child view.");
		}
		if (m_contentId == 0) {
			throw new IllegalArgumentException("The content attribute is required and must refer to a child view.");
		}
		if (m_handleId == m_contentId) {
			throw new IllegalArgumentException("The content and handle attributes must refer to different children.");
		}

		m_vertical = (m_direction == TOP_TO_BOTTOM || m_direction == BOTTOM_TO_TOP);
		m_openSign = (m_direction == TOP_TO_BOTTOM || m_direction == LEFT_TO_RIGHT) ? 1 : -1;

		ViewConfiguration configuration = ViewConfiguration.get(context);
		m_touchSlop = configuration.getScaledTouchSlop();
		m_minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		m_scroller = new Scroller(context, new DecelerateInterpolator());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		m_handle = findViewById(m_handleId);
		if (m_handle == null || m_handle.getParent() != this) {
			throw new IllegalArgumentException("The handle attribute must refer to a child of the drawer.");
		}
		m_content = findViewById(m_contentId);
		if (m_content == null || m_content.getParent() != this) {
			throw new IllegalArgumentException("The content attribute must refer to a child of the drawer.");
		}
	}

	//==============================================================================
	// state
	//==============================================================================

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		m_openListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		m_closeListener = listener;
	}

	/**
	 * True when the drawer is open, or is moving to open.
	 */
	public boolean isOpened() {
		return m_opened;
	}

	/**
	 * Opens the drawer at once, without animation. Also works before the first layout: the
	 * content is then laid out open.
	 */
	public void open() {
		settle(true);
	}

	/**
	 * Opens a closed drawer and closes an open one, sliding when the drawer is shown and laid out,
	 * at once otherwise.
	 */
	public void toggle() {
		animateTo(!m_opened);
	}

	//==============================================================================
	// layout
	//==============================================================================

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(m_handle, widthMeasureSpec, heightMeasureSpec);
		int handleWidth = m_handle.getMeasuredWidth();
		int handleHeight = m_handle.getMeasuredHeight();

		LayoutParams lp = m_content.getLayoutParams();
		int width;
		int height;
		// The content gets the space the handle leaves along the sliding axis.
		if (m_vertical) {
			m_content.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
					getChildMeasureSpec(heightMeasureSpec, handleHeight, lp.height));
			width = Math.max(handleWidth, m_content.getMeasuredWidth());
			height = handleHeight + m_content.getMeasuredHeight();
		} else {
			m_content.measure(getChildMeasureSpec(widthMeasureSpec, handleWidth, lp.width),
					getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
			width = handleWidth + m_content.getMeasuredWidth();
			height = Math.max(handleHeight, m_content.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		m_laidOut = true;
		if (m_tracking || m_animating) {
			// Keeps the moving position, within the (maybe new) content size.
			m_openAmount = Math.max(0, Math.min(m_openAmount, contentSize()));
		} else {
			m_openAmount = m_opened ? contentSize() : 0;
		}
		positionChildren();
	}

	private int contentSize() {
		return m_vertical ? m_content.getMeasuredHeight() : m_content.getMeasuredWidth();
	}

	/**
	 * Places the content m_openAmount pixels inside the drawer, from the edge it slides in at, and
	 * the handle on the content's inner edge, centred across the sliding axis.
	 */
	private void positionChildren() {
		if (!m_laidOut) {
			return;
		}
		int length = m_vertical ? getHeight() : getWidth();
		int across = m_vertical ? getWidth() : getHeight();
		int contentSize = contentSize();
		int handleSize = m_vertical ? m_handle.getMeasuredHeight() : m_handle.getMeasuredWidth();
		int handleAcross = m_vertical ? m_handle.getMeasuredWidth() : m_handle.getMeasuredHeight();

		int contentStart;
		int handleStart;
		if (m_openSign > 0) {
			// Slides in at the top (left) edge.
			contentStart = m_openAmount - contentSize;
			handleStart = m_openAmount;
		} else {
			// Slides in at the bottom (right) edge.
			contentStart = length - m_openAmount;
			handleStart = contentStart - handleSize;
		}
		int handleCross = (across - handleAcross) / 2;

		if (m_vertical) {
			m_content.layout(0, contentStart,
					m_content.getMeasuredWidth(), contentStart + contentSize);
			m_handle.layout(handleCross, handleStart,
					handleCross + handleAcross, handleStart + handleSize);
		} else {
			m_content.layout(contentStart, 0,
					contentStart + contentSize, m_content.getMeasuredHeight());
			m_handle.layout(handleStart, handleCross,
					handleStart + handleSize, handleCross + handleAcross);
		}
	}

	private void moveTo(int openAmount) {
		m_openAmount = Math.max(0, Math.min(openAmount, contentSize()));
		positionChildren();
		invalidate();
	}

	//==============================================================================
	// opening and closing
	//==============================================================================

	/**
	 * Puts the drawer at rest in the given state at once, and tells the listener when that state
	 * differs from the last one at rest.
	 */
	private void settle(boolean open) {
		stopAnimation();
		m_opened = open;
		m_openAmount = open ? contentSize() : 0;
		positionChildren();
		invalidate();

		if (open != m_restOpened) {
			m_restOpened = open;
			if (open) {
				if (m_openListener != null) {
					m_openListener.onDrawerOpened();
				}
			} else {
				if (m_closeListener != null) {
					m_closeListener.onDrawerClosed();
				}
			}
		}
	}

	private void animateTo(boolean open) {
		stopAnimation();
		int contentSize = contentSize();
		int target = open ? contentSize : 0;
		// A drawer that is not on screen, or not laid out yet, has nothing to slide.
		if (!isShown() || getWidth() == 0 || getHeight() == 0 || contentSize == 0 || target == m_openAmount) {
			settle(open);
			return;
		}
		m_opened = open;
		int distance = target - m_openAmount;
		int duration = Math.max(1, ANIMATION_DURATION * Math.abs(distance) / contentSize);
		m_scroller.startScroll(m_openAmount, 0, distance, 0, duration);
		m_animating = true;
		post(m_animationStep);
	}

	private void stopAnimation() {
		if (m_animating) {
			m_animating = false;
			m_scroller.abortAnimation();
			removeCallbacks(m_animationStep);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A slide in progress ends at once, at its target.
		if (m_animating) {
			settle(m_opened);
		}
		endTracking();
		super.onDetachedFromWindow();
	}

	//==============================================================================
	// touches
	//==============================================================================

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// A touch starting on the handle is the drawer's own, whatever the handle is.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isOnView(m_handle, event)) {
			stopAnimation();
			m_tracking = true;
			m_dragging = false;
			m_downPos = axisPosition(event);
			m_lastPos = m_downPos;
			m_velocityTracker = VelocityTracker.obtain();
			m_velocityTracker.addMovement(event);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!m_tracking) {
			// Touches on the shown content do not fall through to the views beneath; the rest of
			// a touch that was taken comes here too.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				return m_openAmount > 0 && isOnView(m_content, event);
			}
			return true;
		}

		m_velocityTracker.addMovement(event);
		float pos = axisPosition(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!m_dragging && Math.abs(pos - m_downPos) > m_touchSlop) {
				m_dragging = true;
			}
			if (m_dragging) {
				// The handle follows the finger, including the slop just crossed.
				int delta = (int) ((pos - m_lastPos) * m_openSign);
				moveTo(m_openAmount + delta);
				m_lastPos += delta * m_openSign;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (!m_dragging) {
				// A tap on the handle.
				animateTo(!m_opened);
			} else {
				m_velocityTracker.computeCurrentVelocity(1000);
				float velocity = (m_vertical ? m_velocityTracker.getYVelocity() : m_velocityTracker.getXVelocity()) * m_openSign;
				if (Math.abs(velocity) > m_minFlingVelocity) {
					// A fling goes the way it was thrown.
					animateTo(velocity > 0);
				} else {
					// A slow release goes to the nearer end.
					animateTo(m_openAmount * 2 > contentSize());
				}
			}
			endTracking();
			break;

		case MotionEvent.ACTION_CANCEL:
			animateTo(m_opened);
			endTracking();
			break;

		default:
			break;
		}
		return true;
	}

	private void endTracking() {
		m_tracking = false;
		m_dragging = false;
		if (m_velocityTracker != null) {
			m_velocityTracker.recycle();
			m_velocityTracker = null;
		}
	}

	private float axisPosition(MotionEvent event) {
		return m_vertical ? event.getY() : event.getX();
	}

	private static boolean isOnView(View child, MotionEvent event) {
		if (child.getVisibility() != VISIBLE) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		return x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom();
	}
}
