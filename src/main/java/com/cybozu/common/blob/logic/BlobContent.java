/*
 * Describes one blob response: its HTTP status, length, type and dummy-thumbnail flag, plus a
 * stream opener; the constants name the response headers that implementations read these values
 * from.
 */
package com.cybozu.common.blob.logic;

import java.io.IOException;
import java.io.InputStream;

public interface BlobContent {
	
	static final String CONTENT_TYPE_HEADER = "X-CYBOZU-BLOB-TYPE";
	static final String THUMBANIL_HEADER = "X-CYBOZU-BLOB-THUMBNAIL";
	static final String THUMBNAIL_STATUS_DUMMY = "dummy";
	static final String CONTENT_LENGTH_HEADER = "Content-Length";
	
	int getStatus();
	
	long getLength();
	
	String getType();
	
	InputStream open() throws IOException;
	
	boolean isDummyThumbnail();
	
}
