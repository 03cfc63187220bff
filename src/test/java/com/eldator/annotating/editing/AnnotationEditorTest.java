/*
 * Tests editing an existing note. Before each test a one-page PDF is opened and a note with "first
 * words" is added at (300, 400). Each test taps that note to bring up its editor ribbon, then
 * changes its colour, its text or deletes it. The tests check the NoteView and the stored database
 * rows.
 */
package com.eldator.annotating.editing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.eldator.annotating.AnnotatingPDFView;
import com.eldator.annotating.NoteView;
import com.eldator.iannotate.iAnnotateActivity;
import com.eldator.utils.dialog.android.UIColorPicker.PickerView;
import com.rendavan.iannotate.AppTestSupport;
import com.rendavan.iannotate.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static com.rendavan.iannotate.AppTestSupport.addNote;
import static com.rendavan.iannotate.AppTestSupport.find;
import static com.rendavan.iannotate.AppTestSupport.latestPopup;
import static com.rendavan.iannotate.AppTestSupport.query;
import static com.rendavan.iannotate.AppTestSupport.settle;
import static com.rendavan.iannotate.AppTestSupport.tap;
import static com.rendavan.iannotate.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AnnotationEditorTest {
	private iAnnotateActivity m_activity;
	private AnnotatingPDFView m_view;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.newProcess();
		m_activity = AppTestSupport.openInAnnotator(AppTestSupport.makePdf("edit.pdf", "alpha one")).get();
		m_view = m_activity.getCurrentAnnotatingView();
		// Every test starts with this one note, so the queries below expect a single annotation
		// row.
		addNote(m_activity, 300, 400, "first words");
	}

	/** Taps the note put at (300, 400): its editor ribbon shows, and its popup, which this closes. */
	private void tapNote() throws InterruptedException {
		// Taps 10 pixels inside the note's spot, in the content view's coordinates.
		tap(m_view.getContentView(), 310, 410);
		latestPopup().getContentView().findViewById(R.id.minimize).performClick();
	}

	/**
	 * Compares blue, green and red (shifts 0, 8 and 16) with a tolerance of 8 each; alpha is not
	 * checked. For example, expected 0xFFFF0000 and actual 0xFFF80404 pass, with differences of 7,
	 * 4 and 4.
	 */
	private static void assertNear(int expected, int actual) {
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 8);
	}

	@Test
	public void colourAndTextChangedAndKept() throws Exception {
		tapNote();
		m_view.findViewById(R.id.color_button).performClick();
		PickerView square = find(latestPopup().getContentView(), PickerView.class);
		// the square of the note's hue: white at the top left, the pure hue (red) at the top right, black below
		Bitmap drawn = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
		square.draw(new Canvas(drawn));
		assertNear(Color.WHITE, drawn.getPixel(0, 0));
		assertNear(Color.RED, drawn.getPixel(square.getWidth() - 1, 0));
		assertNear(Color.BLACK, drawn.getPixel(square.getWidth() / 2, square.getHeight() - 1));
		// half saturation, three quarters brightness
		touch(square, MotionEvent.ACTION_DOWN, square.getWidth() / 2f, square.getHeight() / 4f);
		touch(square, MotionEvent.ACTION_UP, square.getWidth() / 2f, square.getHeight() / 4f);
		latestPopup().dismiss();
		// Builds the expected colour from hue 0 and the same saturation and brightness.
		int picked = Color.HSVToColor(new float[] {0, 0.5f, 0.75f});

		m_view.findViewById(R.id.edit_text_button).performClick();
		EditText text = (EditText)latestPopup().getContentView().findViewById(R.id.edtTextArea);
		// The text popup opens with the note's current text.
		assertEquals("first words", text.getText().toString());
		text.setText("second words");
		latestPopup().getContentView().findViewById(R.id.minimize).performClick();
		m_view.findViewById(R.id.done_button).performClick();
		settle();

		// The done button is gone once the editor ribbon has closed.
		assertNull(m_view.findViewById(R.id.done_button));
		assertEquals(picked, find(m_view.getContentView(), NoteView.class).getNote().getColor().androidColor());
		// The components are stored as fractions, so SQL scales them by 255 before comparing each
		// one with the picked colour within 0.5.
		List<String> rows = query("SELECT m.contents, c.red * 255, c.green * 255, c.blue * 255 FROM APAAnnotation a"
				+ " JOIN APAMarkupAnnotation m ON m.IID = a.IID JOIN APAPDFObject p ON p.IID = a.IID JOIN APAColor k ON k.IID = p.color"
				+ " JOIN APARGBColor c ON c.IID = k.rgbColor WHERE a.deleted = 0");
		assertEquals(1, rows.size());
		// The columns are joined by "|", which is escaped because split takes a regular
		// expression.
		String[] row = rows.get(0).split("\\|");
		assertEquals("second words", row[0]);
		assertEquals(Color.red(picked), Double.parseDouble(row[1]), 0.5);
		assertEquals(Color.green(picked), Double.parseDouble(row[2]), 0.5);
		assertEquals(Color.blue(picked), Double.parseDouble(row[3]), 0.5);
	}

	@Test
	public void deletedOnlyAfterConfirmation() throws Exception {
		tapNote();
		m_view.findViewById(R.id.delete_button).performClick();
		// The negative button cancels, so the note stays and its row keeps deleted 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertNotNull(find(m_view.getContentView(), NoteView.class));
		assertEquals("[0]", query("SELECT deleted FROM APAAnnotation").toString());

		m_view.findViewById(R.id.delete_button).performClick();
		// After confirming, the NoteView and the ribbon are gone. The row remains with deleted set
		// to 1 rather than being removed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertNull(find(m_view.getContentView(), NoteView.class));
		assertNull(m_view.findViewById(R.id.delete_button));
		assertEquals("[1]", query("SELECT deleted FROM APAAnnotation").toString());
	}

	/**
	 * Accepts a pixel as cyan when its hue is within 10 degrees of 180 and its saturation is above
	 * 0.5. This admits shaded cell pixels but not white or grey ones.
	 */
	private static boolean cyan(int pixel) {
		float[] hsv = new float[3];
		Color.colorToHSV(pixel, hsv);
		return hsv[1] > 0.5f && Math.abs(hsv[0] - 180) < 10;
	}

	@Test
	public void paletteCellTappedAtItsEdgeGivesItsColour() throws Exception {
		tapNote();
		m_view.findViewById(R.id.color_button).performClick();
		View palette = latestPopup().getContentView().findViewById(R.id.colorpicker);
		Bitmap drawn = Bitmap.createBitmap(palette.getWidth(), palette.getHeight(), Bitmap.Config.ARGB_8888);
		palette.draw(new Canvas(drawn));
		// the right edge of the first row's seventh cell, cyan as drawn
		int y = palette.getHeight() / 4, x = drawn.getWidth() - 1;
		while (!cyan(drawn.getPixel(x, y))) x--;
		touch(palette, MotionEvent.ACTION_DOWN, x, y);
		touch(palette, MotionEvent.ACTION_UP, x, y);
		latestPopup().dismiss();
		m_view.findViewById(R.id.done_button).performClick();
		settle();
		// A tap at the very edge of the cell must still store exactly Color.CYAN.
		assertEquals(Color.CYAN, find(m_view.getContentView(), NoteView.class).getNote().getColor().androidColor());
	}
}
