/*
 * Wraps a leader SolrServer so that searches span several members. Each query is rewritten to
 * carry a shards parameter that lists every member, and is then processed through this wrapper,
 * whose request method forwards everything to the leader. Only SolrQuery parameters are accepted;
 * any other SolrParams type is rejected with IllegalArgumentException carrying the class name.
 * shutdown does nothing, so the leader's lifecycle stays with whoever created it.
 */
package com.cybozu.common.fts.impl;

import java.io.IOException;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;

class ReadOnlySolrServerImpl extends SolrServer {
    private static final long serialVersionUID = 1L;

    private final SolrServer leader;
    private final Collection<String> members;

    /**
     * Contructor
     * @param leader SolrServer
     * @param members Collection of memberURLs
     */
    public ReadOnlySolrServerImpl(final SolrServer leader,
                                  final Collection<String> members) {
        this.leader = leader;
        this.members = members;
    }

    @Override
    public NamedList<Object> request(final SolrRequest request) throws SolrServerException, IOException {
        // Every request goes to the leader, queries included; the shards parameter added by query
        // is what makes Solr spread the search over the members.
        return leader.request(request);
    }

    @Override
    public QueryResponse query(final SolrParams params) throws SolrServerException {
        // process(this) routes the request back through request above, and so to the leader.
        return new QueryRequest(addShards(params)).process(this);
    }

    @Override
    public QueryResponse query (final SolrParams params, SolrRequest.METHOD method) throws SolrServerException {
        return new QueryRequest(addShards(params), method).process(this);
    }

    private SolrQuery addShards(final SolrParams params) {
        if (!(params instanceof SolrQuery)) {
            throw new IllegalArgumentException(params.getClass().getName());
        }
        final SolrQuery query = (SolrQuery) params;
        // Changes the caller's SolrQuery in place. For example, members m1 and m2 give
        // shards=m1,m2, joined in the collection's iteration order.
        query.setParam("shards", StringUtils.join(members, ','));
        // The fast vector highlighter is switched on for every query, whether or not highlighting
        // is requested.
        query.setParam("hl.useFastVectorHighlighter", "on");
        return query;
    }

    @Override
    public void shutdown() {
    }
}
