/*
 * Checks that annotations move between the app's database and the PDF file. Closing a tab or
 * pausing the activity writes them into the file, and reopening shows them once. Annotations
 * already in a file show up, and edits and deletions of them reach the file. Sound and attachment
 * bytes survive a reopen. PDFBox reads and writes the files separately from the app, so what a PDF
 * reader would see can be checked.
 */
package com.eldator.document;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.eldator.annotating.AnnotatingPDFView;
import com.eldator.annotating.NoteView;
import com.eldator.annotating.TextMarkupView;
import com.eldator.iannotate.iAnnotateActivity;
import com.eldator.model.APA.Annotation;
import com.eldator.model.APA.FileAttachment;
import com.eldator.model.APA.Sound;
import com.eldator.model.Data;
import com.rendavan.iannotate.AppTestSupport;
import com.rendavan.iannotate.R;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.rendavan.iannotate.AppTestSupport.addNote;
import static com.rendavan.iannotate.AppTestSupport.find;
import static com.rendavan.iannotate.AppTestSupport.latestPopup;
import static com.rendavan.iannotate.AppTestSupport.settle;
import static com.rendavan.iannotate.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnnotationManagerTest {
	@Before
	public void setUp() throws Exception {
		AppTestSupport.newProcess();
	}

	/** "Subtype: contents" of each annotation on each page of the file, as a PDF reader sees them. */
	static List<String> annotationsInFile(File pdf) throws Exception {
		// Lists entries in page order, then in each page's annotation order; a missing contents
		// value appears as "null".
		List<String> found = new ArrayList<>();
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			for (int i = 0; i < doc.getNumberOfPages(); i++)
				for (PDAnnotation annotation : doc.getPage(i).getAnnotations())
					found.add(i + " " + annotation.getSubtype() + ": " + annotation.getContents());
		}
		return found;
	}

	/** Closes the current tab with its close button and waits until the write-back has let it go. */
	static void closeTab(iAnnotateActivity a) throws InterruptedException {
		a.getSupportActionBar().getSelectedTab().getCustomView().findViewById(R.id.tab_close_button).performClick();
		// Settles up to 20 times while a tab remains, then fails if the tab has still not closed.
		for (int i = 0; i < 20 && a.getSupportActionBar().getTabCount() > 0; i++)
			settle();
		assertEquals(0, a.getSupportActionBar().getTabCount());
	}

	@Test
	public void closingTheTabWritesTheAnnotationsIntoThePdf() throws Exception {
		File pdf = AppTestSupport.makePdf("closed.pdf", "alpha one", "beta two");
		iAnnotateActivity a = AppTestSupport.openInAnnotator(pdf).get();
		addNote(a, 300, 400, "into the file");
		closeTab(a);

		// Exactly one Text annotation with the note's text, on page 0.
		assertEquals("[0 Text: into the file]", annotationsInFile(pdf).toString());
		// put at (300, 400) of the view: page 1 is drawn at (13.6, 12.6) of the view, 1.2626 pixels a point
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			PDRectangle rect = doc.getPage(0).getAnnotations().get(0).getRectangle();
			// (300 - 13.6) / 1.2626 gives about 226.8 points for the left edge. PDF y grows
			// upward, so the top edge is 792 - (400 - 12.6) / 1.2626, about 485.2.
			assertEquals((300 - 13.6) / 1.2626, rect.getLowerLeftX(), 0.5);
			assertEquals(792 - (400 - 12.6) / 1.2626, rect.getUpperRightY(), 0.5);
		}
	}

	@Test
	public void pausingWritesTheAnnotationsAndReopeningShowsEachOnce() throws Exception {
		File pdf = AppTestSupport.makePdf("paused.pdf", "alpha one", "beta two");
		ActivityController<iAnnotateActivity> first = AppTestSupport.openInAnnotator(pdf);
		addNote(first.get(), 300, 400, "one");
		addNote(first.get(), 300, 600, "two");
		// Pausing alone must already write the file, checked before stop and destroy.
		first.pause();
		assertEquals("[0 Text: one, 0 Text: two]", annotationsInFile(pdf).toString());
		first.stop().destroy();
		settle();

		iAnnotateActivity again = AppTestSupport.openInAnnotator(pdf).get();
		ViewGroup page = (ViewGroup)again.getCurrentAnnotatingView().getContentView();
		int notes = 0;
		for (int i = 0; i < page.getChildCount(); i++)
			if (page.getChildAt(i) instanceof NoteView)
				notes++;
		// Two notes, not four: the ones read back from the file are not shown again next to the
		// stored ones.
		assertEquals(2, notes);
		assertEquals("[one, two]", AppTestSupport.query("SELECT m.contents FROM APAAnnotation a JOIN APAMarkupAnnotation m ON m.IID = a.IID"
				+ " WHERE a.deleted = 0 ORDER BY a.rect_y").toString());
		// The reopening itself must not write the notes into the file a second time.
		assertEquals("[0 Text: one, 0 Text: two]", annotationsInFile(pdf).toString());
	}

	/** Taps the middle of an annotation's view, through the page it lies on. */
	static void tapOn(AnnotatingPDFView view, View annotation) {
		// The centre of the annotation's view, minus the content offset, gives a point in the
		// content view's coordinates for tap.
		tap(view.getContentView(), (annotation.getLeft() + annotation.getRight()) / 2f - view.getContentOffset().m_x,
				(annotation.getTop() + annotation.getBottom()) / 2f - view.getContentOffset().m_y);
	}

	@Test
	public void annotationsTheFileHeldShowAndTheirEditsReachTheFile() throws Exception {
		File pdf = AppTestSupport.makePdf("elsewhere.pdf", "alpha one", "beta two");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			PDAnnotationText note = new PDAnnotationText();
			// A text note from (300, 500) to (320, 520) in page points.
			note.setRectangle(new PDRectangle(300, 500, 20, 20));
			note.setContents("from elsewhere");
			PDAnnotationHighlight mark = new PDAnnotationHighlight();
			mark.setRectangle(new PDRectangle(72, 696, 44, 18));
			// The four corners of the highlight's box, which runs from x 72 to 116 and y 696 to
			// 714: top left, top right, bottom left, bottom right.
			mark.setQuadPoints(new float[] {72, 714, 116, 714, 72, 696, 116, 696});
			// RGB 1, 1, 0, which is yellow.
			mark.setColor(new PDColor(new float[] {1, 1, 0}, PDDeviceRGB.INSTANCE));
			doc.getPage(0).getAnnotations().add(note);
			doc.getPage(0).getAnnotations().add(mark);
			doc.save(bytes);
		}
		// The document is saved into memory and written over the file only after it is closed.
		Files.write(pdf.toPath(), bytes.toByteArray());

		iAnnotateActivity a = AppTestSupport.openInAnnotator(pdf).get();
		AnnotatingPDFView view = a.getCurrentAnnotatingView();
		tapOn(view, find(view.getContentView(), NoteView.class));
		View popup = latestPopup().getContentView();
		EditText text = (EditText)popup.findViewById(R.id.edtTextArea);
		assertEquals("from elsewhere", text.getText().toString());
		text.setText("edited here");
		popup.findViewById(R.id.minimize).performClick();
		view.findViewById(R.id.done_button).performClick();
		settle();
		// The highlight is tapped and deleted with confirmation, so only the edited note may
		// remain in the file.
		tapOn(view, find(view.getContentView(), TextMarkupView.class));
		view.findViewById(R.id.delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		closeTab(a);

		assertEquals("[0 Text: edited here]", annotationsInFile(pdf).toString());
	}

	@Test
	public void theDataOfAnAddedAnnotationIsStoredAndReadBack() throws Exception {
		File pdf = AppTestSupport.makePdf("data.pdf", "alpha one");
		ActivityController<iAnnotateActivity> first = AppTestSupport.openInAnnotator(pdf);
		iAnnotateActivity a = first.get();
		Sound sound = new Sound();
		sound.setSoundData(new Data(new byte[] {1, 2, 3}));
		sound.setAppearanceStreamAsPDF(new Data("q Q".getBytes()));
		FileAttachment attachment = new FileAttachment();
		attachment.setFileData(new Data("file body".getBytes()));
		// Both annotations are added through the document's request API rather than through the
		// user interface.
		a.getCurrentDocument().requestAddAnnotation(sound, a.getCurrentAnnotatingView());
		a.getCurrentDocument().requestAddAnnotation(attachment, a.getCurrentAnnotatingView());
		settle();
		// The activity is destroyed so the next open reads the annotations back from storage.
		first.pause().stop().destroy();
		settle();

		a = AppTestSupport.openInAnnotator(pdf).get();
		List<Annotation> read = new ArrayList<>();
		// The callback collects the annotations it receives into read, and settle lets it run.
		a.getCurrentDocument().requestAnnotations(false, (document, success, range, cancelled, annotations) -> read.addAll(Arrays.asList(annotations)));
		settle();
		assertEquals(2, read.size());
		// The read order is not fixed, so each annotation is picked out by its type.
		Sound soundRead = (Sound)(read.get(0) instanceof Sound ? read.get(0) : read.get(1));
		FileAttachment attachmentRead = (FileAttachment)(read.get(0) instanceof Sound ? read.get(1) : read.get(0));
		assertEquals("[1, 2, 3]", Arrays.toString(soundRead.getSoundData().getBytes()));
		assertEquals("q Q", new String(soundRead.getAppearanceStreamAsPDF().getBytes()));
		assertEquals("file body", new String(attachmentRead.getFileData().getBytes()));
	}
}
