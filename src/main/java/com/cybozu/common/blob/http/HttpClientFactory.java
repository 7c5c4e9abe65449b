/*
 * Supplies HttpClient instances to code that sends HTTP requests.
 */
package com.cybozu.common.blob.http;

import org.apache.http.client.HttpClient;

@SuppressWarnings("javadoc")
public interface HttpClientFactory {

	/**
	 * HttpClientを生成する。
	 *
	 * @return HttpClient
	 */
	public HttpClient createHttpClient();

}
