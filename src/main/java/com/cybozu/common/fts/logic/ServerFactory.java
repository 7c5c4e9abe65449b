package com.cybozu.common.fts.logic;

import java.io.IOException;

/**
 * create solr server instance for update/query
 */
public interface ServerFactory {

    /**
     * Returns a server bound to the given shard key; forUpdate selects a single writable shard,
     * otherwise a search server.
     */
    Server createServer(boolean forUpdate, long shardKey)
            throws IOException;

}
