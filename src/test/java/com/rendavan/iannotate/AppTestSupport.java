package com.rendavan.iannotate;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.eldator.annotating.creating.AnnotationCreatingView;
import com.eldator.fixedStrings.k;
import com.eldator.iannotate.iAnnotateActivity;
import com.eldator.pdfview.PDFView;
import com.eldator.view.ScrollView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationHighlight;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a fresh process, PDFs to open, and starting the annotator as the library does. */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/**
	 * Robolectric keeps one class loader for the tests of a JVM, so the app's process-wide statics
	 * would carry the last test's database and folders into the next: clear them, as a new process would.
	 */
	public static void newProcess() throws Exception {
		for (String name : new String[] {"s_appEngine", "s_appModel", "s_iaa", "s_lib"}) {
			setStatic(com.rendavan.iannotate.application.iAnnotateApplication.class, name, null);
		}
		setStatic(com.eldator.document.FileUtils.class, "s_tmpPath", null);
		setStatic(iAnnotateActivity.class, "s_tempBoxPath", null);
		setStatic(iAnnotateActivity.class, "s_commandContext", null);
		((Map<?, ?>)getStatic(iAnnotateActivity.class, "s_oneCloudDataForTabs")).clear();
		setStatic(com.eldator.utils.dispatch.android.Dispatcher.class, "s_globalDispatcher", null);
		setStatic(com.eldator.pdfview.PDFView.class, "s_singlePageMode", true);
	}

	private static Object getStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The documents folder of the library, created like the first launch does. */
	public static File documentsFolder() {
		File dir = new File(Environment.getExternalStorageDirectory(), k.getLocalizedString(context(), k.FS_defaultiAnnotateFolder));
		dir.mkdirs();
		return dir;
	}

	/** Writes a PDF with one page of text per entry, each line a separate line on the page. */
	public static File makePdf(File file, String password, String... pages) throws Exception {
		try (PDDocument doc = new PDDocument()) {
			PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			for (String page : pages) {
				PDPage p = new PDPage(PDRectangle.LETTER);
				doc.addPage(p);
				try (PDPageContentStream cs = new PDPageContentStream(doc, p)) {
					float y = 700;
					for (String line : page.split("\n")) {
						cs.beginText();
						cs.setFont(font, 18);
						cs.newLineAtOffset(72, y);
						cs.showText(line);
						cs.endText();
						y -= 30;
					}
				}
			}
			if (password != null) {
				StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, new AccessPermission());
				policy.setEncryptionKeyLength(128);
				doc.protect(policy);
			}
			file.getParentFile().mkdirs();
			doc.save(file);
		}
		return file;
	}

	public static File makePdf(String name, String... pages) throws Exception {
		return makePdf(new File(documentsFolder(), name), null, pages);
	}

	/** The intent with which the library opens a PDF in the annotator. */
	public static Intent annotatorIntent(File pdf, String password) {
		Context context = context();
		Bundle bundle = new Bundle();
		bundle.putString(context.getPackageName() + k.FS_pdfFilePath.toString(), pdf.getAbsolutePath());
		bundle.putString(context.getPackageName() + k.FS_pdfFilePassword.toString(), password);
		return new Intent(context, iAnnotateActivity.class).putExtras(bundle);
	}

	/** Starts the annotator on a PDF and lets it settle. */
	public static ActivityController<iAnnotateActivity> openInAnnotator(File pdf) throws InterruptedException {
		ActivityController<iAnnotateActivity> controller = Robolectric.buildActivity(iAnnotateActivity.class, annotatorIntent(pdf, "")).setup();
		settle();
		return controller;
	}

	/** Runs the main looper until the work that background threads post to it has stopped coming. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Three pages of text ("alpha one", "beta two", "gamma three") with a blue ink stroke on page 1,
	 * a yellow highlight over "beta" on page 2 and a red note "Remember this" on page 3.
	 */
	public static File makeAnnotatedPdf(String name) throws Exception {
		File pdf = makePdf(name, "alpha one", "beta two", "gamma three");
		try (PDDocument doc = Loader.loadPDF(Files.readAllBytes(pdf.toPath()))) {
			PDAnnotationInk ink = new PDAnnotationInk();
			ink.setRectangle(new PDRectangle(100, 100, 200, 50));
			ink.setInkList(new float[][] {{100, 100, 200, 150, 300, 100}});
			ink.setColor(new PDColor(new float[] {0, 0, 1}, PDDeviceRGB.INSTANCE));
			doc.getPage(0).getAnnotations().add(ink);
			PDAnnotationHighlight highlight = new PDAnnotationHighlight();
			highlight.setRectangle(new PDRectangle(70, 692, 42, 24));
			highlight.setQuadPoints(new float[] {70, 716, 112, 716, 70, 692, 112, 692});
			highlight.setColor(new PDColor(new float[] {1, 1, 0}, PDDeviceRGB.INSTANCE));
			doc.getPage(1).getAnnotations().add(highlight);
			PDAnnotationText note = new PDAnnotationText();
			note.setRectangle(new PDRectangle(300, 500, 20, 20));
			note.setContents("Remember this");
			note.setColor(new PDColor(new float[] {1, 0, 0}, PDDeviceRGB.INSTANCE));
			doc.getPage(2).getAnnotations().add(note);
			doc.save(pdf);
		}
		return pdf;
	}

	/** A finger's tap at the middle of the view, sent through its window; then lets things settle. */
	public static void tap(View view) throws InterruptedException {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		tapAndSettle(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	private static void tapAndSettle(View root, float x, float y) throws InterruptedException {
		tap(root, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lets slides and clicks run
		settle();
	}

	/** A finger put down and lifted at (x, y) of the view. */
	public static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** One finger dragged from (x0, y0) to (x1, y1) in ten moves over the given time, then lifted. */
	public static void drag(View v, float x0, float y0, float x1, float y1, long millis) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int s = 1; s <= 10; s++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * s / 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * s / 10, y0 + (y1 - y0) * s / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Two fingers on a horizontal line through (x, y), moved apart (or together) from one distance to another. */
	public static void pinch(View v, float x, float y, float fromSpan, float toSpan) {
		long t = SystemClock.uptimeMillis();
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		v.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 1, x, y, fromSpan));
		v.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_POINTER_DOWN | second, 2, x, y, fromSpan));
		for (int s = 1; s <= 10; s++) {
			v.dispatchTouchEvent(fingers(t, t + 20 * s, MotionEvent.ACTION_MOVE, 2, x, y, fromSpan + (toSpan - fromSpan) * s / 10));
		}
		v.dispatchTouchEvent(fingers(t, t + 220, MotionEvent.ACTION_POINTER_UP | second, 2, x, y, toSpan));
		v.dispatchTouchEvent(fingers(t, t + 220, MotionEvent.ACTION_UP, 1, x, y, toSpan));
	}

	private static MotionEvent fingers(long down, long time, int action, int count, float x, float y, float span) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + (i == 0 ? -span : span) / 2;
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The rows of a query on the one per-document database, each row's columns joined by '|'. */
	public static List<String> query(String sql, String... args) {
		File[] infos = context().getDir("infos", Context.MODE_PRIVATE).listFiles((dir, name) -> name.endsWith(".info"));
		if (infos.length != 1)
			throw new IllegalStateException(infos.length + " document databases");
		List<String> rows = new ArrayList<>();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(infos[0].getPath(), null, SQLiteDatabase.OPEN_READONLY);
		     Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++)
					row.append(i == 0 ? "" : "|").append(c.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** Fails if the annotating view is scrolled past the end of its content, leaving the screen blank below it. */
	public static void assertContentFillsView(PDFView v) {
		float y = v.getContentOffset().m_y, height = ((ScrollView)v.getContentView()).getContentSize().m_height;
		assertTrue(y + " in " + height, y >= 0 && y + v.getHeight() <= height + 0.5f);
	}

	/** The first view of the type in the tree under root (root included), or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)root).getChildCount(); i++) {
				T found = find(((ViewGroup)root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The button of the toolbar's item at index (pencil, note, highlight, scroll lock, fit width, toolbox). */
	public static View toolbarButton(iAnnotateActivity a, int index) {
		ViewGroup column = find(a.findViewById(R.id.toolbar_fragment), LinearLayout.class);
		return ((ViewGroup)column.getChildAt(index)).getChildAt(0);
	}

	/** The popup window shown last, once the main looper has settled. */
	public static PopupWindow latestPopup() throws InterruptedException {
		settle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	public static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Puts a note with the text at (x, y) of the annotating view, with the toolbar's note tool. */
	public static void addNote(iAnnotateActivity a, float x, float y, String text) throws InterruptedException {
		View view = a.getCurrentAnnotatingView();
		toolbarButton(a, 1).performClick();
		tap(find(view, AnnotationCreatingView.class), x, y);
		View popup = latestPopup().getContentView();
		((EditText)popup.findViewById(R.id.edtTextArea)).setText(text);
		popup.findViewById(R.id.minimize).performClick();
		view.findViewById(R.id.done_button).performClick();
		settle();
	}

	/**
	 * Adds a note to the shown page: the toolbar's second button, the note tool (clicked: the
	 * overlaid action bar covers the top of the toolbar), then a tap on the page between the two
	 * drawers.
	 */
	public static void addNote(iAnnotateActivity a) throws InterruptedException {
		toolbarButton(a, 1).performClick();
		settle();
		View navPanel = a.findViewById(R.id.navpanel_drawer), tools = a.findViewById(R.id.toolbar_drawer);
		tapAndSettle(a.getWindow().getDecorView(), (navPanel.getRight() + tools.getLeft()) / 2f, navPanel.getHeight() / 2f);
	}
}
