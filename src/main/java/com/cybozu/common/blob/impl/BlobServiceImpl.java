/*
 * Stores blobs, looks them up and schedules their deletion on sharded blob servers. Both put and
 * get derive a shard key from the blob id and resolve it to a Shard through the "blob" shard
 * configuration. The shard is then combined with the current context to address the blob. Removal
 * never happens directly here: ids are encoded as a JSON array and enqueued on the remover queue
 * through the caller's connection. Every collaborator is supplied through a setter and must be set
 * before use.
 */
package com.cybozu.common.blob.impl;

import com.cybozu.common.async.mq.QueueService;
import com.cybozu.common.blob.BlobUtil;
import com.cybozu.common.blob.IBlob;
import com.cybozu.common.blob.IBlobService;
import com.cybozu.common.blob.logic.BlobClientLogic;
import com.cybozu.common.blob.logic.BlobUriBuilder;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.shard.Shard;
import com.cybozu.common.db.shard.ShardService;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.sql.Connection;
import java.util.Collection;

import net.arnx.jsonic.JSON;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlobServiceImpl implements IBlobService {

    private static final Logger log = LoggerFactory.getLogger(BlobServiceImpl.class);

    protected static final String QUEUE_REMOVER_ADDRESS = "blob-remover";
    private Context context;
    private ShardService shardService;
    private QueueService queueService;
    private BlobClientLogic blobClientLogic;

    @Override
    public long getTotalSize() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IBlob get(String blobId) {
        // The lookup contacts no blob server; the returned BlobImpl issues its own requests later,
        // when they are needed.
        long shardKey = BlobUtil.generateShardKey(blobId);
        try {
            return new BlobImpl(blobId, getShard(shardKey),
                    context.getDomainId(), context.getApplicationName());
        } catch (IOException e) {
            // Shard loading can fail with IOException, which this IBlob-returning signature cannot
            // declare, so it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String put(InputStream input) throws IOException {
        String blobId = BlobUtil.generateBlobId();
        log.info("generate - " + blobId);
        long shardKey = BlobUtil.generateShardKey(blobId);
        log.info("shard key - " + shardKey);
        // The target server comes from the shard chosen by the new id's key, the same derivation
        // get() applies when later given that id.
        URI uri = new BlobUriBuilder(getShard(shardKey))
                .setContext(context)
                .setBlobId(blobId)
                .build();

        blobClientLogic.put(uri, input);
        return blobId;
    }

    private Shard getShard(long shardKey) throws IOException {
        // Takes the first of the shards that the "blob" configuration maps to this key.
        return shardService.load("blob")
                .get(Long.valueOf(shardKey)).get(0);
    }

    @Override
    public void remove(IBlob blob, Connection conn) {
        remove(Lists.newArrayList(blob), conn);
    }

    @Override
    public void remove(Collection<IBlob> blobs, Connection conn) {
        // Null or empty input enqueues nothing, so no empty message reaches the remover queue.
        if (CollectionUtils.isEmpty(blobs)) {
            log.debug("empty collection");
            return;
        }
        String message = createRemoveMessage(blobs);
        queueService.enqueue(conn, message, QUEUE_REMOVER_ADDRESS);
    }

    @VisibleForTesting
    String createRemoveMessage(Collection<IBlob> blobs) {
        // transform returns a lazy view, so getId() runs while JSON.encode iterates; blobs with
        // ids a and b give the message ["a","b"].
        Collection<String> blobIds = Collections2.transform(blobs, new Function<IBlob, String>() {
            @Override
            public String apply(IBlob blob) {
                return blob.getId();
            }
        });
        return JSON.encode(blobIds);
    }

    @Override
    public boolean isBlobID(String blobID) {
        return BlobUtil.matchBlobIdPattern(blobID);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setShardService(ShardService shardService) {
        this.shardService = shardService;
    }

    public void setQueueService(QueueService queueService) {
        this.queueService = queueService;
    }

    public void setBlobClientLogic(BlobClientLogic blobClientLogic) {
        this.blobClientLogic = blobClientLogic;
    }
}
