package com.cybozu.common.log;

import com.cybozu.common.log.dto.LogRecordDto;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

/**
 * 通信ログを保存するAuditLoggerのインタフェース<br>
 * 
 */
public interface AuditLogger {

    /**
     * Used as the logger name by AbstractAuditLogger, so log configuration for audit output keys
     * on this value.
     */
    public static final String AUDIT_LOG_SERVICE_NAME = "audit";

    /**
     * 通常の情報ログ
     */
    public static final int INFO_LEVEL = 0;

    /**
     * 緊急の対応が必用なログ
     */
    public static final int CRITICAL_LEVEL = 1;

    /**
     * 通信ログを保存するのに必要な情報を初期化する
     * 
     * @param serviceName
     *         サービス名
     * @param applicationName
     *         アプリケーション名
     * @param userId
     *         ユーザのID
     * @param remoteAddr
     *         クライアントのIPアドレス
     */
    void initialize(String serviceName, String applicationName, Long userId, String remoteAddr);

    /**
     * 通信ログを保存するのに必要な情報を初期化する
     * 
     * @param request
     *         Servletからのリクエスト情報
     */
    void initialize(HttpServletRequest request);

    /**
     * 与えられたドメインIDの<br>
     * 通信ログを保存して<br>
     * notify の指定に従って通知を行う<br>
     * 
     * @param dto
     * @param request
     * @throws java.io.IOException
     *         IOエラーの場合
     * @throws java.sql.SQLException
     *         DB通信に失敗した場合
     */
    void notify(LogRecordDto dto, HttpServletRequest request) throws IOException, SQLException;

    /**
     * 通信結果を保存
     * 
     * @param action
     *         操作種別
     * @param result
     *         検索結果
     * @param information
     *         追加で保存するデータ
     */
    void info(String action, String result, String information);

    /**
     * 通信結果のコンテンツを指定しないメソッドを追加<br>
     * information はnull でなくていい
     * 
     * @param action
     * @param result
     */
    void info(String action, String result);

    /**
     * 緊急を要するエラーと音を発生するレベル<br>
     * 
     * @param action
     * @param result
     * @param information
     */
    void critical(String action, String result, String information);

    /**
     * 通信結果のコンテンツを指定しないメソッドを追加<br>
     * (information はnull でなくていい)
     * 
     * @param action
     * @param result
     */
    void critical(String action, String result);
}
