/*
 * Body part that forces Base64 transfer encoding; the header is set after the superclass update,
 * so it replaces whatever encoding that update chose.
 */
package com.cybozu.common.mail;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

/**
 * generate base64 encoded mime body part.
 */
public class Base64MimeBodyPart extends MimeBodyPart {
    private static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    private static final String BASE64_ENCODING = "base64";

    @Override
    public void updateHeaders() throws MessagingException {
        super.updateHeaders();
        this.setHeader(CONTENT_TRANSFER_ENCODING, BASE64_ENCODING);
    }
}
