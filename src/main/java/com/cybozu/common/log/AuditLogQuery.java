/*
 * Mutable bean of search criteria passed to AuditLogDao.select and getPreparedStatement: a time
 * range, lowest priority, text filters, user IDs and paging by limit and offset. Every criterion
 * is an object type and stays null until set, so callers can leave any of them unspecified.
 */
package com.cybozu.common.log;

import java.util.Collection;

import org.joda.time.DateTime;

/**
 * 監査ログ検索用クラスです。
 * 
 */
public class AuditLogQuery {

    /**
     * ログを取得する開始時刻
     */
    private DateTime from;

    /**
     * ログを取得する終了時刻
     */
    private DateTime To;

    /**
     * 取得するログの最小優先度
     */
    private Integer lowestPriority;

    /**
     * サービス名
     */
    private String serviceName;

    /**
     * ユーザID
     */
    private Collection<Long> userIds;

    /**
     * 検索結果
     */
    private String result;

    /**
     * エラー番号
     */
    private String errorNumber;

    /**
     * 操作種別
     */
    private String action;

    /**
     * 補足情報
     */
    private String information;

    /**
     * アプリケーション名
     */
    private String applicationName;

    /**
     * 最大件数を制限する場合に利用
     */
    public static final int MAX_NUM_ROWS = 100;

    /**
     * 取得する最大件数
     */
    private Integer limit;

    /**
     * 取得するログの開始位置
     */
    private Integer offset;

    /**
     * Leaves every criterion null.
     */
    public AuditLogQuery() {
    }

    public DateTime getFrom() {
        return from;
    }

    /**
     * Backed by the field named To; it differs from the setter parameter only by case.
     */
    public DateTime getTo() {
        return To;
    }

    public Integer getLowestPriority() {
        return lowestPriority;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Returns the stored collection reference itself, not a copy.
     */
    public Collection<Long> getUserIds() {
        return userIds;
    }

    public String getResult() {
        return result;
    }

    public String getErrorNumber() {
        return errorNumber;
    }

    public String getAction() {
        return action;
    }

    public String getInformation() {
        return information;
    }

    public String getApplicationName() {
        return applicationName;
    }

    /**
     * Null when unset; nothing in this class caps the value at MAX_NUM_ROWS.
     */
    public Integer getLimit() {
        return limit;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setFrom(final DateTime from) {
        this.from = from;
    }

    /**
     * Assigning without "this." works because the field To and the parameter to differ in case.
     */
    public void setTo(DateTime to) {
        To = to;
    }

    public void setLowestPriority(final Integer lowestPriority) {
        this.lowestPriority = lowestPriority;
    }

    public void setServiceName(final String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Keeps the caller's collection reference, so later changes the caller makes to it show
     * through getUserIds.
     */
    public void setUserIds(final Collection<Long> userIds) {
        this.userIds = userIds;
    }

    public void setResult(final String result) {
        this.result = result;
    }

    public void setErrorNumber(final String errorNumber) {
        this.errorNumber = errorNumber;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    public void setInformation(final String information) {
        this.information = information;
    }

    public void setApplicationName(final String applicationName) {
        this.applicationName = applicationName;
    }

    public void setLimit(final Integer limit) {
        this.limit = limit;
    }

    public void setOffset(final Integer offset) {
        this.offset = offset;
    }
}
