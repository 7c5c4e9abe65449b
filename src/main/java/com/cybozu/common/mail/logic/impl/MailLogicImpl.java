/*
 * Serializes mail DTOs to JSON and reverses that. Payloads over a byte threshold are stored in a
 * blob, and only a DTO holding the blob id travels as JSON. sendMail builds a Commons Email whose
 * class follows the DTO type, then copies content, addresses, SMTP settings and attachments onto
 * it, and sends it. Attachments become temporary files through loader classes that are created by
 * reflection and injected from the S2 container; those files are deleted after sending. The SMTP
 * host must resolve to some IPv4 address outside the blacklist CIDRs read from the domain's
 * web.properties.
 */
package com.cybozu.common.mail.logic.impl;

import com.cybozu.common.blob.IBlob;
import com.cybozu.common.blob.IBlobService;
import com.cybozu.common.core.Constants;
import com.cybozu.common.core.PropertiesUtil;
import com.cybozu.common.core.util.EnumUtil;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.mail.PopBeforeSmtp;
import com.cybozu.common.mail.ds.CybozuFileDataSource;
import com.cybozu.common.mail.logic.AttachmentDto;
import com.cybozu.common.mail.logic.IAttachmentLoader;
import com.cybozu.common.mail.logic.IMailLogic;
import com.cybozu.common.mail.logic.MailDto;
import com.cybozu.common.mail.logic.MailType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.commons.beanutils.ConstructorUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.commons.net.util.SubnetUtils;
import org.seasar.framework.container.ComponentNotFoundRuntimeException;
import org.seasar.framework.container.S2Container;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link IMailLogic} 向けのデフォルト実装クラスです。
 */
public class MailLogicImpl implements IMailLogic {
    private final static Logger log = LoggerFactory.getLogger(MailLogicImpl.class);

    /**
     * Attachment names longer than this keep only their last 100 characters.
     */
    private final static int MAX_ATTATCHMENT_FILE_NAME_LENGTH = 100;
    /**
     * Key in web.properties whose value is a comma-separated list of CIDR ranges that SMTP hosts
     * may not resolve into.
     */
    private static final String MAIL_BLACK_LIST_HOST_ADDRESS =
            "com.cybozu.web.mail.blacklist_address";
    private static final String DEFAULT_BLACKLIST_ADDRESS = "10.0.0.0/8";
    private static final String WEB_PPROPERTIES_FILE = "web.properties";

    /**
     * Only formatting uses this configured instance. deserialize calls the static JSON.decode, so
     * these settings affect output only.
     */
    private final JSON jsonic = new JSON();

    private IBlobService blobService;
    private S2Container container;

    /**
     * インスタンス生成します。
     */
    public MailLogicImpl() {
        jsonic.setPrettyPrint(false);
        // Null properties are omitted, so a DTO holding only a blob id serializes to a short
        // reference object.
        jsonic.setSuppressNull(true);
    }

    /*
     * @see com.cybozu.common.mail.logic.IMailLogic#serialize(com.cybozu.common.mail.logic.MailDto, 
     * int)
     */
    @Override
    public String serialize(MailDto dto, int threshold) throws IOException {
        String json = jsonic.format(dto);
        byte[] jsonBytes;
        try {
            jsonBytes = json.getBytes(Constants.CHARSET);
        } catch (UnsupportedEncodingException e) {
            /* 発生しない */
            throw new RuntimeException(e);
        }
        // The threshold is compared with the byte length in Constants.CHARSET, not the character
        // count. For example, with threshold 1000, a 1500-byte JSON is stored in a blob and the
        // returned JSON holds only blobId. A length exactly equal to the threshold stays inline.
        if (threshold < jsonBytes.length) {
            try (InputStream in = new ByteArrayInputStream(jsonBytes)) {
                String blobId = blobService.put(in);
                // A fresh DTO is built, so the caller's DTO is not modified.
                dto = new MailDto();
                dto.setBlobId(blobId);
                json = jsonic.format(dto);
            }
        }
        return json;
    }

