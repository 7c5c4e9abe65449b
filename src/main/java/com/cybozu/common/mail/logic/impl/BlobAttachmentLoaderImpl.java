/*
 * Turns an attachment whose body is a blob id into a local file: it looks the blob up through the
 * blob service, copies its content into a new temporary file, and returns that file. The file name
 * uses the current context's domain id. Both setters must be called before load, because load uses
 * the blob service and the context without checking them. The file is not deleted here; the caller
 * owns it.
 */
package com.cybozu.common.mail.logic.impl;

import com.cybozu.common.blob.IBlob;
import com.cybozu.common.blob.IBlobService;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.mail.logic.AttachmentDto;
import com.cybozu.common.mail.logic.IAttachmentLoader;
import com.google.common.base.Preconditions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * BLOBから取得する {@link IAttachmentLoader} の実装クラスです。
 */
public class BlobAttachmentLoaderImpl implements IAttachmentLoader {

    private static final String MAIL_SUFFIX = ".mail";

    private IBlobService blobService;
    private Context context;

    /*
      @see com.cybozu.common.mail.logic.IAttachmentLoader#load(com.cybozu.common.mail.logic.AttachmentDto)
     */
    @Override
    public File load(AttachmentDto attachment) throws IOException {
        Preconditions.checkNotNull(attachment, "attachment is null");
        // A null body gives NullPointerException with this message. A body that is not a String
        // gives IllegalArgumentException on the next check.
        Object body = Preconditions.checkNotNull(attachment.getBody(), "body is null");
        if (!(body instanceof String)) {
            throw new IllegalArgumentException("body must be a string");
        }

        String bodyBlobId = (String) body;
        IBlob blob = blobService.get(bodyBlobId);
        // A missing blob is rejected before any temporary file is created, so this failure leaves
        // nothing on disk.
        if (!blob.exists()) {
            throw new IllegalArgumentException("not found - " + bodyBlobId);
        }

        String prefix = context.getDomainId() + "_";
        // For domain "d1", the file is named like "d1_<random>.mail" in the default temp
        // directory. createTempFile throws IllegalArgumentException if the prefix is shorter than
        // three characters.
        File file = File.createTempFile(prefix, MAIL_SUFFIX);
        // Try-with-resources closes both streams even when the copy fails. In that case the
        // exception propagates and the created file is not returned.
        try (InputStream is = new BufferedInputStream(blob.open());
                OutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
            IOUtils.copy(is, os);
        }
        return file;
    }

    public void setBlobService(IBlobService blobService) {
        this.blobService = blobService;
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
