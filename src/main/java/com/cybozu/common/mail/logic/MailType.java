package com.cybozu.common.mail.logic;

import com.cybozu.common.mail.CybozuMultiPartBase64Email;
import com.cybozu.common.mail.CybozuMultiPartEmail;
import com.cybozu.common.mail.CybozuMultiPartHtmlEmail;
import com.cybozu.common.mail.CybozuSimpleEmail;
import com.cybozu.common.mail.HtmlMail;
import com.cybozu.common.mail.IMail;
import com.cybozu.common.mail.MobileSettingMail;
import com.cybozu.common.mail.PlainTextMail;

import org.apache.commons.lang.Validate;
import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

/**
 * {@link IMail} の型に応じて {@link Email} を作成する。
 * MultiPart/Base64/CybozuSimpleEmail などを選択する。
 */
public enum MailType {

    /** テキストメールを作る */
    PLAIN(PlainTextMail.class) {
        @Override
        public Email newEmail(boolean isAttachable) throws EmailException {
            // Only a mail with attachments needs the multipart type; otherwise the simple type is
            // used.
            return isAttachable ? new CybozuMultiPartEmail() : new CybozuSimpleEmail();
        }
    },

    /** htmlメールを作る */
    HTML(HtmlMail.class) {
        @Override
        public Email newEmail(boolean isAttachable) throws EmailException {
            // The plain commons-email HtmlEmail is used when there are no attachments.
            return isAttachable ? new CybozuMultiPartHtmlEmail() : new HtmlEmail();
        }
    },

    /** Base64メールを作る */
    BASE64(MobileSettingMail.class) {
        @Override
        public Email newEmail(boolean isAttachable) throws EmailException {
            // Without attachments a Base64 mail falls back to the same simple type as PLAIN.
            return isAttachable ? new CybozuMultiPartBase64Email() : new CybozuSimpleEmail();
        }
    },

    ;

    /**
     * The mail class that is matched against a concrete mail in the of method.
     */
    private final Class<? extends IMail> mailClass;

    private MailType(final Class<? extends IMail> mailClass) {
        this.mailClass = mailClass;
    }

    /**
     * 適切な {@link Email} を作成する。
     * 添付ファイルがある場合にのみ MultiPart の {@link Email} を戻す。
     * @param isAttachable 添付ファイルが存在すれば true。存在しなければ false。
     * @return this が表すメールの作成に適した {@link Email}
     * @throws EmailException このメソッドで new する Email の呼び出し時に発生
     */
    public abstract Email newEmail(boolean isAttachable) throws EmailException;

    /**
     * {@link IMail} の型に応じて MailType を戻す。
     * @param mail メール
     * @return {@link #BASE64} {@link #PLAIN} {@link #HTML} 。
     *         {@link #BASE64} {@link #PLAIN} {@link #HTML} のいずれかの {@link Class#isAssignableFrom(Class)} が
     *         true を戻さない場合は例外を投げる。
     * @throws IllegalArgumentException 対応する {@link MailType} がない。
     */
    public static MailType of(final IMail mail) {
        Validate.notNull(mail);

        final Class<?> mailClass = mail.getClass();
        // The constants are checked in declaration order, so if a mail class matches more than one
        // entry, the first one wins.
        for (MailType type : MailType.values()) {
            if (type.mailClass.isAssignableFrom(mailClass)) {
                return type;
            }
        }
        // The canonical name can be null for anonymous classes, in which case the message reads
        // "unsupported - null".
        throw new IllegalArgumentException("unsupported - " + mailClass.getCanonicalName());
    }
}
