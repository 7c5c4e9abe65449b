package com.cybozu.common.blob;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Blob Input/Output Exception.<br/>
 * The message includes the blob ID and the HttpURLConnection's response code.
 * 
 * @see java.io.IOException
 * 
 */
public class BlobIOException extends IOException {

	/**
	 * serial version uid
	 */
	private static final long serialVersionUID = 1L;

	String blobID = null;
	/**
	 * Stays 0 when the response code cannot be read.
	 */
	int responseCode;

	public BlobIOException(String msg, String blobID, HttpURLConnection conn) {
		// The message gets an opening parenthesis with no closing one. Example: "fail(blob: X,
		// response code: 404".
		super(msg + "(blob: " + blobID + ", " + buildResponseMessage(conn));
		this.blobID = blobID;
		try {
			this.responseCode = conn.getResponseCode();
		} catch (IOException ignore) {
		}
	}

	/**
	 * get blob id
	 * 
	 * @return blob id
	 */
	public String getBlobID() {
		return blobID;
	}

	/**
	 * get response code.
	 * 
	 * @return response code
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Falls back to "response code is unknown" when reading the code throws IOException.
	 */
	private static String buildResponseMessage(HttpURLConnection conn) {
		String msg = "response code is unknown";
		try {
			msg = "response code: " + Integer.toString(conn.getResponseCode());
		} catch (IOException ignore) {
		}

		return msg;
	}
}
