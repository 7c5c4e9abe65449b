package com.cybozu.common.mail;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.InternetAddress;

/**
 * 送信対象メールの情報を表す.
 */
public interface IMail {

    /**
     * ヘッダを取得する.
     *
     * @return ヘッダ
     */
    public abstract Map<String, String> getHeaders();

    /**
     * 宛先アドレスを取得する.
     *
     * @return 宛先アドレス
     */
    public abstract Set<InternetAddress> getRecipientAddresses();

    /**
     * Ccを取得する.
     *
     * @return Cc
     */
    public abstract Set<InternetAddress> getCcAddresses();

    /**
     * Bccを取得する.
     *
     * @return Bcc
     */
    public abstract Set<InternetAddress> getBccAddresses();

    /**
     * Reply-Toを取得する.
     *
     * @return Reply-To
     */
    public abstract Set<InternetAddress> getReplyAddresses();

    /**
     * From を取得する.
     *
     * @return From
     */
    public abstract InternetAddress getSenderAddress();

    /**
     * 日付を取得する.
     *
     * @return 日付
     */
    public abstract Date getDate();

    /**
     * 件名を取得する.
     *
     * @return 件名
     */
    public abstract String getSubject();

    /**
     * メッセージを取得する.
     *
     * @return メッセージ
     */
    public abstract String getMessage();

    /**
     * 添付ファイルを取得する.
     *
     * @return 添付ファイル
     */
    public abstract List<Attachment> getAttachments();

    /**
     * 文字セットを取得する.
     *
     * @return 文字セット
     */
    String getCharset();

    /**
     * メール送信対象が実行時制約を満たしていることを検査する.
     */
    void validate();

}
