/*
 * Robolectric tests open a generated three-page PDF in the annotator activity and check the PDF
 * view. They cover tiled drawing with the "Page n of 3" label, pinch zoom, drag and fling with the
 * spring back to the edge, page turns and action-bar toggling by taps, and the page mode picked
 * from the options menu lasting across a new process. setUp builds the file before each test. The
 * label helper reads the page label from the activity, and darkPixels counts dark pixels in a band
 * of rows of a drawn snapshot.
 */
package com.eldator.pdfview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldator.iannotate.iAnnotateActivity;
import com.eldator.model.Point;
import com.eldator.view.ScrollView;
import com.rendavan.iannotate.AppTestSupport;
import com.rendavan.iannotate.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PDFViewTest {
	/**
	 * Three-page PDF whose pages read "alpha one", "beta two" and "gamma three"; it is rebuilt
	 * before every test.
	 */
	private File m_pdf;

	@Before
	public void setUp() throws Exception {
		// The page-mode test makes this same call between two starts and still expects the chosen
		// mode, so state the app has stored is expected to outlive it.
		AppTestSupport.newProcess();
		m_pdf = AppTestSupport.makePdf("three.pdf", "alpha one", "beta two", "gamma three");
	}

	@Test
	public void currentPageIsDrawnFromTilesAndLabelled() throws Exception {
		iAnnotateActivity a = AppTestSupport.openInAnnotator(m_pdf).get();
		PDFView v = a.getCurrentAnnotatingView();
		// The label counts pages from 1, while page indexes below count from 0.
		assertEquals("Page 1 of 3", label(a).getText().toString());

		PDFPageView page = v.getPageViews().getFirst();
		assertEquals(0, page.getPageIndex());
		assertFalse(page.getPageTiles().isEmpty());
		// Each tile must already have its bitmap when the activity is returned; tile.toString() is
		// the failure message that names the tile.
		for (PDFPageTile tile : page.getPageTiles()) {
			assertNotNull(tile.toString(), tile.getBitmap());
		}
		// The text of the page is at its top; below it the page is blank.
		Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the whole view into an offscreen ARGB bitmap so pixels can be read back.
		v.draw(new Canvas(shot));
		// The top quarter of the rows must hold more than 50 dark pixels, which shows the text was
		// painted from the tiles.
		assertTrue(darkPixels(shot, 0, v.getHeight() / 4) > 50);
		assertEquals(0, darkPixels(shot, v.getHeight() / 2, v.getHeight()));
	}

	@Test
	public void pinchZoomsAndDragPansAndFlings() throws Exception {
		iAnnotateActivity a = AppTestSupport.openInAnnotator(m_pdf).get();
		PDFView v = a.getCurrentAnnotatingView();
		ScrollView page = (ScrollView)v.getContentView();
		// Scale before the pinch, so the zoom can be checked as a ratio.
		float scale = v.getLayout().getLayoutData().getPageToViewScale();

		AppTestSupport.pinch(page, 400, 500, 100, 200);
		AppTestSupport.settle();
		// The pinch is expected to double the page-to-view scale, within 0.01.
		assertEquals(2 * scale, v.getLayout().getLayoutData().getPageToViewScale(), 0.01f);

		Point before = new Point(v.getContentOffset());
		// The finger goes from (600, 700) to (400, 500) in 100 ms, which is 200 left and 200 up.
		// The content offset must grow by 200 on each axis, within 1 pixel. The short duration
		// also gives the speed for the fling checked next.
		AppTestSupport.drag(page, 600, 700, 400, 500, 100);
		assertEquals(before.m_x + 200, v.getContentOffset().m_x, 1);
		assertEquals(before.m_y + 200, v.getContentOffset().m_y, 1);

		// The fling carries the page on after the finger is lifted, and the spring pulls it back
		// to the content's edge.
		float maxX = page.getContentSize().m_width - page.getWidth();
		// The overshoot past the edge lasts only for a moment, so the largest x offset seen is
		// kept rather than only the last one.
		float farthest = 0;
		// 40 steps of 50 ms give 2 s of main-looper time for the fling and the spring back to run.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			farthest = Math.max(farthest, v.getContentOffset().m_x);
		}
		assertTrue(farthest > maxX);
		// Once settled, x must be back at the right edge, maxX, within 10 pixels.
		assertEquals(maxX, v.getContentOffset().m_x, 10);
	}

	@Test
	public void marginTapsTurnPagesAndMiddleTapTogglesActionBar() throws Exception {
		iAnnotateActivity a = AppTestSupport.openInAnnotator(m_pdf).get();
		PDFView v = a.getCurrentAnnotatingView();
		View page = v.getContentView();

		// A tap at 95% of the width lands in the right margin and goes to the next page, index 1.
		// The tap at 5% below lands in the left margin and goes back.
		AppTestSupport.tap(page, v.getWidth() * 0.95f, 500);
		AppTestSupport.settle();
		assertEquals(1, v.getCurrentPageIndex());
		assertEquals("Page 2 of 3", label(a).getText().toString());
		AppTestSupport.tap(page, v.getWidth() * 0.05f, 500);
		AppTestSupport.settle();
		assertEquals("Page 1 of 3", label(a).getText().toString());

		assertTrue(a.getSupportActionBar().isShowing());
		// A tap at half the width hides the action bar, and a second one shows it again. The last
		// check confirms these middle taps never turned the page.
		AppTestSupport.tap(page, v.getWidth() * 0.5f, 500);
		AppTestSupport.settle();
		assertFalse(a.getSupportActionBar().isShowing());
		AppTestSupport.tap(page, v.getWidth() * 0.5f, 500);
		AppTestSupport.settle();
		assertTrue(a.getSupportActionBar().isShowing());
		assertEquals(0, v.getCurrentPageIndex());
	}

	@Test
	public void pageModeFromOptionsMenuIsKeptAcrossStarts() throws Exception {
		ActivityController<iAnnotateActivity> c = AppTestSupport.openInAnnotator(m_pdf);
		PDFView v = c.get().getCurrentAnnotatingView();
		// clickMenuItem returns true only if the menu handled the item, so the assertion also
		// fails if the item is missing.
		assertTrue(shadowOf(c.get()).clickMenuItem(R.string.menuContinuousPageMode));
		AppTestSupport.settle();
		assertFalse(v.getViewOptions().getSinglePageMode());
		// All three pages are laid out one below the other.
		assertTrue(((ScrollView)v.getContentView()).getContentSize().m_height > 2 * v.getHeight());

		// The first activity goes through its whole teardown before the restart, so the second
		// view has to read the mode from what was stored.
		c.pause().stop().destroy();
		AppTestSupport.newProcess();
		PDFView again = AppTestSupport.openInAnnotator(m_pdf).get().getCurrentAnnotatingView();
		assertFalse(again.getViewOptions().getSinglePageMode());
	}

	/**
	 * Returns the first direct child of fragment_content that is a TextView. If there is none, it
	 * throws AssertionError, which fails the calling test.
	 */
	private static TextView label(iAnnotateActivity a) {
		ViewGroup content = (ViewGroup)a.findViewById(R.id.fragment_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof TextView) {
				return (TextView)content.getChildAt(i);
			}
		}
		throw new AssertionError("no page label");
	}

	/**
	 * Counts fully opaque pixels whose red, green and blue add up to less than 300, over rows
	 * fromRow (inclusive) to toRow (exclusive) and every column. For example, (90, 90, 90) sums to
	 * 270 and counts, while (110, 110, 110) sums to 330 and does not.
	 */
	private static int darkPixels(Bitmap b, int fromRow, int toRow) {
		int n = 0;
		for (int y = fromRow; y < toRow; y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getPixel(x, y);
				if (Color.alpha(p) == 255 && Color.red(p) + Color.green(p) + Color.blue(p) < 3 * 100) {
					n++;
				}
			}
		}
		return n;
	}
}
