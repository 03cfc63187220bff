/*
 * Robolectric tests of the annotator's navigation drawer. They cover opening and closing it with
 * its handle and keeping that state across activity starts, the per-page thumbnails, the outline
 * list with drill-down, back rows and a web link, and the annotation list. selectTab and rows are
 * package-visible because SearchPanelTest uses them too. makeOutlinedPdf and item use PDFBox to
 * add a nested outline to a generated three-page file.
 */
package com.eldator.ui.navigationpanel;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.eldator.iannotate.iAnnotateActivity;
import com.eldator.navigation.Destination;
import com.eldator.navigation.NavigationObserver;
import com.eldator.utils.widget.android.slidingdrawer.MultiDirectionSlidingDrawer;
import com.rendavan.iannotate.AppTestSupport;
import com.rendavan.iannotate.R;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.rendavan.iannotate.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationPanelFragmentTest {
	@Before
	public void setUp() throws Exception {
		AppTestSupport.newProcess();
	}

	/**
	 * Taps the tab at index in the TabHost inside the navigation drawer. The order is thumbnails
	 * (0), outline (1), annotations (2) and search (3), as the panels array in the first test
	 * checks.
	 */
	static void selectTab(iAnnotateActivity a, int index) throws InterruptedException {
		TabHost tabs = (TabHost) a.findViewById(R.id.navpanel_drawer).findViewById(android.R.id.tabhost);
		tap(tabs.getTabWidget().getChildTabViewAt(index));
	}

	/** "page text" of each shown row of an outline, annotation or search list. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Joins the pageNO text and the trimmed textContent with one space, so a row with
			// empty text reads like "3 ". Only rows the ListView has laid out as children are
			// read, not the whole adapter.
			rows.add(((TextView) row.findViewById(R.id.pageNO)).getText() + " "
					+ ((TextView) row.findViewById(R.id.textContent)).getText().toString().trim());
		}
		return rows;
	}

	@Test
	public void drawerOpensAndClosesWithItsHandleAndKeepsItsStateAcrossStarts() throws Exception {
		File pdf = AppTestSupport.makePdf("nav.pdf", "alpha one", "beta two", "gamma three");
		ActivityController<iAnnotateActivity> first = AppTestSupport.openInAnnotator(pdf);
		iAnnotateActivity a = first.get();
		MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) a.findViewById(R.id.navpanel_drawer);
		// On the first open of a file the drawer starts open.
		assertTrue(drawer.isOpened());
		// List ids in tab order; the tab count must equal this array's length.
		int[] panels = {R.id.thumbnail_listview, R.id.OutlineList, R.id.listAnnotation, R.id.searchResultList};
		assertEquals(panels.length, ((TabHost) drawer.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
		// Going from the last tab to the first leaves the thumbnail tab selected, which the
		// reopened activity below expects to show.
		for (int i = panels.length - 1; i >= 0; i--) {
			selectTab(a, i);
			assertTrue(((View) a.findViewById(panels[i]).getParent()).isShown()); // an empty list itself is hidden
		}
		tap(a.findViewById(R.id.navpanel_handle));
		assertFalse(drawer.isOpened());
		// Closed is checked by position as well: the panel's right edge is at 0.
		assertEquals(0, a.findViewById(R.id.navpanel_fragment).getRight()); // slid out to the left
		// The first activity is destroyed before the second start, so the closed state has to come
		// back from what was stored.
		first.pause().stop().destroy();

		iAnnotateActivity b = AppTestSupport.openInAnnotator(pdf).get();
		drawer = (MultiDirectionSlidingDrawer) b.findViewById(R.id.navpanel_drawer);
		assertFalse(drawer.isOpened());
		tap(b.findViewById(R.id.navpanel_handle));
		assertTrue(drawer.isOpened());
		// Open again, the panel's left edge sits at 0.
		assertEquals(0, b.findViewById(R.id.navpanel_fragment).getLeft());
		ListView thumbs = (ListView) b.findViewById(R.id.thumbnail_listview);
		assertTrue(thumbs.isShown());
		// getCount reads the adapter, so this checks one thumbnail per page, whether or not the
		// rows are laid out.
		assertEquals(3, thumbs.getCount());
	}

	@Test
	public void thumbnailsOnePerPageCurrentOneMarkedTapGoesToItsPage() throws Exception {
		File pdf = AppTestSupport.makePdf("thumbs.pdf", "alpha one", "beta two", "gamma three");
		iAnnotateActivity a = AppTestSupport.openInAnnotator(pdf).get();
		ListView list = (ListView) a.findViewById(R.id.thumbnail_listview);
		// All three rows must be laid out as children for the per-row checks below.
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			// Thumbnail labels count pages from 1.
			assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.thumbnail_textview)).getText().toString());
			// 612 × 0.23 = 140.76, so the expected width of 140 is that value cut down to a whole
			// number.
			ImageView image = (ImageView) row.findViewById(R.id.thumbnail_imageview);
			// the stand-in's PNG of the 612 pt wide page at the panel's scale 0.23
			assertEquals(140, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
			// Only the current page's thumbnail has a background, and at the start that is index
			// 0.
			assertEquals(i == 0, image.getBackground() != null);
		}
		// After the tap on the third thumbnail, the view is on page index 2 and the background
		// marker has moved from row 0 to row 2.
		tap(list.getChildAt(2));
		assertEquals(2, a.getCurrentAnnotatingView().getCurrentPageIndex());
		assertNull(list.getChildAt(0).findViewById(R.id.thumbnail_imageview).getBackground());
		assertTrue(list.getChildAt(2).findViewById(R.id.thumbnail_imageview).getBackground() != null);
	}

	/**
	 * Chapter 1 (page 1) holds Section 1.1 (page 2, its top at 400 pt from the bottom) and Section
	 * 1.2 (page 3), which holds Detail; then a web link and Chapter 2 (page 3).
	 */
	private static File makeOutlinedPdf(String name) throws Exception {
		File pdf = AppTestSupport.makePdf(name, "alpha one", "beta two", "gamma three");
		// The file is read into memory before PDFBox parses it, so saving back over the same file
		// is not writing into the file being read. try-with-resources closes the document after
		// the save.
		try (PDDocument doc = Loader.loadPDF(Files.readAllBytes(pdf.toPath()))) {
			PDDocumentOutline outline = new PDDocumentOutline();
			// Tops are in PDF points measured up from the bottom, so 792 is the top of the page.
			// That is also the height the navigation check later divides by.
			PDOutlineItem chapter = item(doc, "Chapter 1", 0, 792);
			chapter.addLast(item(doc, "Section 1.1", 1, 400));
			PDOutlineItem section = item(doc, "Section 1.2", 2, 792);
			section.addLast(item(doc, "Detail", 2, 500));
			chapter.addLast(section);
			outline.addLast(chapter);
			// This item has no destination, only a URI action, which the outline should hand to a
			// browser.
			PDOutlineItem link = new PDOutlineItem();
			link.setTitle("Website");
			PDActionURI uri = new PDActionURI();
			uri.setURI("www.example.com/doc");
			link.setAction(uri);
			outline.addLast(link);
			outline.addLast(item(doc, "Chapter 2", 2, 792));
			doc.getDocumentCatalog().setDocumentOutline(outline);
			doc.save(pdf);
		}
		return pdf;
	}

	/**
	 * Builds an outline entry that jumps to the 0-based page index at left 0, with the given top
	 * in points from the bottom of the page.
	 */
	private static PDOutlineItem item(PDDocument doc, String title, int page, int top) {
		PDPageXYZDestination destination = new PDPageXYZDestination();
		destination.setPage(doc.getPage(page));
		destination.setLeft(0);
		destination.setTop(top);
		PDOutlineItem item = new PDOutlineItem();
		item.setTitle(title);
		item.setDestination(destination);
		return item;
	}

	@Test
	public void outlineDrillsDownAndBackGoesToItsSpotAndOpensLinksInTheBrowser() throws Exception {
		iAnnotateActivity a = AppTestSupport.openInAnnotator(makeOutlinedPdf("outline.pdf")).get();
		final List<Destination> went = new ArrayList<>();
		// Only navigations whose destination carries an offset are recorded, so went holds the
		// outline jumps to a spot on a page.
		a.getCurrentAnnotatingView().getNavigationObservable().addObserver(new NavigationObserver() {
			public void willNavigateToDestination(Destination d) {}
			public void didNavigateToDestination(Destination d) { if (d.getOffset() != null) went.add(d); }
			public void failedToNavigateToDestination(Destination d) {}
		});
		selectTab(a, 1);
		ListView list = (ListView) a.findViewById(R.id.OutlineList);
		// Row 0 is not part of the compared range, and the top-level entries follow from row 1.
		List<String> top = Arrays.asList("1 Chapter 1", "1 Website", "3 Chapter 2");
		assertEquals(top, rows(list).subList(1, 4));

		// Tapping Chapter 1 drills in: row 1 shows Chapter 1 itself, and its two sections follow.
		tap(list.getChildAt(1));
		assertEquals(Arrays.asList("1 Chapter 1", "2 Section 1.1", "3 Section 1.2"), rows(list).subList(1, 4));
		// Tapping Section 1.2 drills one level deeper to show its Detail entry.
		tap(list.getChildAt(3));
		assertEquals(Arrays.asList("3 Section 1.2", "3 Detail"), rows(list).subList(1, 3));
		// Row 0 steps back one level, to Chapter 1's children, where Section 1.1 is row 2.
		tap(list.getChildAt(0));
		assertEquals("2 Section 1.1", rows(list).get(2));
		// Tapping Section 1.1, which has no children, navigates instead of drilling, to page index
		// 1.
		tap(list.getChildAt(2));
		assertEquals(1, a.getCurrentAnnotatingView().getCurrentPageIndex());
		assertEquals(1, went.get(0).getPageIndex());
		// The offset is a fraction of the page height measured from the top: (792 − 400) / 792 =
		// 392 / 792 ≈ 0.495.
		assertEquals((792 - 400) / 792f, went.get(0).getOffset().getY(), 0.001f);
		// Row 0 now returns to the top level.
		tap(list.getChildAt(0));
		assertEquals(top, rows(list).subList(1, 4));

		tap(list.getChildAt(2));
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/doc", browser.getDataString());
	}

	@Test
	public void annotationsListedWithPageAndTextKeptCurrentTapGoesToItsPage() throws Exception {
		iAnnotateActivity a = AppTestSupport.openInAnnotator(AppTestSupport.makeAnnotatedPdf("annots.pdf")).get();
		selectTab(a, 2);
		ListView list = (ListView) a.findViewById(R.id.listAnnotation);
		// Annotations are listed in page order, with each one's text.
		assertEquals(Arrays.asList("1 Ink annotation", "2 beta", "3 Remember this"), rows(list));
		tap(list.getChildAt(2));
		assertEquals(2, a.getCurrentAnnotatingView().getCurrentPageIndex());
		AppTestSupport.assertContentFillsView(a.getCurrentAnnotatingView());
		// The note added on page 3 appears as a new row with empty text, "3 ", without switching
		// tabs, so the list follows changes to the document.
		AppTestSupport.addNote(a);
		assertEquals(Arrays.asList("1 Ink annotation", "2 beta", "3 Remember this", "3 "), rows(list));
	}
}
