/*
 * Reads everything at a URL into a byte array. setUrl must be called before fetchBytes, whose
 * try-with-resources closes the stream even when a read fails.
 */
package com.dramevik.mdw.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Reads the whole content of a URL (the off-card key history file). */
public final class UrlFetcher {

	private URL url;

	public void setUrl(URL url) {
		this.url = url;
	}

	public byte[] fetchBytes() throws IOException {
		try (InputStream in = url.openStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
