/*
 * Extends the multipart entity to report upload progress. writeTo records the total length, then
 * wraps the output stream in ProgressOutputStream. That stream forwards every write and calls the
 * listener with fileName, the bytes written so far and the total. fileName is a plain public field
 * that callers set before the upload so that it appears in each callback.
 */
package com.solverex.ai.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity {

	private ProgressListener progressListener;
	private long contentLength;
	public String fileName;

	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Read once before writing, so every callback during this upload sees the same total.
		contentLength = getContentLength();
		super.writeTo(new ProgressOutputStream(outstream, progressListener));
	}

	public interface ProgressListener {
		void transferred(String fileName, long num, long totals);
	}

	//上传进度监听
	public class ProgressOutputStream extends FilterOutputStream {

		private long bytesWritten;
		private final ProgressListener listener;

		public ProgressOutputStream(OutputStream os, ProgressListener listener) {
			super(os);
			this.listener = listener;
			this.bytesWritten = 0;
		}

		@Override
		public void write(byte[] data, int offset, int length)
				throws IOException {

			// The listener fires once per chunk, so three chunks of 4096, 4096 and 1808 bytes
			// report 4096, 8192 and 10000.
			this.out.write(data, offset, length);
			this.bytesWritten += length;
			if(listener!=null){
				listener.transferred(fileName, bytesWritten, contentLength);
			}
		}

		@Override
		public void write(int oneByte) throws IOException {
			// Single-byte writes report after every byte, so the listener may be called very
			// often.
			this.out.write(oneByte);
			this.bytesWritten += 1;
			if(listener!=null){
				listener.transferred(fileName, bytesWritten, contentLength);
			}
		}
	}
}
