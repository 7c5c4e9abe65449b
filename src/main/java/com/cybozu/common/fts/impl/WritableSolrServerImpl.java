/*
 * Sends every Solr request to each server in a collection, so that one update reaches every copy.
 * Servers are called one at a time in the collection's iteration order, and the last server's
 * response is returned. shutdown does nothing.
 */
package com.cybozu.common.fts.impl;

import java.io.IOException;
import java.util.Collection;

import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.common.util.NamedList;

class WritableSolrServerImpl extends SolrServer {
    private static final long serialVersionUID = 1L;

    private final Collection<SolrServer> solrs;

    /**
     * Constructor.
     * @param solrs
     */
    public WritableSolrServerImpl(final Collection<SolrServer> solrs) {
        this.solrs = solrs;
    }

    @Override
    public NamedList<Object> request(final SolrRequest request) throws SolrServerException, IOException {
        NamedList<Object> ret = null;
        // send the request to every server; the last response is returned
        for (SolrServer solr : solrs) {
            // An exception from any server ends the loop, so servers later in the order never
            // receive that request. An empty collection returns null.
            ret = solr.request(request);
        }
        return ret;
    }

    @Override
    public void shutdown() {
    }
}
