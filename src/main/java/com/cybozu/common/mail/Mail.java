/*
 * Base for mail data. Recipient, Cc, Bcc and Reply-To sets, the header map and the attachment list
 * all start as null and are created on the first add call. The setters instead store the caller's
 * collection directly. validate applies the common limits from IMailService, and subclasses extend
 * it by calling it first.
 */
package com.cybozu.common.mail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.InternetAddress;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * メールの情報を表す.
 */
public abstract class Mail implements IMail {

    /**
     * ヘッダ.
     */
    private Map<String, String> headers;

    /**
     * 宛先.
     */
    private Set<InternetAddress> recipientAddresses;

    /**
     * Cc.
     */
    private Set<InternetAddress> ccAddresses;

    /**
     * Bcc.
     */
    private Set<InternetAddress> bccAddresses;

    /**
     * Reply-To.
     */
    private Set<InternetAddress> replyAddresses;

    /**
     * 送信者.
     */
    private InternetAddress senderAddress;

    /**
     * 日付.
     */
    private Date date;

    /**
     * 件名.
     */
    private String subject;

    /**
     * メッセージ本文.
     */
    private String message;

    /**
     * 文字セット.
     */
    private String charset;

    /**
     * 添付ファイル.
     */
    private List<Attachment> attachments;

    /**
     * Creates the header map on first use; a second value for the same name replaces the first.
     */
    public void addHeader(String name, String value) {
        if (this.headers == null) {
            this.headers = Maps.newHashMap();
        }

        this.headers.put(name, value);
    }

    /**
     * Creates the set on first use. An address equal to one already present is not added again, so
     * the count validate sees can be lower than the number of calls.
     */
    public void addRecipientAddress(InternetAddress recipient) {
        if (this.recipientAddresses == null) {
            this.recipientAddresses = Sets.newHashSet();
        }

        this.recipientAddresses.add(recipient);
    }

    /**
     * Same lazy creation and duplicate collapsing as for recipients.
     */
    public void addCcAddress(InternetAddress cc) {
        if (this.ccAddresses == null) {
            this.ccAddresses = Sets.newHashSet();
        }

        this.ccAddresses.add(cc);
    }

    public void addBccAddress(InternetAddress bcc) {
        if (this.bccAddresses == null) {
            this.bccAddresses = Sets.newHashSet();
        }

        this.bccAddresses.add(bcc);
    }

    public void addReplyAddress(InternetAddress reply) {
        if (this.replyAddresses == null) {
            this.replyAddresses = Sets.newHashSet();
        }

        this.replyAddresses.add(reply);
    }

    /**
     * Uses a list rather than a set, so insertion order is kept and the same attachment added
     * twice counts twice.
     */
    public void addAttachment(Attachment attachment) {
        if (this.attachments == null) {
            this.attachments = Lists.newLinkedList();
        }

        // If setAttachments supplied a list, this adds into that caller-owned list.
        this.attachments.add(attachment);
    }

    /**
     * {@inheritDoc}
     * <p>
     * この実装では、一般的な制約のみを検査する。
     * </p>
     */
    @Override
    public void validate() {
        // A mail needs at least one recipient.
        int rcptCount = size(getRecipientAddresses());
        // The check fails with IllegalArgumentException when the recipient count is 0 or above
        // 100. Example: no recipients at all gives "mail.rcpt=0".
        org.apache.commons.lang.Validate.isTrue(0 < rcptCount
                && rcptCount <= IMailService.MAX_RECIPIENT_COUNT,
                "mail.rcpt=" + rcptCount);

        // Cc, Bcc and Reply-To may be absent; a null set counts as 0 and passes.
        int ccCount = size(getCcAddresses());
        org.apache.commons.lang.Validate.isTrue(ccCount <= IMailService.MAX_CC_COUNT,
                "mail.cc=" + ccCount);

        int bccCount = size(getBccAddresses());
        org.apache.commons.lang.Validate.isTrue(bccCount <= IMailService.MAX_BCC_COUNT,
                "mail.bcc" + bccCount);

        int replyCount = size(getReplyAddresses());
        org.apache.commons.lang.Validate.isTrue(replyCount <= IMailService.MAX_REPLY_COUNT,
                "mail.reply" + replyCount);

        // A null subject has length 0; the limit is 1024 characters.
        int subSize = StringUtils.length(getSubject());
        org.apache.commons.lang.Validate.isTrue(subSize <= IMailService.MAX_SUBJECT_LENGTH,
                "mail.subject=" + subSize);

        // The limit is 10 * 1024 * 1024 = 10485760 characters.
        int msgSize = StringUtils.length(getMessage());
        org.apache.commons.lang.Validate.isTrue(msgSize <= IMailService.MAX_MESSAGE_LENGTH,
                "mail.message=" + msgSize);

        // The checks run in this order and stop at the first failure, so only one limit is
        // reported per call.
        int attCount = size(getAttachments());
        org.apache.commons.lang.Validate.isTrue(attCount <= IMailService.MAX_ATTACHMENT_COUNT,
                "mail.attachment=" + attCount);

        // The sender is checked last, so a mail that breaks a count limit reports that limit
        // rather than the missing sender.
        org.apache.commons.lang.Validate.notNull(getSenderAddress(),
                "mail.sender is required");
    }

