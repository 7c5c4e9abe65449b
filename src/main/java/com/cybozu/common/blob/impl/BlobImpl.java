/*
 * Represents one stored blob reached over HTTP. Each instance holds the blob id, its shard, domain
 * and application name, and rebuilds the blob's URI from them on every call. Metadata queries
 * share a single HEAD response held in the instance. Reading, immediate deletion and the reproxy
 * URL each build the URI again. An optional BlobParameter turns an instance into a descendant
 * whose URI carries that parameter. Deletion is either immediate over HTTP or deferred by
 * enqueuing the id on the remover queue.
 */
package com.cybozu.common.blob.impl;

import com.cybozu.common.async.mq.QueueService;
import com.cybozu.common.blob.BlobParameter;
import com.cybozu.common.blob.IBlob;
import com.cybozu.common.blob.logic.BlobClientLogic;
import com.cybozu.common.blob.logic.BlobContent;
import com.cybozu.common.blob.logic.BlobUriBuilder;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.db.shard.Shard;
import com.cybozu.common.file.FileType;
import com.cybozu.common.file.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.sql.Connection;
import java.sql.SQLException;

class BlobImpl implements IBlob {

    final String QUEUE_REMOVER_ADDRESS = "blob-remover";

    private final String blobId;
    private final Shard shard;
    private final String domainId;
    private final String applicationName;
    private QueueService queueService;
    private BlobClientLogic blobClientLogic;
    private BlobParameter parameter;
    private BlobContent headResponse;

    public BlobImpl(String blobId, Shard shard, String domainId, String applicationName) {
        this.blobId = blobId;
        this.shard = shard;
        this.domainId = domainId;
        this.applicationName = applicationName;

        queueService = S2Util.getComponent(QueueService.class);
        blobClientLogic = S2Util.getComponent(BlobClientLogic.class);
    }

    /**
     * The parameter is added only for descendants, so an ancestor and its descendant resolve to
     * different URIs for the same blob id.
     */
    private URI buildUri() {
        BlobUriBuilder uri = new BlobUriBuilder(shard)
                .setDomainId(domainId).setApplicationName(applicationName).setBlobId(blobId);
        if (parameter != null) {
            uri.setParameter(parameter);
        }
        return uri.build();
    }

    // The HEAD response is cached for the lifetime of this instance.
    private BlobContent head() throws IOException {
        // The cache is never cleared, so exists(), length(), getType() and isDummyThumbnail() keep
        // reflecting the first HEAD, even after remove().
        if (headResponse == null) {
            headResponse = blobClientLogic.head(buildUri());
        }
        return headResponse;
    }

    @Override
    public boolean exists() throws IOException {
        // Any status other than 200, whether a redirect or an error, counts as absent.
        return head().getStatus() == 200;
    }

    @Override
    public long length() throws IOException {
        return head().getLength();
    }

    @Override
    public String getReproxyURL() {
        return buildUri().toString();
    }

    @Override
    public InputStream open() throws IOException {
        return blobClientLogic.get(buildUri()).open();
    }

    @Override
    public String getId() {
        return this.blobId;
    }

    @Override
    public void remove(Connection conn) throws SQLException {
        // Deferred delete: only the bare id is enqueued through the given connection, and the blob
        // stays stored until that queue entry is consumed.
        queueService.enqueue(conn, getId(), QUEUE_REMOVER_ADDRESS);
    }

    @Override
    public FileType getType() throws IOException {
        return FileUtil.getFileTypeByMimeType(head().getType());
    }

    @Override
    public BlobParameter getBlobParameter() {
        return parameter;
    }

    @Override
    public IBlob getAncestor() {
        // The ancestor is a fresh instance with no parameter and no cached HEAD response, so its
        // first metadata call issues a new request.
        return parameter == null ? null
                : new BlobImpl(blobId, shard, domainId, applicationName);
    }

    @Override
    public IBlob getDescendant(BlobParameter parameter) {
        BlobImpl descendant = null;
        // Only a root blob can have descendants; calling this on a descendant returns null rather
        // than stacking parameters.
        if (this.parameter == null) {
            descendant = new BlobImpl(blobId, shard, domainId, applicationName);
            descendant.parameter = parameter;
        }
        return descendant;
    }

    @Override
    public int remove() throws IOException {
        // Immediate delete over HTTP, returning the int result of the client's delete.
        return blobClientLogic.delete(buildUri());
    }

    @Override
    public boolean isDummyThumbnail() throws IOException {
        return head().isDummyThumbnail();
    }
}
