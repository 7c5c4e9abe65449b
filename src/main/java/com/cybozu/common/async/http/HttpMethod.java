/*
 * HTTP verbs HttpJob can send; a message without one is sent as POST.
 */
package com.cybozu.common.async.http;

public enum HttpMethod {
    GET, POST
}
