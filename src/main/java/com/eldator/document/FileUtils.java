package com.eldator.document;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;

import com.eldator.utils.StreamUtils;

/**
 * collection of helpers to make dealing with file paths convenient
 */
public class FileUtils {

	// -- constants --

	// size of chunks to use for chunked copy operations
	private static final int FILE_CHUNK_SIZE = 1024 * 32;

	// how many characters to use from the front of the original document name
	// when making key string
	private static final int ORIGINAL_PREFIX_LENGTH = 5;

	// how to integrate the original name and the hash value when creating a key
	// string
	private static final String NAME_CONNECTOR = "_";

	// name of the temporary folder on external storage
	private static final String TMP_DIR_NAME = "tmp";

	// -- static members -- //

	private static String s_tmpPath = null;

	// -- methods -- //

	// deletes the document at the path if exists
	public static boolean deleteDocumentAtPath(Context context, String pdfPath) {
		boolean result = false;
		Document docRef = null;

		try {
			docRef = Document.getThinDocument(context, pdfPath, false);
			result = docRef.delete();
			docRef.closeInstance();
		} catch(FileNotFoundException e) {
			// A missing file means there is nothing to delete, so this counts as success.
			result = true;
		} catch(Exception e) {
			// if the factory method fails it will throw an exception which we
			// must fail on
			Log.e(FileUtils.class.getName(),
					"caught exception trying to delete document from " + pdfPath
							+ ":  " + e);
			if(null != docRef) {
				// Releases the instance when the failure came after the thin document was
				// obtained.
				docRef.closeInstance();
			}
		}

		return result;
	} /* deleteDocumentAtPath() */

	// moves the document at srcPath to dstPath
	public static boolean moveDocument(Context context, String srcPath,
			String dstPath) {
		boolean result = false;
		Document docRef = null;

		try {
			docRef = Document.getThinDocument(context, srcPath, false);
			result = docRef.moveTo(dstPath);
			docRef.closeInstance();
		} catch(Exception e) {
			Log.e(FileUtils.class.getName(),
					"caught exception trying to move document from " + srcPath
							+ " to " + dstPath + ":  " + e);
			if(null != docRef) {
				docRef.closeInstance();
			}
		}

		return result;
	} /* moveDocument() */

	// copies the document at srcPath to dstPath
	public static boolean copyDocument(Context context, String srcPath,
			String dstPath) throws IOException {
		boolean result = false;
		Document docRef = null;

		try {
			docRef = Document.getThinDocument(context, srcPath, false);
			result = docRef.copyTo(dstPath);
			docRef.closeInstance();
		} catch(Exception e) {
			Log.e(FileUtils.class.getName(),
					"caught exception trying to copy document from " + srcPath
							+ " to " + dstPath + ":  " + e);
			if(null != docRef) {
				docRef.closeInstance();
			}
		}

		return result;
	} /* copyDocument() */

	// copies the document at srcPath to the provided output stream
	public static boolean copyDocumentToStream(Context context, String srcPath,
			OutputStream outputStream) throws IOException {
		boolean result = false;
		Document docRef = null;

		try {
			docRef = Document.getThinDocument(context, srcPath, false);
			result = docRef.copyToStream(outputStream);
			docRef.closeInstance();
		} catch(Exception e) {
			Log.e(FileUtils.class.getName(),
					"caught exception trying to copy document from " + srcPath
							+ " to output stream:  " + e);
			if(null != docRef) {
				docRef.closeInstance();
			}
		}

		return result;
	} /* copyDocumentToStream() */

	// returns a temporary folder path on external storage, creating the folder
	// if needed
	public static String getTmpPath() {
		// Resolved once and kept for the process. Later calls return the stored path without
		// checking that it still exists.
		if(s_tmpPath == null) {
			String tmpPathBase = Environment.getExternalStorageDirectory()
					+ File.separator + TMP_DIR_NAME;

			String tmpPath = tmpPathBase;
			while(true) {
				File tmpDir = new File(tmpPath);

				if(tmpDir.exists()) {
					if(!tmpDir.isDirectory()) {
						// file there, try new one
						tmpPath = tmpPathBase + Long.toString((new Date())
								.getTime());
					} else {
						// folder already exists
						break;
					}
				} else if(!tmpDir.mkdirs()) {
					Log.d("", "failed to created temp directory for ");
					return tmpPath;
				} else {
					break;
				}
			} /* while no usable folder */

			s_tmpPath = tmpPath;
			return s_tmpPath;
		} /* need to query the path */
		return s_tmpPath;
	}

