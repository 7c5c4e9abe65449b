/*
 * MIME message whose Message-ID is a fresh random UUID under a fixed domain, replacing the default
 * identifier.
 */
package com.cybozu.common.mail;

import java.util.UUID;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class CybozuMimeMessage extends MimeMessage {

    private static final String DOMAIN_NAME = "mailer.example";
    private static final String MESSAGE_ID_KEY = "Message-ID";

    public CybozuMimeMessage(Session paramSession) {
        super(paramSession);
    }

    @Override
    protected void updateMessageID() throws MessagingException {
        String messageId = String.format("<%s@%s>",
                UUID.randomUUID().toString(), DOMAIN_NAME);
        setHeader(MESSAGE_ID_KEY, messageId);
    }
}
