/*
 * Assembles an http URI for a blob request from a fixed host and port plus optional path segments
 * and query parameters. The setters store values and return the builder for chaining, and build()
 * reads whatever is set at that moment, so one builder can be filled in steps and built more than
 * once.
 */
package com.cybozu.common.blob.logic;

import com.cybozu.common.blob.BlobParameter;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.shard.Shard;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang.StringUtils;

public class BlobUriBuilder {
	
	private static final String SCHEMA					= "http";
	private final String 		host;
	private final Integer 		port;
	private String 				path;
	private String 				domainId;
	private String 				appName;
	private String 				blobId;
	private BlobParameter 		parameter;
	
	public BlobUriBuilder(Shard shard) {
		this.host = shard.getHost();
		this.port = shard.getPort();
	}
	
	public BlobUriBuilder(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	public BlobUriBuilder setPath(String path) {
		this.path = path;
		return this;
	}
	
	public BlobUriBuilder setDomainId(String domainId) {
		this.domainId = domainId;
		return this;
	}
	
	public BlobUriBuilder setApplicationName(String appName) {
		this.appName = appName;
		return this;
	}

	/**
	 * Copies the domain id and application name from the context through the two setters,
	 * replacing earlier values.
	 */
	public BlobUriBuilder setContext(Context context) {
		return this.setDomainId(context.getDomainId())
		.setApplicationName(context.getApplicationName());
	}
	
	public BlobUriBuilder setBlobId(String blobId) {
		this.blobId = blobId;
		return this;
	}
	
	public BlobUriBuilder setParameter(BlobParameter parameter) {
		this.parameter = parameter;
		return this;
	}
	
	public URI build() {
		
		// Segments go in the fixed order path, domain id, application name, blob id, each skipped
		// when null or empty; e.g. path "blob", domain "d1", no app and blob "b9" give
		// /blob/d1/b9. Each segment starts with '/', so the path is empty or absolute, as the URI
		// constructor needs when a host is given.
		StringBuilder path = new StringBuilder();
		if (StringUtils.isNotEmpty(this.path)) {
			path.append('/').append(this.path);
		}
		if (StringUtils.isNotEmpty(this.domainId)) {
			path.append('/').append(this.domainId);
		}
		if (StringUtils.isNotEmpty(this.appName)) {
			path.append('/').append(this.appName);
		}
		if (StringUtils.isNotEmpty(this.blobId)) {
			path.append('/').append(this.blobId);
		}
		
		// Gives size=<mode> when the mode is not blank and type=<image type name> when set, joined
		// by '&' only when both appear.
		StringBuilder query = new StringBuilder();
		if (this.parameter != null
		&& StringUtils.isNotBlank(this.parameter.getMode())) {
			query.append("size=").append(this.parameter.getMode());
		}
		if (this.parameter != null
		&& this.parameter.getImageType() != null) {
			if (query.length() > 0) {
				query.append("&");
			}
			query.append("type=").append(this.parameter.getImageType().getName());
		}
		
		// The multi-argument constructor quotes characters not legal in the path or query; a
		// syntax failure is rethrown unchecked, so callers need no catch.
		try {
			return new URI(SCHEMA, null, this.host, this.port, 
					path.toString(), query.toString(), null);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
		
	}
	
}
