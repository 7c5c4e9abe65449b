/*
 * Rewrites a string; SolrInputFieldBuilderImpl applies it to every string value.
 */
package com.cybozu.common.fts.logic;

/**
 * replace string
 */
public interface TextSanitizer {

    public String sanitize(String target);

}
