/*
 * Holds the query fragments that the filter classes join into Solr query syntax; the class can
 * never be instantiated.
 */
package com.cybozu.common.fts.impl.solr;

public abstract class SolrConstants {

    public static final String NOT = "NOT ";
    public static final String WILDCARD = "*";
    public static final String QUOTE = "\"";
    public static final String COLON = ":";

    private SolrConstants() {
        throw new AssertionError();
    }
}
