/*
 * Performs blob requests over HTTP, creating a client from the injected factory on each call and
 * turning status codes into results or IOExceptions. Every method checks the URI is non-null,
 * resets the slow logger, runs the request, then hands the logger the method and URI. put requires
 * 201 and getVersion 200, while delete and head return whatever status came back; only get leaves
 * the body unread for the caller.
 */
package com.cybozu.common.blob.logic.impl;

import com.cybozu.common.blob.http.HttpClientFactory;
import com.cybozu.common.blob.logic.BlobClientLogic;
import com.cybozu.common.blob.logic.BlobContent;
import com.cybozu.common.core.util.SlowLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlobClientLogicImpl implements BlobClientLogic {
	
	private static final Logger log = LoggerFactory.getLogger(BlobClientLogicImpl.class);
	private static final String KEY_THRESHOLD = "common.blob.time.threshold";
	private static final long DEFAULT_THRESHOLD = 1000L;
	/**
	 * Shared by all calls on this object; each method resets it right before executing and warns
	 * with the request line right after.
	 */
	private final SlowLogger slowLogger;
	@Binding
	HttpClientFactory httpClientFactory;
	
	/**
	 * The threshold comes from system property common.blob.time.threshold; NumberUtils.toLong
	 * falls back to 1000 when the property is absent or not a number.
	 */
	public BlobClientLogicImpl() {
		long threshold = NumberUtils.toLong(
				System.getProperty(KEY_THRESHOLD), DEFAULT_THRESHOLD);
		slowLogger = new SlowLogger(getClass(), threshold);
	}
	
	@Override
	public String getVersion(URI uri) throws IOException {
		
		Validate.notNull(uri, "uri");
		
		Map<String, String> content = null;
		this.slowLogger.reset();
		HttpResponse rsp = this.httpClientFactory.createHttpClient().execute(new HttpGet(uri));
		this.slowLogger.warn("GET - " + uri);
		// The body is decoded as a JSON object into a map; the finally block consumes the entity
		// on every path, including the status throw and the null return.
		try {
			
			int statusCode = rsp.getStatusLine().getStatusCode();
			String debugMsg = new StringBuilder("GET ")
					.append(uri).append(" - ").append(statusCode).toString();
			
			if (statusCode != HttpStatus.SC_OK) {
				throw new IOException(debugMsg);
			}
			log.debug(debugMsg);
			
			HttpEntity entity = rsp.getEntity();
			if (entity == null) {
				log.warn("empty response");
				return null;
			}

			content = (Map<String, String>) (JSON.decode(rsp.getEntity().getContent()));
			
		} finally {
			EntityUtils.consume(rsp.getEntity());
		}
		
		// MapUtils.getString returns null for a missing key or a null map, so an absent or empty
		// version yields null rather than an exception.
		String version = MapUtils.getString(content, "version");
		if (StringUtils.isEmpty(version)) {
			log.warn("version is null");
			return null; 
		}
		log.debug("version=" + version);
		
		return version;
	}
	
	@Override
	public void put(URI uri, InputStream input) throws IOException {
		
		Validate.notNull(uri, "uri");
		Validate.notNull(input, "input");
		
		HttpPut httpPut = new HttpPut(uri);
		// Length -1 marks the size as unknown, so the stream is sent as it is read, without a
		// preset Content-Length.
		httpPut.setEntity(new InputStreamEntity(input, -1L));
		
		this.slowLogger.reset();
		HttpResponse rsp = this.httpClientFactory.createHttpClient().execute(httpPut);
		this.slowLogger.warn("PUT - " + uri);
		
		int statusCode = 0;
		// Only the status is needed, so the entity is consumed in finally to release the
		// connection even if reading the status fails.
		try {
			statusCode = rsp.getStatusLine().getStatusCode();
		} finally {
			EntityUtils.consume(rsp.getEntity());
		}
		String debugMsg = new StringBuilder("PUT ")
				.append(uri).append(" - ").append(statusCode).toString();
		// Only 201 Created counts as success; any other code, 200 included, raises an IOException
		// carrying the request and status.
		if (statusCode != HttpStatus.SC_CREATED) {
			throw new IOException(debugMsg);
		}
		
		log.info(debugMsg);
	}
	
	@Override
	public int delete(URI uri) throws IOException {
		
		Validate.notNull(uri, "uri");
		
		this.slowLogger.reset();
		HttpResponse rsp = this.httpClientFactory.createHttpClient().execute(new HttpDelete(uri));
		this.slowLogger.warn("DELETE - " + uri);
		
		int statusCode = 0;
		try {
			statusCode = rsp.getStatusLine().getStatusCode();
		} finally {
			EntityUtils.consume(rsp.getEntity());
		}
		String debugMsg = new StringBuilder("DELETE ")
				.append(uri).append(" - ").append(statusCode).toString();
		
		log.info(debugMsg);
		// No status check: any code, success or not, is returned for the caller to judge.
		return statusCode;
	}
	
	@Override
	public BlobContent get(URI uri) throws IOException {
		
		Validate.notNull(uri, "uri");
		
		this.slowLogger.reset();
		HttpResponse rsp = this.httpClientFactory.createHttpClient().execute(new HttpGet(uri));
		this.slowLogger.warn("GET - " + uri);
		
		int statusCode = rsp.getStatusLine().getStatusCode();
		String debugMsg = new StringBuilder("GET")
				.append(" ").append(uri).append(" - ").append(statusCode).toString();
		log.debug(debugMsg);
		
		// The entity is not consumed here; the returned object holds it, and reading or closing
		// the body through open() is left to the caller.
		return new GetContentImpl(rsp);
	}
	
	@Override
	public BlobContent head(URI uri) throws IOException {
		
		Validate.notNull(uri, "uri");
		
		this.slowLogger.reset();
		HttpResponse rsp = this.httpClientFactory.createHttpClient().execute(new HttpHead(uri));
		this.slowLogger.warn("HEAD - " + uri);
		
		int statusCode = 0;
		try {
			statusCode = rsp.getStatusLine().getStatusCode();
		} finally {
			EntityUtils.consume(rsp.getEntity());
		}
		String debugMsg = new StringBuilder("HEAD")
				.append(" ").append(uri).append(" - ").append(statusCode).toString();
		log.debug(debugMsg);
		
		// The body was already discarded, since HeadContentImpl reads only headers and status.
		return new HeadContentImpl(rsp);
	}
	
}
