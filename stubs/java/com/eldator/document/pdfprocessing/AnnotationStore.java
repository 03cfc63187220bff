/*
 * A stand-in for the native PDF library "PDFProcessing", written for this project: the real
 * library can't be had here. This part moves annotations, bookmarks and the outline between a PDF
 * (through Apache PDFBox) and the app's per-document database, writing the database through the
 * app's own model classes (com.eldator.model.SQLiteEngine and com.eldator.model.APA), so the rows
 * are exactly the ones the app reads and writes itself.
 *
 * How a database row and a PDF object are tied together:
 * - APAPDFObject.pdfObjectID/pdfObjectGeneration hold the PDF object number of the annotation (or
 *   bookmark) dictionary. Write-back saves the PDF incrementally, so object numbers never change.
 * - What write-back writes also gets /NM "ia-<persisted id>-<random>". An object the app still
 *   holds from before a write-back may later be saved again with pdfObjectID -1; the name lets the
 *   next write-back (and import) recognise its annotation instead of adding a second one.
 * - Bookmarks are not PDF annotations; they are kept as dictionaries in the catalog's
 *   /PieceInfo /PDFProcessing /Private /Bookmarks array: /Page, /Frame [x y w h] (fractions of the
 *   displayed page), /Title, /C, /CA, /NM, /M, /F.
 * - This engine takes object ids from its own AUModel_identifier row, PDFProcessingStandIn, so they
 *   never collide with the ids the app's live engine hands out from its row.
 */
package com.eldator.document.pdfprocessing;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.eldator.document.Document;
import com.eldator.document.pdfprocessing.PDFProcessing.CharBox;
import com.eldator.document.pdfprocessing.PDFProcessing.Failure;
import com.eldator.document.pdfprocessing.PDFProcessing.PageGeometry;
import com.eldator.fixedStrings.k;
import com.eldator.model.APA.Annotation;
import com.eldator.model.APA.Bookmark;
import com.eldator.model.APA.Color;
import com.eldator.model.APA.Destination;
import com.eldator.model.APA.Ink;
import com.eldator.model.APA.InternalDestination;
import com.eldator.model.APA.Location;
import com.eldator.model.APA.MarkupAnnotation;
import com.eldator.model.APA.OutlineElement;
import com.eldator.model.APA.PDFObject;
import com.eldator.model.APA.Path;
import com.eldator.model.APA.RGBColor;
import com.eldator.model.APA.Text;
import com.eldator.model.APA.TextArea;
import com.eldator.model.APA.TextMarkup;
import com.eldator.model.ModelObject;
import com.eldator.model.Point;
import com.eldator.model.Rect;
import com.eldator.model.SQLiteEngine;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitHeightDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitRectangleDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitWidthDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Three entry points move data between a PDF and the document database, and each reports 0 or a
 * PDFProcessing error code instead of throwing; the PDF and engine they open are closed in
 * finally. The two imports walk the page /Annots arrays or the bookmark array and use Rows.known
 * to add rows only for objects not yet tied to one; they then let deleteVanished drop clean rows
 * whose object is no longer listed, while the outline tree is deleted and rebuilt whole. writeback
 * reads the dirty rows and uses PdfIndex.find to remove, refill or re-create each dictionary, and
 * saves the PDF to a temporary file beside the original. It then reloads that file through
 * namedObjects to learn the object numbers by /NM, and only after moving it over the original does
 * it clear the dirty flags, save the model and delete the removed rows. Positions are stored as
 * page fractions and converted through PageGeometry in both directions.
 */
final class AnnotationStore
{
  private static final String TAG = "PDFProcessing";
  private static final String ID_CLIENT = "PDFProcessingStandIn";
  private static final int ID_BLOCK = 128;
  private static final Pattern OWN_NAME = Pattern.compile("ia-(\\d+)-[0-9a-f]+");
  private static final COSName PIECE = COSName.getPDFName("PDFProcessing"),
                               BOOKMARKS = COSName.getPDFName("Bookmarks"),
                               PAGE = COSName.getPDFName("Page"),
                               FRAME = COSName.getPDFName("Frame"),
                               TITLE = COSName.getPDFName("Title"),
                               OPEN = COSName.getPDFName("Open");
  private static final int FLAG_PRINT = 4;
  private static final int MAX_OUTLINE_ITEMS = 10000, MAX_OUTLINE_DEPTH = 64;

  private AnnotationStore() {}

  // ---- import of annotations -------------------------------------------------------------------

  static int importAnnotations(String pdfPath, String dbPath, String password, int[] permissionsOut)
  {
    setPermissions(permissionsOut, 0);
    PDDocument doc = null;
    SQLiteEngine engine = null;
    try {
      doc = PDFProcessing.load(pdfPath, password);
      setPermissions(permissionsOut, PDFProcessing.permissions(doc));
      engine = openEngine(dbPath);
      Rows rows = new Rows(engine);
      Set<Integer> inPdf = new HashSet<>();
      List<Annotation> added = new ArrayList<>();
      for (int pageIndex = 0; pageIndex < doc.getNumberOfPages(); ++pageIndex) {
        PDPage page = doc.getPage(pageIndex);
        COSArray annots = page.getCOSObject().getCOSArray(COSName.ANNOTS);
        if (annots == null)
          continue;
        PageGeometry geometry = new PageGeometry(page);
        List<CharBox> pageText = null;
        for (int i = 0; i < annots.size(); ++i) {
          COSBase entry = annots.get(i);
          // Only indirect annotations have an object number to recognise them by next time.
          if (!(entry instanceof COSObject) || !(((COSObject) entry).getObject() instanceof COSDictionary))
            continue;
          COSObject ref = (COSObject) entry;
          COSDictionary dict = (COSDictionary) ref.getObject();
          int number = number(ref);
          inPdf.add(number);
          String subtype = dict.getNameAsString(COSName.SUBTYPE);
          if (!PDFProcessing.isAppDrawnKind(subtype) || rows.known(number, dict))
            continue;
          if (pageText == null && !"Text".equals(subtype) && !"Ink".equals(subtype))
            pageText = PDFProcessing.charactersOnPage(doc, pageIndex);
          Annotation annotation = annotationFromPdf(dict, subtype, pageIndex, geometry, pageText);
          if (annotation == null)
            continue;
          annotation.setPdfObjectID(number);
          annotation.setPdfObjectGeneration(generation(ref));
          engine.addObject(annotation);
          added.add(annotation);
        }
      }
      if (!added.isEmpty() && !engine.saveModel())
        throw new Failure(PDFProcessing.IMPORT_ANNOS_FAILED, "saving imported annotations failed");
      deleteVanished(engine, rows, inPdf, k.FS_APAText, k.FS_APAInk, k.FS_APATextMarkup);
      return 0;
    }
    catch (Failure f) {
      Log.w(TAG, "importAnnotations(" + pdfPath + "): " + f.getMessage());
      return f.code;
    }
    catch (Exception | LinkageError e) {
      Log.w(TAG, "importAnnotations(" + pdfPath + ")", e);
      return PDFProcessing.IMPORT_ANNOS_FAILED;
    }
    finally {
      if (engine != null)
        engine.close();
      PDFProcessing.closeQuietly(doc);
    }
  }