    /**
     * Lets every collection field be counted before anything was added to it.
     */
    private static int size(Collection<?> c) {
        return c == null ? 0 : CollectionUtils.size(c);
    }

    /**
     * ヘッダを取得する.
     *
     * @return ヘッダ
     */
    @Override
    public Map<String, String> getHeaders() {
        // Returns the stored reference itself, or null if no header was ever added or set.
        return headers;
    }

    /**
     * 宛先アドレスを取得する.
     *
     * @return 宛先アドレス
     */
    @Override
    public Set<InternetAddress> getRecipientAddresses() {
        return recipientAddresses;
    }

    /**
     * Ccを取得する.
     *
     * @return Cc
     */
    @Override
    public Set<InternetAddress> getCcAddresses() {
        return ccAddresses;
    }

    /**
     * Bccを取得する.
     *
     * @return Bcc
     */
    @Override
    public Set<InternetAddress> getBccAddresses() {
        return bccAddresses;
    }

    /**
     * Reply-Toを取得する.
     *
     * @return Reply-To
     */
    @Override
    public Set<InternetAddress> getReplyAddresses() {
        return replyAddresses;
    }

    /**
     * From を取得する.
     *
     * @return From
     */
    @Override
    public InternetAddress getSenderAddress() {
        return senderAddress;
    }

    /**
     * 日付を取得する.
     *
     * @return 日付
     */
    @Override
    public Date getDate() {
        return date;
    }

    /**
     * 件名を取得する.
     *
     * @return 件名
     */
    @Override
    public String getSubject() {
        return subject;
    }

    /**
     * メッセージを取得する.
     *
     * @return メッセージ
     */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * 文字セットを取得する.
     *
     * @return 文字セット
     */
    @Override
    public String getCharset() {
        return charset;
    }

    /**
     * 添付ファイルを取得する.
     *
     * @return 添付ファイル
     */
    @Override
    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * ヘッダを設定する.
     *
     * @param headers ヘッダ
     */
    public void setHeaders(Map<String, String> headers) {
        // Replaces any headers added earlier, and later addHeader calls write into this map.
        this.headers = headers;
    }

    /**
     * 宛先アドレスを設定する.
     *
     * @param recipientAddresses 宛先アドレス
     */
    public void setRecipientAddresses(Set<InternetAddress> recipientAddresses) {
        // Replaces the set; a null here makes the next addRecipientAddress create a fresh set.
        this.recipientAddresses = recipientAddresses;
    }

    /**
     * Ccを設定する.
     *
     * @param ccAddresses Cc
     */
    public void setCcAddresses(Set<InternetAddress> ccAddresses) {
        this.ccAddresses = ccAddresses;
    }

    /**
     * Bccを設定する.
     *
     * @param bccAddresses Bcc
     */
    public void setBccAddresses(Set<InternetAddress> bccAddresses) {
        this.bccAddresses = bccAddresses;
    }

    /**
     * Reply-Toを設定する.
     *
     * @param replyAddresses Reply-To
     */
    public void setReplyAddresses(Set<InternetAddress> replyAddresses) {
        this.replyAddresses = replyAddresses;
    }

    /**
     * From を設定する.
     *
     * @param senderAddress From
     */
    public void setSenderAddress(InternetAddress senderAddress) {
        // validate rejects a mail whose sender is still null.
        this.senderAddress = senderAddress;
    }

    /**
     * 日付を設定する.
     *
     * @param date 日付
     */
    public void setDate(Date date) {
        // The date and charset are not checked by validate.
        this.date = date;
    }

    /**
     * 件名を設定する.
     *
     * @param subject 件名
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * メッセージを設定する.
     *
     * @param message メッセージ
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 文字セットを設定する.
     *
     * @param charset 文字セット
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * 添付ファイルを設定する.
     *
     * @param attachments 添付ファイル
     */
    public void setAttachments(List<Attachment> attachments) {
        // Replaces any attachments added earlier; later addAttachment calls go into this list.
        this.attachments = attachments;
    }

}
