/*
 * Reports upload progress for a multipart entity. writeTo wraps the target stream in a
 * CountingOutputStream, which forwards each write and then passes the running byte total to the
 * listener.
 */
package com.prirarix.whistle.common.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public final class ProgressMultipartEntity extends MultipartEntity {
	public interface ProgressListener {
		void onProgress(long progress);
	}

	public static final class CountingOutputStream extends
			FilterOutputStream {
		private final ProgressListener listener;
		private long count;

		public CountingOutputStream(OutputStream out, ProgressListener listener)
		{
			super(out);
			this.listener = listener;
			this.count = 0L;
		}

		/**
		 * Forwards the whole block in one call and reports once. For example, writes of 4096 and
		 * then 100 bytes report 4096 and then 4196.
		 */
		@Override
		public final void write(byte[] buffer, int offset, int length)
				throws IOException {
			this.out.write(buffer, offset, length);
			this.count += length;
			this.listener.onProgress(this.count);
		}

		@Override
		public final void write(int oneByte) throws IOException {
			this.out.write(oneByte);
			this.count += 1L;
			this.listener.onProgress(this.count);
		}
	}

	private final ProgressListener listener;

	public ProgressMultipartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public final void writeTo(final OutputStream outStream) throws IOException {
		// A new counter is made on each call, so writing the entity again counts from zero.
		super.writeTo(new CountingOutputStream(outStream, this.listener));

	}
}
