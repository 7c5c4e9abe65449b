/*
 * Looks up blobs of the fixed "slash" application. Like the main blob service, it derives a shard
 * key from the id and resolves the shard through the "blob" configuration. It takes only the
 * domain from the context and ignores the context's application name. The container injects the
 * context and shard service through @Binding.
 */
package com.cybozu.common.blob.impl;

import com.cybozu.common.blob.BlobUtil;
import com.cybozu.common.blob.IBlob;
import com.cybozu.common.blob.SlashBlobService;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.shard.Shard;
import com.cybozu.common.db.shard.ShardService;

import java.io.IOException;

import org.seasar.framework.container.annotation.tiger.Binding;

public class SlashBlobServiceImpl implements SlashBlobService {

    private static final String DIRECTORY_APP_NAME = "slash";
    @Binding
    private Context context;
    @Binding
    private ShardService shardService;

    private Shard getShard(long shardKey) throws IOException {
        return shardService.load("blob")
                .get(Long.valueOf(shardKey)).get(0);
    }

    @Override
    public IBlob get(String blobId) {
        try {
            long shardKey = BlobUtil.generateShardKey(blobId);
            return new BlobImpl(blobId, getShard(shardKey), context.getDomainId(), DIRECTORY_APP_NAME);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
