package com.eldator.ui.toolbar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.eldator.fixedStrings.k;
import com.eldator.utils.dispatch.android.Command;
import com.eldator.utils.dispatch.android.CommandButtonController;
import com.eldator.utils.dispatch.android.Dispatcher;
import com.eldator.utils.dispatch.android.NotificationListener;
import com.rendavan.iannotate.R;

import java.util.Set;

/**
 * A popup window listing a set of commands as a grid beside an anchor view. It closes itself on an
 * outside touch, on a dismissMegaToolbox command, or on the activity pause notification.
 */
public class ToolboxPopupController implements NotificationListener 
{
	private final ScrollView m_scroller;
	protected final PopupWindow m_window;
	protected final View m_rootView;
	protected final ToolbarFragment m_toolbarViewController;
	protected final View m_anchor;
	protected final Set<k> m_commands;
	protected final ToolboxCallbacks m_callbacksObj;
	private final CommandHandler m_toolboxPopupCommandHandler = new CommandHandler();
	private boolean m_dismissing = false;
	
	public ToolboxPopupController(ToolbarFragment tbvc, View anchor, Set<k> commands,
			ToolboxCallbacks callbacksObj)
	{
		m_toolbarViewController = tbvc;
		m_anchor = anchor;
		m_commands = commands;
		m_callbacksObj = callbacksObj;

		final Context ctx = anchor.getContext();
		m_rootView = LayoutInflater.from(ctx).inflate(R.layout.toolbox_view, null);
		assert(m_rootView != null);
		m_scroller = (ScrollView)m_rootView.findViewById(R.id.scroller);
		assert(m_scroller != null);
		populate(m_scroller, commands);
		m_scroller.setLayoutParams(
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		m_scroller.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final RelativeLayout gridContainer = 
			(RelativeLayout)m_rootView.findViewById(R.id.grid_container);
		assert(gridContainer != null);
		gridContainer.setLayoutParams(
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
	    gridContainer.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		gridContainer.setGravity(android.view.Gravity.CENTER);
		m_window = new PopupWindow(ctx);
		m_window.setContentView(m_rootView);
		// A background drawable is set so the popup can receive outside touches and be dismissed.
		m_window.setBackgroundDrawable(new BitmapDrawable());
		m_window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		m_window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		m_window.setTouchable(true);
		m_window.setFocusable(true);
		m_window.setOutsideTouchable(true);
		m_window.setTouchInterceptor(new View.OnTouchListener()
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean consumed = false;
				// An outside tap closes the popup and is consumed. Any other touch is reported to
				// the callbacks and passed on.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					dismiss();
					consumed = true;
				}
				else if (m_callbacksObj != null)
				{
					m_callbacksObj.onToolboxTouched(ToolboxPopupController.this);
				}
				return consumed;
			}
		});
		// The window also closes by itself (the back key); that is a dismissal like the others.
		m_window.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				if (!m_dismissing)
				{
					dismiss();
				}
			}
		});

	}
	
	public synchronized void show()
	{
		// Find the anchor's position on the screen
		final int[] location = new int[2];
		m_anchor.getLocationOnScreen(location);

		final Rect anchorRect = 
			new Rect(location[0], location[1], location[0] + m_anchor.getWidth(), 
					location[1] + m_anchor.getHeight());

	    // This will be filled in with the popup position we will use to position the popup
	    // panel on the screen
	    int xPos, yPos;
		// Set content width and height
		m_rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		m_rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int rootHeight = m_rootView.getMeasuredHeight();
		final int rootWidth = m_rootView.getMeasuredWidth();
	    
	    final WindowManager windowManager = (WindowManager)m_anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
	    final int screenWidth = windowManager.getDefaultDisplay().getWidth();
		final int screenHeight = windowManager.getDefaultDisplay().getHeight();

		final int anchorCenterY;
		
		// First handle y-position; this should not be contingent on anything other than the size of
		// the popup panel we are positioning.
		anchorCenterY = anchorRect.centerY();
		// yPos is never negative. For example, an anchor centered at 400 with a popup 300 high
		// gives yPos 250.
		yPos = Math.max(0, anchorCenterY - rootHeight / 2);
		// If it doesn't fit on the screen, we'll have to move it up just far enough so that it does.
		final int yOverflow = (yPos + rootHeight) - screenHeight;
		if (yOverflow > 0)
		{
			// Shifting up by at most yPos keeps the top on screen. A popup taller than the screen
			// is pinned at 0 and still overflows at the bottom.
			yPos -= Math.min(yOverflow, yPos); 
		}
		
		// Now we handle x-position, where things are a little more complicated.
		// We start by computing the left- and right-side margins between the left and right of
		// the screen and the anchor.
		final int xMargin = 5;
		final int rightMargin = screenWidth - anchorRect.right;
		final int leftMargin = anchorRect.left;
		// The popup opens on the wider side of the anchor, and ties go to the left.
		final boolean onLeft = (leftMargin >= rightMargin);
		// We attempt to correct for the case that the popup panel will not fit in the chosen
		// margin - in such a case we leave a small margin between the screen edge and one edge
		// of the panel and force the panel to conform to the margin on the other edge.
		if (onLeft)
		{
			// On the left, the popup's right edge touches the anchor's left edge.
			xPos = anchorRect.left - rootWidth;
			// If it would reach within 5px of the screen edge, it is pinned at x=15 and the
			// scroller is narrowed to the left margin minus 15, but never below 30.
			if (xPos <= xMargin)
			{
				final int newXPos = 15;
				final int marginToUse = leftMargin;
				final int marginToDiscard = 15;
				final ViewGroup.LayoutParams origLayoutParams = m_scroller.getLayoutParams();
				origLayoutParams.width = Math.max(30, marginToUse - marginToDiscard);
				xPos = newXPos;
			}
		}
		else
		{
			final int newXPos = anchorRect.right;
			// On the right, the popup starts at the anchor's right edge. If it is wider than the
			// space left, the scroller is narrowed to that space minus 15, but never below 30.
			if (rootWidth > rightMargin)
			{
				final int marginToUse = rightMargin;
				final int marginToDiscard = 15;
				final ViewGroup.LayoutParams origLayoutParams = m_scroller.getLayoutParams();
				origLayoutParams.width = Math.max(30, marginToUse - marginToDiscard);
			}
			xPos = newXPos;
		}

		// Show the correct arrow, and position it along the left or right edge of the popup panel
		// accordingly.
		final ImageView showArrow = 
			(ImageView)m_rootView.findViewById(onLeft ? R.id.arrow_right : R.id.arrow_left);
		final ImageView hideArrow = 
			(ImageView)m_rootView.findViewById(onLeft ? R.id.arrow_left : R.id.arrow_right);
		final int arrowHeight = showArrow.getMeasuredHeight();
		final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		// Centers the arrow on the anchor relative to the popup's top. For example, anchor center
		// 400, yPos 250 and arrow height 40 give a top margin of 130.
		param.topMargin = anchorCenterY - yPos - arrowHeight / 2;
		hideArrow.setVisibility(View.INVISIBLE);
		showArrow.setVisibility(View.VISIBLE);
		

		m_window.setAnimationStyle(R.style.Animations_PopDownMenu_Fade);
		m_window.showAtLocation(m_anchor, android.view.Gravity.NO_GRAVITY, xPos, yPos);
		// Registering for the pause notification makes the popup close when the activity pauses.
		// dismiss undoes both registrations.
		m_toolboxPopupCommandHandler.register();
		Dispatcher.getGlobalDispatcher().
				registerNotificationListener(this, k.FS_ActivityOnPauseNotification);
		if (m_callbacksObj != null)
		{
			m_callbacksObj.onToolboxShown(this);
		}
	}
	
	public synchronized void dismiss()
	{
		m_toolboxPopupCommandHandler.unregister();
		Dispatcher.getGlobalDispatcher().
				unregisterNotificationListener(this, k.FS_ActivityOnPauseNotification);
		
		m_dismissing = true;
		m_window.dismiss();
		m_dismissing = false;
		if (m_callbacksObj != null)
		{
			m_callbacksObj.onToolboxDismissed(this);
		}
	}
	
	@Override
	public void onNotification(k notificationName) 
	{
		dismiss();
	}

	private void populate(ViewGroup vg, Set<k> commands)
	{
		final Context ctx = vg.getContext();
		final TableLayout table = new TableLayout(ctx);
		final int numCommands = commands.size();
		if (numCommands > 0)
		{
			// We want to divide up the buttons in the best possible way, given that we:
			// (1) want the rows to be as equal in size as possible, and
			// (2) want it to be "aesthetically pleasing", which we define as creating views
			//     according to the golden ratio.
			final int numColumns = (int)Math.round(Math.sqrt(numCommands / 1.618) * 1.618);
			int c = 0, t = 0;
			TableRow tr = new TableRow(ctx);
			tr.setLayoutParams(
					new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
			for (k cmd : commands)
			{
				// A row is attached only when its first button arrives, so a row started after the
				// last command is never added to the table.
				if (c == 0)
					table.addView(tr, 
						new TableLayout.LayoutParams(
								TableLayout.LayoutParams.MATCH_PARENT, 
								TableLayout.LayoutParams.WRAP_CONTENT));
				final View cbv = new CommandButtonController(new Command(cmd, null), 
						null, m_toolbarViewController.getCommandContext()).getButtonView();
				cbv.setLayoutParams(
						new TableRow.LayoutParams(
								TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
				tr.addView(cbv);
				++t;
				if (++c == numColumns)
				{
					tr = new TableRow(ctx);
					tr.setLayoutParams(
						new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
					c = 0;
					// At this point, have we passed the point of no (symmetry-) return?
					if (t + numColumns > numCommands)
					{
						// We want to center the last row to preserve the symmetry.
						// That means we have to add dummy views to the beginning of the row.
						final int numDummies = (numColumns + t - numCommands) / 2;
						for (int i = 0; i < numDummies; ++i)
						{
							final View dummy = new View(ctx);
							tr.addView(dummy);
						}
					}
				}
			}
		}
		vg.addView(table);			
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	//  CommandHandler                                                                          //
	//////////////////////////////////////////////////////////////////////////////////////////////

	class CommandHandler extends com.eldator.utils.dispatch.android.CommandHandler
	{
		@SuppressWarnings("unused")
		public void dismissMegaToolbox()
		{
			dismiss();
		}
	}

}
