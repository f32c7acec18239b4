/*
 * Holds one address and reads the whole response body into memory on each getContent call; the
 * call blocks, so it must run off the main thread.
 */
package com.solvito.tiku.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A GET of one address. */
public class HttpDownload {
	private final String url;

	public HttpDownload(String url) {
		this.url = url;
	}

	/** The body, read as UTF-8; an error status throws. */
	public String getContent() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// Decodes all bytes at once after the read, so a multi-byte character split across two
			// buffers still decodes correctly.
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
