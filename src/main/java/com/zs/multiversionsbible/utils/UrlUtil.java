/*
 * Opens an HTTP GET stream for a URL, with a 15-second connect timeout and a 30-second read
 * timeout, and fails with an IOException unless the server answers 200.
 */
package com.zs.multiversionsbible.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlUtil {

	/**
	 * Opens the stream of the URL; an answer other than 200 is an IOException.
	 */
	public static InputStream retrieveStream(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		// On any other status the connection is dropped before the throw, so the caller gets
		// either a body stream to close or an exception naming the status and URL.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
		}
		return connection.getInputStream();
	}
}
