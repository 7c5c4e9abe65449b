package com.cybozu.common.mail;

import java.sql.Connection;

/**
 * These limits are enforced by Mail.validate, which compares counts and lengths against them
 * inclusively.
 */
public interface IMailService {

    /**
     * 宛先の最大数.
     */
    public static final int MAX_RECIPIENT_COUNT = 100;

    /**
     * Ccの最大数.
     */
    public static final int MAX_CC_COUNT = 100;

    /**
     * Bccの最大数.
     */
    public static final int MAX_BCC_COUNT = 100;

    /**
     * Reply-Toの最大数.
     */
    public static final int MAX_REPLY_COUNT = 100;

    /**
     * 件名の最大長.
     */
    public static final int MAX_SUBJECT_LENGTH = 1024;

    /**
     * メッセージ本文の最大長.
     * <p>
     * 最大長は10MBとする。
     * </p>
     */
    public static final int MAX_MESSAGE_LENGTH = 10 * 1024 * 1024;

    /**
     * 添付ファイルの最大数.
     */
    public static final int MAX_ATTACHMENT_COUNT = 100;

    /**
     * メールを送信する.
     *
     * @param con         接続
     * @param mail        送信対象メール
     * @param mailServer  サーバ情報
     */
    void sendMail(Connection con, IMail mail, IMailServer mailServer);

}
