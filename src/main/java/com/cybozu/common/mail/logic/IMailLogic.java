/*
 * Contract for turning a MailDto into a queue message string and back, and for sending it;
 * MailServiceImpl calls serialize, MailSender calls deserialize and then sendMail.
 */
package com.cybozu.common.mail.logic;

import java.io.IOException;
import java.util.List;

import org.apache.commons.mail.EmailException;

/**
 * メールの送信ロジックを担当するサービス
 */
public interface IMailLogic {

    String serialize(final MailDto dto, final int maxQueueMessageSize) throws IOException;

    MailDto deserialize(final String message) throws IOException;
    
    void sendMail(final MailDto dto) throws EmailException, IOException;

    /**
     * メールホストの利用可否に応じたチェック処理。
     * @return host が利用可能な場合は true、それ以外は false
     */
    boolean isValidMailHost(final String host, final List<String> cidrs);

}
