package com.cybozu.common.core.util;

import java.lang.reflect.Type;
import java.math.BigDecimal;

import net.arnx.jsonic.JSON;

import org.joda.time.DateTime;

/**
 * The JSON formatter of the middleware: a Joda DateTime is written as its epoch milliseconds, not
 * as a bean, and read back from them (or from an ISO-8601 string).
 */
public class JsonFormatter extends JSON {

    @Override
    protected Object preformat(JSON.Context context, Object value) throws Exception { // NOSONAR
        if (value instanceof DateTime) {
            // Epoch milliseconds with no zone, so a DateTime read back takes the default zone.
            return ((DateTime) value).getMillis();
        }
        return super.preformat(context, value);
    }

    @Override
    protected <T> T postparse(JSON.Context context, Object value, Class<? extends T> c, Type t) throws Exception { // NOSONAR
        if (DateTime.class.isAssignableFrom(c)) {
            if (value instanceof BigDecimal) {
                // JSONIC gives numbers as BigDecimal; longValue drops any fraction, so 1.5 reads
                // as 1 ms.
                return c.cast(new DateTime(((BigDecimal) value).longValue()));
            }
            if (value instanceof String) {
                // Parsed as ISO-8601; any other string throws IllegalArgumentException.
                return c.cast(new DateTime(value));
            }
        }
        // Other values and other target types use the default conversion.
        return super.postparse(context, value, c, t);
    }
}
