package com.eldator.utils.dialog.android.contextmenu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldator.fixedStrings.k;
import com.eldator.utils.dispatch.android.Dispatcher;
import com.eldator.utils.dispatch.android.NotificationListener;
import com.rendavan.iannotate.R;

/**
 * Shows the options as a popup menu next to an anchor view. The menu closes on a touch outside it
 * or when the activity pause notification arrives, and after that it cannot be shown again.
 */
public class ContextMenuPopupController implements android.view.View.OnClickListener, NotificationListener {

	protected k[] m_options;
	protected ContextmenuCallbacks m_callbacksObj;
	protected View m_anchor;
	protected ViewGroup m_track;
	protected ScrollView m_scroller;
	protected View m_rootView;
	protected PopupWindow m_window;
	protected WindowManager m_windowManager;
	protected LayoutInflater m_inflater;

	public ContextMenuPopupController(View anchor, k[] options, ContextmenuCallbacks callbacksObj)
    {
		/*
         * Get references to essential components and data:
		 */
        m_anchor = anchor;
        m_options = options;
        m_callbacksObj = callbacksObj;

        // Everything below takes its context from the anchor, so the anchor must already be
        // attached to a context.
        Context context = anchor.getContext();
		m_windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		m_rootView = m_inflater.inflate(R.layout.contextmenu_view, null);

		assert m_rootView != null;
		m_track = (ViewGroup) m_rootView.findViewById(R.id.tracks);
        assert m_track != null;
		m_scroller = (ScrollView) m_rootView.findViewById(R.id.scroller);
        assert m_scroller != null;

		// populate() reads m_windowManager, m_inflater, m_anchor and m_track, so all of them must
		// be assigned before this call.
		populate(m_track, m_options);

		m_window = new PopupWindow(context);
		m_window.setContentView(m_rootView);
		m_window.setBackgroundDrawable(new BitmapDrawable()); // needed for the window to be dismissed by touch-outside
		m_window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		m_window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		m_window.setTouchable(true);
		m_window.setFocusable(true);
		m_window.setOutsideTouchable(true);

		// ACTION_OUTSIDE only arrives because the window is outside-touchable. Returning false for
		// every other event lets touches reach the menu items.
		m_window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					dismiss();
					return true;
				}

