/*
 * Keeps mock blobs in a concurrent map keyed by generated id, so put, get and remove work without
 * servers or a database. Unknown ids yield a new empty blob that is not stored. Removal goes
 * through the blob itself, which calls back here to drop its map entry.
 */
package com.cybozu.common.blob.impl;

import com.cybozu.common.blob.BlobUtil;
import com.cybozu.common.blob.IBlob;
import com.cybozu.common.blob.IBlobService;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.commons.lang.Validate;

public class MockBlobServiceImpl implements IBlobService {

    private ConcurrentHashMap<String, MockBlobImpl> map_;

    public MockBlobServiceImpl() {
        map_ = new ConcurrentHashMap<String, MockBlobImpl>();
    }

    @Override
    public long getTotalSize() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IBlob get(String blobId) {
        Validate.notNull(blobId);
        return map_.containsKey(blobId) ? map_.get(blobId) : getEmptyBlob(blobId);
    }

    private IBlob getEmptyBlob(String blobId) {
        Validate.notNull(blobId);
        // Each call creates a new instance, so two lookups of a missing id return distinct
        // objects.
        return new MockBlobImpl(this, blobId);
    }

    @Override
    public String put(InputStream is) throws IOException {
        String blobId = BlobUtil.generateBlobId();
        map_.put(blobId, new MockBlobImpl(this, blobId, is));
        return blobId;
    }

    @Override
    public void remove(IBlob blob, Connection conn) {
        try {
            // For a MockBlobImpl this calls back into remove(MockBlobImpl) and then clears the
            // blob's data.
            blob.remove(conn);
        } catch (SQLException neverThrown) {
            throw new RuntimeException(neverThrown);
        }
    }

    public void remove(MockBlobImpl blob) {
        map_.remove(blob.getId());
    }

    @Override
    public boolean isBlobID(String blobID) {
        // Requires 14 digits, then 32 uppercase hex characters, then at least 3 digits, so the
        // shortest match is 49 characters; lowercase hex fails.
        return Pattern.compile("[0-9]{14}[0-9A-F]{32}[0-9]{3,}").matcher(blobID).matches();
    }

    @Override
    public void remove(Collection<IBlob> blobs, Connection conn) {
        for (IBlob blob : blobs) {
            remove(blob, conn);
        }
    }
}
