/*
 * Builds an indexable entry field by field, optionally with a boost. Each add method returns a
 * SearchEntry so calls can chain, and toMap exposes the collected fields.
 */
package com.cybozu.common.fts;

import java.util.Collection;
import java.util.Map;

public interface SearchEntry {
    public SearchEntry addValue(String field, Object value);

    public SearchEntry addValue(String field, Object value, double boost);

    public SearchEntry addValues(String field, Collection<? extends Object> values);

    public SearchEntry addValues(String field, Collection<? extends Object> values, double boost);

    public Map<String, Object> toMap();
}
