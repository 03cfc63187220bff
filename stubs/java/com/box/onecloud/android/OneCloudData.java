/*
 * A plain stand-in for the Box OneCloud SDK, written for this project: the Box app and its SDK
 * can't be had here. It holds only what the app uses.
 */
package com.box.onecloud.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One file in Box, kept here as a local file. What is written to getOutputStream() becomes the
 * file's new version when uploadNewVersion() is called.
 */
public class OneCloudData implements Parcelable {

    /** Reports how an upload goes. */
    public interface UploadListener {
        void onProgress(long bytesTransferred, long totalBytes);

        void onComplete();

        void onError();
    }

    private static final int UPLOAD_CHUNK_SIZE = 32768;

    private final String m_filePath;
    // The new version written through getOutputStream(); not parcelled.
    private ByteArrayOutputStream m_newVersion;

    /** @param filePath the local file standing for the Box file; its name is the Box file name. */
    public OneCloudData(String filePath) {
        m_filePath = filePath;
    }

    public String getFileName() {
        return new File(m_filePath).getName();
    }

    public long getFileSize() {
        return new File(m_filePath).length();
    }

    /** @return a stream of the file's content, or null when it can't be read. */
    public InputStream getInputStream() {
        try {
            return new FileInputStream(m_filePath);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** @return a new stream for the file's next version; each call starts it empty. */
    public OutputStream getOutputStream() {
        m_newVersion = new ByteArrayOutputStream();
        return m_newVersion;
    }

    /**
     * Replaces the file's content with what was written to the last getOutputStream(), reporting
     * onProgress after each chunk and then onComplete, or onError when nothing was written there
     * or the file can't be written. Runs on the calling thread.
     */
    public void uploadNewVersion(UploadListener listener) {
        if (m_newVersion == null) {
            listener.onError();
            return;
        }
        byte[] content = m_newVersion.toByteArray();
        m_newVersion = null;
        try (FileOutputStream out = new FileOutputStream(m_filePath)) {
            int written = 0;
            do {
                int length = Math.min(UPLOAD_CHUNK_SIZE, content.length - written);
                out.write(content, written, length);
                written += length;
                listener.onProgress(written, content.length);
            } while (written < content.length);
        } catch (IOException e) {
            listener.onError();
            return;
        }
        listener.onComplete();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_filePath);
    }

    public static final Parcelable.Creator<OneCloudData> CREATOR = new Parcelable.Creator<OneCloudData>() {
        public OneCloudData createFromParcel(Parcel source) {
            return new OneCloudData(source.readString());
        }

        public OneCloudData[] newArray(int size) {
            return new OneCloudData[size];
        }
    };
}