				return false;
			}
		});
	}
	
	/**
	 * Positions the popup from the anchor's screen rectangle and the menu's measured size, then
	 * listens for the activity pause notification.
	 */
	public synchronized void show()
	{
		int[] location = new int[2];
		m_anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0] + m_anchor.getWidth(), location[1] + m_anchor.getHeight());

		/*
		 * Measure the menu at its natural size.
		 */
		m_rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		m_rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootHeight = m_rootView.getMeasuredHeight();
		int rootWidth = m_rootView.getMeasuredWidth();
		
		int screenWidth = m_windowManager.getDefaultDisplay().getWidth();
		int screenHeight = m_windowManager.getDefaultDisplay().getHeight();

		int xPos;
		int anchorCenterX = anchorRect.centerX();
		int yPos;

		/*
		 * Horizontally:  Keep the menu centered on its anchor if possible, but scoot it left if necessary to keep
		 * it on-screen.
		 */
		if (anchorCenterX - rootWidth / 2 >= 0)
		{
			// Example: with the anchor centered at 400, a menu 200 wide and a screen 480 wide,
			// xPos starts at 300. Since 500 > 480, it is shifted left by 20 to 280.
			xPos = anchorCenterX - rootWidth / 2;
			if (xPos + rootWidth > screenWidth)
			{
				// This is the same as xPos = screenWidth - rootWidth.
				xPos -= (xPos + rootWidth - screenWidth);
			}
		} else
			xPos = 0;
		
		/*
		 * Vertically: Decide which direction the menu will open. Then, if it would open up past the top of the 
		 * screen or down off the bottom, set the menu up to scroll.
		 */
		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// When the space above and below is equal, the menu opens downward.
		boolean onTop = (dyTop > dyBottom) ? true : false;
		if (onTop)
		{
			if (rootHeight > dyTop)
			{
				yPos = 15;
				ViewGroup.LayoutParams l = m_scroller.getLayoutParams();
				// The cap is written into the scroller's existing layout params. It is never
				// reset, so it also applies to later layouts.
				l.height = dyTop - m_anchor.getHeight();
			} else
				yPos = anchorRect.top - rootHeight;
		} else
		{
			yPos = anchorRect.bottom;
			if (rootHeight > dyBottom)
			{
				ViewGroup.LayoutParams l = m_scroller.getLayoutParams();
				// When opening downward, the scroller is capped to the space left below the
				// anchor.
				l.height = dyBottom;
			}
		}
		
		/*
		 * Show the arrow pointing to the anchor, and place it in the correct location:
		 */
		View showArrow = m_rootView.findViewById(onTop ? R.id.arrow_down : R.id.arrow_up);
		View hideArrow = m_rootView.findViewById(onTop ? R.id.arrow_up : R.id.arrow_down);
		// This measured width comes from the root measure above.
		final int arrowWidth = showArrow.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		// The margin is relative to the popup's left edge. Example: anchor center 300, xPos 280
		// and an arrow 20 wide give a margin of 10.
		param.leftMargin = anchorCenterX - xPos - arrowWidth / 2;

        hideArrow.setVisibility(View.INVISIBLE);
        showArrow.setVisibility(View.VISIBLE);

		m_window.setAnimationStyle(R.style.Animations_PopDownMenu_Fade);
		m_window.showAtLocation(m_anchor, Gravity.NO_GRAVITY, xPos, yPos);
		m_rootView.getLocationOnScreen(location);

		// Registration happens on every show(). dismiss() removes it again.
		Dispatcher.getGlobalDispatcher().registerNotificationListener(this, k.FS_ActivityOnPauseNotification);
	}

	// called on an outside touch or when the activity pauses; releases all references
	public synchronized void dismiss()
	{
		// The listener is removed on every call. Everything else runs only on the first call,
		// because m_window is null afterwards.
		Dispatcher.getGlobalDispatcher().unregisterNotificationListener(this, k.FS_ActivityOnPauseNotification);
		if (m_window != null)
		{
			m_window.dismiss();
			m_window = null;
			m_callbacksObj = null;
			m_options = null;
			m_anchor = null;
			m_rootView = null;
			m_window = null;
			m_scroller = null;
            m_inflater = null;
            m_track = null;
            m_windowManager = null;
		}
	}
	
    @Override
    public void onNotification(k notificationName) {
        dismiss();
    }

    /**
     * Lays the options out in rows of item views. Each view's tag is its option, which onClick
     * passes back.
     */
    private void populate(ViewGroup vg, k[] options)
	{
        int screenWidth = m_windowManager.getDefaultDisplay().getWidth();

		// The count comes from m_options while the items come from options. The constructor passes
		// the same array for both. An empty array adds no rows.
		int numItems = m_options.length;

		/*
		 * Items are added to the current row and the row is measured after each addition; a new row is started
		 * when another item of the same width would not fit on the screen.
		 */
		int numColumns = m_options.length;
		boolean rowNeedsInitializing = true;
		ViewGroup parent = null;
		for (int i = 0; i < numItems; i++)
		{
			if (i % numColumns == 0 && numColumns > 0)
			{
				rowNeedsInitializing = true;
			}

			if (rowNeedsInitializing)
			{
				parent = new LinearLayout(m_anchor.getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				parent.setLayoutParams(params);
				m_track.addView(parent);
			}

			View view = m_inflater.inflate(R.layout.context_menu_item, parent, false);

			TextView text = (TextView) view.findViewById(R.id.title);

			text.setText(k.getLocalizableResourceID(options[i]));

			view.setTag(options[i]);
			view.setFocusable(true);
			view.setClickable(true);
			view.setOnClickListener(this);

			parent.addView(view);

			parent.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int padding = m_track.getPaddingLeft() + m_track.getPaddingRight();
			int parentWidth = parent.getMeasuredWidth() + padding;
			// Average item width in the row. Example: a row 300 wide plus 20 padding is 320, and
			// with 2 items that gives 160. On a 480 screen, 320 + 160 is not > 480, so the row
			// stays open.
			int childWidth = parentWidth / parent.getChildCount();

			/*
			 * The row is complete if adding another item of the same width would be too wide.
			 */
			rowNeedsInitializing = false;
			if ((parentWidth + childWidth) > screenWidth)
			{
				// With numColumns negative, the modulo test never fires again, so row breaks
				// depend only on measured width.
				numColumns = -1;
				rowNeedsInitializing = true;
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		if (m_callbacksObj != null)
		{
			m_callbacksObj.OnContextMenuItemClick(this, (k) view.getTag());
		}
	}

	/* callback Interface */
	public interface ContextmenuCallbacks {
		public void OnContextMenuItemClick(ContextMenuPopupController pm, k command);
	}
}
