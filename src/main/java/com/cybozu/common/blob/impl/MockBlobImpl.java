/*
 * Keeps a blob's bytes in memory for the mock blob service. Content is read in full when the blob
 * is created from a stream and dropped on removal. A null data array means the blob does not
 * exist, which drives exists(), length() and open(). Derived blobs, the reproxy URL and the
 * dummy-thumbnail check return fixed empty answers.
 */
package com.cybozu.common.blob.impl;

import com.cybozu.common.blob.BlobParameter;
import com.cybozu.common.blob.IBlob;
import com.cybozu.common.file.FileType;
import com.cybozu.common.image.ImageType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.lang.Validate;

public class MockBlobImpl implements IBlob {

    private MockBlobServiceImpl service;
    private String blobId;
    private byte[] data;

    public MockBlobImpl(MockBlobServiceImpl service, String blobId) {
        init(service, blobId);
        // Used for ids the service does not hold, so such a blob reports that it does not exist.
        data = null;
    }

    public MockBlobImpl(MockBlobServiceImpl service, String blobId, InputStream is)
            throws IOException {
        init(service, blobId);
        if (is == null) {
            throw new IOException("input stream null.");
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Reads one byte at a time until end of stream; the stream is left open for the caller.
        for (int c = 0; (c = is.read()) != -1;) {
            os.write(c);
        }
        data = os.toByteArray();
    }

    private void init(MockBlobServiceImpl service, String blobId) {
        Validate.notNull(service);
        Validate.notNull(blobId);
        this.service = service;
        this.blobId = blobId;
    }

    @Override
    public String getId() {
        return blobId;
    }

    @Override
    public boolean exists() throws IOException {
        return data != null;
    }

    @Override
    public long length() throws IOException {
        if (data != null) {
            return data.length;
        }
        // -1 marks a missing blob, as distinct from an empty one, whose length is 0.
        return -1;
    }

    @Override
    public void remove(Connection conn) throws SQLException {
        // The map entry is dropped first, so later service lookups return a fresh empty blob.
        // Clearing data afterwards makes references already held see the blob as gone too.
        service.remove(this);
        data = null;
    }

    @Override
    public String getReproxyURL() {
        return null;
    }

    @Override
    public InputStream open() throws IOException {
        if (data == null) {
            throw new IOException("data do not exist.");
        }
        return new ByteArrayInputStream(data);
    }

    @Override
    public FileType getType() throws IOException {
        // The type is detected from the content bytes, not from a stored MIME type, so data must
        // be present; ByteArrayInputStream rejects a null array.
        try (InputStream input = new ByteArrayInputStream(data)) {
            return ImageType.fromInputStream(input).getFileType();
        }
    }

    @Override
    public IBlob getAncestor() {
        return null;
    }

    @Override
    public BlobParameter getBlobParameter() {
        return null;
    }

    @Override
    public IBlob getDescendant(BlobParameter parameter) {
        return null;
    }

    @Override
    public int remove() throws IOException {
        // Always reports 200 without deleting anything, unlike remove(Connection).
        return 200;
    }

    @Override
    public boolean isDummyThumbnail() throws IOException {
        return false;
    }
}
