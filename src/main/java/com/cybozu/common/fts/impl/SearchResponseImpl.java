/*
 * Carries the outcome of a search back to callers: timings, the top score, the total hit count and
 * the list of returned documents. All fields are plain mutable state, set through the setters and
 * returned unchanged. The numbers stay zero and the document list stays null until they are set.
 */
package com.cybozu.common.fts.impl;

import com.cybozu.common.fts.SearchDocument;
import com.cybozu.common.fts.SearchResponse;

import java.util.List;

public class SearchResponseImpl implements SearchResponse {

    private long elapsedTime;
    private long queryTime;
    private float maxScore;
    private long numFound;
    /**
     * The wildcard type accepts a list of any SearchDocument subtype, such as the
     * SearchDocumentImpl list from SolrResponseProxy.getDocuments. Through this type, callers can
     * read from the list but cannot add to it.
     */
    private List<? extends SearchDocument> documents;

    public SearchResponseImpl() {
        super();
    }

    @Override
    public long getElapsedTime() {
        return elapsedTime;
    }

    @Override
    public long getQueryTime() {
        return queryTime;
    }

    @Override
    public float getMaxScore() {
        return maxScore;
    }

    @Override
    public long getNumFound() {
        return numFound;
    }

    @Override
    public List<? extends SearchDocument> getDocuments() {
        return documents;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setQueryTime(long queryTime) {
        this.queryTime = queryTime;
    }

    public void setMaxScore(float maxScore) {
        this.maxScore = maxScore;
    }

    public void setNumFound(long numFound) {
        this.numFound = numFound;
    }

    public void setDocuments(List<? extends SearchDocument> documents) {
        this.documents = documents;
    }

}
