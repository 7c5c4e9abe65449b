package com.cybozu.common.fts.logic;

import java.io.IOException;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.response.QueryResponse;

/**
 * execute update/query for solr
 */
public interface Server {

    /**
     * update request
     */
    void request(UpdateRequest updateRequest) throws SolrServerException, IOException;

    /**
     * query request
     */
    QueryResponse query(SolrQuery solrQuery) throws SolrServerException;
}