  private static Annotation annotationFromPdf(COSDictionary dict, String subtype, int pageIndex,
                                              PageGeometry geometry, List<CharBox> pageText)
  {
    MarkupAnnotation annotation;
    if ("Text".equals(subtype)) {
      Text note = new Text();
      note.setIconName(iconFor(dict.getNameAsString(COSName.NAME)));
      note.setOpen(dict.getBoolean(OPEN, false));
      annotation = note;
    }
    else if ("Ink".equals(subtype)) {
      COSArray strokes = dict.getCOSArray(COSName.INKLIST);
      if (strokes == null)
        return null;
      Ink ink = new Ink();
      for (int s = 0; s < strokes.size(); ++s) {
        if (!(strokes.getObject(s) instanceof COSArray))
          continue;
        float[] xy = ((COSArray) strokes.getObject(s)).toFloatArray();
        if (xy.length < 2)
          continue;
        Path path = new Path();
        for (int i = 0; i + 1 < xy.length; i += 2) {
          float[] f = geometry.userToFraction(xy[i], xy[i + 1]);
          Location location = new Location();
          location.setLocation(new Point(f[0], f[1]));
          path.addToPoints(location);
        }
        ink.addToPaths(path);
      }
      if (ink.pathsCount() == 0)
        return null;
      ink.setPenWidth(borderWidth(dict));
      annotation = ink;
    }
    else {
      TextMarkup markup = new TextMarkup();
      markup.setTextType(k.fixedStringForString(subtype));
      float[] quads = dict.getCOSArray(COSName.QUADPOINTS) != null
                        ? dict.getCOSArray(COSName.QUADPOINTS).toFloatArray() : new float[0];
      for (int i = 0; i + 7 < quads.length; i += 8) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int j = 0; j < 8; j += 2) {
          float[] f = geometry.userToFraction(quads[i + j], quads[i + j + 1]);
          minX = Math.min(minX, f[0]); maxX = Math.max(maxX, f[0]);
          minY = Math.min(minY, f[1]); maxY = Math.max(maxY, f[1]);
        }
        TextArea area = new TextArea();
        area.setArea(new Rect(minX, minY, maxX - minX, maxY - minY));
        markup.addToAreas(area);
      }
      if (markup.areasCount() == 0) {
        PDRectangle rect = rectOf(dict);
        if (rect == null)
          return null;
        float[] f = geometry.userRectToFraction(rect);
        TextArea area = new TextArea();
        area.setArea(new Rect(f[0], f[1], f[2], f[3]));
        markup.addToAreas(area);
      }
      markup.setMarkupText(textInAreas(pageText, markup, geometry));
      annotation = markup;
    }

    PDRectangle rect = rectOf(dict);
    if (rect != null) {
      float[] f = geometry.userRectToFraction(rect);
      annotation.getRect().update(f[0], f[1], f[2], f[3]);
    }
    else if (annotation instanceof TextMarkup)
      annotation.getRect().update(unionOfAreas((TextMarkup) annotation));
    annotation.setPage(pageIndex);
    annotation.setFlags(dict.getInt(COSName.F, 0));
    annotation.setLastModified(seconds(dict.getDate(COSName.M)));
    annotation.setColor(colorOf(dict, null));
    annotation.setImportedAppearanceStream(dict.containsKey(COSName.AP));
    annotation.setTitle(dict.getString(COSName.T));
    annotation.setSubject(dict.getString(COSName.SUBJ));
    annotation.setContents(dict.getString(COSName.CONTENTS));
    annotation.setCreationStamp(seconds(dict.getDate(COSName.CREATION_DATE)));
    COSDictionary popup = dict.getCOSDictionary(COSName.POPUP);
    annotation.setPopupVisible(popup != null && popup.getBoolean(OPEN, false));
    annotation.setDirty(false);
    annotation.setDeleted(false);
    return annotation;
  }

  /** The page text whose boxes lie in the markup's areas, in reading order. */
  private static String textInAreas(List<CharBox> pageText, TextMarkup markup, PageGeometry geometry)
  {
    if (pageText == null)
      return "";
    StringBuilder text = new StringBuilder();
    boolean gap = false;
    for (CharBox c : pageText) {
      float cx = (c.x0 + c.x1) / 2 / geometry.width, cy = (c.y0 + c.y1) / 2 / geometry.height;
      boolean inside = false;
      for (TextArea area : markup.getAreas()) {
        Rect a = area.getArea();
        if (cx >= a.getX() && cx <= a.getX() + a.getWidth() && cy >= a.getY() && cy <= a.getY() + a.getHeight()) {
          inside = true;
          break;
        }
      }
      if (!inside || Character.isWhitespace(c.c)) {
        gap = gap || text.length() > 0;
        continue;
      }
      if (gap)
        text.append(' ');
      gap = false;
      text.append(c.c);
    }
    return text.toString();
  }

  // ---- import of the outline and the bookmarks -------------------------------------------------

  static int importOutlineAndBookmarks(String pdfPath, String dbPath, String password, int[] permissionsOut)
  {
    setPermissions(permissionsOut, 0);
    PDDocument doc = null;
    SQLiteEngine engine = null;
    try {
      doc = PDFProcessing.load(pdfPath, password);
      setPermissions(permissionsOut, PDFProcessing.permissions(doc));
      engine = openEngine(dbPath);

      // The outline is replaced as a whole: the old tree goes, one new root comes.
      ArrayList<ModelObject> oldOutline = engine.allObjectsOfType(k.FS_APAOutlineElement);
      if (oldOutline == null)
        throw new Failure(PDFProcessing.OUTLINE_IMPORT_FAILED, "reading the old outline failed");
      Map<Integer, ModelObject> doomed = new LinkedHashMap<>();
      for (ModelObject element : oldOutline)
        collectWithParts(doomed, element);
      if (!doomed.isEmpty() && !engine.deleteObjects(new ArrayList<>(doomed.values())))
        throw new Failure(PDFProcessing.OUTLINE_IMPORT_FAILED, "removing the old outline failed");

      OutlineElement root = new OutlineElement();
      root.setIsRoot(true);
      String title = doc.getDocumentInformation().getTitle();
      root.setTitle(title != null ? title : "");
      if (doc.getDocumentCatalog().getDocumentOutline() != null)
        addOutlineChildren(doc, root, doc.getDocumentCatalog().getDocumentOutline(),
                           Collections.newSetFromMap(new IdentityHashMap<>()), 0, 0);
      engine.addObject(root);

      Rows rows = new Rows(engine);
      Set<Integer> inPdf = new HashSet<>();
      COSArray marks = bookmarkArray(doc, false);
      for (int i = 0; marks != null && i < marks.size(); ++i) {
        COSBase entry = marks.get(i);
        if (!(entry instanceof COSObject) || !(((COSObject) entry).getObject() instanceof COSDictionary))
          continue;
        COSObject ref = (COSObject) entry;
        COSDictionary dict = (COSDictionary) ref.getObject();
        int number = number(ref);
        inPdf.add(number);
        if (rows.known(number, dict))
          continue;
        Bookmark bookmark = bookmarkFromPdf(dict, doc.getNumberOfPages());
        bookmark.setPdfObjectID(number);
        bookmark.setPdfObjectGeneration(generation(ref));
        engine.addObject(bookmark);
      }
      if (!engine.saveModel())
        throw new Failure(PDFProcessing.OUTLINE_IMPORT_FAILED, "saving the outline and bookmarks failed");
      deleteVanished(engine, rows, inPdf, k.FS_APABookmark);
      return 0;
    }
    catch (Failure f) {
      Log.w(TAG, "importOutlineAndBookmarks(" + pdfPath + "): " + f.getMessage());
      return f.code;
    }
    catch (Exception | LinkageError e) {
      Log.w(TAG, "importOutlineAndBookmarks(" + pdfPath + ")", e);
      return PDFProcessing.OUTLINE_IMPORT_FAILED;
    }
    finally {
      if (engine != null)
        engine.close();
      PDFProcessing.closeQuietly(doc);
    }
  }

  /** Adds the items below node to parent, in order; returns the running count of items. */
  private static int addOutlineChildren(PDDocument doc, OutlineElement parent, PDOutlineNode node,
                                        Set<COSDictionary> seen, int depth, int count) throws IOException
  {
    for (PDOutlineItem item : node.children()) {
      // A broken outline may loop; each item is taken once.
      if (count >= MAX_OUTLINE_ITEMS || !seen.add(item.getCOSObject()))
        break;
      OutlineElement element = new OutlineElement();
      element.setTitle(item.getTitle() != null ? item.getTitle() : "");
      element.setDestination(destinationOf(doc, item));
      parent.addToChildren(element);
      ++count;
      if (depth < MAX_OUTLINE_DEPTH)
        count = addOutlineChildren(doc, element, item, seen, depth + 1, count);
    }
    return count;
  }

  private static Destination destinationOf(PDDocument doc, PDOutlineItem item) throws IOException
  {
    PDDestination target = item.getDestination();
    PDAction action = item.getAction();
    if (target == null && action instanceof PDActionGoTo)
      target = ((PDActionGoTo) action).getDestination();
    if (target == null && action instanceof PDActionURI && ((PDActionURI) action).getURI() != null) {
      Destination destination = new Destination();
      destination.setUrl(((PDActionURI) action).getURI());
      return destination;
    }
    if (target instanceof PDNamedDestination)
      target = doc.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) target);
    if (!(target instanceof PDPageDestination))
      return null;
    PDPageDestination pageTarget = (PDPageDestination) target;
    int pageIndex = pageTarget.retrievePageNumber();
    if (pageIndex < 0 || pageIndex >= doc.getNumberOfPages())
      return null;

    PageGeometry geometry = new PageGeometry(doc.getPage(pageIndex));
    float left = geometry.left, top = geometry.bottom + geometry.cropHeight;
    float right = geometry.left + geometry.cropWidth, bottom = geometry.bottom;
    k fit;
    if (pageTarget instanceof PDPageXYZDestination) {
      PDPageXYZDestination xyz = (PDPageXYZDestination) pageTarget;
      fit = k.FS_XYZ;
      left = xyz.getLeft() != -1 ? xyz.getLeft() : left;
      top = xyz.getTop() != -1 ? xyz.getTop() : top;
    }
    else if (pageTarget instanceof PDPageFitWidthDestination) {
      PDPageFitWidthDestination fitWidth = (PDPageFitWidthDestination) pageTarget;
      fit = fitWidth.fitBoundingBox() ? k.FS_FitBH : k.FS_FitH;
      top = fitWidth.getTop() != -1 ? fitWidth.getTop() : top;
    }
    else if (pageTarget instanceof PDPageFitHeightDestination) {
      PDPageFitHeightDestination fitHeight = (PDPageFitHeightDestination) pageTarget;
      fit = fitHeight.fitBoundingBox() ? k.FS_FitBV : k.FS_FitV;
      left = fitHeight.getLeft() != -1 ? fitHeight.getLeft() : left;
    }
    else if (pageTarget instanceof PDPageFitRectangleDestination) {
      PDPageFitRectangleDestination box = (PDPageFitRectangleDestination) pageTarget;
      fit = k.FS_FitR;
      left = box.getLeft() != -1 ? box.getLeft() : left;
      top = box.getTop() != -1 ? box.getTop() : top;
      right = box.getRight() != -1 ? box.getRight() : right;
      bottom = box.getBottom() != -1 ? box.getBottom() : bottom;
    }
    else
      fit = (pageTarget instanceof PDPageFitDestination && ((PDPageFitDestination) pageTarget).fitBoundingBox())
              ? k.FS_FitB : k.FS_Fit;

    float[] topLeft = geometry.userToFraction(left, top), bottomRight = geometry.userToFraction(right, bottom);
    InternalDestination spot = new InternalDestination();
    spot.setPage(pageIndex);
    spot.setFitType(fit);
    spot.setTopLeftPt(new Point(clamp(topLeft[0]), clamp(topLeft[1])));
    spot.setBottomRightPt(new Point(clamp(bottomRight[0]), clamp(bottomRight[1])));
    Destination destination = new Destination();
    destination.setInternalSpot(spot);
    return destination;
  }

  private static Bookmark bookmarkFromPdf(COSDictionary dict, int pageCount)
  {
    Bookmark bookmark = new Bookmark();
    bookmark.setPage(Math.max(0, Math.min(dict.getInt(PAGE, 0), pageCount - 1)));
    COSArray frame = dict.getCOSArray(FRAME);
    if (frame != null && frame.size() == 4) {
      float[] f = frame.toFloatArray();
      bookmark.getRect().update(f[0], f[1], f[2], f[3]);
    }
    String title = dict.getString(TITLE);
    bookmark.setName(title != null ? title : "");
    bookmark.setColor(colorOf(dict, new float[] { 1f, 0f, 0f }));
    bookmark.setFlags(dict.getInt(COSName.F, 0));
    bookmark.setLastModified(seconds(dict.getDate(COSName.M)));
    bookmark.setDirty(false);
    bookmark.setDeleted(false);
    return bookmark;
  }

  // ---- write-back ------------------------------------------------------------------------------

  static int writeback(String dbPath, String pdfPath, String password)
  {
    PDDocument doc = null;
    SQLiteEngine engine = null;
    File temp = null;
    try {
      engine = openEngine(dbPath);
      ArrayList<ModelObject> dirty = engine.objectsOfType(k.FS_APAAnnotation, "WHERE dirty=1");
      if (dirty == null)
        throw new Failure(PDFProcessing.WRITEBACK_FAILED, "reading the changed annotations failed");
      if (dirty.isEmpty())
        return 0;

      doc = PDFProcessing.load(pdfPath, password);
      if ((PDFProcessing.permissions(doc) & Document.s_kPermissionsAllowsAnnotation) == 0)
        throw new Failure(PDFProcessing.NOT_ALLOWED, "the PDF does not allow annotating");
      Rows rows = new Rows(engine);
      PdfIndex index = new PdfIndex(doc);

      Map<Annotation, String> written = new LinkedHashMap<>();
      Map<Integer, ModelObject> doomed = new LinkedHashMap<>();
      List<Annotation> untouched = new ArrayList<>();
      boolean pdfChanged = false;
      for (ModelObject object : dirty) {
        if (!(object instanceof Annotation))
          continue;
        Annotation annotation = (Annotation) object;
        boolean isBookmark = annotation instanceof Bookmark;
        Placed target = index.find(annotation, isBookmark, rows);
        if (annotation.getDeleted()) {
          if (target != null) {
            target.remove();
            pdfChanged = true;
          }
          collectWithParts(doomed, annotation);
          continue;
        }
        String subtype = subtypeOf(annotation);
        if (subtype == null || annotation.getPage() < 0 || annotation.getPage() >= doc.getNumberOfPages()) {
          // Nothing this stand-in can put in a PDF: recorded as handled so it is not retried forever.
          untouched.add(annotation);
          continue;
        }
        COSDictionary dict;
        if (target != null && (isBookmark || target.page == annotation.getPage()))
          dict = target.dict;
        else {
          if (target != null)
            target.remove();
          dict = new COSDictionary();
          if (isBookmark)
            bookmarkArray(doc, true).add(dict);
          else
            annotsOf(doc.getPage(annotation.getPage())).add(dict);
        }
        String name = "ia-" + annotation.getPersistedId() + "-" + Integer.toHexString(ThreadLocalRandom.current().nextInt());
        if (isBookmark) {
          fillBookmark(dict, (Bookmark) annotation, name);
          touchPieceInfo(doc);
        }
        else
          fillAnnotation(doc, dict, annotation, subtype, name);
        written.put(annotation, name);
        pdfChanged = true;
      }

      if (pdfChanged) {
        File pdfFile = new File(pdfPath).getAbsoluteFile();
        temp = File.createTempFile(".pdfprocessing-", ".tmp", pdfFile.getParentFile());
        try (OutputStream out = new FileOutputStream(temp)) {
          // Incremental: the original bytes stay, object numbers and encryption are kept.
          doc.saveIncremental(out);
        }
        PDFProcessing.closeQuietly(doc);
        doc = null;
        // Reading the new file back checks it and tells the object numbers of what was written.
        Map<String, int[]> numbers = namedObjects(temp, password);
        for (Map.Entry<Annotation, String> entry : written.entrySet()) {
          int[] number = numbers.get(entry.getValue());
          if (number == null)
            throw new Failure(PDFProcessing.WRITEBACK_FAILED, "written object not found: " + entry.getValue());
          entry.getKey().setPdfObjectID(number[0]);
          entry.getKey().setPdfObjectGeneration(number[1]);
        }
        try {
          Files.move(temp.toPath(), pdfFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        catch (AtomicMoveNotSupportedException e) {
          Files.move(temp.toPath(), pdfFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        temp = null;
      }

      for (Annotation annotation : written.keySet())
        annotation.setDirty(false);
      for (Annotation annotation : untouched)
        annotation.setDirty(false);
      if (!engine.saveModel())
        throw new Failure(PDFProcessing.WRITEBACK_FAILED, "recording the write-back failed");
      if (!doomed.isEmpty() && !engine.deleteObjects(new ArrayList<>(doomed.values())))
        throw new Failure(PDFProcessing.WRITEBACK_FAILED, "removing deleted annotations failed");
      return 0;
    }
    catch (Failure f) {
      Log.w(TAG, "writeback(" + pdfPath + "): " + f.getMessage());
      return f.code;
    }
    catch (Exception | LinkageError e) {
      Log.w(TAG, "writeback(" + pdfPath + ")", e);
      return PDFProcessing.WRITEBACK_FAILED;
    }
    finally {
      if (temp != null)
        temp.delete();
      if (engine != null)
        engine.close();
      PDFProcessing.closeQuietly(doc);
    }
  }

  /** The PDF subtype for a row, or null for a kind this stand-in does not write. */
  private static String subtypeOf(Annotation annotation)
  {
    if (annotation instanceof Bookmark)
      return "Bookmark";
    if (annotation instanceof Text)
      return "Text";
    if (annotation instanceof Ink)
      return ((Ink) annotation).pathsCount() > 0 ? "Ink" : null;
    if (annotation instanceof TextMarkup) {
      TextMarkup markup = (TextMarkup) annotation;
      k type = markup.getTextType();
      boolean known = type == k.FS_Highlight || type == k.FS_Underline || type == k.FS_StrikeOut;
      return known && markup.areasCount() > 0 ? type.toString() : null;
    }
    return null;
  }

  private static void fillAnnotation(PDDocument doc, COSDictionary dict, Annotation annotation,
                                     String subtype, String name) throws IOException
  {
    PDPage page = doc.getPage(annotation.getPage());
    PageGeometry geometry = new PageGeometry(page);
    Rect r = annotation.getRect();
    dict.setItem(COSName.TYPE, COSName.ANNOT);
    dict.setName(COSName.SUBTYPE, subtype);
    dict.setItem(COSName.RECT, geometry.fractionRectToUser(r.getX(), r.getY(), r.getWidth(), r.getHeight()).getCOSArray());
    dict.setItem(COSName.P, page.getCOSObject());
    dict.setString(COSName.NM, name);
    dict.setDate(COSName.M, calendar(annotation.getLastModified()));
    dict.setInt(COSName.F, annotation.getFlags() != 0 ? annotation.getFlags() : FLAG_PRINT);
    setColor(dict, annotation.getColor());
    dict.removeItem(COSName.AP);

    MarkupAnnotation markup = (MarkupAnnotation) annotation;
    setText(dict, COSName.T, markup.getTitle());
    setText(dict, COSName.SUBJ, markup.getSubject());
    setText(dict, COSName.CONTENTS, markup.getContents());
    if (markup.getCreationStamp() > 0)
      dict.setDate(COSName.CREATION_DATE, calendar(markup.getCreationStamp()));

    if (annotation instanceof Text) {
      Text note = (Text) annotation;
      dict.setName(COSName.NAME, note.getIconName() != null ? note.getIconName().toString() : "Comment");
      dict.setBoolean(OPEN, note.getOpen());
    }
    else if (annotation instanceof Ink) {
      Ink ink = (Ink) annotation;
      COSArray strokes = new COSArray();
      for (Path path : ink.getPaths()) {
        COSArray stroke = new COSArray();
        for (int i = 0; i < path.pointsCount(); ++i) {
          Point p = path.points(i).getLocation();
          float[] u = geometry.fractionToUser(p.getX(), p.getY());
          stroke.add(new COSFloat(u[0]));
          stroke.add(new COSFloat(u[1]));
        }
        strokes.add(stroke);
      }
      dict.setItem(COSName.INKLIST, strokes);
      COSDictionary border = new COSDictionary();
      border.setItem(COSName.TYPE, COSName.BORDER);
      border.setFloat(COSName.W, ink.getPenWidth() > 0 ? ink.getPenWidth() : 1f);
      border.setName(COSName.S, "S");
      dict.setItem(COSName.BS, border);
      dict.removeItem(COSName.BORDER);
    }
    else if (annotation instanceof TextMarkup) {
      COSArray quads = new COSArray();
      for (TextArea area : ((TextMarkup) annotation).getAreas()) {
        Rect a = area.getArea();
        // Upper left, upper right, lower left, lower right of the area as displayed.
        float[][] corners = { geometry.fractionToUser(a.getX(), a.getY()),
                              geometry.fractionToUser(a.getX() + a.getWidth(), a.getY()),
                              geometry.fractionToUser(a.getX(), a.getY() + a.getHeight()),
                              geometry.fractionToUser(a.getX() + a.getWidth(), a.getY() + a.getHeight()) };
        for (float[] c : corners) {
          quads.add(new COSFloat(c[0]));
          quads.add(new COSFloat(c[1]));
        }
      }
      dict.setItem(COSName.QUADPOINTS, quads);
    }
    // PDFBox draws the appearance stream every reader shows.
    PDAnnotation.createAnnotation(dict).constructAppearances(doc);
  }

  private static void fillBookmark(COSDictionary dict, Bookmark bookmark, String name)
  {
    Rect r = bookmark.getRect();
    dict.setInt(PAGE, bookmark.getPage());
    COSArray frame = new COSArray();
    for (float f : new float[] { r.getX(), r.getY(), r.getWidth(), r.getHeight() })
      frame.add(new COSFloat(f));
    dict.setItem(FRAME, frame);
    setText(dict, TITLE, bookmark.getName());
    dict.setString(COSName.NM, name);
    dict.setDate(COSName.M, calendar(bookmark.getLastModified()));
    dict.setInt(COSName.F, bookmark.getFlags());
    setColor(dict, bookmark.getColor());
  }

  // ---- the PDF side ----------------------------------------------------------------------------

  /** An annotation or bookmark dictionary found in the PDF, with where it is listed. */
  private static final class Placed
  {
    final int number, page;
    final COSDictionary dict;
    final COSArray container;

    Placed(int number, int page, COSDictionary dict, COSArray container)
    {
      this.number = number;
      this.page = page;
      this.dict = dict;
      this.container = container;
    }

    /** Takes the dictionary (and an annotation's popup) out of its list. */
    void remove()
    {
      COSDictionary popup = dict.getCOSDictionary(COSName.POPUP);
      for (int i = container.size() - 1; i >= 0; --i) {
        COSBase item = container.getObject(i);
        if (item == dict || (popup != null && item == popup))
          container.remove(i);
      }
    }
  }

  /** The annotations and bookmarks of a PDF by object number, and the ones this stand-in named. */
  private static final class PdfIndex
  {
    final Map<Integer, Placed> annotations = new HashMap<>(), bookmarks = new HashMap<>();
    final Map<Integer, Placed> ownAnnotations = new HashMap<>(), ownBookmarks = new HashMap<>();

    PdfIndex(PDDocument doc)
    {
      for (int pageIndex = 0; pageIndex < doc.getNumberOfPages(); ++pageIndex) {
        COSArray annots = doc.getPage(pageIndex).getCOSObject().getCOSArray(COSName.ANNOTS);
        add(annots, pageIndex, annotations, ownAnnotations);
      }
      add(bookmarkArray(doc, false), -1, bookmarks, ownBookmarks);
    }

    private static void add(COSArray list, int page, Map<Integer, Placed> byNumber, Map<Integer, Placed> byOwnId)
    {
      for (int i = 0; list != null && i < list.size(); ++i) {
        COSBase entry = list.get(i);
        if (!(entry instanceof COSObject) || !(((COSObject) entry).getObject() instanceof COSDictionary))
          continue;
        COSObject ref = (COSObject) entry;
        Placed placed = new Placed(number(ref), page, (COSDictionary) ref.getObject(), list);
        byNumber.put(placed.number, placed);
        int ownId = ownId(placed.dict);
        if (ownId > 0)
          byOwnId.put(ownId, placed);
      }
    }

    /** By the recorded object number, else by the name this stand-in gave it if no other row owns it. */
    Placed find(Annotation annotation, boolean isBookmark, Rows rows)
    {
      Placed placed = (isBookmark ? bookmarks : annotations).get(annotation.getPdfObjectID());
      if (placed != null && annotation.getPdfObjectID() > 0)
        return placed;
      placed = (isBookmark ? ownBookmarks : ownAnnotations).get(annotation.getPersistedId());
      if (placed == null)
        return null;
      Integer owner = rows.ownerOf(placed.number);
      return owner == null || owner == annotation.getPersistedId() ? placed : null;
    }
  }

  private static COSArray annotsOf(PDPage page)
  {
    COSArray annots = page.getCOSObject().getCOSArray(COSName.ANNOTS);
    if (annots == null) {
      annots = new COSArray();
      page.getCOSObject().setItem(COSName.ANNOTS, annots);
    }
    return annots;
  }

  /** Catalog /PieceInfo /PDFProcessing /Private /Bookmarks, made on demand. */
  private static COSArray bookmarkArray(PDDocument doc, boolean create)
  {
    COSDictionary data = pieceData(doc, create);
    if (data == null)
      return null;
    COSArray marks = data.getCOSArray(BOOKMARKS);
    if (marks == null && create) {
      marks = new COSArray();
      data.setItem(BOOKMARKS, marks);
    }
    return marks;
  }

  private static COSDictionary pieceData(PDDocument doc, boolean create)
  {
    COSDictionary dict = doc.getDocumentCatalog().getCOSObject();
    for (COSName key : new COSName[] { COSName.PIECE_INFO, PIECE, COSName.PRIVATE }) {
      COSDictionary child = dict.getCOSDictionary(key);
      if (child == null) {
        if (!create)
          return null;
        child = new COSDictionary();
        dict.setItem(key, child);
      }
      dict = child;
    }
    return dict;
  }

  private static void touchPieceInfo(PDDocument doc)
  {
    COSDictionary pieceInfo = doc.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.PIECE_INFO);
    COSDictionary piece = pieceInfo != null ? pieceInfo.getCOSDictionary(PIECE) : null;
    if (piece != null)
      piece.setDate(COSName.LAST_MODIFIED, Calendar.getInstance());
  }

  /** /NM -> {object number, generation} for the annotations and bookmarks of a saved PDF. */
  private static Map<String, int[]> namedObjects(File pdf, String password) throws Failure
  {
    Map<String, int[]> result = new HashMap<>();
    PDDocument doc = PDFProcessing.load(pdf.getPath(), password);
    try {
      List<COSArray> lists = new ArrayList<>();
      for (int pageIndex = 0; pageIndex < doc.getNumberOfPages(); ++pageIndex)
        lists.add(doc.getPage(pageIndex).getCOSObject().getCOSArray(COSName.ANNOTS));
      lists.add(bookmarkArray(doc, false));
      for (COSArray list : lists) {
        for (int i = 0; list != null && i < list.size(); ++i) {
          COSBase entry = list.get(i);
          if (entry instanceof COSObject && ((COSObject) entry).getObject() instanceof COSDictionary) {
            String name = ((COSDictionary) ((COSObject) entry).getObject()).getString(COSName.NM);
            if (name != null)
              result.put(name, new int[] { number((COSObject) entry),
                                           generation((COSObject) entry) });
          }
        }
      }
    }
    finally {
      PDFProcessing.closeQuietly(doc);
    }
    return result;
  }

  /** The persisted id in a name this stand-in wrote, or 0. */
  private static int ownId(COSDictionary dict)
  {
    String name = dict.getString(COSName.NM);
    Matcher m = name != null ? OWN_NAME.matcher(name) : null;
    if (m == null || !m.matches())
      return 0;
    try {
      return Integer.parseInt(m.group(1));
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }

  private static PDRectangle rectOf(COSDictionary dict)
  {
    COSArray rect = dict.getCOSArray(COSName.RECT);
    return rect != null && rect.size() == 4 ? new PDRectangle(rect) : null;
  }

  private static float borderWidth(COSDictionary dict)
  {
    COSDictionary bs = dict.getCOSDictionary(COSName.BS);
    if (bs != null)
      return bs.getFloat(COSName.W, 1f);
    COSArray border = dict.getCOSArray(COSName.BORDER);
    if (border != null && border.size() >= 3 && border.getObject(2) instanceof COSNumber)
      return ((COSNumber) border.getObject(2)).floatValue();
    return 1f;
  }

  private static k iconFor(String name)
  {
    if (name != null) {
      switch (name) {
        case "Comment": return k.FS_Comment;
        case "Key": return k.FS_Key;
        case "Help": return k.FS_Help;
        case "NewParagraph": return k.FS_NewParagraph;
        case "Paragraph": return k.FS_Paragraph;
        case "Insert": return k.FS_Insert;
        default: break;
      }
    }
    return k.FS_Note;
  }

  /** /C (gray, RGB or CMYK) and /CA as an RGB colour with alpha; fallback when /C is absent. */
  private static Color colorOf(COSDictionary dict, float[] fallback)
  {
    COSArray c = dict.getCOSArray(COSName.C);
    float[] v = c != null ? c.toFloatArray() : new float[0];
    float red, green, blue;
    if (v.length == 1)
      red = green = blue = v[0];
    else if (v.length == 3) {
      red = v[0]; green = v[1]; blue = v[2];
    }
    else if (v.length == 4) {
      red = (1 - v[0]) * (1 - v[3]); green = (1 - v[1]) * (1 - v[3]); blue = (1 - v[2]) * (1 - v[3]);
    }
    else if (fallback != null) {
      red = fallback[0]; green = fallback[1]; blue = fallback[2];
    }
    else
      return null;
    RGBColor rgb = new RGBColor();
    rgb.setRed(clamp(red));
    rgb.setGreen(clamp(green));
    rgb.setBlue(clamp(blue));
    rgb.setAlpha(clamp(dict.getFloat(COSName.CA, 1f)));
    Color color = new Color();
    color.setColorType(k.FS_RGB);
    color.setRgbColor(rgb);
    return color;
  }

  private static void setColor(COSDictionary dict, Color color)
  {
    if (color == null) {
      dict.removeItem(COSName.C);
      dict.removeItem(COSName.CA);
      return;
    }
    float red, green, blue, alpha;
    RGBColor rgb = color.getRgbColor();
    if (color.getColorType() == k.FS_RGB && rgb != null) {
      red = rgb.getRed(); green = rgb.getGreen(); blue = rgb.getBlue(); alpha = rgb.getAlpha();
    }
    else {
      int argb = color.androidColor();
      alpha = (argb >>> 24) / 255f; red = ((argb >> 16) & 0xff) / 255f;
      green = ((argb >> 8) & 0xff) / 255f; blue = (argb & 0xff) / 255f;
    }
    COSArray c = new COSArray();
    c.add(new COSFloat(clamp(red)));
    c.add(new COSFloat(clamp(green)));
    c.add(new COSFloat(clamp(blue)));
    dict.setItem(COSName.C, c);
    // A colour without alpha would make the annotation invisible; it is written opaque instead.
    dict.setFloat(COSName.CA, alpha > 0 ? clamp(alpha) : 1f);
  }

  private static void setText(COSDictionary dict, COSName key, String value)
  {
    if (value == null)
      dict.removeItem(key);
    else
      dict.setString(key, value);
  }

  // ---- the database side -----------------------------------------------------------------------

  /**
   * The app's own engine on the document's database, drawing ids from this stand-in's own client
   * row. SQLiteEngine has no setter for its client name, hence the reflection; without it the
   * import would hand out ids the app's live engine is about to use, so it fails instead.
   *
   * The client row is put in place before setup(): SQLiteEngine.doAcquireNewObjectIdentifiers
   * computes "MAX(maxId)+1" for a new client but only uses it when it is 0, so a second client's
   * first block would start at 0, inside the app's block. The row made here starts past every
   * block and every stored id; the engine then continues from it as from any existing row.
   */
  private static SQLiteEngine openEngine(String dbPath) throws Failure
  {
    Context context = new ContextWrapper(null) {
      @Override
      public File getDatabasePath(String name)
      {
        return new File(name);
      }
    };
    SQLiteEngine engine = new SQLiteEngine(context, dbPath);
    try {
      Field client = SQLiteEngine.class.getDeclaredField("m_clientIdentifier");
      client.setAccessible(true);
      client.set(engine, ID_CLIENT);
      SQLiteDatabase db = engine.database();
      if (hasTable(db, "AUModel_identifier") && hasTable(db, "AUModel_object"))
        db.execSQL("INSERT INTO AUModel_identifier (client, minId, maxId)"
                   + " SELECT ?, top + 1, top + ? FROM (SELECT MAX(IFNULL((SELECT MAX(maxId) FROM AUModel_identifier), 0),"
                   + " IFNULL((SELECT MAX(iid) FROM AUModel_object), 0)) AS top)",
                   new Object[] { ID_CLIENT, ID_BLOCK });
    }
    catch (ReflectiveOperationException | RuntimeException e) {
      engine.close();
      throw new Failure(PDFProcessing.DB_INIT_FAILED, "cannot set up the id client: " + e);
    }
    engine.addModel(new com.eldator.model.APA.DataModel());
    engine.addModel(new com.eldator.model.API.DataModel());
    if (!engine.setup()) {
      engine.close();
      throw new Failure(PDFProcessing.DB_INIT_FAILED, "database setup failed for " + dbPath);
    }
    return engine;
  }

  private static boolean hasTable(SQLiteDatabase db, String table)
  {
    try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[] { table })) {
      return c.moveToFirst();
    }
  }

  /** Every annotation row (bookmarks included) with its PDF object number and state. */
  private static final class Rows
  {
    static final class Row
    {
      int id, pdfObject;
      String type;
      boolean dirty, deleted;
    }

    final List<Row> all = new ArrayList<>();
    final Map<Integer, Row> byId = new HashMap<>();
    final Map<Integer, Integer> ownerByPdfObject = new HashMap<>();

    Rows(SQLiteEngine engine)
    {
      try (Cursor c = engine.database().rawQuery(
             "SELECT a.IID, o.type, p.pdfObjectID, a.dirty, a.deleted FROM APAAnnotation a"
             + " JOIN APAPDFObject p ON p.IID = a.IID JOIN AUModel_object o ON o.iid = a.IID", null)) {
        while (c.moveToNext()) {
          Row row = new Row();
          row.id = c.getInt(0);
          row.type = c.getString(1);
          row.pdfObject = c.getInt(2);
          row.dirty = c.getInt(3) != 0;
          row.deleted = c.getInt(4) != 0;
          all.add(row);
          byId.put(row.id, row);
          if (row.pdfObject > 0)
            ownerByPdfObject.put(row.pdfObject, row.id);
        }
      }
    }

    Integer ownerOf(int pdfObject)
    {
      return ownerByPdfObject.get(pdfObject);
    }

    /**
     * Whether a PDF object already has its row: one recording its number, or the row its
     * stand-in name points at while that row has no number yet (written by an object the app
     * still held from before the write-back).
     */
    boolean known(int pdfObject, COSDictionary dict)
    {
      if (ownerByPdfObject.containsKey(pdfObject))
        return true;
      Row own = byId.get(ownId(dict));
      return own != null && own.pdfObject <= 0;
    }
  }

  /** Deletes clean rows of the given kinds whose PDF object is gone; changed rows stay. */
  private static void deleteVanished(SQLiteEngine engine, Rows rows, Set<Integer> inPdf, k... kinds) throws Failure
  {
    Set<String> types = new HashSet<>();
    for (k kind : kinds)
      types.add(kind.toString());
    Map<Integer, ModelObject> doomed = new LinkedHashMap<>();
    for (Rows.Row row : rows.all) {
      if (types.contains(row.type) && row.pdfObject > 0 && !row.dirty && !row.deleted && !inPdf.contains(row.pdfObject)) {
        ModelObject object = engine.objectForId(row.id);
        if (object != null)
          collectWithParts(doomed, object);
      }
    }
    if (!doomed.isEmpty() && !engine.deleteObjects(new ArrayList<>(doomed.values())))
      throw new Failure(PDFProcessing.ERROR, "removing vanished rows failed");
  }

  /** The object and the objects only it refers to (colour, paths and points, areas, destination). */
  private static void collectWithParts(Map<Integer, ModelObject> into, ModelObject object)
  {
    if (object == null || object.getPersistedId() == 0 || into.containsKey(object.getPersistedId()))
      return;
    into.put(object.getPersistedId(), object);
    if (object instanceof PDFObject && ((PDFObject) object).getColor() != null) {
      Color color = ((PDFObject) object).getColor();
      collectWithParts(into, color);
      collectWithParts(into, color.getRgbColor());
      collectWithParts(into, color.getCmykColor());
      collectWithParts(into, color.getBwColor());
    }
    if (object instanceof Ink && ((Ink) object).getPaths() != null) {
      for (Path path : ((Ink) object).getPaths()) {
        collectWithParts(into, path);
        if (path.getPoints() != null)
          for (Location location : path.getPoints())
            collectWithParts(into, location);
      }
    }
    if (object instanceof TextMarkup && ((TextMarkup) object).getAreas() != null)
      for (TextArea area : ((TextMarkup) object).getAreas())
        collectWithParts(into, area);
    if (object instanceof OutlineElement && ((OutlineElement) object).getDestination() != null) {
      Destination destination = ((OutlineElement) object).getDestination();
      collectWithParts(into, destination);
      collectWithParts(into, destination.getInternalSpot());
    }
  }

  // ---- small helpers ---------------------------------------------------------------------------

  private static int number(COSObject ref)
  {
    return (int) ref.getKey().getNumber();
  }

  private static int generation(COSObject ref)
  {
    return ref.getKey().getGeneration();
  }

  private static void setPermissions(int[] permissionsOut, int permissions)
  {
    if (permissionsOut != null && permissionsOut.length > 0)
      permissionsOut[0] = permissions;
  }

  private static int seconds(Calendar calendar)
  {
    return calendar != null ? (int) (calendar.getTimeInMillis() / 1000) : 0;
  }

  private static Calendar calendar(int seconds)
  {
    Calendar calendar = Calendar.getInstance();
    if (seconds > 0)
      calendar.setTimeInMillis(seconds * 1000L);
    return calendar;
  }

  private static float clamp(float v)
  {
    return Float.isNaN(v) ? 0f : Math.max(0f, Math.min(1f, v));
  }

  private static Rect unionOfAreas(TextMarkup markup)
  {
    float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
    for (TextArea area : markup.getAreas()) {
      Rect a = area.getArea();
      minX = Math.min(minX, a.getX());
      minY = Math.min(minY, a.getY());
      maxX = Math.max(maxX, a.getX() + a.getWidth());
      maxY = Math.max(maxY, a.getY() + a.getHeight());
    }
    return new Rect(minX, minY, maxX - minX, maxY - minY);
  }
}
