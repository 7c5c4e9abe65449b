/*
 * Decodes a Base64 string body into bytes and writes them to a new temporary file, which is
 * returned to the caller for later deletion. The attachment name, when present, becomes the end of
 * the temporary file name.
 */
package com.cybozu.common.mail.logic.impl;

import com.cybozu.common.mail.logic.AttachmentDto;
import com.cybozu.common.mail.logic.IAttachmentLoader;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Base64エンコードされたバイト配列から取得する {@link IAttachmentLoader} の実装クラスです。
 */
public class ByteArrayAttachmentLoaderImpl implements IAttachmentLoader {

    /*
      @see com.cybozu.common.mail.logic.IAttachmentLoader#load(com.cybozu.common.mail.logic.AttachmentDto)
     */
    @Override
    public File load(AttachmentDto attachment) throws IOException {
        Preconditions.checkNotNull(attachment, "attachment is null");
        // There is no separate null check here, because a null body fails the instanceof test and
        // gives IllegalArgumentException.
        Object body = attachment.getBody();
        if (!(body instanceof String)) {
            throw new IllegalArgumentException("body must be a string");
        }

        String bodyBase64Str = (String) body;
        // Commons Codec's decodeBase64 skips characters outside the Base64 alphabet instead of
        // throwing. Malformed text therefore yields fewer bytes, not an error.
        byte[] bodyByteArray = Base64.decodeBase64(bodyBase64Str);

        // Current milliseconds plus "-" always meets createTempFile's three-character minimum for
        // the prefix. For example, name "a.pdf" gives "<millis>-<random>-a.pdf", and a blank name
        // gives the default ".tmp" suffix.
        String prefix = System.currentTimeMillis() + "-";
        String suffix =
                StringUtils.isBlank(attachment.getName()) ? "" : "-" + attachment.getName();
        File file = File.createTempFile(prefix, suffix);
        FileUtils.writeByteArrayToFile(file, bodyByteArray);
        return file;
    }
}
