/*
 * Represents one search hit: a map of its stored fields, plus the id it was built with, a
 * relevance score and per-field highlight snippets. The id is required and fixed at construction.
 * Score and highlights are filled in afterwards through chained setters, as SolrResponseProxy
 * does.
 */
package com.cybozu.common.fts.impl;

import com.cybozu.common.fts.SearchDocument;
import com.google.common.collect.Multimap;

import java.util.HashMap;

import org.apache.commons.lang.Validate;

public class SearchDocumentImpl extends HashMap<String, Object> implements SearchDocument {
    private static final long serialVersionUID = 1L;

    private final String id;
    /**
     * Stays 0.0 until setScore is called.
     */
    private float score;
    private Multimap<String, String> highlights;

    /**
     * Constructor.
     * @param id String
     */
    public SearchDocumentImpl(final String id) {
        // A null or empty id throws IllegalArgumentException.
        Validate.notEmpty(id);
        this.id = id;
    }

    public SearchDocumentImpl setHighlights(final Multimap<String, String> highlights) {
        this.highlights = highlights;
        return this;
    }

    public SearchDocumentImpl setScore(final float score) {
        this.score = score;
        return this;
    }

    @Override
    public String getId() {
        return id;
    }

    public float getScore() {
        return score;
    }

    @Override
    public Multimap<String, String> getHighlights() {
        return highlights;
    }
}
