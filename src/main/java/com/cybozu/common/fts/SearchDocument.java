/*
 * Represents one search hit as a map from field name to value, plus its id and highlighted
 * snippets grouped by field.
 */
package com.cybozu.common.fts;

import com.google.common.collect.Multimap;

import java.util.Map;

public interface SearchDocument extends Map<String, Object> {
    public String getId();

    public Multimap<String, String> getHighlights();
}
