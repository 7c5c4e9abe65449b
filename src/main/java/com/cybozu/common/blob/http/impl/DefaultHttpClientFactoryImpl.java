/*
 * Creates Apache HttpClient instances that all share one pooled connection manager, built lazily
 * on the first call with pool sizes from the context properties. Each client also gets connection
 * and socket timeouts, read from the properties on every call and falling back to defaults when a
 * value is missing or not a number. Once dispose runs, the pool is shut down and any further
 * createHttpClient call throws IllegalStateException.
 */
package com.cybozu.common.blob.http.impl;

import com.cybozu.common.blob.http.HttpClientFactory;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.ContextDisposable;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultHttpClientFactoryImpl implements HttpClientFactory, ContextDisposable {

	private static final Logger log = LoggerFactory.getLogger(DefaultHttpClientFactoryImpl.class);

	public static final String MAX_CONNS_TOTAL = "common.http.maxConnsTotal";
	public static final String MAX_CONNS_PER_HOST = "common.http.maxConnsPerHost";

	private static final int DEFAULT_MAX_CONNS_TOTAL = 16;
	private static final int DEFAULT_MAX_CONNS_PER_HOST = 8;

	private static final String KEY_CONNECTION_TIMEOUT = "common.http.timeout.connection";
	private static final int DEFAULT_CONNECTION_TIMEOUT = 60 * 1000; // 1min

	private static final String KEY_SOCKET_TIMEOUT = "common.http.timeout.socket";
	private static final int DEFAULT_SOCKET_TIMEOUT = 90 * 1000; // 1.5min

	/**
	 * compareAndSet in dispose lets shutdown run at most once, even when dispose is called
	 * repeatedly.
	 */
	private final AtomicBoolean disposed = new AtomicBoolean(false);

	private PoolingClientConnectionManager clientConnectionManager;

	@Binding
	Context context;

	@Override
	public HttpClient createHttpClient() {
		if (disposed.get()) {
			throw new IllegalStateException("already disposed");
		}

		Properties props = context.getProperties();

		// Pool sizes are read only when the manager is first built, so later property changes do
		// not resize an existing pool.
		if (clientConnectionManager == null) {
			int maxPerHost = NumberUtils.toInt(props.getProperty(MAX_CONNS_PER_HOST), DEFAULT_MAX_CONNS_PER_HOST);
			int maxTotal = NumberUtils.toInt(props.getProperty(MAX_CONNS_TOTAL), DEFAULT_MAX_CONNS_TOTAL);
			log.debug("maxConnsPerHost=" + maxPerHost + ", maxConnsTotal=" + maxTotal);

			clientConnectionManager = new PoolingClientConnectionManager();
			// Defaults are 8 connections per route and 16 in total, applied when the properties
			// are missing or not numeric.
			clientConnectionManager.setDefaultMaxPerRoute(maxPerHost);
			clientConnectionManager.setMaxTotal(maxTotal);
		}

		HttpClient client = new DefaultHttpClient(clientConnectionManager);
		HttpParams params = client.getParams();

		// Timeouts are in milliseconds, with defaults of 60000 for connecting and 90000 for socket
		// reads; a client created after a property change uses the new values.
		int connTimeout = NumberUtils.toInt(props.getProperty(KEY_CONNECTION_TIMEOUT), DEFAULT_CONNECTION_TIMEOUT);
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);

		int sockTimeout = NumberUtils.toInt(props.getProperty(KEY_SOCKET_TIMEOUT), DEFAULT_SOCKET_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, sockTimeout);

		return client;
	}

	@Override
	public void dispose() {
		if (disposed.compareAndSet(false, true)) {
			if (clientConnectionManager != null) {
				clientConnectionManager.shutdown();
				// Clearing the field after shutdown leaves no reference to the closed pool;
				// createHttpClient is already blocked by the disposed flag.
				clientConnectionManager = null;
			}
		}
	}

}
