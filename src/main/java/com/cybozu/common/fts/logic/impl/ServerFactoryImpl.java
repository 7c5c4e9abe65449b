/*
 * Creates Server objects bound to Solr shards of the "fts" service. createServer loads that
 * service's shard lists and picks the list for the shard key, then builds either an update server
 * on its first shard or a search server that fans out over the remaining shards. Each server talks
 * HTTP to a URL derived from the shard's host and port and the current context's database name,
 * and gets its own HTTP client with no timeouts. New ServerImpl objects are passed through the
 * context's container for injection, which fills the Context they need when building the shards
 * parameter.
 */
package com.cybozu.common.fts.logic.impl;

import com.cybozu.common.blob.http.HttpClientFactory;
import com.cybozu.common.db.DatabaseUtil;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.shard.Shard;
import com.cybozu.common.db.shard.ShardList;
import com.cybozu.common.db.shard.ShardService;
import com.cybozu.common.fts.impl.solr.CyDECSolrServer;
import com.cybozu.common.fts.logic.Server;
import com.cybozu.common.fts.logic.ServerFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.http.client.HttpClient;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.params.HttpConnectionParams;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.seasar.framework.container.annotation.tiger.Binding;

/**
 * default implementation of {@link ServerFactory}.
 */
public class ServerFactoryImpl implements ServerFactory {

    private static final String SERVICE_NAME = "fts";

    private static final String SCHEME = "http";

    @Binding
    Context context;

    @Binding
    ShardService shardService;

    @Binding
    HttpClientFactory httpClientFactory;

    /*
     * @see
     * com.cybozu.common.fts.logic.ServerFactory#createServer(boolean,
     * long)
     */
    @Override
    public Server createServer(boolean forUpdate, long shardKey) throws IOException {

        ShardList shards = shardService.load(SERVICE_NAME).get(shardKey);

        if (forUpdate) {
            // for write
            return createServerForUpdate(shards);

        } else {
            // for read
            return createServerForSearch(shards);
        }
    }

    private HttpClient newHttpClient() {
        HttpClient client = httpClientFactory.createHttpClient();
        // HttpClient treats zero as no limit, so both connecting and reading wait indefinitely;
        // this overrides whatever the factory configured.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 0);
        HttpConnectionParams.setSoTimeout(client.getParams(), 0);
        return client;
    }

    private ServerImpl newServer(SolrServer solrServer) {
        ServerImpl server = new ServerImpl(solrServer);
        // Injection supplies ServerImpl's Context field; without it, building the shards parameter
        // at query time would have no context to read.
        context.getContainer().injectDependency(server);
        return server;
    }

    protected ServerImpl createSolrServer(Shard shard) {

        // build url
        String url = buildUrl(shard).toString();

        // build http client
        HttpClient client = newHttpClient();

        // create solr server
        HttpSolrServer solrServer = new CyDECSolrServer(url, client);

        return newServer(solrServer);
    }

    protected Server createServerForUpdate(ShardList shards) {
        // Writes go to the first shard of the list only.
        return createSolrServer(shards.get(0));
    }

    protected Server createServerForSearch(ShardList shards) {

        // A null or empty list is rejected with IllegalArgumentException before any index is read.
        Validate.notEmpty(shards, "shards");

        int size = shards.size();

        if (size == 1) {
            return createSolrServer(shards.get(0));

        } else {

            // The first shard is left out of searches; the next one becomes the query endpoint
            // and also appears in the shards parameter. For example, with shards [A,B,C], the
            // query is sent to B with shards=B,C. The loaded (cached) list itself is kept whole.
            List<Shard> members = shards.subList(1, size);

            // add shards parameter when search
            ServerImpl server = createSolrServer(members.get(0));
            for (Shard shard : members) {
                server.addShard(shard);
            }
            return server;
        }
    }

    protected URL buildUrl(
            Shard shard) {

        String databaseName = DatabaseUtil.buildDatabaseName(context.getDomainId(), context.getApplicationName());
        StringBuilder path = new StringBuilder("/solr/").append(databaseName);

        try {
            return new URIBuilder().
                    setScheme(SCHEME).
                    setHost(shard.getHost()).
                    setPort(shard.getPort()).
                    setPath(path.toString()).
                    build().toURL();
        } catch (MalformedURLException e) {
            // Both checked URI exceptions are rethrown unchecked, so callers of createServer see a
            // RuntimeException rather than an IOException.
            throw new RuntimeException(e);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

}
