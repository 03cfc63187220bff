package com.eldator.annotating.editing;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.eldator.fixedStrings.k;
import com.eldator.pdfview.ShiftableHost;
import com.eldator.utils.dispatch.android.Dispatcher;
import com.eldator.utils.dispatch.android.NotificationListener;
import com.rendavan.iannotate.R;

/**
 * Popup text field for a Target's text. Whatever the field holds is written back on every
 * dismissal. An activity-pause notification closes the popup.
 */
public class PopupEditor implements OnDismissListener, NotificationListener {
	private final View m_anchorView;
	protected final PopupWindow m_window;
	protected final View m_popupView; // the popup's content view
	private final Target m_target;
	protected ViewGroup m_track;
	private EditText m_editText;
	private boolean m_showKeyboardRequested;
	private ImageButton m_minimizeButton;
	private ShiftableHost m_host;
	private boolean m_shifted;
	private int m_popupSubMidlineDeltaY;
	private int m_popupLeft;
	private int m_popupTop;

	public interface Target {
		String getText();

		void updateText(String text);
	}

	/**
	 * Constructor of the PopupWindow
	 *
	 * @param anchor
	 *            the view that the PopupWindow will be displayed 'around'
	 */
	public PopupEditor(Target target, View anchor, ShiftableHost host) {
		m_target = target;
		m_anchorView = anchor;
		m_host = host;
		Context ctx = anchor.getContext();

		// Inflate the m_popupView from XML
		m_popupView = (RelativeLayout) LayoutInflater.from(ctx).inflate(R.layout.popup_editor,
				null);
		assert m_popupView != null;

		// track stores the lines in the popup
		m_track = (ViewGroup) m_popupView.findViewById(R.id.tracks);

		m_editText = (EditText) m_popupView.findViewById(R.id.edtTextArea);
		// Text is read from the target only here, so later changes to the target do not reach an
		// open editor.
		m_editText.setText(m_target.getText());
		m_showKeyboardRequested = false;
		m_editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a hardware keyboard there is no shift and no soft keyboard request.
				if (!hardKeyboardPresent(v.getContext())) {
					// The delta is positive only when show placed the popup's bottom below the
					// screen's vertical midline; before show it is 0. The shift happens once per
					// show.
					if (!m_shifted && (m_popupSubMidlineDeltaY > 0)) {
						m_host.shiftAway(0, m_popupSubMidlineDeltaY);
						// The popup moves up by the same delta as the host, so its bottom lands on
						// the midline; -1 keeps the current size.
						m_window.update(m_popupLeft, m_popupTop
								- m_popupSubMidlineDeltaY, -1, -1);
						m_shifted = true;
					}

					// The flag is set only by show and never cleared, so once requested every
					// later tap asks for the keyboard again.
					if (m_showKeyboardRequested) {
						// Posted so the request runs after the current click handling finishes.
						m_editText.post(new Runnable() {

							@Override
							public void run() {
								InputMethodManager inputMethodManager = (InputMethodManager) m_anchorView
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								inputMethodManager.showSoftInput(m_editText, 0);
							}
						});
					}
				}
			}
		});

		if (Build.VERSION.SDK_INT >= 14) {
			// ORs the flag into the existing input type rather than replacing it.
			m_editText.setInputType(m_editText.getInputType()
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}

		m_minimizeButton = (ImageButton) m_popupView
				.findViewById(R.id.minimize);
		m_minimizeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupEditor.this.dismiss();
			}
		});

		// Finalize the m_popupView and the configuration of the PopupWindow
		m_window = new PopupWindow(ctx);
		m_window.setContentView(m_popupView);
		// PopupWindow needs a non-null background for outside touches to dismiss it on older
		// platforms.
		m_window.setBackgroundDrawable(new BitmapDrawable(ctx.getResources()));
		m_window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		m_window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		m_window.setTouchable(true);
		// Focusable so the EditText can take input.
		m_window.setFocusable(true);
		m_window.setOutsideTouchable(true);
		m_window.setOnDismissListener(this);
		
		m_shifted = false;
	}
	
	/**
	 * This replaces the editor's own listener, so onDismiss no longer saves the text or undoes the
	 * shift.
	 */
	public void setOnDismissListener(OnDismissListener listsner) {
		m_window.setOnDismissListener(listsner);
	}

	/**
	 * Shows the PopupWindow in relation to the anchor view
	 *
	 * @param showKeyboard
	 *            whether to request the soft keyboard
	 * @param selectEdtText
	 *            whether to select all of the text
	 */
	public synchronized void show(boolean showKeyboard, boolean selectEdtText) {
		// Calculates where to place the tip of the PopupWindow in relation to
		// its anchor view
		int[] location = new int[2];
		// Screen coordinates, matching the offsets passed to showAtLocation.
		m_anchorView.getLocationOnScreen(location);
		int anchor_width = m_anchorView.getWidth();
		int anchor_height = m_anchorView.getHeight();
		Rect anchor_rect = new Rect(location[0], location[1], location[0]
				+ anchor_width, location[1] + anchor_height);

		// Calculates the height and width of m_popupView, in order to know the
		// margins necessary to center it over the view
		m_popupView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		m_popupView.measure(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// These sizes, and the arrow sizes read below, are valid only after the measure call
		// above.
		int popup_height = m_popupView.getMeasuredHeight();
		int popup_width = m_popupView.getMeasuredWidth();

		// Get the width of the screen as it changes depending on orientation
		WindowManager wm = (WindowManager) m_anchorView.getContext()
				.getSystemService(
						android.content.Context.WINDOW_SERVICE);
		int screen_width = wm.getDefaultDisplay().getWidth();
		int screen_height = wm.getDefaultDisplay().getHeight();
		int anchor_center_x = anchor_rect.centerX();
		int anchor_center_y = anchor_rect.centerY();

		// The position that we place the popup
		int xPos = anchor_center_x;
		int yPos = anchor_center_y;

		// Where the arrow pointing to the text should be
		ImageView show_arrow = null;

		// size of arrows images
		int arrowHeight = (m_popupView.findViewById(R.id.arrow_down))
				.getMeasuredHeight();

		// Example: popup 300, anchor 40, arrow 20 gives topMidline 360; an anchor centre below
		// y=360 gets the popup above it.
		int topMidline = popup_height + anchor_height
				+ arrowHeight;
		int bottomMidline = screen_height - anchor_height - arrowHeight;
		int rightMidline = screen_width - anchor_width - arrowHeight;
		int leftMidline = anchor_width + arrowHeight;

		// This section calculates the orientation of the popup
		// The calculations consider the area of a side only, without the tip
		// (arrow)
		if ((anchor_center_y > topMidline)
				&& (anchor_center_x > leftMidline)
				&& (anchor_center_x < rightMidline)) {
			// if the text can be displayed above, then put it above
			show_arrow = (ImageView) m_popupView
					.findViewById(R.id.arrow_down);
			// The popup's bottom edge sits at the anchor centre.
			yPos = anchor_center_y - popup_height;
			// Centred on the anchor horizontally and clamped to the screen.
			xPos = calculatePopupLeftOrTop(screen_width, anchor_center_x,
					popup_width, arrowHeight);
			// adjust the x position of the arrow
			alignArrowX(show_arrow, anchor_center_x, xPos, popup_width,
					arrowHeight);
		} else if ((anchor_center_y <= topMidline)
				&& (anchor_center_x > leftMidline)
				&& (anchor_center_x < rightMidline)) {
			// if the text can be displayed below, then put it below
			show_arrow = (ImageView) m_popupView
					.findViewById(R.id.arrow_up);
			// yPos stays at the anchor centre, so the popup's top edge starts there.
			xPos = calculatePopupLeftOrTop(screen_width, anchor_center_x,
					popup_width, arrowHeight);

			// adjust the x position of the arrow
			alignArrowX(show_arrow, anchor_center_x, xPos, popup_width,
					arrowHeight);
		} else if (anchor_center_x <= leftMidline) {
			// Near the left edge the popup opens to the right of the anchor. In the top and bottom
			// corners no arrow is shown and the popup is offset by the arrow height.
			xPos = anchor_center_x;
			// if the text can be displayed to the right, then put it to right
			if (anchor_center_y <= topMidline - popup_height) {
				yPos = anchor_center_y - arrowHeight;
				xPos -= arrowHeight;
			} else if (anchor_center_y >= bottomMidline) {
				yPos = anchor_center_y - popup_height + arrowHeight;
				xPos -= arrowHeight;
			} else {
				show_arrow = (ImageView) m_popupView
						.findViewById(R.id.arrow_left);
				yPos = calculatePopupLeftOrTop(screen_height, anchor_center_y,
						popup_height, arrowHeight);
				// adjust the y position of the arrow
				alignArrowY(show_arrow, anchor_center_y, yPos, popup_height,
						arrowHeight);
			}
		} else if (anchor_center_x >= rightMidline) {
			// Near the right edge the popup's right edge sits at the anchor centre.
			xPos = anchor_center_x - popup_width;
			// if the text can be displayed to the left, then put it to left
			if (anchor_center_y <= topMidline - popup_height) {
				yPos = anchor_center_y - arrowHeight;
				xPos += arrowHeight;
			} else if (anchor_center_y >= bottomMidline) {
				yPos = anchor_center_y - popup_height + arrowHeight;
				xPos += arrowHeight;
			} else {
				show_arrow = (ImageView) m_popupView
						.findViewById(R.id.arrow_right);
				yPos = calculatePopupLeftOrTop(screen_height, anchor_center_y,
						popup_height, arrowHeight);
				alignArrowY(show_arrow, anchor_center_y, yPos, popup_height,
						arrowHeight);
			}
		}
		
		// Example: screen height 1000, yPos 400, popup height 300 gives 200; the click handler
		// shifts by this amount.
		m_popupSubMidlineDeltaY = yPos + popup_height - screen_height / 2;
		
		// Kept so the click handler can offset from the unshifted position.
		m_popupLeft = xPos;
		m_popupTop = yPos;

		// Display the popup in the correct position, with the correct tip
		m_window.setAnimationStyle(R.style.Animations_PopUpMenu_Left);
		showAtLocation(show_arrow, xPos, yPos);
		
		if (selectEdtText) {
			m_editText.selectAll();
		}
		
		if (showKeyboard) {
			m_showKeyboardRequested = true;		
			// Runs the click listener above, which shifts the popup and requests the keyboard.
			m_editText.performClick();
		}
		
		// Paired with the unregister in dismiss.
		Dispatcher.getGlobalDispatcher().registerNotificationListener(this, k.FS_ActivityOnPauseNotification);
	}

	/**
	 * Centres the popup on the anchor coordinate, then clamps it to 0..screen-popup. Example:
	 * screen 1080, centre 100, popup 400 gives max(0, -100) = 0. If the popup is larger than the
	 * screen, the result is negative.
	 */
	private int calculatePopupLeftOrTop(int screenWidthOrHeight,
			int anchorWidthOrHeight, int popupWidthOrHeight, int arrowHeight) {
		return Math.min(
				Math.max(0, anchorWidthOrHeight - popupWidthOrHeight / 2),
				screenWidthOrHeight - popupWidthOrHeight);
	}

	private void showAtLocation(ImageView show_arrow, int xPos, int yPos) {
		m_popupView.findViewById(R.id.arrow_up).setVisibility(View.INVISIBLE);
		m_popupView.findViewById(R.id.arrow_down).setVisibility(View.INVISIBLE);
		m_popupView.findViewById(R.id.arrow_left).setVisibility(View.INVISIBLE);
		m_popupView.findViewById(R.id.arrow_right).setVisibility(View.INVISIBLE);
		if (show_arrow != null)
			show_arrow.setVisibility(View.VISIBLE);

		// Shows the m_popupView
		m_window.showAtLocation(m_anchorView, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Example: arrow width 40, height 20, popup 400 keeps leftMargin within 40..320.
	 */
	private void alignArrowX(ImageView showArrow, int anchorCenterX,
			int popupLeft, int popupWidth, int arrowHeight) {
		int arrowLength = showArrow.getMeasuredWidth();
		MarginLayoutParams layoutParam = (MarginLayoutParams) showArrow
				.getLayoutParams();
		layoutParam.leftMargin = anchorCenterX - popupLeft - arrowLength
				/ 2;

		// keep the arrow away from the popup's edges
		if (layoutParam.leftMargin < arrowLength / 2 + arrowHeight)
			layoutParam.leftMargin = arrowLength / 2 + arrowHeight;
		if (layoutParam.leftMargin > popupWidth - arrowHeight
				- arrowLength * 3 / 2)
			layoutParam.leftMargin = popupWidth - arrowHeight
					- arrowLength * 3 / 2;
	}

	/**
	 * Same as alignArrowX along the vertical axis. The margin is set before the window is shown,
	 * so the next layout applies it.
	 */
	private void alignArrowY(ImageView showArrow, int anchorCenterY,
			int popupTop, int popupHeight, int arrowHeight) {
		int arrowLength = showArrow.getMeasuredHeight();
		MarginLayoutParams layoutParam = (MarginLayoutParams) showArrow
				.getLayoutParams();
		layoutParam.topMargin = anchorCenterY - popupTop - arrowLength / 2;

		// keep the arrow away from the popup's edges
		if (layoutParam.topMargin < arrowLength / 2 + arrowHeight)
			layoutParam.topMargin = arrowLength / 2 + arrowHeight;
		if (layoutParam.topMargin > popupHeight - arrowHeight
				- arrowLength * 3 / 2)
			layoutParam.topMargin = popupHeight - arrowHeight
					- arrowLength * 3 / 2;
	}

	/**
	 * Will dismiss the PopupWindow
	 */
	public synchronized void dismiss() {
		// Unregisters before dismissing; the dismiss triggers onDismiss, which saves the text.
		Dispatcher.getGlobalDispatcher().unregisterNotificationListener(this, k.FS_ActivityOnPauseNotification);
		m_window.dismiss();
	}

	@Override
	public void onNotification(k notificationName) {
		// Activity pause closes the popup so the edited text is saved.
		dismiss();
	}

	@Override
	public void onDismiss() {
		// Runs for every dismissal: minimize button, outside touch, or pause.
		Dispatcher.getGlobalDispatcher().unregisterNotificationListener(this, k.FS_ActivityOnPauseNotification);
		m_target.updateText(m_editText.getText().toString());
		if (m_shifted) {
			m_host.shiftBack();
			m_shifted = false;
		}
	}
	
	private boolean hardKeyboardPresent(Context context) {
	    // Only a configuration reporting no keys counts as having no hardware keyboard.
	    return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
	}
}
