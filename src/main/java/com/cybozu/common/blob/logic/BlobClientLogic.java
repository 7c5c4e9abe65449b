/*
 * Declares the HTTP operations on blobs addressed by URI: version lookup, upload, delete, full
 * fetch and header-only fetch, each declared to throw IOException.
 */
package com.cybozu.common.blob.logic;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public interface BlobClientLogic {
	
	String getVersion(URI uri) throws IOException;
	public void put(URI uri, InputStream input) throws IOException;
	public int delete(URI uri) throws IOException;
	public BlobContent get(URI uri) throws IOException;
	public BlobContent head(URI uri) throws IOException;
	
}
