/*
 * Attachment that turns byte-array or stream content into a base64 string at set time, so the
 * stored body is always a String; ByteArrayAttachmentLoaderImpl handles it.
 */
package com.cybozu.common.mail;

import com.cybozu.common.mail.logic.IAttachmentLoader;
import com.cybozu.common.mail.logic.impl.ByteArrayAttachmentLoaderImpl;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

public class ByteArrayAttachment extends Attachment {

    public ByteArrayAttachment() {
    }

    /**
     * Runs the overriding setBody below, so the bytes are encoded immediately.
     */
    public ByteArrayAttachment(byte[] body, String name) {
        setBody(body);
        setName(name);
    }

    @Override
    public void setBody(Object body) {

        String base64Str = null;

        // Example: the three bytes of "ABC" are stored as "QUJD".
        if (body instanceof byte[]) {
            base64Str = Base64.encodeBase64String((byte[]) body);
        } else if (body instanceof InputStream) {
            byte[] bytes;
            try {
                // Reads the whole stream into memory before encoding; a read failure is rethrown
                // unchecked.
                bytes = IOUtils.toByteArray((InputStream) body);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            base64Str = Base64.encodeBase64String(bytes);
        } else {
            // A null body also lands here, because null is not an instance of either type.
            throw new IllegalArgumentException("'body' must be a byte array or an instance of InputStream");
        }

        super.setBody(base64Str);
    }

    @Override
    public Class<? extends IAttachmentLoader> getLoaderClass() {
        return ByteArrayAttachmentLoaderImpl.class;
    }
}
