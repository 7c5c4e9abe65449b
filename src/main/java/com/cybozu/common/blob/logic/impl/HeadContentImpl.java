/*
 * Wraps a HEAD response as BlobContent by reading status, length, type and thumbnail headers once
 * in the constructor; no body is kept, so open() returns null.
 */
package com.cybozu.common.blob.logic.impl;

import com.cybozu.common.blob.logic.BlobContent;

import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class HeadContentImpl implements BlobContent {

	private final int status;
	private final long length;
	private final String type;
	private final boolean isDummyThumbnail;

	public HeadContentImpl(HttpResponse rsp) {
		Header header = rsp.getFirstHeader(CONTENT_LENGTH_HEADER);
		// Parsed from Content-Length: -1 when the header is missing, and 0 when it is not a
		// number, since NumberUtils.toLong defaults to 0.
		this.length = header == null ? -1L : NumberUtils.toLong(header.getValue());
		header = rsp.getFirstHeader(CONTENT_TYPE_HEADER);
		this.type = header == null ? null : header.getValue();
		this.status = rsp.getStatusLine().getStatusCode();
		header = rsp.getFirstHeader(THUMBANIL_HEADER);
		// Same rule as for GET: only an exact "dummy" value sets the flag.
		this.isDummyThumbnail = StringUtils.equals(THUMBNAIL_STATUS_DUMMY, 
				header == null ? null : header.getValue());
	}

	@Override
	public InputStream open() {
		return null;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public long getLength() {
		return length;
	}

	@Override
	public String getType() {
		return type;
	}
	
	@Override
	public boolean isDummyThumbnail() {
		return this.isDummyThumbnail;
	}

}
