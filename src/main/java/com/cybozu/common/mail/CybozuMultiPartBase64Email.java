/*
 * Multipart email whose messages carry the UUID Message-ID and whose body parts are all created as
 * Base64 body parts.
 */
package com.cybozu.common.mail;

import javax.mail.BodyPart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.commons.mail.MultiPartEmail;

public class CybozuMultiPartBase64Email extends MultiPartEmail {
    @Override
    protected MimeMessage createMimeMessage(Session aSession) {
        return new CybozuMimeMessage(aSession);
    }

    @Override
    protected BodyPart createBodyPart() {
        // This factory is what makes the parts Base64-encoded.
        BodyPart bodyPart = new Base64MimeBodyPart();
        return bodyPart;
    }
}
