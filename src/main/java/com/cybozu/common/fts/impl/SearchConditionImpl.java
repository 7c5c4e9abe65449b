/*
 * Holds the options of one search as plain mutable state: which fields to return, sort keys with
 * their direction, paging through rowCount and position, and hit highlighting with its fields and
 * the markers placed around hits. Each getter returns exactly what the matching setter stored.
 * Collections and maps are kept by reference and are never copied or checked. SolrQueryProxy reads
 * these values when building a Solr query, and treats a null or empty field list as every field.
 */
package com.cybozu.common.fts.impl;

import com.cybozu.common.fts.SearchCondition;

import java.util.Collection;
import java.util.Map;

public class SearchConditionImpl implements SearchCondition {

    /**
     * The defaults ask for the first 20 rows, starting at offset 0, with highlighting off.
     * Position is a row offset, not a page number: position 40 with rowCount 20 returns the third
     * page.
     */
    private static final int DEFAULT_ROW_COUNT = 20;
    private static final int DEFAULT_POSITION = 0;
    private static final boolean DEFAULT_HIGHLIGHT = false;

    /** fields to return. */
    private Collection<String> fields; // default means all fields.
    /** sort keys */
    private Map<String, Order> orders;

    private int rowCount = DEFAULT_ROW_COUNT;
    private int position = DEFAULT_POSITION;
    /** enable hit-highlighting */
    private boolean highlight = DEFAULT_HIGHLIGHT;
    /** fields to highlight */
    private Collection<String> highlightFields;

    /**
     * Text placed before and after each highlighted hit. Both stay null unless set, and are passed
     * to Solr unchanged.
     */
    private String preHighlight;
    private String postHighlight;

    @Override
    public Collection<String> getFields() {
        return fields;
    }

    @Override
    public Map<String, Order> getOrders() {
        return orders;
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean isHighlight() {
        return highlight;
    }

    @Override
    public Collection<String> getHighlightFields() {
        return highlightFields;
    }

    @Override
    public String getPreHighlight() {
        return preHighlight;
    }

    @Override
    public String getPostHighlight() {
        return postHighlight;
    }

    @Override
    public void setFields(Collection<String> fields) {
        this.fields = fields;
    }

    @Override
    public void setOrders(Map<String, Order> orders) {
        this.orders = orders;
    }

    @Override
    public void setRowCount(int rowCount) {
        // No range check is made; zero or negative values are stored and passed on as they are.
        this.rowCount = rowCount;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    @Override
    public void setHighlightFields(Collection<String> highlightFields) {
        this.highlightFields = highlightFields;
    }

    @Override
    public void setPreHighlight(String preHighlight) {
        this.preHighlight = preHighlight;
    }

    @Override
    public void setPostHighlight(String postHighlight) {
        this.postHighlight = postHighlight;
    }
}
