/*
 * Wraps a GET response as BlobContent, copying the status, type header and thumbnail flag at
 * construction while keeping the live entity, so length and body are read from it on demand.
 */
package com.cybozu.common.blob.logic.impl;

import com.cybozu.common.blob.logic.BlobContent;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class GetContentImpl implements BlobContent {
	
	private final int status;
	private final String type;
	private final boolean isDummyThumbnail;
	private final HttpEntity entity;
	
	public GetContentImpl(HttpResponse rsp) {
		Header header = rsp.getFirstHeader(CONTENT_TYPE_HEADER);
		this.type = header == null ? null : header.getValue();
		this.entity = rsp.getEntity();
		this.status = rsp.getStatusLine().getStatusCode();
		header = rsp.getFirstHeader(THUMBANIL_HEADER);
		// True only when the thumbnail header equals "dummy" exactly; a missing header gives
		// false.
		this.isDummyThumbnail = StringUtils.equals(THUMBNAIL_STATUS_DUMMY, 
				header == null ? null : header.getValue());
	}
	
	@Override
	public long getLength() {
		// Taken from the entity, which gives a negative number when the response length is
		// unknown.
		return this.entity.getContentLength();
	}
	
	@Override
	public InputStream open() throws IOException {
		// Hands back the response's content stream, which stays open until the caller reads or
		// closes it.
		return this.entity.getContent();
	}

	@Override
	public int getStatus() {
		return status;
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
