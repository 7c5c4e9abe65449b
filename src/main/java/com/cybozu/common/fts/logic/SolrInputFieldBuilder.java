package com.cybozu.common.fts.logic;

import java.util.Map;

import org.apache.solr.common.SolrInputField;

/**
 * build SolrInputField object accroding to input data.
 */
public interface SolrInputFieldBuilder {

    /**
     * Builds one SolrInputField per entry, keyed by the input map's key.
     */
    public Map<String, SolrInputField> build(Map<String, Object> unsolved);

}
