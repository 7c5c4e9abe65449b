/*
 * Plain-text mail whose validation is exactly the common checks in Mail.
 */
package com.cybozu.common.mail;

/**
 * プレインテキスト形式のメールの情報を表す.
 */
public class PlainTextMail extends Mail {

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() {
        super.validate();
    }

}
