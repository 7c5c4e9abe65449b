/*
 * Wraps one SolrJ server: updates pass straight through, while queries are sent by POST after
 * enabling the fast vector highlighter and, when shards were added, setting a distributed shards
 * parameter. Shards are collected with addShard before querying and are listed in the order added.
 * The injected Context supplies the database name that each shard entry points to.
 */
package com.cybozu.common.fts.logic.impl;

import com.cybozu.common.db.DatabaseUtil;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.shard.Shard;
import com.cybozu.common.fts.logic.Server;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.seasar.framework.container.annotation.tiger.Binding;

/**
 * default implementation of {@link Server}
 */
public class ServerImpl implements Server {

    private static final String USE_FAST_VECTOR_HIGHLIGHTER = "hl.useFastVectorHighlighter";
    private static final String SHARDS = "shards";

    private final SolrServer solrServer;

    @Binding
    Context context;

    private List<Shard> shards;

    /**
     * constructor
     */
    public ServerImpl(SolrServer solrServer) {
        this.solrServer = solrServer;
    }

    public SolrServer getSolrServer() {
        return solrServer;
    }

    public void addShard(Shard shard) {
        // Created on first add; while it stays null, query sends no shards parameter.
        if (shards == null) {
            shards = Lists.newLinkedList();
        }
        shards.add(shard);
    }

    @Override
    public void request(UpdateRequest updateRequest) throws SolrServerException, IOException {
        solrServer.request(updateRequest);
    }

    @Override
    public QueryResponse query(SolrQuery solrQuery) throws SolrServerException {

        // This mutates the caller's query object, so the flag stays set on it after the call.
        solrQuery.setParam(USE_FAST_VECTOR_HIGHLIGHTER, true);

        // add shards
        if (CollectionUtils.isNotEmpty(shards)) {
            solrQuery.setParam(SHARDS, buildShardParam(shards));
        }

        return solrServer.query(solrQuery, SolrRequest.METHOD.POST);
    }

    /**
     * Each shard becomes host:port/solr/<database name>, joined by commas. For shards at a:8983
     * and b:8984 with database name db, the result is "a:8983/solr/db,b:8984/solr/db". The
     * transform is a lazy view, so the name is computed while joining.
     */
    protected String buildShardParam(Collection<Shard> shards) {
        Collection<String> params = Collections2.transform(shards, new Function<Shard, String>() {

            @Override
            public String apply(Shard input) {
                String databaseName = DatabaseUtil.buildDatabaseName(context.getDomainId(), context.getApplicationName());
                return new StringBuilder(input.getHost()).append(':').append(input.getPort()).append("/solr/").append(databaseName).toString();
            }
        });
        return StringUtils.join(params, ',');
    }
}
