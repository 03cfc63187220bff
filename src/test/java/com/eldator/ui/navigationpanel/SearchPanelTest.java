/*
 * Robolectric tests of the navigation panel's search tab. A blank query lists nothing and leaves
 * the status text alone. Hits are listed by page, matching regardless of case. Tapping a hit goes
 * to its page, adds a SearchHitView highlight and colours the row cyan; tapping the same row again
 * removes both. Hit rows show page text exactly as written. The tab and row helpers come from
 * NavigationPanelFragmentTest.
 */
package com.eldator.ui.navigationpanel;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldator.iannotate.iAnnotateActivity;
import com.eldator.view.SearchHitView;
import com.rendavan.iannotate.AppTestSupport;
import com.rendavan.iannotate.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static com.rendavan.iannotate.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchPanelTest {
	@Before
	public void setUp() throws Exception {
		AppTestSupport.newProcess();
	}

	/**
	 * Depth-first walk of the view tree that returns the first SearchHitView found, or null when
	 * there is none. It is used to check whether a highlight is attached anywhere under the
	 * window.
	 */
	private static SearchHitView shownHit(View view) {
		if (view instanceof SearchHitView) return (SearchHitView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SearchHitView hit = shownHit(((ViewGroup) view).getChildAt(i));
			if (hit != null) return hit;
		}
		return null;
	}

	/**
	 * Fires the search the way the keyboard's search key would, by sending IME_ACTION_SEARCH to
	 * the box after setting its text, then settles.
	 */
	private static void search(EditText box, String query) throws InterruptedException {
		box.setText(query);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppTestSupport.settle();
	}

	@Test
	public void searchListsHitsTapGoesToThePageAndHighlightsTapAgainRemovesIt() throws Exception {
		File pdf = AppTestSupport.makePdf("search.pdf", "the quick fox", "a lazy dog", "another fox here");
		iAnnotateActivity a = AppTestSupport.openInAnnotator(pdf).get();
		NavigationPanelFragmentTest.selectTab(a, 3);
		EditText box = (EditText) a.findViewById(R.id.searchBox);
		ListView list = (ListView) a.findViewById(R.id.searchResultList);
		TextView status = (TextView) a.findViewById(R.id.text_msg);
		// Status text before any search, kept to show that a blank query leaves it unchanged.
		String idle = status.getText().toString();

		// A whitespace-only query must give no hits and leave the status as it was.
		search(box, "   ");
		assertEquals(0, list.getCount());
		assertEquals(idle, status.getText().toString());

		// "Fox" finds the lowercase "fox" on pages 1 and 3, so matching ignores case. Page 2, "a
		// lazy dog", is left out.
		search(box, "Fox");
		assertEquals(Arrays.asList("1 the quick fox", "3 another fox here"), NavigationPanelFragmentTest.rows(list));
		// The status message starts with the hit count, here 2.
		assertTrue(status.getText().toString().startsWith("2 "));

		// Row 1 is the hit on page 3, so the view moves to index 2 and the highlight belongs to
		// that page.
		tap(list.getChildAt(1));
		assertEquals(2, a.getCurrentAnnotatingView().getCurrentPageIndex());
		SearchHitView hit = shownHit(a.getWindow().getDecorView());
		assertEquals(2, hit.getSearchHitPageIndex());
		// "fox" after "another " on the line at the page's top
		assertEquals(0.225f, hit.getSearchHitRect().getX(), 0.01f);
		// The selected hit row is coloured cyan.
		assertEquals(Color.CYAN, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

		// A second tap on the same row removes the highlight and sets the row back to white.
		tap(list.getChildAt(1));
		assertNull(shownHit(a.getWindow().getDecorView()));
		assertEquals(Color.WHITE, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
	}

	@Test
	public void hitRowsShowThePageTextAsWritten() throws Exception {
		iAnnotateActivity a = AppTestSupport.openInAnnotator(AppTestSupport.makePdf("signs.pdf", "salt & pepper <fox>")).get();
		NavigationPanelFragmentTest.selectTab(a, 3);
		search((EditText) a.findViewById(R.id.searchBox), "fox");
		// The ampersand and angle brackets are shown as they are, not read as markup.
		assertEquals(Arrays.asList("1 salt & pepper <fox>"), NavigationPanelFragmentTest.rows((ListView) a.findViewById(R.id.searchResultList)));
	}
}
