/*
 * Drives the annotator under Robolectric the way a user would. Each test builds a small PDF with
 * AppTestSupport.makePdf and opens it. It picks a tool from the toolbar or the toolbox popup,
 * feeds synthetic touches to the creating view and presses done. It then settles queued work and
 * checks both the views placed on the page and the rows stored in the database. The static helpers
 * build touch sequences (one-finger strokes and a two-finger spread), find a toolbox button by its
 * command, and sample drawn pixels. The tests rely on each trailing makePdf argument giving one
 * page; five arguments reach page index 4.
 */
package com.eldator.annotating;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TableLayout;

import com.eldator.annotating.creating.AnnotationCreatingView;
import com.eldator.annotating.creating.InkCreatingView;
import com.eldator.fixedStrings.k;
import com.eldator.iannotate.iAnnotateActivity;
import com.eldator.utils.dispatch.android.Command;
import com.eldator.utils.dispatch.android.CommandLibrary;
import com.rendavan.iannotate.AppTestSupport;
import com.rendavan.iannotate.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.rendavan.iannotate.AppTestSupport.find;
import static com.rendavan.iannotate.AppTestSupport.latestPopup;
import static com.rendavan.iannotate.AppTestSupport.tap;
import static com.rendavan.iannotate.AppTestSupport.toolbarButton;
import static com.rendavan.iannotate.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnnotatingControlTest {
	/**
	 * Runs before every test, so each test opens its document from a new process state.
	 */
	@Before
	public void setUp() throws Exception {
		AppTestSupport.newProcess();
	}

	/**
	 * Only direct children are checked, not deeper descendants, in child order; the list is empty
	 * when none match.
	 */
	static <T extends View> List<T> findAll(ViewGroup parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (int i = 0; i < parent.getChildCount(); i++)
			if (type.isInstance(parent.getChildAt(i)))
				found.add(type.cast(parent.getChildAt(i)));
		return found;
	}

	/** Opens the toolbox (the toolbar's last item) and returns its button for the command. */
	static View toolboxButton(iAnnotateActivity a, k command) throws InterruptedException {
		// Clicking the item shows the toolbox popup, which is then read through latestPopup, so no
		// other popup may open in between.
		toolbarButton(a, 5).performClick();
		// The button of each cell is the first child of a FrameLayout, gathered row by row, left
		// to right.
		ViewGroup table = find(latestPopup().getContentView(), TableLayout.class);
		List<View> buttons = new ArrayList<>();
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup)table.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++)
				if (row.getChildAt(i) instanceof FrameLayout)
					buttons.add(((ViewGroup)row.getChildAt(i)).getChildAt(0));
		}
		// The cell order must match the order of the commands tagged k.FS_mega in the application
		// library. A command outside that set gives index -1, and buttons.get then throws
		// IndexOutOfBoundsException.
		return buttons.get(new ArrayList<>(CommandLibrary.getApplicationLibrary().getCommandsWithTag(k.FS_mega)).indexOf(command));
	}

	/** A one-finger stroke through the points (x, y, x, y, ...), in the view's coordinates. */
	static void drag(View v, float... xy) {
		// Needs at least one (x, y) pair. The last pair gets a MOVE and then the UP at the same
		// spot; one pair alone gives DOWN and UP there. For example, drag(v, 200, 300, 240, 340)
		// sends DOWN (200, 300), MOVE (240, 340), UP (240, 340).
		touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2)
			touch(v, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		touch(v, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	/** Two fingers at (x0, y) and (x1, y) move apart to (x0 - d, y) and (x1 + d, y) and lift. */
	static void pinch(View v, float x0, float x1, float y, float d) {
		// One down time is shared by the whole gesture, and the event times advance 20 ms per
		// step.
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
		}
		// Row by row: the first finger down, the second finger down at the start, then half the
		// spread, the full spread, and the second finger lifting. With x0 350, x1 450 and d 100,
		// the distance goes 100, 100, 200, 300, 300.
		float[][] steps = {{x0, x1}, {x0, x1}, {x0 - d / 2, x1 + d / 2}, {x0 - d, x1 + d}, {x0 - d, x1 + d}};
		// Pointer index 1 is shifted into the action's index bits, so POINTER_DOWN and POINTER_UP
		// apply to the second finger.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
		for (int s = 0; s < steps.length; s++) {
			MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
			for (int i = 0; i < 2; i++) {
				at[i] = new MotionEvent.PointerCoords();
				at[i].x = steps[s][i];
				at[i].y = y;
			}
			// The first DOWN carries one pointer, so only ids[0] and at[0] count; every later
			// event carries both.
			int n = s == 0 ? 1 : 2;
			// The trailing arguments are metaState, buttonState, xPrecision, yPrecision, deviceId,
			// edgeFlags, source and flags.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 20, actions[s], n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// Ends the gesture by lifting the remaining first finger where it stopped, at x0 - d.
		touch(v, MotionEvent.ACTION_UP, x0 - d, y);
	}

	/** Whether a pixel within 2 of (x, y) in the drawn view has the colour. */
	static boolean drawnNear(View v, int x, int y, int color) {
		// The whole view is drawn into a new bitmap on every call. A point closer than 2 to the
		// edge makes getPixel throw. Only an exact colour match counts, so blended edge pixels do
		// not.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		for (int dx = -2; dx <= 2; dx++)
			for (int dy = -2; dy <= 2; dy++)
				if (b.getPixel(x + dx, y + dy) == color)
					return true;
		return false;
	}

	@Test
	public void ink() throws Exception {
		File pdf = AppTestSupport.makePdf("ink.pdf", "alpha one", "beta two");
		iAnnotateActivity a = AppTestSupport.openInAnnotator(pdf).get();
		AnnotatingPDFView view = a.getCurrentAnnotatingView();
		// Toolbar item 0 brings up the InkCreatingView looked up on the next line.
		toolbarButton(a, 0).performClick();
		InkCreatingView creating = find(view, InkCreatingView.class);
		// the colour button's picker: the lower third of the hue bar is green
		view.findViewById(R.id.color_button).performClick();
		View hue = latestPopup().getContentView().findViewById(R.id.colorpicker_viewHue);
		// Down and up at two thirds of the bar's height, 5 pixels in from its left.
		touch(hue, MotionEvent.ACTION_DOWN, 5, hue.getHeight() * 2 / 3f);
		touch(hue, MotionEvent.ACTION_UP, 5, hue.getHeight() * 2 / 3f);
		// The picker is dismissed before drawing, so the strokes go to the creating view.
		latestPopup().dismiss();
		// Three strokes are drawn. Two undos remove the third and then the second, and the redo
		// restores the second, so strokes one and two remain.
		drag(creating, 200, 300, 240, 340, 280, 380, 320, 420);
		drag(creating, 400, 300, 440, 340, 480, 380);
		drag(creating, 600, 300, 640, 340, 680, 380);
		view.findViewById(R.id.undo_button).performClick();
		view.findViewById(R.id.undo_button).performClick();
		view.findViewById(R.id.redo_button).performClick();
		tap(view.findViewById(R.id.done_button));
		AppTestSupport.settle();

		// Pressing done removes the creating view from the annotating view.
		assertNull(find(view, InkCreatingView.class));
		InkView ink = find(view.getContentView(), InkView.class);
		// Both kept strokes end up in one ink annotation as two paths.
		assertEquals(2, ink.getInk().getPaths().size());
		// (260, 360) lies on the first stroke and (460, 360) on the second, while (660, 360) lies
		// on the undone third.
		assertTrue(drawnNear(view, 260, 360, Color.GREEN));
		assertTrue(drawnNear(view, 460, 360, Color.GREEN));
		assertTrue(!drawnNear(view, 660, 360, Color.GREEN));
		// The joins lead from the annotation to its type, then through its PDF object's colour to
		// the RGB components. The expected row is a single undeleted ink annotation on page 0 with
		// red 0, green 1 and blue 0, with the columns joined by "|".
		assertEquals("[APAInk|0|0|1|0]", AppTestSupport.query("SELECT o.type, a.page, c.red, c.green, c.blue FROM APAAnnotation a"
				+ " JOIN AUModel_object o ON o.iid = a.IID JOIN APAPDFObject p ON p.IID = a.IID JOIN APAColor k ON k.IID = p.color"
				+ " JOIN APARGBColor c ON c.IID = k.rgbColor WHERE a.deleted = 0").toString());
	}

	@Test
	public void note() throws Exception {
		File pdf = AppTestSupport.makePdf("note.pdf", "alpha one", "beta two");
		iAnnotateActivity a = AppTestSupport.openInAnnotator(pdf).get();
		AnnotatingPDFView view = a.getCurrentAnnotatingView();
		// Toolbar item 1 is the note tool; tapping its creating view opens the note's text popup.
		toolbarButton(a, 1).performClick();
		View creating = find(view, AnnotationCreatingView.class);
		tap(creating, 300, 400);
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		((EditText)popup.getContentView().findViewById(R.id.edtTextArea)).setText("a typed note");
		// Minimize closes the popup, and the typed text is kept, as the query below shows.
		popup.getContentView().findViewById(R.id.minimize).performClick();
		view.findViewById(R.id.done_button).performClick();
		AppTestSupport.settle();

		NoteView note = find(view.getContentView(), NoteView.class);
		// Subtracting the content offset brings the note's left and top edges into the coordinates
		// of the tap, so the note sits where it was tapped, within 1 pixel.
		assertEquals(300, note.getLeft() - view.getContentOffset().m_x, 1);
		assertEquals(400, note.getTop() - view.getContentOffset().m_y, 1);
		assertEquals("[APAText|0|a typed note]", AppTestSupport.query("SELECT o.type, a.page, m.contents FROM APAAnnotation a"
				+ " JOIN AUModel_object o ON o.iid = a.IID JOIN APAMarkupAnnotation m ON m.IID = a.IID WHERE a.deleted = 0").toString());
	}

	@Test
	public void textMarkup() throws Exception {
		File pdf = AppTestSupport.makePdf("markup.pdf", "alpha one\nbeta two\ngamma three");
		iAnnotateActivity a = AppTestSupport.openInAnnotator(pdf).get();
		AnnotatingPDFView view = a.getCurrentAnnotatingView();
		// the three lines' words "alpha", "beta" and "gamma" start at x 105, at y 123, 161 and 199
		toolbarButton(a, 2).performClick();
		// Each stroke stays on one text line and starts 2 pixels into its first word, and the
		// stored markup text is that word alone. Every tool is closed with done before the next
		// one is picked.
		drag(find(view, AnnotationCreatingView.class), 107, 123, 130, 123, 158, 123);
		view.findViewById(R.id.done_button).performClick();
		// Underline and strikeout are taken from the toolbox, while highlight came from toolbar
		// item 2.
		toolboxButton(a, k.FS_underline).performClick();
		drag(find(view, AnnotationCreatingView.class), 107, 161, 130, 161, 146, 161);
		view.findViewById(R.id.done_button).performClick();
		toolboxButton(a, k.FS_strikeout).performClick();
		drag(find(view, AnnotationCreatingView.class), 107, 199, 140, 199, 178, 199);
		view.findViewById(R.id.done_button).performClick();
		AppTestSupport.settle();

		assertEquals(3, findAll((ViewGroup)view.getContentView(), TextMarkupView.class).size());
		// Ordering by rect_y puts the three rows in the order of their lines: alpha, beta, gamma.
		assertEquals("[Highlight|alpha, Underline|beta, StrikeOut|gamma]", AppTestSupport.query("SELECT t.textType, t.markupText FROM APAAnnotation a"
				+ " JOIN APATextMarkup t ON t.IID = a.IID WHERE a.deleted = 0 ORDER BY a.rect_y").toString());
	}

	@Test
	public void bookmark() throws Exception {
		File pdf = AppTestSupport.makePdf("Plans.pdf", "alpha one", "beta two", "gamma three");
		iAnnotateActivity a = AppTestSupport.openInAnnotator(pdf).get();
		AnnotatingPDFView view = a.getCurrentAnnotatingView();
		// The first pass bookmarks the page that is open, because null skips navigation; the
		// second pass first jumps to the last page.
		for (k nextPages : new k[] {null, k.FS_lastPage}) {
			if (nextPages != null)
				toolboxButton(a, nextPages).performClick();
			toolboxButton(a, k.FS_bookmark).performClick();
			View creating = find(view, AnnotationCreatingView.class);
			tap(creating, 300, 400);
			latestPopup().getContentView().findViewById(R.id.minimize).performClick();
			view.findViewById(R.id.done_button).performClick();
		}
		AppTestSupport.settle();
		// The names are built from the file name without ".pdf" and the page number counted from
		// 1, so page index 2 becomes "Plans Page 3".
		assertEquals("[0|Plans Page 1, 2|Plans Page 3]", AppTestSupport.query("SELECT a.page, b.name FROM APAAnnotation a"
				+ " JOIN APABookmark b ON b.IID = a.IID WHERE a.deleted = 0 ORDER BY a.page").toString());

		// From page index 2, the previous page is 1, the next bookmark after 1 is 2, and the
		// previous bookmark before 2 is 0.
		toolboxButton(a, k.FS_prevPage).performClick();
		AppTestSupport.settle();
		assertEquals(1, view.getCurrentPageIndex());
		toolboxButton(a, k.FS_nextBookmark).performClick();
		AppTestSupport.settle();
		assertEquals(2, view.getCurrentPageIndex());
		toolboxButton(a, k.FS_previousBookmark).performClick();
		AppTestSupport.settle();
		assertEquals(0, view.getCurrentPageIndex());
	}

	@Test
	public void bookmarkOnAFarPageShowsAfterTheAnnotationListWasOpened() throws Exception {
		File pdf = AppTestSupport.makePdf("far.pdf", "one", "two", "three", "four", "five");
		ActivityController<iAnnotateActivity> first = AppTestSupport.openInAnnotator(pdf);
		// Commands are dispatched directly here rather than through toolbox buttons.
		new Command(k.FS_lastPage, null).dispatch();
		new Command(k.FS_bookmark, null).dispatch();
		tap(find(first.get().getCurrentAnnotatingView(), AnnotationCreatingView.class), 300, 400);
		latestPopup().getContentView().findViewById(R.id.minimize).performClick();
		first.get().getCurrentAnnotatingView().findViewById(R.id.done_button).performClick();
		new Command(k.FS_firstPage, null).dispatch();
		// The first activity is destroyed before the file is opened again, and settle lets pending
		// work finish.
		first.pause().stop().destroy();
		AppTestSupport.settle();

		iAnnotateActivity a = AppTestSupport.openInAnnotator(pdf).get();
		// The reopened document starts on page index 0, far from the bookmark on page index 4.
		assertEquals(0, a.getCurrentAnnotatingView().getCurrentPageIndex());
		// the annotation list asks for every page's markup first
		TabHost tabs = (TabHost) a.findViewById(R.id.navpanel_drawer).findViewById(android.R.id.tabhost);
		tap(tabs.getTabWidget().getChildTabViewAt(2));
		new Command(k.FS_lastPage, null).dispatch();
		AppTestSupport.settle();
		// After the annotation list is opened, the last page must still get its BookmarkView.
		assertEquals(4, a.getCurrentAnnotatingView().getCurrentPageIndex());
		assertNotNull(find(a.getCurrentAnnotatingView().getContentView(), BookmarkView.class));
	}

	@Test
	public void zoomKeepsAnnotationsOnTheirSpot() throws Exception {
		File pdf = AppTestSupport.makePdf("zoom.pdf", "alpha one", "beta two");
		iAnnotateActivity a = AppTestSupport.openInAnnotator(pdf).get();
		AnnotatingPDFView view = a.getCurrentAnnotatingView();
		toolbarButton(a, 0).performClick();
		drag(find(view, InkCreatingView.class), 200, 300, 240, 340, 280, 380, 320, 420);
		view.findViewById(R.id.done_button).performClick();
		AppTestSupport.settle();
		InkView ink = find(view.getContentView(), InkView.class);
		// The scale and the ink frame's width are taken before the pinch so they can be compared
		// after it.
		float scale = view.getLayout().getLayoutData().getPageToViewScale();
		float width = ink.getFrame().getWidth();

		// the fingers' distance grows from 100 to 300: three times the scale
		pinch(view.getContentView(), 350, 450, 500, 100);
		// The fingers' distance grows from 100 to 300, a factor of 3, so the page-to-view scale
		// must triple within 0.01.
		assertEquals(3 * scale, view.getLayout().getLayoutData().getPageToViewScale(), 0.01f);
		com.eldator.model.Rect spot = new com.eldator.model.Rect();
		// Fills spot with where the ink annotation belongs in view space at the new scale.
		view.getLayout().viewSpaceRectForAnnotation(ink.getAnnotation(), spot);
		assertEquals(3 * width, spot.getWidth(), 1);
		// re-framed as the zoom ends, before any layout pass
		assertEquals(spot.getX(), ink.getFrame().getX(), 0.01f);
		assertEquals(spot.getY(), ink.getFrame().getY(), 0.01f);
		assertEquals(spot.getWidth(), ink.getFrame().getWidth(), 0.01f);
		AppTestSupport.settle();
		// After a layout pass, the view's integer left and top equal the truncated spot position.
		assertEquals((int)spot.getX(), ink.getLeft());
		assertEquals((int)spot.getY(), ink.getTop());
	}

	@Test
	public void aStraightStrokeIsDrawnAndFramedWhole() throws Exception {
		File pdf = AppTestSupport.makePdf("line.pdf", "alpha one", "beta two");
		iAnnotateActivity a = AppTestSupport.openInAnnotator(pdf).get();
		AnnotatingPDFView view = a.getCurrentAnnotatingView();
		toolbarButton(a, 0).performClick();
		// A purely horizontal stroke at y 300, so its path has no height.
		drag(find(view, InkCreatingView.class), 200, 300, 240, 300, 280, 300, 320, 300);
		view.findViewById(R.id.done_button).performClick();
		AppTestSupport.settle();

		InkView ink = find(view.getContentView(), InkView.class);
		// No colour is picked in this test, and red is expected near the middle of the stroke.
		assertTrue(drawnNear(view, 260, 300, Color.RED));
		float x = ink.getLeft() - view.getContentOffset().m_x, y = ink.getTop() - view.getContentOffset().m_y;
		// The frame must span the stroke from x 200 to 320 and have a positive height around y 300
		// (strictly greater), even though the stroke itself is flat.
		assertTrue(x <= 200 && x + ink.getWidth() >= 320 && y <= 300 && y + ink.getHeight() > 300);
	}
}
