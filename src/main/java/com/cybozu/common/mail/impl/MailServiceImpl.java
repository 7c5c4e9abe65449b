/*
 * Queues mail for asynchronous sending. sendMail checks its arguments and the mail, converts mail
 * and server into a MailDto through IMailDxo, serializes that with IMailLogic under the configured
 * size limit, and enqueues the string for the mailSender job on the caller's connection. mailLogic
 * and mailDxo come only through their setters, so both must be set before sendMail or serialize
 * runs.
 */
package com.cybozu.common.mail.impl;

import com.cybozu.common.async.mq.QueueService;
import com.cybozu.common.mail.IMail;
import com.cybozu.common.mail.IMailServer;
import com.cybozu.common.mail.IMailService;
import com.cybozu.common.mail.logic.IMailDxo;
import com.cybozu.common.mail.logic.IMailLogic;
import com.cybozu.common.mail.logic.MailDto;

import java.io.IOException;
import java.sql.Connection;

import org.apache.commons.lang.Validate;
import org.seasar.framework.container.annotation.tiger.Binding;

/**
 * <p>
 * 非同期ジョブでメール送信を実現するためのサービス実装
 * </p>
 * 
 */
public class MailServiceImpl implements IMailService {

    /** キュー名 */
    public static final String QUEUE_NAME = "mail";

    /** メールサイズの上限。5 MB */
    public static final long MAX_MAIL_SIZE = 5L * 1024L * 1024L;

    /** MQ に格納する文字列の最大サイズ。64kB - 1 */
    public static final long MAX_SIZE_IN_MQ = 64L * 1024L - 1L;

    /** 送信ジョブを登録するキューのサービス */
    @Binding
    private QueueService queueService;

    /** ジョブID */
    public static final String JOB_NAME = "mailSender";

    /**
     * Default for maxQueueMessageSize, which serialize hands to IMailLogic.serialize;
     * setMaxQueueMessageSize can replace it per instance.
     */
    public static final int MAX_QUEUE_MESSAGE_SIZE = 16777215;
    
    /** メールの送信ロジックを担当するサービス */
    private IMailLogic mailLogic;
    
    /** メールの型変換を担当するクラス */
    private IMailDxo mailDxo;

    private int maxQueueMessageSize = MAX_QUEUE_MESSAGE_SIZE; 

    /**
     * {@inheritDoc}
     */
    public void sendMail(final Connection conn, final IMail mail, final IMailServer mailServer) {
        // These checks throw IllegalArgumentException before any conversion or enqueue happens.
        Validate.notNull(mail, "mail is null");
        Validate.notNull(mailServer, "server is null");
        Validate.notEmpty(mailServer.getHost(), "server.host is required");

        // The mail's own check runs before conversion, so only a mail that passes it reaches the
        // queue.
        mail.validate();

        String message = serialize(mail, mailServer);
        // JOB_NAME selects the job that later reads this message.
        this.queueService.enqueue(conn, message, JOB_NAME);
    }

    public String serialize(final IMail mail, final IMailServer mailServer) {
        MailDto dto = this.mailDxo.convert(mail, mailServer);
        
        try {
            // The limit is passed through; what happens when the message exceeds it is left to
            // IMailLogic.
            return this.mailLogic.serialize(dto, maxQueueMessageSize);
        } catch (IOException e) {
            // The IOException is wrapped unchecked, so neither serialize nor sendMail declares it.
            throw new RuntimeException(e);
        }
    }
    
    void setQueueService(final QueueService service) {
        this.queueService = service;
    }
    
    /** メールの送信ロジックを担当するサービス */
    public void setMailLogic(final IMailLogic mailLogic) {
        this.mailLogic = mailLogic;
    }

    /** メールの型変換を担当するクラス */
    public void setMailDxo(final IMailDxo mailDxo) {
        this.mailDxo = mailDxo;
    }

    public int getMaxQueueMessageSize() {
        return maxQueueMessageSize;
    }

    public void setMaxQueueMessageSize(int maxQueueMessageSize) {
        this.maxQueueMessageSize = maxQueueMessageSize;
    }
}
