/*
 * Carries one mail and its SMTP server settings as a bean mapped by JSONIC: MailServiceImpl builds
 * it through IMailDxo and serializes it into a queue message, and MailSender deserializes it and
 * sends it. The blob and address properties get short JSON keys through JSONHint on both
 * accessors, while the rest keep their property names. Every property is a plain field with a
 * getter and setter and no checks, so null and any other value are stored as given.
 */
package com.cybozu.common.mail.logic;

import com.cybozu.common.mail.PopBeforeSmtp;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.InternetAddress;

import net.arnx.jsonic.JSONHint;

/**
 * メールの内容と送信先サーバの情報をキューに格納するための形式
 */
public class MailDto {

    /**
     * メール本文・添付ファイル・ヘッダがこの ID の Blob に格納されている場合がある。
     * null は空文字と同じ意味。
     */
    private String blobId;

    /** メールの種類 */
    private String type;

    /**
     * Extra mail headers as name to value; with no JSONHint, the key is the property name.
     */
    private Map<String, String> headers;

    /** 宛先 */
    private Set<InternetAddress> recipientAddresses;

    /**
     * Carbon-copy recipients; as with the other address sets, duplicates are dropped according to
     * InternetAddress.equals.
     */
    private Set<InternetAddress> ccAddresses;

    private Set<InternetAddress> bccAddresses;

    private Set<InternetAddress> replyAddresses;

    /**
     * Single sender address, mapped to the key from.
     */
    private InternetAddress senderAddress;

    /** メール内容 */
    private Date date;

    private String subject;

    /** html でも text でも部品でもない */
    private String message;

    /** HtmlEmail#setHtmlMsg(String) で受け取る文字列 */
    private String htmlMsg;

    /** HtmlEmail#setTextMsg(String) で受け取る文字列 */
    private String textMsg;

    /**
     * Character set name kept as a plain string; it is not checked here.
     */
    private String charset;

    /** 添付ファイル */
    private List<AttachmentDto> attachments;

    /** 送信先サーバ */
    private String host;

    /**
     * Boxed so that an unset port stays null instead of defaulting to 0.
     */
    private Integer port;

    private String username;

    /**
     * Stored as given and included in the serialized form along with every other property.
     */
    private String password;

    /**
     * Boolean rather than boolean, so null can mean not specified, distinct from false.
     */
    private Boolean ssl;

    private Boolean tls;

    /**
     * Boxed like port; null means no value was set in this DTO.
     */
    private Integer connectionTimeout;

    private Integer socketTimeout;

    /**
     * Nested settings object, mapped as a whole with the rest of the DTO.
     */
    private PopBeforeSmtp popBeforeSmtp;

    /**
     * メール本文・添付ファイル・ヘッダがこの ID の Blob に格納されている場合がある。
     * null は空文字と同じ意味。
     */
    @JSONHint(name = "blob")
    public String getBlobId() {
        // Returned unchanged; readers treat blank as no blob, as MailSender does with isNotBlank.
        return this.blobId;
    }

    /**
     * メール本文・添付ファイル・ヘッダがこの ID の Blob に格納されている場合がある。
     * null は空文字と同じ意味。
     */
    @JSONHint(name = "blob")
    public void setBlobId(final String blobId) {
        this.blobId = blobId;
    }

    /**
     * The same name on getter and setter keeps the key identical for writing and reading; renaming
     * only one side would break the round trip.
     */
    @JSONHint(name = "to")
    public Set<InternetAddress> getRecipientAddresses() {
        return this.recipientAddresses;
    }

    @JSONHint(name = "to")
    public void setRecipientAddresses(final Set<InternetAddress> recipientAddresses) {
        this.recipientAddresses = recipientAddresses;
    }

    @JSONHint(name = "cc")
    public Set<InternetAddress> getCcAddresses() {
        return this.ccAddresses;
    }

    @JSONHint(name = "cc")
    public void setCcAddresses(final Set<InternetAddress> ccAddresses) {
        this.ccAddresses = ccAddresses;
    }

    @JSONHint(name = "bcc")
    public Set<InternetAddress> getBccAddresses() {
        return this.bccAddresses;
    }

    @JSONHint(name = "bcc")
    public void setBccAddresses(final Set<InternetAddress> bccAddresses) {
        this.bccAddresses = bccAddresses;
    }

    @JSONHint(name = "replyTo")
    public Set<InternetAddress> getReplyAddresses() {
        return this.replyAddresses;
    }

    @JSONHint(name = "replyTo")
    public void setReplyAddresses(final Set<InternetAddress> replyAddresses) {
        this.replyAddresses = replyAddresses;
    }

    @JSONHint(name = "from")
    public InternetAddress getSenderAddress() {
        return this.senderAddress;
    }

    @JSONHint(name = "from")
    public void setSenderAddress(final InternetAddress senderAddress) {
        this.senderAddress = senderAddress;
    }

    /**
     * Mail kind as a string; its values are not checked here.
     */
    public String getType() {
        return this.type;
    }

    /**
     * Returns the map itself rather than a copy, so a caller's changes show up in this DTO.
     */
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public Date getDate() {
        return this.date;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getMessage() {
        return this.message;
    }

    public String getHtmlMsg() {
        return this.htmlMsg;
    }

    public String getTextMsg() {
        return this.textMsg;
    }

    public String getCharset() {
        return this.charset;
    }

    /**
     * Returns the live list; adding or removing entries changes this DTO's attachments.
     */
    public List<AttachmentDto> getAttachments() {
        return this.attachments;
    }

    public String getHost() {
        return this.host;
    }

    public Integer getPort() {
        return this.port;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Returned as stored, in the same form that was set.
     */
    public String getPassword() {
        return this.password;
    }

    public Boolean getSsl() {
        return this.ssl;
    }

    public Boolean getTls() {
        return this.tls;
    }

    public Integer getConnectionTimeout() {
        return this.connectionTimeout;
    }

    public Integer getSocketTimeout() {
        return this.socketTimeout;
    }

    public PopBeforeSmtp getPopBeforeSmtp() {
        return this.popBeforeSmtp;
    }

    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Keeps the reference passed in, so later changes to that map are visible here.
     */
    public void setHeaders(final Map<String, String> headers) {
        this.headers = headers;
    }

    public void setDate(final Date date) {
        this.date = date;
    }

    public void setSubject(final String subject) {
        this.subject = subject;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setHtmlMsg(final String htmlMsg) {
        this.htmlMsg = htmlMsg;
    }

    public void setTextMsg(final String textMsg) {
        this.textMsg = textMsg;
    }

    public void setCharset(final String charset) {
        this.charset = charset;
    }

    /**
     * Stores the list reference as given; null is kept as null.
     */
    public void setAttachments(final List<AttachmentDto> attachments) {
        this.attachments = attachments;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public void setPort(final Integer port) {
        this.port = port;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setSsl(final Boolean ssl) {
        this.ssl = ssl;
    }

    public void setTls(final Boolean tls) {
        this.tls = tls;
    }

    public void setConnectionTimeout(final Integer connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(final Integer socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /**
     * Stores the object as given; null is kept as null, like the other setters.
     */
    public void setPopBeforeSmtp(final PopBeforeSmtp popBeforeSmtp) {
        this.popBeforeSmtp = popBeforeSmtp;
    }
}
