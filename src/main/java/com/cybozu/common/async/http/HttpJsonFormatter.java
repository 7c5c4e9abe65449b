/*
 * Extends JsonFormatter so RetryPolicy and HttpMethod are written as their constant names.
 * postparse turns a string back into a constant by name, ignoring case, through EnumUtil with null
 * as the fallback. If that yields null, HttpJob sends POST and convertNormalJson leaves the retry
 * policy unchanged. Other values go to the parent formatter.
 */
package com.cybozu.common.async.http;

import com.cybozu.common.async.RetryPolicy;
import com.cybozu.common.core.util.EnumUtil;
import com.cybozu.common.core.util.JsonFormatter;

import java.lang.reflect.Type;

import net.arnx.jsonic.JSON;

public class HttpJsonFormatter extends JsonFormatter {
    @Override
    protected Object preformat(JSON.Context context, Object value) throws Exception { // NOSONAR
        if (value instanceof RetryPolicy) {
            return ((RetryPolicy) value).toString();
        }
        if (value instanceof HttpMethod) {
            return ((HttpMethod) value).toString();
        }
        return super.preformat(context, value);
    }

    /**
     * Converting from String to the instances of RetryPolicy and HttpMethod is done in this class.
     */
    @Override
    protected <T> T postparse(JSON.Context context, Object value, Class<? extends T> c, Type t) throws Exception { // NOSONAR
        if (RetryPolicy.class.isAssignableFrom(c) && value instanceof String) {
            final RetryPolicy policy = EnumUtil.valueOfOrElseIgnoreCase(RetryPolicy.class, (String) value, null);
            return c.cast(policy);
        }

        if (HttpMethod.class.isAssignableFrom(c) && value instanceof String) {
            final HttpMethod method = EnumUtil.valueOfOrElseIgnoreCase(HttpMethod.class, (String) value, null);
            return c.cast(method);
        }

        return super.postparse(context, value, c, t); // NOSONAR
    }
}