    /*
     * @see com.cybozu.common.mail.logic.IMailLogic#deserialize(java.lang.String)
     */
    @Override
    public MailDto deserialize(String message) throws IOException {
        MailDto dto = null;
        try {
            // Malformed JSON surfaces as IllegalArgumentException, both here and when reading the
            // blob below.
            dto = JSON.decode(message, MailDto.class);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }

        String blobId = dto.getBlobId();
        // A non-blank blob id marks a reference written by serialize, so the full DTO is read from
        // the blob instead.
        if (StringUtils.isNotBlank(blobId)) {
            IBlob blob = blobService.get(blobId);
            if (!blob.exists()) {
                throw new IllegalArgumentException("not found - " + blobId);
            }

            try (InputStream in = blob.open()) {
                dto = JSON.decode(in, MailDto.class);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            // The stored JSON was written before the blob id existed, so the id is put back for
            // the caller.
            dto.setBlobId(blobId);
        }

        return dto;
    }

    /*
     * @see com.cybozu.common.mail.logic.IMailLogic#sendMail(com.cybozu.common.mail.logic.MailDto)
     */
    @Override
    public void sendMail(MailDto dto) throws EmailException, IOException {
        Preconditions.checkNotNull(dto, "dto");

        // The concrete Email class must exist first: copyMessage branches on HtmlEmail, and
        // copyAttachments requires MultiPartEmail.
        Email email = newEmail(dto);

        copyMessage(dto, email);
        copyHeaders(dto, email);
        copyRecipients(dto, email);
        copySender(dto, email);
        copySentDate(dto, email);
        copyCcAddresses(dto, email);
        copyBccAddresses(dto, email);
        copyReplyAddresses(dto, email);
        copySubject(dto, email);
        copyCharset(dto, email);

        // copySmtpHost validates the host against the blacklist and may throw before any
        // connection is made.
        copySmtpHost(dto, email);
        copySmtpPort(dto, email);
        copyAuthenticator(dto, email);
        copySsl(dto, email);
        copyTls(dto, email);
        copyConnectionTimeout(dto, email);
        copySocketTimeout(dto, email);
        copyPopBeforeSmtp(dto, email);

        /* 解析された添付ファイルの実態ファイルを削除するために一時ファイルのリストをメモしておく */
        List<File> temps = Lists.newLinkedList();
        // Each file is recorded as soon as it is loaded. The finally block therefore deletes files
        // from earlier attachments even if a later attachment or the send itself fails.
        try {
            copyAttachments(dto, email, temps);
            email.send();
        } finally {
            for (File temp : temps) {
                FileUtils.deleteQuietly(temp);
            }
        }
    }

    /**
     * Email実装インスタンスを生成します。
     */
    protected Email newEmail(MailDto dto) throws EmailException {
        MailType type = EnumUtil.valueOfOrElseIgnoreCase(MailType.class, dto.getType(), null);
        // copyAttachments rejects an Email that is not a MultiPartEmail, so the type must return
        // one whenever this flag is true.
        boolean hasAttachments = CollectionUtils.isNotEmpty(dto.getAttachments());
        return type.newEmail(hasAttachments);
    }

    /**
     * 送信元をコピーします。
     * 
     * @exception NullPointerException FROMがnullです。
     */
    protected void copySender(MailDto dto, Email email) throws EmailException {
        // A missing sender fails with NullPointerException reading "FROM". A null personal name is
        // passed as is.
        InternetAddress from = Preconditions.checkNotNull(dto.getSenderAddress(), "FROM");
        email.setFrom(from.getAddress(), from.getPersonal());
    }

    /**
     * コンテンツ作成日をコピーします。
     */
    protected void copySentDate(MailDto dto, Email email) {
        Date sentDate = dto.getDate();
        // A missing date does not fail the send; the current time is used and a warning is logged.
        if (sentDate == null) {
            sentDate = new Date();
            log.warn("date is null, set default - " + sentDate);
        }
        email.setSentDate(sentDate);
    }

    /**
     * 送信先をコピーします。
     */
    protected void copyRecipients(MailDto dto, Email email) throws EmailException {
        if (CollectionUtils.isNotEmpty(dto.getRecipientAddresses())) {
            email.setTo(dto.getRecipientAddresses());
        }
    }

    protected void copyHeaders(MailDto dto, Email email) {
        if (MapUtils.isNotEmpty(dto.getHeaders())) {
            email.setHeaders(dto.getHeaders());
        }
    }

    /**
     * CCをコピーします。
     */
    protected void copyCcAddresses(MailDto dto, Email email) throws EmailException {
        if (CollectionUtils.isNotEmpty(dto.getCcAddresses())) {
            email.setCc(dto.getCcAddresses());
        }
    }

    /**
     * BCCをコピーします。
     */
    protected void copyBccAddresses(MailDto dto, Email email) throws EmailException {
        if (CollectionUtils.isNotEmpty(dto.getBccAddresses())) {
            email.setBcc(dto.getBccAddresses());
        }
    }

    /**
     * リプライをコピーします。
     */
    protected void copyReplyAddresses(MailDto dto, Email email) throws EmailException {
        if (CollectionUtils.isNotEmpty(dto.getReplyAddresses())) {
            email.setReplyTo(dto.getReplyAddresses());
        }
    }

    /**
     * タイトルをコピーします。
     */
    protected void copySubject(MailDto dto, Email email) throws EmailException {
        if (StringUtils.isNotEmpty(dto.getSubject())) {
            email.setSubject(dto.getSubject());
        }
    }

    /**
     * メッセージボディをコピーします。
     */
    protected void copyMessage(MailDto dto, Email email) throws EmailException {
        // An HtmlEmail takes htmlMsg and textMsg separately and ignores getMessage. Every other
        // type uses getMessage only, and empty strings are never set.
        if (email instanceof HtmlEmail) {
            /* HTMLメールはテキストメールもセットする場合がある */
            if (StringUtils.isNotEmpty(dto.getHtmlMsg())) {
                ((HtmlEmail) email).setHtmlMsg(dto.getHtmlMsg());
            }
            if (StringUtils.isNotEmpty(dto.getTextMsg())) {
                ((HtmlEmail) email).setTextMsg(dto.getTextMsg());
            }
        } else if (StringUtils.isNotEmpty(dto.getMessage())) {
            email.setMsg(dto.getMessage());
        }
    }

    protected void copyCharset(MailDto dto, Email email) throws EmailException {
        if (StringUtils.isNotEmpty(dto.getCharset())) {
            email.setCharset(dto.getCharset());
        }
    }

    /**
     * 添付ファイルをコピーします。
     * 
     * @param temps 呼び出し元で削除するための一時ファイルのメモリスト
     * @exception IOException 添付ファイル問題発生
     * @exception EmailException 予期せぬ問題発生
     * @exception IllegalArgumentException 添付ファイルのローダークラスがnull、もしくは
     *            {@code email}がMultiPartEmailではありません。
     */
    protected void copyAttachments(MailDto dto, Email email, List<File> temps) throws IOException,
            EmailException {
        List<AttachmentDto> attachments = dto.getAttachments();
        // No attachments returns before the type check, so a plain non-multipart email still
        // works.
        if (CollectionUtils.isEmpty(attachments)) {
            return;
        }

        if (!(email instanceof MultiPartEmail)) {
            throw new IllegalArgumentException("email is not an instance of MultiPartEmail");
        }
        MultiPartEmail mpEmail = (MultiPartEmail) email;

        for (AttachmentDto attachment : attachments) {
            Class<? extends IAttachmentLoader> loaderClass = attachment.getLoaderClass();
            if (loaderClass == null) {
                // A missing loader class aborts the whole send. Files already loaded for earlier
                // attachments are still deleted by sendMail's finally block.
                throw new IllegalArgumentException("parserClass is null, skip - " + dto);
            }

            // A new loader is created for every attachment; none are cached or shared.
            IAttachmentLoader loader = invokeDefaultConstructor(loaderClass);
            /* メール添付ファイルのローダーで添付ファイルを一時ファイルとして出力させる */
            File file = loader.load(attachment);
            temps.add(file);

            String name = attachment.getName();
            if (StringUtils.isNotEmpty(name)) {
                /* 長すぎる名前は末尾の最大長分だけ残す */
                if (name.length() > MAX_ATTATCHMENT_FILE_NAME_LENGTH) {
                    name =
                            StringUtils.substring(name, name.length()
                                            - MAX_ATTATCHMENT_FILE_NAME_LENGTH, name.length());
                }

                // MimeUtility.encodeText returns pure ASCII unchanged and turns other text into an
                // RFC 2047 encoded word. Truncation happens first, so the 100-character limit
                // applies to the raw name.
                name = MimeUtility.encodeText(name);
            }

            // A null or empty name is passed as is, and the part always gets the "attachment"
            // disposition.
            mpEmail.attach(new CybozuFileDataSource(file, attachment.getMimeType()),
                    name, attachment.getDescription(), "attachment");
        }
    }

    /**
     * {@code clazz}を実体化して返します。
     * 
     * @param clazz クラス型
     */
    protected <T> T invokeDefaultConstructor(Class<T> clazz) {
        T instance = null;
        try {
            // A null argument array makes ConstructorUtils call the public no-argument
            // constructor.
            instance = ConstructorUtils.invokeConstructor(clazz, null);
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            // An exception thrown by the constructor itself is rethrown unwrapped.
            // Throwables.propagate always throws, so this branch never reaches the injection
            // below.
            Throwable t = e.getCause();
            if (t == null) {
                throw new RuntimeException(e);
            }
            Throwables.propagate(t);
        }

        /* コンポーネントが登録されていないなら何もしない */
        try {
            // This call lets loaders that rely on setters, such as BlobAttachmentLoaderImpl,
            // receive their collaborators from the container.
            container.injectDependency(instance);
        } catch (ComponentNotFoundRuntimeException ignore) {
            // do nothing
        }

        return instance;
    }

    /**
     * SMTPホスト名をコピーします。
     * 
     * @exception IllegalArgumentException ホストがブラックリスト対象です。
     */
    protected void copySmtpHost(MailDto dto, Email email) {
        // The current context and its web.properties are read on every send, so blacklist changes
        // apply without a restart.
        String host = dto.getHost();
        /* ブラックリストに含まれるホストは許可しない */
        if (!isValidMailHost(host)) {
            throw new IllegalArgumentException("Illegal host specification :" + host);
        }
        email.setHostName(host);
    }

    /**
     * SMTPポートを検証します。
     * 
     * @return SMTPポート
     * @exception IllegalArgumentException ポートが指定されていません。
     */
    protected int checkSmtpPort(MailDto dto) {
        Integer port = dto.getPort();
        // The port is mandatory; copySmtpPort and copySsl both fail here when it is null.
        if (port == null) {
            throw new IllegalArgumentException("port is blank");
        }
        return port;
    }

    /**
     * SMTPポートをコピーします。
     */
    protected void copySmtpPort(MailDto dto, Email email) {
        email.setSmtpPort(checkSmtpPort(dto));
    }

    /**
     * 認証をコピーします。
     */
    protected void copyAuthenticator(MailDto dto, Email email) {
        // Authentication is set when either value is non-empty, so the other value may be null.
        if (StringUtils.isNotEmpty(dto.getUsername()) || StringUtils.isNotEmpty(dto.getPassword())) {
            email.setAuthentication(dto.getUsername(), dto.getPassword());
        }
    }

    /**
     * SSLをコピーします。
     */
    protected void copySsl(MailDto dto, Email email) {
        if (BooleanUtils.isTrue(dto.getSsl())) {
            email.setSSLOnConnect(true);
            // The SSL port reuses the same port value; for example, port 465 gives
            // setSslSmtpPort("465").
            email.setSslSmtpPort(String.valueOf(checkSmtpPort(dto)));
        }
    }

    /**
     * TLSをコピーします。
     */
    protected void copyTls(MailDto dto, Email email) {
        if (BooleanUtils.isTrue(dto.getTls())) {
            email.setStartTLSEnabled(true);
        }
    }

    /**
     * 接続タイムアウトをコピーします。
     */
    protected void copyConnectionTimeout(MailDto dto, Email email) {
        // Null is treated as 0, and only positive values are set, so zero or a negative value
        // leaves the library's default.
        if (0 < Optional.fromNullable(dto.getConnectionTimeout()).or(0)) {
            email.setSocketConnectionTimeout(dto.getConnectionTimeout());
        }
    }

    /**
     * ソケットタイムアウトをコピーします。
     */
    protected void copySocketTimeout(MailDto dto, Email email) {
        if (0 < Optional.fromNullable(dto.getSocketTimeout()).or(0)) {
            email.setSocketTimeout(dto.getSocketTimeout());
        }
    }

    /**
     * POP Before SMTPをコピーします。
     */
    protected void copyPopBeforeSmtp(MailDto dto, Email email) {
        PopBeforeSmtp pbs = dto.getPopBeforeSmtp();
        if (pbs != null) {
            email.setPopBeforeSmtp(true, pbs.getHost(), pbs.getUsername(), pbs.getPassword());
        }
    }

    @Override
    public boolean isValidMailHost(String host, List<String> cidrs) {
        // trimToEmpty turns null into "", so a null host is rejected by the blank check.
        host = StringUtils.trimToEmpty(host);
        if (StringUtils.isBlank(host)) {
            return false;
        }

        List<SubnetUtils> subnets = Lists.newArrayList();
        // Every entry is parsed up front. SubnetUtils throws IllegalArgumentException for a
        // malformed CIDR, so a bad entry surfaces as an exception, not as false.
        for (String address : cidrs) {
            SubnetUtils subnet = new SubnetUtils(address);
            subnets.add(subnet);
        }

        /* IPv4アドレスが見つかるまではIPv6のみとみなす */
        boolean onlyIPV6 = true;
        try {
            // getAllByName returns every address for the host, and a literal IP is parsed without
            // a lookup. Failing to resolve the name counts as invalid.
            for (InetAddress inetAddress : InetAddress.getAllByName(host)) {
                if (inetAddress instanceof Inet4Address) {
                    onlyIPV6 = false;
                    /* ブラックリストの範囲に含まれるIPv4アドレスがあれば不可 */
                    for (SubnetUtils subnet : subnets) {
                        // By default SubnetUtils counts only usable host addresses, so a range's
                        // network and broadcast addresses themselves do not match.
                        if (subnet.getInfo().isInRange(inetAddress.getHostAddress())) {
                            return false;
                        }
                    }
                }
            }
        } catch (UnknownHostException e) {
            return false;
        }

        return !onlyIPV6;
    }

    /**
     * METHOD内容
     * <ul>
     * <li>
     * {@link #isValidMailHost(String, List)}に引数{@code host}とcom.cybozu.web.mail
     * .blacklist_addressのプロパティで書かれたCIDR表記のアドレスを渡す。</li>
     * </ul>
     */
    @VisibleForTesting
    boolean isValidMailHost(String host) {
        Context context = Contexts.currentContext();
        String domain = context.getDomainId();
        // The domain id is required because it selects whose configuration is read.
        if (StringUtils.isBlank(domain)) {
            throw new IllegalArgumentException("Illegal DomainID");
        }

        Properties props =
                PropertiesUtil.load(FileUtils.getFile(context.getConfigDirectory(),
                        WEB_PPROPERTIES_FILE));
        String cidrs = props.getProperty(MAIL_BLACK_LIST_HOST_ADDRESS, DEFAULT_BLACKLIST_ADDRESS);
        // StringUtils.split drops empty tokens. A value made only of commas therefore gives an
        // empty list, and no address is blacklisted.
        String[] cidrArray = StringUtils.split(cidrs, ',');
        List<String> cidrList = null;
        if (ArrayUtils.isEmpty(cidrArray)) {
            cidrList = Lists.newArrayList();
        } else {
            cidrList = Lists.newArrayList(cidrArray);
        }
        return isValidMailHost(host, cidrList);
    }

    /**
     * serialize and deserialize use this blob service without checking it, so it must be set
     * first.
     */
    public void setBlobService(IBlobService blobService) {
        this.blobService = blobService;
    }

    /**
     * invokeDefaultConstructor injects loaders through this container, so it must be set before
     * sending mail with attachments.
     */
    public void setContainer(S2Container container) {
        this.container = container;
    }

}
