/*
 * Gets extracted text from, and clears cached results on, a separate extraction server whose host
 * and port come from the context properties. Both extract and deleteCache build the same URI from
 * the domain id, application name and blob id, then send a GET or DELETE through a client from the
 * injected HttpClientFactory. Each reads the response body under a size cap and maps the status
 * code to a return value or an exception. The entity is consumed in finally so the response stream
 * is released even when an exception is thrown.
 */
package com.cybozu.common.blob.extract.impl;

import com.cybozu.common.blob.extract.ExtractFatalException;
import com.cybozu.common.blob.extract.Extractor;
import com.cybozu.common.blob.extract.KodamaTimeoutException;
import com.cybozu.common.blob.extract.UnsupportedFileTypeException;
import com.cybozu.common.blob.http.HttpClientFactory;
import com.cybozu.common.core.Constants;
import com.cybozu.common.db.context.Context;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Range;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.util.EntityUtils;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("javadoc")
public class RemoteExtractorImpl implements Extractor {

	private static final Logger log = LoggerFactory.getLogger(RemoteExtractorImpl.class);

	/**
	 * プロパティのhost指定のキー {@value} を表す。
	 */
	public static final String HOST = "common.blob.extract.host";

	/**
	 * プロパティのport指定のキー {@value} を表す。
	 */
	public static final String PORT = "common.blob.extract.port";

	/**
	 * デフォルトのhostを表す。
	 */
	private static final String DEFAULT_HOST = "localhost";

	/**
	 * デフォルトのportを表す。
	 */
	private static final int DEFAULT_PORT = 3745;

	private static final String SCHEME = "http";

	/**
	 * 2 MiB cap, checked against the declared Content-Length; HttpEntity reports -1 when the
	 * length is unknown, which passes the check.
	 */
	private static final int MAX_CONTENT_LENGTH = 2 * 1024 * 1024;

	/**
	 * Status codes outside the standard set that the switches below map: 521 to
	 * ExtractFatalException and 522 to KodamaTimeoutException.
	 */
	private static final int SC_EXTRACT_FAILED = 521;
	private static final int SC_EXTRACT_TIMEOUT = 522;

	@Binding
	HttpClientFactory httpClientFactory;

	@Binding
	Context context;

	/*
	 * (非 Javadoc)
	 * @see com.cybozu.common.blob.extract.Extractor#extract(java.lang.String)
	 */
	@Override
	public String extract(String blobId) throws UnsupportedFileTypeException, IOException {
		Validate.notEmpty(blobId, "blobId");
		URI uri = buildUri(blobId);
		// A new client is requested from the factory on every call.
		HttpResponse rsp = httpClientFactory.createHttpClient().execute(new HttpGet(uri));
		HttpEntity entity = rsp.getEntity();
		try {
			String body;
			// A response without an entity is treated as an empty body so the status mapping below
			// still runs.
			if (entity == null) {
				body = "";

			} else {
				// 常識的なサイズ以内ならレスポンスは全て読む。
				if (MAX_CONTENT_LENGTH < entity.getContentLength()) {
					throw new IOException("response body is too long - " + entity.getContentLength());
				}
				body = IOUtils.toString(entity.getContent(), Constants.CHARSET);
			}

			// The body is read before the status is checked so a 500 error message can include it.
			int status = rsp.getStatusLine().getStatusCode();

			// Every 4xx is fatal and is thrown before the switch; a 404, for example, never
			// reaches the default branch.
			if (Range.closed(400, 499).contains(status)) {
				throw new ExtractFatalException(status + " - " + blobId);
			}

			switch (status) {
			case HttpStatus.SC_OK:
				// 抽出された文字列
				return body;
			// 204 No Content means the server could not handle this file type.
			case HttpStatus.SC_NO_CONTENT:
				throw new UnsupportedFileTypeException(status + " - " + blobId);
			case SC_EXTRACT_FAILED:
				throw new ExtractFatalException(status + " - " + blobId);
			case SC_EXTRACT_TIMEOUT:
				throw new KodamaTimeoutException(status + " - " + blobId);
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				throw new IOException(status + " - " + body);
			// Any other status, such as 201, 302 or 503, becomes a generic IOException naming the
			// blob id.
			default:
				throw new IOException("Status " + status + " returned for " + blobId);
			}
		} finally {
			// EntityUtils.consume returns at once for a null entity, so the empty-body case is
			// also handled here.
			EntityUtils.consume(entity);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see com.cybozu.common.blob.extract.Extractor#deleteCache(java.lang.String)
	 */
	@Override
	public void deleteCache(String blobId) throws IOException {
		Validate.notEmpty(blobId, "blobId");
		URI uri = buildUri(blobId);
		HttpResponse rsp = httpClientFactory.createHttpClient().execute(new HttpDelete(uri));
		HttpEntity entity = rsp.getEntity();
		try {
			// 常識的なサイズ以内ならレスポンスは全て読む。
			if (MAX_CONTENT_LENGTH < entity.getContentLength()) {
				throw new IOException("response body is too long - " + entity.getContentLength());
			}
			String body = IOUtils.toString(entity.getContent(), Constants.CHARSET);

			int status = rsp.getStatusLine().getStatusCode();
			switch (status) {
			case HttpStatus.SC_OK:
				// ログ挟んどく
				log.info("DELETE " + uri + " - " + status);
				break;
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				throw new IOException(status + " - " + body);
			default:
				throw new IOException("Status " + status + " returned for " + blobId);
			}
		} finally {
			EntityUtils.consume(entity);
		}
	}

	/****************************************************************/
	/* internal */

	@VisibleForTesting
	URI buildUri(String blobId) throws IOException {
		// kodamaの位置をプロパティから取得
		Properties props = context.getProperties();
		String host = props.getProperty(HOST, DEFAULT_HOST);
		// A missing or non-numeric port property falls back to 3745.
		int port = NumberUtils.toInt(props.getProperty(PORT), DEFAULT_PORT);

		// pathを組み立てる
		String domainId = context.getDomainId();
		// Validate.notEmpty throws IllegalArgumentException for a null or empty domain id or
		// application name, before any request is sent.
		Validate.notEmpty(domainId, "domainId");
		String appName = context.getApplicationName();
		Validate.notEmpty(appName, "appName");
		StringBuilder path = new StringBuilder("/extract/")
				.append(domainId)
				.append('/').append(appName)
				.append('/').append(blobId);
		try {
			URI uri = new URIBuilder()
					.setScheme(SCHEME)
					.setHost(host)
					.setPort(port)
					.setPath(path.toString())
					.build();
			return uri;
		} catch (URISyntaxException e) {
			// A syntax error is rethrown unchecked, so callers receive a RuntimeException rather
			// than the declared IOException.
			throw new RuntimeException(e);
		}
	}

}
