package com.cybozu.common.async.http;

import java.util.Map;

/*
 * The message of an {@link HttpJob}: where to send the request, how, and with which body and headers.
 */
public class HttpJobMessage {
    /**
     * Null until set; nothing here checks that a method was given.
     */
    private HttpMethod method;
    private String uri;
    private String body;
    /**
     * The map is kept as passed, not copied, so later changes by the caller show through here.
     */
    private Map<String, String> headers;

    public HttpMethod getMethod() {
        return method;
    }
    public String getUri() {
        return uri;
    }
    public String getBody() {
        return body;
    }
    public Map<String, String> getHeaders() {
        return headers;
    }
    public void setMethod(HttpMethod method) {
        this.method = method;
    }
    public void setUri(String uri) {
        this.uri = uri;
    }
    public void setBody(String body) {
        this.body = body;
    }
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
