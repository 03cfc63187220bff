/*
 * Shows a popup color picker beside an anchor view, combining a hue strip, a saturation/value
 * square, a ColorSelectView palette and RGB and hex text fields. The hue strip, the square and the
 * palette all write into the one HSV array m_currentColorHsv. Each change is pushed back out to
 * the swatch, the cursor or target marker, the text fields and the listener's onOk. The
 * constructor inflates the layout and fills every view from the starting color. show() must then
 * be called to size, place and display the window, and it registers the dialog with the global
 * dispatcher so a notification closes it. dismiss() and the window's own dismiss listener both
 * unregister it again.
 */
package com.eldator.utils.dialog.android.UIColorPicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.eldator.fixedStrings.k;
import com.eldator.utils.dispatch.android.Dispatcher;
import com.eldator.utils.dispatch.android.NotificationListener;
import com.rendavan.iannotate.R;

public class ColorPickerDialog implements NotificationListener {

    protected final PopupWindow m_window;
    protected final View m_anchor;

	/**
	 * Shared HSV state as filled by Color.colorToHSV: hue in degrees, then saturation and value,
	 * each from 0 to 1; getColor rebuilds an opaque ARGB int from it.
	 */
	final float[] m_currentColorHsv = new float[3];
    final OnColorChangeListener m_listener;
    
    private View m_rootView;
    private Drawable m_background = null;
    protected final WindowManager windowManager;
    /**
     * Last channel values written by setRGBValue, each 0 to 255.
     */
    private int Red, Green, Blue;
    /**
     * Holds the eight-digit string including the forced alpha; only the last six digits are shown.
     */
    private String m_hexColorValue;
    
    private final ImageView m_ArrowRight;
    private final ImageView m_ArrowLeft;
    protected LinearLayout m_scroller;
    
    final View m_viewHue;
    final PickerView m_viewSatVal;
    final ImageView m_viewCursor;
    final View m_swatchView;
    final ImageView m_viewTarget;
    final ViewGroup m_viewContainer;
    private ColorSelectView m_ColorSelect;
    private EditText m_redColor;
    private EditText m_greenColor;
    private EditText m_blueColor;
    private EditText m_edtHexColor;

