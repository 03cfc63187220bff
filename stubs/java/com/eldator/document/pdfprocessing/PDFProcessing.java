/*
 * A stand-in for the native PDF library "PDFProcessing", written for this project: the real
 * library can't be had here. stubs/native/PDFProcessing.c hands each native method of
 * com.eldator.document.Document to the static method of the same name below; the work is done
 * with Apache PDFBox. The database side (import and write-back) is in AnnotationStore.
 *
 * Units: page sizes and text boxes are PDF points of the page as displayed (crop box, page
 * rotation applied), origin top-left, y downward. Every error is one of Document's negative codes.
 */
package com.eldator.document.pdfprocessing;

import android.graphics.Bitmap;
import android.util.Log;

import com.eldator.document.Document;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class PDFProcessing
{
  private static final String TAG = "PDFProcessing";

  // The values of Document's private s_PDFProcessingErrorCode_* constants.
  static final int ERROR = Integer.MIN_VALUE,
                   NOT_ALLOWED = -2147483136,
                   BAD_HANDLE = -2147483644,
                   BAD_PAGE_INDEX = -2147483640,
                   FILE_NOT_FOUND = -2147483646,
                   INVALID_PDF = -2147450880,
                   PASSWORD_FAILED = -2147483520,
                   OUTLINE_IMPORT_FAILED = -2147467264,
                   IMPORT_ANNOS_FAILED = -2147483392,
                   WRITEBACK_FAILED = -2147482624,
                   DB_INIT_FAILED = -2147483616;


  private PDFProcessing() {}

  /** One open document. Every use holds its monitor, so a close waits for a running call. */
  private static final class OpenFile
  {
    final PDDocument doc;
    final PDFRenderer renderer;
    boolean closed;

    OpenFile(PDDocument doc)
    {
      this.doc = doc;
      renderer = new PDFRenderer(doc);
      // The app draws these kinds itself from its database; rendering them too would show them twice.
      renderer.setAnnotationsFilter(annotation -> !isAppDrawnKind(annotation.getSubtype()));
    }
  }

  private static final Map<Integer, OpenFile> s_files = new ConcurrentHashMap<>();
  private static final AtomicInteger s_nextHandle = new AtomicInteger(0);

  /** The annotation subtypes the app keeps in its database and draws itself. */
  static boolean isAppDrawnKind(String subtype)
  {
    return "Text".equals(subtype) || "Ink".equals(subtype) || "Highlight".equals(subtype)
        || "Underline".equals(subtype) || "StrikeOut".equals(subtype);
  }

  // ---- library and files ---------------------------------------------------------------------

  /** Nothing to set up: everything is created on first use, so Init/Release may cycle freely. */
  public static void jniInitializeLibrary(String tmpPath)
  {
  }

  /** Document releases the library only when no document is open; open handles are kept anyway. */
  public static void jniReleaseLibrary()
  {
  }

  public static int jniOpenFile(String pdfPath, String password)
  {
    try {
      PDDocument doc = load(pdfPath, password);
      int handle = s_nextHandle.getAndIncrement() & Integer.MAX_VALUE;
      s_files.put(handle, new OpenFile(doc));
      return handle;
    }
    catch (Failure f) {
      return f.code;
    }
  }

  public static void jniCloseFile(int handle)
  {
    OpenFile file = s_files.remove(handle);
    if (file != null) {
      synchronized (file) {
        file.closed = true;
        closeQuietly(file.doc);
      }
    }
  }

  public static int jniGetNumPages(int handle)
  {
    OpenFile file = s_files.get(handle);
    if (file == null)
      return BAD_HANDLE;
    synchronized (file) {
      return file.closed ? BAD_HANDLE : file.doc.getNumberOfPages();
    }
  }

  public static int jniGetPageSize(int handle, int pageIndex, float[] sizeOut)
  {
    return onPage(handle, pageIndex, (file, page) -> {
      PageGeometry geometry = new PageGeometry(page);
      sizeOut[0] = geometry.width;
      sizeOut[1] = geometry.height;
      return 0;
    });
  }

  public static int jniLoadPage(int handle, int pageIndex)
  {
    return onPage(handle, pageIndex, (file, page) -> 0);
  }

  public static void jniDumpPagesOutOfRange(int handle, int first, int count, int maxCached)
  {
  }

  // ---- drawing ---------------------------------------------------------------------------------

  /**
   * Fills the bitmap with the tile (x0,y0)-(x1,y1) of the page drawn at pageW x pageH pixels: white
   * first, then the page content scaled to that size and shifted by the tile's top-left corner.
   */
  public static int jniDrawPagePatch(int handle, int pageIndex, Bitmap bitmap, int pageW, int pageH,
                                     int x0, int y0, int x1, int y1)
  {
    return onPage(handle, pageIndex, (file, page) -> {
      int width = bitmap.getWidth(), height = bitmap.getHeight();
      PageGeometry geometry = new PageGeometry(page);
      if (width <= 0 || height <= 0 || pageW <= 0 || pageH <= 0)
        return ERROR;
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      try {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setBackground(Color.WHITE); // PDFBox clears the page area with the background colour
        g.setClip(0, 0, width, height);
        g.translate(-Math.min(x0, x1), -Math.min(y0, y1));
        file.renderer.renderPageToGraphics(pageIndex, g, pageW / geometry.width, pageH / geometry.height);
      }
      finally {
        g.dispose();
      }
      int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
      bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
      return 0;
    });
  }

  /** Writes the page as a PNG of (page size x scale) pixels at path. */
  public static int jniGeneratePNG(int handle, int pageIndex, float scale, String path)
  {
    return onPage(handle, pageIndex, (file, page) -> {
      if (!(scale > 0))
        return ERROR;
      BufferedImage image = file.renderer.renderImage(pageIndex, scale, ImageType.RGB);
      File target = new File(path);
      File folder = target.getAbsoluteFile().getParentFile();
      if (folder != null)
        folder.mkdirs();
      // Written beside the target and renamed, so a reader never sees half a file.
      File partial = new File(target.getPath() + ".part");
      if (!ImageIO.write(image, "png", partial) || !partial.renameTo(target)) {
        partial.delete();
        return ERROR;
      }
      return 0;
    });
  }

  // ---- text ------------------------------------------------------------------------------------

  /**
   * {code, x0, y0, x1, y1} per character, in whole points (boxes rounded outwards, never empty).
   * Words are separated by one ' ' and every line ends with '\n', each with its own box.
   */
  public static int[] jniGetTextOnPage(int handle, int pageIndex)
  {
    final int[][] result = new int[1][];
    int code = onPage(handle, pageIndex, (file, page) -> {
      List<CharBox> chars = charactersOnPage(file.doc, pageIndex);
      int[] out = new int[chars.size() * 5];
      int i = 0;
      for (CharBox c : chars) {
        int left = (int) Math.floor(c.x0), top = (int) Math.floor(c.y0);
        out[i++] = c.c;
        out[i++] = left;
        out[i++] = top;
        out[i++] = Math.max((int) Math.ceil(c.x1), left + 1);
        out[i++] = Math.max((int) Math.ceil(c.y1), top + 1);
      }
      result[0] = out;
      return 0;
    });
    return code == 0 ? result[0] : null;
  }

  /** One character of page text with its box in displayed page points. */
  static final class CharBox
  {
    final char c;
    final float x0, y0, x1, y1;

    CharBox(char c, float x0, float y0, float x1, float y1)
    {
      this.c = c;
      this.x0 = x0;
      this.y0 = y0;
      this.x1 = x1;
      this.y1 = y1;
    }
  }

  /** The text of one page (0-based) in reading order, with ' ' and '\n' as described above. */
  static List<CharBox> charactersOnPage(PDDocument doc, int pageIndex) throws IOException
  {
    TextCollector collector = new TextCollector();
    collector.setSortByPosition(true);
    collector.setStartPage(pageIndex + 1);
    collector.setEndPage(pageIndex + 1);
    collector.writeText(doc, Writer.nullWriter());
    collector.endLine();
    return collector.chars;
  }

  private static final class TextCollector extends PDFTextStripper
  {
    final List<CharBox> chars = new ArrayList<>();
    private CharBox m_last;          // last glyph of the current line, null at a line start
    private boolean m_spacePending;

    @Override
    protected void writeString(String text, List<TextPosition> positions)
    {
      for (TextPosition position : positions) {
        String unicode = position.getUnicode();
        if (unicode == null || unicode.isEmpty())
          continue;
        if (unicode.isBlank()) {
          m_spacePending = m_last != null;
          continue;
        }
        float size = position.getFontSizeInPt();
        if (!(size > 0))
          size = Math.max(position.getHeight(), 1f);
        float ascent = 0.8f, descent = 0.2f;
        PDFontDescriptor descriptor = position.getFont() != null ? position.getFont().getFontDescriptor() : null;
        if (descriptor != null) {
          if (descriptor.getAscent() > 0 && descriptor.getAscent() <= 1500)
            ascent = descriptor.getAscent() / 1000f;
          if (descriptor.getDescent() < 0 && descriptor.getDescent() >= -1000)
            descent = -descriptor.getDescent() / 1000f;
        }
        float x = position.getX(), baseline = position.getY();
        float width = Math.max(position.getWidth(), 0.1f);
        float top = baseline - ascent * size, bottom = baseline + descent * size;
        if (m_spacePending && m_last != null) {
          // The gap between the words, at least a point wide.
          float left = m_last.x1, right = Math.max(x, left + 1f);
          chars.add(new CharBox(' ', left, Math.min(top, m_last.y0), right, Math.max(bottom, m_last.y1)));
        }
        m_spacePending = false;
        float step = width / unicode.length();
        for (int i = 0; i < unicode.length(); ++i) {
          m_last = new CharBox(unicode.charAt(i), x + i * step, top, x + (i + 1) * step, bottom);
          chars.add(m_last);
        }
      }
    }

    @Override
    protected void writeWordSeparator()
    {
      m_spacePending = m_last != null;
    }

    @Override
    protected void writeLineSeparator()
    {
      endLine();
    }

    void endLine()
    {
      if (m_last != null)
        chars.add(new CharBox('\n', m_last.x1, m_last.y0, m_last.x1 + 1f, m_last.y1));
      m_last = null;
      m_spacePending = false;
    }
  }

  // ---- shared helpers --------------------------------------------------------------------------

  /** A failure carrying one of Document's error codes. */
  static final class Failure extends Exception
  {
    private static final long serialVersionUID = 1L;
    final int code;

    Failure(int code, String message)
    {
      super(message);
      this.code = code;
    }
  }

  /** Opens a PDF, turning the usual problems into Document's codes. */
  static PDDocument load(String pdfPath, String password) throws Failure
  {
    File file = new File(pdfPath);
    if (!file.isFile())
      throw new Failure(FILE_NOT_FOUND, "no file at " + pdfPath);
    try {
      return Loader.loadPDF(file, password == null ? "" : password);
    }
    catch (InvalidPasswordException e) {
      throw new Failure(PASSWORD_FAILED, e.toString());
    }
    catch (FileNotFoundException e) {
      throw new Failure(FILE_NOT_FOUND, e.toString());
    }
    catch (IOException | RuntimeException e) {
      Log.w(TAG, "cannot read " + pdfPath + ": " + e);
      throw new Failure(INVALID_PDF, e.toString());
    }
  }

  static int permissions(PDDocument doc)
  {
    if (!doc.isEncrypted())
      return Document.s_kPermissionsAll;
    AccessPermission access = doc.getCurrentAccessPermission();
    return (access.canExtractContent() ? Document.s_kPermissionsAllowsTextSelection : 0)
         | (access.canModifyAnnotations() ? Document.s_kPermissionsAllowsAnnotation : 0)
         | (access.canAssembleDocument() ? Document.s_kPermissionsAllowsAssembly : 0)
         | (access.canPrint() ? Document.s_kPermissionsAllowsPrinting : 0);
  }

  static void closeQuietly(PDDocument doc)
  {
    try {
      if (doc != null)
        doc.close();
    }
    catch (IOException e) {
      Log.w(TAG, "closing a document: " + e);
    }
  }

  private interface PageWork
  {
    int run(OpenFile file, PDPage page) throws Exception;
  }

  private static int onPage(int handle, int pageIndex, PageWork work)
  {
    OpenFile file = s_files.get(handle);
    if (file == null)
      return BAD_HANDLE;
    synchronized (file) {
      if (file.closed)
        return BAD_HANDLE;
      if (pageIndex < 0 || pageIndex >= file.doc.getNumberOfPages())
        return BAD_PAGE_INDEX;
      try {
        return work.run(file, file.doc.getPage(pageIndex));
      }
      catch (Exception | LinkageError e) {
        Log.w(TAG, "page " + pageIndex + " of handle " + handle + ": " + e);
        return ERROR;
      }
    }
  }

  /**
   * The page as displayed: crop box turned by the page rotation. Converts between displayed
   * points (origin top-left, y down) and PDF user space, and to and from fractions of the page.
   */
  static final class PageGeometry
  {
    final float left, bottom, cropWidth, cropHeight; // crop box in user space
    final int rotation;                               // 0, 90, 180 or 270, clockwise
    final float width, height;                        // displayed size in points

    PageGeometry(PDPage page)
    {
      PDRectangle crop = page.getCropBox();
      left = crop.getLowerLeftX();
      bottom = crop.getLowerLeftY();
      cropWidth = crop.getWidth();
      cropHeight = crop.getHeight();
      rotation = ((Math.round(page.getRotation() / 90f) * 90) % 360 + 360) % 360;
      boolean turned = rotation == 90 || rotation == 270;
      width = turned ? cropHeight : cropWidth;
      height = turned ? cropWidth : cropHeight;
    }

    /** Displayed point to user space. */
    float[] toUser(float x, float y)
    {
      float u, v; // relative to the crop box's lower-left corner, y up
      switch (rotation) {
        case 90:  u = y;              v = x;               break;
        case 180: u = cropWidth - x;  v = y;               break;
        case 270: u = cropWidth - y;  v = cropHeight - x;  break;
        default:  u = x;              v = cropHeight - y;  break;
      }
      return new float[] { left + u, bottom + v };
    }

    /** User space point to displayed point. */
    float[] toDisplay(float ux, float uy)
    {
      float u = ux - left, v = uy - bottom;
      switch (rotation) {
        case 90:  return new float[] { v, u };
        case 180: return new float[] { cropWidth - u, v };
        case 270: return new float[] { cropHeight - v, cropWidth - u };
        default:  return new float[] { u, cropHeight - v };
      }
    }

    /** Fractions of the displayed page to user space. */
    float[] fractionToUser(float fx, float fy)
    {
      return toUser(fx * width, fy * height);
    }

    /** User space to fractions of the displayed page. */
    float[] userToFraction(float ux, float uy)
    {
      float[] d = toDisplay(ux, uy);
      return new float[] { d[0] / width, d[1] / height };
    }

    /** A rectangle given as fractions {x, y, w, h} of the displayed page, in user space. */
    PDRectangle fractionRectToUser(float x, float y, float w, float h)
    {
      float[] a = fractionToUser(x, y), b = fractionToUser(x + w, y + h);
      return new PDRectangle(Math.min(a[0], b[0]), Math.min(a[1], b[1]),
                             Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1]));
    }

    /** A user space rectangle as fractions {x, y, w, h} of the displayed page. */
    float[] userRectToFraction(PDRectangle r)
    {
      float[] a = userToFraction(r.getLowerLeftX(), r.getLowerLeftY());
      float[] b = userToFraction(r.getUpperRightX(), r.getUpperRightY());
      return new float[] { Math.min(a[0], b[0]), Math.min(a[1], b[1]),
                           Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1]) };
    }
  }

  // ---- database side, see AnnotationStore -------------------------------------------------------

  public static int jniImportAnnotations(String pdfPath, String dbPath, String password,
                                         int mainThreadFlag, int[] permissionsOut)
  {
    return AnnotationStore.importAnnotations(pdfPath, dbPath, password, permissionsOut);
  }

  public static int jniImportOutlineAndBookmarks(String pdfPath, String dbPath, String password,
                                                 int mainThreadFlag, int[] permissionsOut)
  {
    return AnnotationStore.importOutlineAndBookmarks(pdfPath, dbPath, password, permissionsOut);
  }

  public static int jniWritebackAnnotations(String dbPath, String pdfPath, String password, int mainThreadFlag)
  {
    return AnnotationStore.writeback(dbPath, pdfPath, password);
  }
}
