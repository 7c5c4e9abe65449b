/*
 * HTML email that builds its message as CybozuMimeMessage, so it gets UUID-based Message-IDs.
 */
package com.cybozu.common.mail;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.commons.mail.HtmlEmail;

public class CybozuMultiPartHtmlEmail extends HtmlEmail {

    @Override
    protected MimeMessage createMimeMessage(Session aSession) {
        return new CybozuMimeMessage(aSession);
    }
}
