/*
 * Robolectric tests of the toolbar drawer's buttons and of the popup toolbox that the mega button
 * opens. They cover fitting to width, locking horizontal panning, toggle buttons lighting while
 * on, page turns and history, the go-to-page dialog and its warning, and opening and closing both
 * sliding drawers. setUp opens a fresh three-page PDF for every test. Buttons are found by the
 * drawable resource their image was created from. click asserts a button is enabled, then clicks
 * it and settles. assertPage checks the page index together with the "Page n of 3" label.
 */
package com.eldator.ui.toolbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldator.fixedStrings.k;
import com.eldator.iannotate.iAnnotateActivity;
import com.eldator.model.Point;
import com.eldator.pdfview.PDFView;
import com.eldator.utils.widget.android.ToolbarButton;
import com.eldator.utils.widget.android.slidingdrawer.MultiDirectionSlidingDrawer;
import com.eldator.view.ScrollView;
import com.rendavan.iannotate.AppTestSupport;
import com.rendavan.iannotate.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolbarFragmentTest {
	/**
	 * Activity holding the opened three-page PDF; a new one is opened before each test.
	 */
	private iAnnotateActivity m_activity;
	/**
	 * The activity's current PDF view, whose scale, offset and page the assertions read.
	 */
	private PDFView m_view;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.newProcess();
		File pdf = AppTestSupport.makePdf("three.pdf", "alpha one", "beta two", "gamma three");
		m_activity = AppTestSupport.openInAnnotator(pdf).get();
		m_view = m_activity.getCurrentAnnotatingView();
	}

	@Test
	public void fitToWidthButtonFitsZoomedPage() throws Exception {
		// The pinch must zoom past twice the fit-to-width scale, so the fit button has a real
		// change to undo.
		AppTestSupport.pinch(m_view.getContentView(), 400, 500, 100, 300);
		AppTestSupport.settle();
		// Fit-to-width scale worked out before the click, the value the button is expected to
		// produce.
		float fit = m_view.getLayout().scaleToFitWidth();
		assertTrue(scale() > 2 * fit);
		AppTestSupport.drag(m_view.getContentView(), 400, 700, 400, 100, 1000); // down to the page's lower part
		AppTestSupport.settle();

		// After the click, the scale equals fit within 0.001, even though the page was zoomed in
		// and scrolled down.
		click(toolbarButton(R.drawable.fit_width_icon_toggleable));
		assertEquals(fit, scale(), 0.001f);
		// The fitted page fills the view, and its whole width is in view.
		assertEquals(0, m_view.getCurrentPageIndex());
		AppTestSupport.assertContentFillsView(m_view);
		// An x offset of at most 0 means no part of the page's width is scrolled out of view on
		// the left.
		assertTrue(m_view.getContentOffset().m_x <= 0);
		assertEquals(m_view.getWidth(), ((ScrollView)m_view.getContentView()).getContentSize().m_width, 1);
	}

	@Test
	public void scrollLockButtonLocksHorizontalPan() throws Exception {
		View page = m_view.getContentView();
		AppTestSupport.pinch(page, 400, 500, 100, 200);
		AppTestSupport.settle();
		click(toolbarButton(R.drawable.hscroll_lock_icon_toggleable));
		assertTrue(m_view.isHorizontalScrollLocked());

		Point before = new Point(m_view.getContentOffset());
		// The drag moves the finger 200 left and 200 up over 1000 ms. The 2 s idle lets any
		// movement that continues after the drag finish before the offset is read.
		AppTestSupport.drag(page, 600, 700, 400, 500, 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// While locked, x stays within 1 pixel of where it was, but y still moves by more than 150
		// of the 200 dragged.
		assertEquals(before.m_x, m_view.getContentOffset().m_x, 1);
		assertTrue(m_view.getContentOffset().m_y > before.m_y + 150);

		click(toolbarButton(R.drawable.hscroll_lock_icon_toggleable));
		assertFalse(m_view.isHorizontalScrollLocked());
		// A purely horizontal drag 200 to the left, after unlocking, must now move x by more than
		// 150.
		AppTestSupport.drag(page, 600, 700, 400, 700, 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(m_view.getContentOffset().m_x > before.m_x + 150);
	}

	@Test
	public void toggleButtonsLightWhileOn() throws Exception {
		// A toggle button's selected state follows its on/off state through two clicks.
		View lock = toolbarButton(R.drawable.hscroll_lock_icon_toggleable);
		click(lock);
		assertTrue(lock.isSelected());
		click(lock);
		assertFalse(lock.isSelected());

		View mega = toolbarButton(R.drawable.mega_icon_toggleable);
		PopupWindow toolbox = openToolbox();
		// The mega button stays selected for as long as the toolbox is showing.
		assertTrue(mega.isSelected());
		// A touch outside the toolbox closes it.
		long t = SystemClock.uptimeMillis();
		// An ACTION_OUTSIDE event sent to the popup's root view, as a touch beyond the popup's
		// bounds would be delivered.
		toolbox.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(toolbox.isShowing());
		assertFalse(mega.isSelected());

		// So does the back key.
		toolbox = openToolbox();
		assertTrue(mega.isSelected());
		View window = toolbox.getContentView().getRootView();
		// Both the down and the up of the back key are sent to the popup's window.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(toolbox.isShowing());
		assertFalse(mega.isSelected());
	}

	@Test
	public void toolboxTurnsPagesAndWalksHistory() throws Exception {
		PopupWindow toolbox = openToolbox();
		// On page 1 with no history yet, first, previous, back and forward are all disabled.
		assertEnabled(toolbox, false, R.drawable.firstpage_icon_toggleable, R.drawable.selector_previous,
				R.drawable.navigate_back_icon_toggleable, R.drawable.navigate_forward_icon_toggleable);
		assertEnabled(toolbox, true, R.drawable.selector_next, R.drawable.lastpage_icon_toggleable);
		// Picking a toolbox action also closes the toolbox, so every later step opens it again.
		click(toolboxButton(toolbox, R.drawable.selector_next));
		assertFalse(toolbox.isShowing());
		assertPage(2);

		click(toolboxButton(openToolbox(), R.drawable.lastpage_icon_toggleable));
		assertPage(3);
		toolbox = openToolbox();
		// On the last page, next, last and forward are disabled, and the jump from page 2 made
		// back available.
		assertEnabled(toolbox, false, R.drawable.selector_next, R.drawable.lastpage_icon_toggleable,
				R.drawable.navigate_forward_icon_toggleable);
		assertEnabled(toolbox, true, R.drawable.firstpage_icon_toggleable, R.drawable.selector_previous,
				R.drawable.navigate_back_icon_toggleable);

		// Back returns to the page before the jump, page 2, and makes forward available.
		click(toolboxButton(toolbox, R.drawable.navigate_back_icon_toggleable));
		assertPage(2);
		toolbox = openToolbox();
		assertEnabled(toolbox, true, R.drawable.navigate_forward_icon_toggleable);
		click(toolboxButton(toolbox, R.drawable.navigate_forward_icon_toggleable));
		assertPage(3);
		click(toolboxButton(openToolbox(), R.drawable.selector_previous));
		assertPage(2);
		click(toolboxButton(openToolbox(), R.drawable.firstpage_icon_toggleable));
		assertPage(1);
	}

	@Test
	public void goToPageTakesPageNumbersAndWarnsOfOthers() throws Exception {
		// Page numbers are entered from 1, so "3" leads to index 2.
		goToPage("3");
		assertPage(3);

		// 0 and 4 fall outside 1 to 3. Each must show the localized invalid-page warning and leave
		// the view on page 3.
		for (String invalid : new String[] {"0", "4"}) {
			goToPage(invalid);
			AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(warning.isShowing());
			assertEquals(k.getLocalizedString(m_activity, k.FS_invalidPageWarningDialogTextMessage),
					((TextView)warning.findViewById(android.R.id.message)).getText().toString());
			warning.dismiss();
			assertPage(3);
		}
	}

	@Test
	public void drawersOpenAndCloseByTheirHandles() throws Exception {
		MultiDirectionSlidingDrawer toolbar = (MultiDirectionSlidingDrawer)m_activity.findViewById(R.id.toolbar_drawer);
		View toolbarContent = m_activity.findViewById(R.id.toolbar_content);
		View toolbarHandle = m_activity.findViewById(R.id.toolbar_handle);
		assertTrue(toolbar.isOpened());
		// A tap on the handle closes the toolbar drawer. Its content's left edge then sits at the
		// drawer's width, and when it opens again the content's right edge is there.
		touchOnScreen(toolbarHandle, 0);
		assertFalse(toolbar.isOpened());
		assertEquals(toolbar.getWidth(), toolbarContent.getLeft());
		touchOnScreen(toolbarHandle, 0);
		assertTrue(toolbar.isOpened());
		assertEquals(toolbar.getWidth(), toolbarContent.getRight());

		// The navigation panel is dragged shut by its handle, and opened again.
		MultiDirectionSlidingDrawer navPanel = (MultiDirectionSlidingDrawer)m_activity.findViewById(R.id.navpanel_drawer);
		View navContent = m_activity.findViewById(R.id.navpanel_fragment);
		View navHandle = m_activity.findViewById(R.id.navpanel_handle);
		assertTrue(navPanel.isOpened());
		// The navigation panel is dragged by the content's full width, to the left to close it and
		// to the right to open it. Closed, its right edge is at 0; open, its left edge is at 0.
		touchOnScreen(navHandle, -navContent.getWidth());
		assertFalse(navPanel.isOpened());
		assertEquals(0, navContent.getRight());
		touchOnScreen(navHandle, navContent.getWidth());
		assertTrue(navPanel.isOpened());
		assertEquals(0, navContent.getLeft());
	}

	/** Touches the middle of a view through the activity's window: a tap, or a drag by dx. */
	private void touchOnScreen(View v, float dx) throws Exception {
		int[] at = new int[2];
		// Coordinates are taken in the window and the events go to the decor view, so they are
		// dispatched through the window's view tree the way a real touch would be.
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		View screen = m_activity.getWindow().getDecorView();
		if (dx == 0) {
			AppTestSupport.tap(screen, x, y);
		} else {
			AppTestSupport.drag(screen, x, y, x + dx, y, 300);
		}
		// 20 steps of 50 ms give 1 s of main-looper time for the drawer to finish moving.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * Opens the go-to-page dialog from the toolbox, types the number into the dialog's first
	 * EditText and presses the positive button.
	 */
	private void goToPage(String number) throws Exception {
		click(toolboxButton(openToolbox(), R.drawable.show_goto_page_icon_toggleable));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		editText(dialog.getWindow().getDecorView()).setText(number);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.settle();
	}

	/**
	 * number counts from 1. The method checks both the view's 0-based index and that some direct
	 * child of fragment_content is a TextView reading "Page number of 3".
	 */
	private void assertPage(int number) {
		assertEquals(number - 1, m_view.getCurrentPageIndex());
		ViewGroup content = (ViewGroup)m_activity.findViewById(R.id.fragment_content);
		boolean labelled = false;
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			labelled |= child instanceof TextView && ((TextView)child).getText().toString().equals("Page " + number + " of 3");
		}
		assertTrue(labelled);
	}

	private float scale() {
		return m_view.getLayout().getLayoutData().getPageToViewScale();
	}

	private PopupWindow openToolbox() throws Exception {
		click(toolbarButton(R.drawable.mega_icon_toggleable));
		// The toolbox is taken to be the application's most recently shown popup window.
		PopupWindow toolbox = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(toolbox.isShowing());
		return toolbox;
	}

	/**
	 * Checking isEnabled first makes a click on a disabled button fail the test rather than going
	 * through.
	 */
	private static void click(View button) throws Exception {
		assertTrue(button.isEnabled());
		button.performClick();
		AppTestSupport.settle();
	}

	private static void assertEnabled(PopupWindow toolbox, boolean enabled, int... images) {
		for (int image : images) {
			// The drawable's resource entry name is the failure message, so it shows which button
			// had the wrong state.
			assertEquals(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(image),
					enabled, toolboxButton(toolbox, image).isEnabled());
		}
	}

	private View toolbarButton(int image) {
		return button(m_activity.findViewById(R.id.toolbar_fragment), image);
	}

	private static View toolboxButton(PopupWindow toolbox, int image) {
		return button(toolbox.getContentView(), image);
	}

	/** The toolbar button under root that shows the given image. */
	private static View button(View root, int image) {
		// Matches by the resource id the ImageView's drawable was created from, as Robolectric's
		// shadow records it. The search is depth-first, and null means no button under root shows
		// that image.
		if (root instanceof ToolbarButton && shadowOf(((ImageView)root).getDrawable()).getCreatedFromResId() == image) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)root).getChildCount(); i++) {
				View found = button(((ViewGroup)root).getChildAt(i), image);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first search that returns the first EditText under root, or null if there is none.
	 */
	private static EditText editText(View root) {
		if (root instanceof EditText) {
			return (EditText)root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)root).getChildCount(); i++) {
				EditText found = editText(((ViewGroup)root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
