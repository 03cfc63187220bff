package com.eldator.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//****************************************************************************
// StreamUtils
//
// Helpers for java.io streams.
//****************************************************************************
public class StreamUtils {
	private static final int BUFFER_SIZE = 8192;

	//************************************************************************
	// StreamUtils::copyStream()
	//
	// Copies everything left in the input to the output, until read() returns
	// -1, then flushes the output. Neither stream is closed here; the caller
	// owns them.
	//************************************************************************
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		while ((read = in.read(buffer)) != -1) {
			// Only the bytes actually read are written; the last chunk is usually short.
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	//************************************************************************
	// StreamUtils::closeQuietly()
	//
	// Closes the stream, if there is one, ignoring any error from the close.
	//************************************************************************
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing more can be done here
		}
	}
}