    public ColorPickerDialog(final View anchor, final int color,
            final OnColorChangeListener listener) {
        m_anchor = anchor;
        m_listener = listener;

        // Alpha of the starting color is not kept, because every later color comes from
        // Color.HSVToColor on this array.
        Color.colorToHSV(color, m_currentColorHsv);
        m_window = new PopupWindow(anchor.getContext());
        // Inflated with no parent, so the root has no layout params until show() sets them.
        m_rootView = LayoutInflater.from(m_anchor.getContext()).inflate(
                R.layout.colorpicker_dialog, null);

        m_ArrowRight = (ImageView) m_rootView.findViewById(R.id.arrow_right);
        m_ArrowLeft = (ImageView) m_rootView.findViewById(R.id.arrow_left);
        m_scroller = (LinearLayout) m_rootView.findViewById(R.id.scroller);
        m_viewHue = m_rootView.findViewById(R.id.colorpicker_viewHue);
        m_viewSatVal = (PickerView) m_rootView
                .findViewById(R.id.colorpicker_viewSatBri);
        m_viewCursor = (ImageView) m_rootView
                .findViewById(R.id.colorpicker_cursor);
        m_swatchView = m_rootView.findViewById(R.id.swatchView);
        m_viewTarget = (ImageView) m_rootView
                .findViewById(R.id.colorpicker_target);
        m_viewContainer = (ViewGroup) m_rootView
                .findViewById(R.id.colorpicker_viewContainer);
        m_ColorSelect = (ColorSelectView) m_rootView
                .findViewById(R.id.colorpicker);
        m_redColor = (EditText) m_rootView.findViewById(R.id.edtRed);
        m_greenColor = (EditText) m_rootView.findViewById(R.id.edtGreen);
        m_blueColor = (EditText) m_rootView.findViewById(R.id.edtBlue);
        m_edtHexColor = (EditText) m_rootView.findViewById(R.id.edtHexValue);

        setRGBValue(color);
        setHexValue(color);

        // Gives the square the current hue, which the hue strip and the palette both change later.
        m_viewSatVal.setHue(getHue());
        updateSwatchView(color);
        // The palette selection starts on black whatever the starting color is; setInitialValue
        // only stores the listener and moves the selection box, so colorChanged does not fire
        // here.
        m_ColorSelect.setInitialValue(mOnColorSelectChangedListener, Color.BLACK);

        initViewListeners();


        windowManager = (WindowManager) anchor.getContext().getSystemService(
                Context.WINDOW_SERVICE);

        // Runs after every view and windowManager are set, but before the constructor of any
        // subclass has set its own fields.
        onCreate();

        // Both markers are placed from measured sizes and getLeft/getTop, which are zero before
        // the first layout, so placing them waits for one layout pass; the listener removes itself
        // so it runs only once.
        ViewTreeObserver vto = m_rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                moveCursor();
                moveTarget();
                m_rootView.getViewTreeObserver().removeGlobalOnLayoutListener(
                        this);
            }
        });
    }

    private void initViewListeners() {
        // ACTION_OUTSIDE reaches this interceptor because preShow makes the window
        // outside-touchable; any other event returns false and is handled normally.
        m_window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                    ColorPickerDialog.this.dismiss();

                    return true;
                }
                return false;
            }
        });
        // The back key closes the window by itself; it is unregistered then too.
        m_window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Dispatcher.getGlobalDispatcher().unregisterNotificationListener(
                        ColorPickerDialog.this, k.FS_ActivityOnPauseNotification);
            }
        });
        m_viewHue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_MOVE)
                        || (event.getAction() == event.ACTION_DOWN)
                        || (event.getAction() == event.ACTION_UP)) {
                    // Down, move and up all update the color, so onOk fires on every move of a
                    // drag, not only when the finger is lifted.
                    float y = event.getY();
                    if (y < 0.f) {
                        y = 0.f;
                    }
                    // A point past the bottom is clamped just above the height, so hue stays
                    // slightly above 0 instead of jumping back to 360.
                    if (y > m_viewHue.getMeasuredHeight()) {
                        y = m_viewHue.getMeasuredHeight() - 0.001f; // to avoid
                        // looping
                        // from end to
                        // start.
                    }
                    // Top maps to 360 and bottom to 0. For example, with a height of 200 and y at
                    // 50, hue is 360 - 1.8 * 50 = 270.
                    float hue = 360.f - 360.f / m_viewHue.getMeasuredHeight()
                            * y;
                    // Only y at 0 gives exactly 360, which is stored as 0 so hue stays in 0 to
                    // under 360.
                    if (hue == 360.f) {
                        hue = 0.f;
                    }
                    // Only the hue changes here; saturation and value stay, so the target marker
                    // does not move.
                    setHue(hue);

                    // update view
                    m_viewSatVal.setHue(getHue());
                    moveCursor();
                    updateSwatchView(getColor());
                    if (m_listener != null) {
                        m_listener.onOk(ColorPickerDialog.this, getColor());
                    }
                    setRGBValue(getColor());
                    setHexValue(getColor());
                    return true;
                }
                return false;
            }
        });
        m_viewSatVal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_MOVE)
                        || (event.getAction() == event.ACTION_DOWN)
                        || (event.getAction() == event.ACTION_UP)) {
                    float x = event.getX();
                    float y = event.getY();

                    if (x < 0.f) {
                        x = 0.f;
                    }
                    if (x > m_viewSatVal.getMeasuredWidth()) {
                        x = m_viewSatVal.getMeasuredWidth();
                    }
                    if (y < 0.f) {
                        y = 0.f;
                    }
                    if (y > m_viewSatVal.getMeasuredHeight()) {
                        y = m_viewSatVal.getMeasuredHeight();
                    }

                    // Saturation grows left to right and value falls top to bottom. For example,
                    // in a 200 by 100 square, x 50 and y 25 give saturation 0.25 and value 0.75.
                    setSat(1.f / m_viewSatVal.getMeasuredWidth() * x);
                    setVal(1.f - (1.f / m_viewSatVal.getMeasuredHeight() * y));

                    // update view
                    moveTarget();
                    updateSwatchView(getColor());
                    if (m_listener != null) {
                        m_listener.onOk(ColorPickerDialog.this, getColor());
                    }

                    setRGBValue(getColor());
                    setHexValue(getColor());
                    return true;
                }
                return false;
            }
        });
    }
    

    public interface OnColorChangeListener {
        void onCancel(ColorPickerDialog dialog);

        void onOk(ColorPickerDialog dialog, int color);
    }


    /**
     *  this is where the newly selected color is given
     */
    ColorSelectView.OnColorChangedListener mOnColorSelectChangedListener = new ColorSelectView.OnColorChangedListener()
    {
       @Override
       public void colorChanged(int color)
       {
          updateSwatchView(color);
          // A palette pick replaces all three HSV parts, so both markers and the square's hue must
          // be refreshed, unlike the strip and square handlers that each move only one marker.
          Color.colorToHSV(color, m_currentColorHsv);
          moveCursor();
          moveTarget();
          m_viewSatVal.setHue(getHue());
          
          if(m_listener != null) {
        	  m_listener.onOk(ColorPickerDialog.this, color);
          }
          
          setRGBValue(color);
          setHexValue(color);
       }
    };
    
    protected void onCreate() {
        /* template method */
    }

    protected void onShow() {
        /* template method */
    }

    /**
     * onShow runs before the background is read, so a subclass can call setBackgroundDrawable
     * there and have it used.
     */
    protected void preShow() {
        if (m_rootView == null) {
            throw new IllegalStateException(
                    "setContentView was not called with a view to display.");
        }
        onShow();

        // An empty BitmapDrawable keeps the window background non-null when no drawable was
        // supplied.
        if (m_background == null) {
            m_window.setBackgroundDrawable(new BitmapDrawable());
        } else {
            m_window.setBackgroundDrawable(m_background);
        }

        m_window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        m_window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        m_window.setTouchable(true);
        // Focus lets the window take key events such as back; outside-touchable makes touches
        // beyond the window arrive as ACTION_OUTSIDE.
        m_window.setFocusable(true);
        m_window.setOutsideTouchable(true);

        m_window.setContentView(m_rootView);
    }
    
    public void setBackgroundDrawable(Drawable background) {
        m_background = background;
    }
    
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        // Replaces the listener installed by initViewListeners, whose job was to unregister from
        // the dispatcher on dismiss.
        m_window.setOnDismissListener(listener);
    }
    
    /**
     * Displays like a QuickAction from the anchor view.
     */
    public void show() {
        // Every setting made in preShow is applied again on each call to show().
        preShow();

        int[] location = new int[2];

        m_anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + m_anchor.getWidth(), location[1] + m_anchor.getHeight());

        m_rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        m_rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        @SuppressWarnings("deprecation")
        int rootHeight = m_rootView.getMeasuredHeight();
        @SuppressWarnings("deprecation")
        int rootWidth = m_rootView.getMeasuredWidth();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        int xPos = 0;
        int yPos = 0;

        // search for vertical position
        if (anchorRect.centerY() - (rootHeight / 2) >= 0) {
            // The popup is centered on the anchor's vertical middle; if its top would be above the
            // screen, yPos stays 0. For example, anchor center 900, height 400 and screen 1000
            // give 700, then bottom 1100 overflows by 100, so yPos becomes 600.
            yPos = anchorRect.centerY() - (rootHeight / 2);

            // overflow the part of root over the bottom of the screen
            if ((yPos + rootHeight) > screenHeight) {
                yPos -= (yPos + rootHeight) - screenHeight;
            }
        }

        // align the popup to each left or right of the anchor view
        int dyLeft = anchorRect.left; // space of left of the anchor
        int dyRight = screenWidth - anchorRect.right; // space of right of the
                                                      // anchor
        boolean onLeft;

        // prep scroller width
        ViewGroup.LayoutParams l;

        // the ViewGroup is aligned to the left of anchor view
        if (dyLeft > dyRight) {
            onLeft = true;

            // the scroller cannot fit the total width of the root view
            if (rootWidth > dyLeft) {
                // When the popup is wider than the space on the left, it is pinned near the left
                // edge and the scroller is narrowed to that space less the anchor width.
                xPos = 15;

                l = m_scroller.getLayoutParams();
                // The new width is applied when the window lays out its content, after the
                // measured width used above.
                l.width = dyLeft - m_anchor.getWidth();
            } else {
                xPos = anchorRect.left - rootWidth;
            }
        }
        // the ViewGroup is aligned to the right of anchor view
        else {
            onLeft = false;
            // On the right side the popup starts at the anchor's right edge, and the scroller is
            // narrowed to the space left when the popup does not fit.
            xPos = anchorRect.right;

            if (rootWidth > dyRight) // the scroller cannot fit the total width
                                     // of the root view
            {
                l = m_scroller.getLayoutParams();
                l.width = dyRight;
            }
        }

        // The arrow's offset is the anchor's center measured from the popup's top, so the arrow
        // points at the anchor's middle whatever yPos was.
        showArrow(((onLeft) ? R.id.arrow_down : R.id.arrow_up),
                anchorRect.centerY() - yPos);

        setAnimationStyle(screenWidth, anchorRect.centerX(), onLeft);
        m_window.showAtLocation(m_anchor, Gravity.NO_GRAVITY, xPos, yPos);

        m_rootView.getLocationOnScreen(location);

        // Registered only after the window is shown; onNotification then closes the dialog.
        Dispatcher.getGlobalDispatcher().registerNotificationListener(this,
                k.FS_ActivityOnPauseNotification);

    }

    private void setAnimationStyle(int screenWidth, int requestedX,
            boolean onTop) {
        m_window.setAnimationStyle(R.style.Animations_PopDownMenu_Fade);
    }

    private void showArrow(int whichArrow, int requestedY) {
        // Only arrow_up is tested: it shows the left arrow, and any other id, such as arrow_down
        // for a popup on the left, shows the right arrow.
        final View showArrow = (whichArrow == R.id.arrow_up) ? m_ArrowLeft
                : m_ArrowRight;
        final View hideArrow = (whichArrow == R.id.arrow_up) ? m_ArrowRight
                : m_ArrowLeft;

        // Both arrows are placed using the left arrow's measured height.
        final int arrowHeight = m_ArrowLeft.getMeasuredHeight();

        showArrow.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
                .getLayoutParams();

        // Centers the arrow on requestedY. For example, requestedY 120 and arrow height 30 give a
        // top margin of 105.
        param.topMargin = requestedY - (arrowHeight / 2);

        hideArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Dismiss the popup window.
     */
    public void dismiss() {

        // Unregistering comes first; m_window.dismiss then also runs whatever dismiss listener the
        // window has.
        Dispatcher.getGlobalDispatcher().unregisterNotificationListener(this,
                k.FS_ActivityOnPauseNotification);

        m_window.dismiss();
    }

    @Override
    public void onNotification(k notificationName) {
        // Any notification closes the dialog; show() registers for only one name.
        dismiss();
    }
    
    protected void moveCursor() {
        // Inverse of the hue strip touch mapping. For example, with height 200 and hue 90, y is
        // 200 - 50 = 150.
        float y = m_viewHue.getMeasuredHeight() - (getHue() * m_viewHue.getMeasuredHeight() / 360.f);
        // Hue 0 would land on the bottom edge; it is drawn at the top instead, matching how a
        // touch at the top is stored as 0.
        if (y == m_viewHue.getMeasuredHeight()) {
            y = 0.f;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_viewCursor.getLayoutParams();
        // Margins are relative to the container's padded content, so its padding is taken off, and
        // half the cursor's size is taken off so it centers on the point.
        layoutParams.leftMargin = (int) (m_viewHue.getLeft() - Math.floor(m_viewCursor.getMeasuredWidth()/2) - m_viewContainer.getPaddingLeft());
        layoutParams.topMargin = (int) (m_viewHue.getTop() + y - Math.floor(m_viewCursor.getMeasuredHeight()/2) - m_viewContainer.getPaddingTop());
        m_viewCursor.setLayoutParams(layoutParams);
    }

    protected void moveTarget() {
        // Inverse of the square's touch mapping. For example, saturation 0.25 and value 0.75 in a
        // 200 by 100 square give x 50 and y 25.
        float x = getSat() * m_viewSatVal.getMeasuredWidth();
        float y = (1.f - getVal()) * m_viewSatVal.getMeasuredHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_viewTarget.getLayoutParams();
        layoutParams.leftMargin = (int) (m_viewSatVal.getLeft() + x - Math.floor(m_viewTarget.getMeasuredWidth()/2)  - m_viewContainer.getPaddingLeft());
        layoutParams.topMargin = (int) (m_viewSatVal.getTop() + y - Math.floor(m_viewTarget.getMeasuredHeight()/2) - m_viewContainer.getPaddingTop());
        m_viewTarget.setLayoutParams(layoutParams);
    }

    private int getColor(){
        return Color.HSVToColor(m_currentColorHsv);
    }
    
    private float getHue() {
        return m_currentColorHsv[0];
    }

    private float getSat() {
        return m_currentColorHsv[1];
    }

    private float getVal() {
        return m_currentColorHsv[2];
    }

    private void setHue(float hue) {
        m_currentColorHsv[0] = hue;
    }

    private void setSat(float sat) {
        m_currentColorHsv[1] = sat;
    }

    private void setVal(float val) {
        m_currentColorHsv[2] = val;
    }

    private void updateSwatchView(int color) {
        m_swatchView.setBackgroundColor(color);
    }

    private void setRGBValue(int color) {
        Red = Color.red(color);
        Green = Color.green(color);
        Blue = Color.blue(color);

        // Each field shows the channel in decimal, 0 to 255.
        m_redColor.setText("" + Red);
        m_greenColor.setText("" + Green);
        m_blueColor.setText("" + Blue);

    }

    private void setHexValue(int color) {
        // Alpha is forced to FF so toHexString always gives eight digits, and substring(2) then
        // drops the alpha. For example, 0xFF3366CC gives "ff3366cc", shown as "3366CC".
        m_hexColorValue = Integer.toHexString(color | 0xFF000000);

        m_edtHexColor
                .setText(m_hexColorValue.substring(2).toUpperCase());

    }
  
}