	// deletes the folder
	public static boolean deleteFolder(File dir) {
		if(dir.isDirectory()) {
			// Children are deleted first because File.delete fails on a non-empty directory. The
			// walk stops at the first failure, which can leave part of the tree deleted.
			String[] children = dir.list();
			if(children == null) {
				return false;
			}
			for(int f = 0; f < children.length; f++) {
				boolean success = deleteFolder(new File(dir, children[f]));
				if(!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	// copies the file src to dst
	public static boolean copyFile(File src, File dst) throws IOException {
		boolean result = false;

		// make sure the destination file exists
		if(!dst.exists()) {
			dst.createNewFile();
		}

		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dst).getChannel();
			// transferTo may move fewer bytes than requested, so it is repeated until the whole
			// file is copied. A short copy is logged and the method returns false.
			long size = inChannel.size();
			long copied = 0;
			while(copied < size) {
				long n = inChannel.transferTo(copied, size - copied, outChannel);
				if(n <= 0) {
					break;
				}
				copied += n;
			}

			if (copied < size)
			{
				Log.d("FileUtils.copyFile", "only " + copied
						+ " of " + size + " bytes are copied");
				return false;
			}
		} finally {
			// closing the channel also closes its stream
			if(inChannel != null) {
				inChannel.close();
			}
			if(outChannel != null) {
				outChannel.close();
			}
		}
		result = true;
		return result;
	} /* copyFile() */

	// copies chunks from ins to outs until the input ends or bytesToCopy bytes
	// have been copied, then closes both streams. succeeds only if exactly
	// bytesToCopy bytes were copied
	public static boolean chunkedFileCopy(InputStream ins, OutputStream outs,
			long bytesToCopy) {

		boolean result = false;
		long totalBytesRead = 0;
		byte[] buffer = new byte[FILE_CHUNK_SIZE];
		try {
			int bytesRead;
			// the total is checked before each read, and each read is capped at the bytes still needed.
			// With bytesToCopy 40000, a 40000-byte input copies 32768 then 7232 bytes and returns
			// true. A 50000-byte input copies 40000 bytes and returns true.
			while(totalBytesRead < bytesToCopy
					&& (bytesRead = ins.read(buffer, 0, (int) Math.min(buffer.length,
							bytesToCopy - totalBytesRead))) > 0) {
				outs.write(buffer, 0, bytesRead);
				totalBytesRead += bytesRead;
			}
			// The streams are closed here when no IOException occurred; on an exception both
			// are closed in the catch block.
			ins.close();
			outs.close();
		} catch(IOException e) {
			Log.e("FileUtils.chunkedFileCopy", "caught IOException:  " + e);
			StreamUtils.closeQuietly(ins);
			StreamUtils.closeQuietly(outs);
		}

		if(totalBytesRead == bytesToCopy) {
			result = true;
		}
		return result;
	} /* chunkedFileCopy() */

	// given a file name (potential path, but not necessarily), returns the file
	// name without the extension
	public static String fileNameWithoutExtension(String inFileName) {

		int extensionIndex = inFileName.lastIndexOf('.');
		// Checking for an index greater than zero keeps names that only start with a dot whole, so
		// ".profile" is returned as is.
		if(extensionIndex > 0) {
			return inFileName.substring(0, extensionIndex);
		} else {
			return inFileName;
		}
	} /* fileNameWithoutExtension() */

	// gets the filename (ie, no path components) and then returns it without the
	// extension
	public static String displayNameFromPath(String path) {
		File f = new File(path);
		return fileNameWithoutExtension(f.getName());
	} /* displayNameFromPath() */

	// takes a file and returns a key string generated from the start of the
	// file name and the hash of the absolute path
	static String keyStringForFile(File file) {
		String name = file.getName();
		String prefix = name;
		int extensionIndex = name.lastIndexOf('.');
		if(extensionIndex > 0) {
			prefix = name.substring(0, extensionIndex);
		}

		// Example: "Annual Report.pdf" gives the prefix "Annua".
		if(prefix.length() > ORIGINAL_PREFIX_LENGTH) {
			prefix = prefix.substring(0, ORIGINAL_PREFIX_LENGTH);
		}
		// String.hashCode can be negative, so the key may read like "Annua_-123". Two different
		// paths can also produce the same key.
		return (prefix + NAME_CONNECTOR + file.getAbsolutePath().hashCode());
	} /* keyStringForFile() */

	// -- package methods -- //

	// given a subfolder name, returns the folder in the context's private data
	// area, creating it if needed
	static File iAASubFolder(Context context, String subName) {
		return context.getDir(subName, Context.MODE_PRIVATE);
	} /* iAASubFolder() */

} /* FileUtils */
