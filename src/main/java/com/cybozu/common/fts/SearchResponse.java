/*
 * Holds the results of one search: its timings, top score, total hit count and returned documents.
 */
package com.cybozu.common.fts;

import java.util.List;

public interface SearchResponse {

    public long getElapsedTime();

    public long getQueryTime();

    public float getMaxScore();

    public long getNumFound();

    public List<? extends SearchDocument> getDocuments();
}
