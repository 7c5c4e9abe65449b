/*
 * Multipart email that builds its message as CybozuMimeMessage, so it gets UUID-based Message-IDs.
 */
package com.cybozu.common.mail;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.commons.mail.MultiPartEmail;

public class CybozuMultiPartEmail extends MultiPartEmail {

    @Override
    protected MimeMessage createMimeMessage(Session aSession) {
        return new CybozuMimeMessage(aSession);
    }
}
