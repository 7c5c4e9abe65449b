/*
 * Attachment whose body is a blob id string, handled by BlobAttachmentLoaderImpl.
 */
package com.cybozu.common.mail;

import com.cybozu.common.mail.logic.IAttachmentLoader;
import com.cybozu.common.mail.logic.impl.BlobAttachmentLoaderImpl;

public class BlobAttachment extends Attachment {

    public BlobAttachment() {
    }

    /**
     * Stores the blob id as the body through the inherited setter, which keeps it unchanged.
     */
    public BlobAttachment(String blobId, String name) {
        setBody(blobId);
        setName(name);
    }

    @Override
    public Class<? extends IAttachmentLoader> getLoaderClass() {
        return BlobAttachmentLoaderImpl.class;
    }
}
