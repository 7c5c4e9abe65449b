/*
 * Base audit logger that writes each communication record to a log file, to the audit database, or
 * both. initialize stores the caller's service, application, user and remote address and creates
 * the shared "audit" slf4j logger. createLogRecordDto stamps those values and the current time
 * into a record, which subclasses then pass to storeFile, storeDB or both. storeFile formats one
 * line and picks the log level from the priority. storeDB inserts through a connection taken from
 * the first shard of the "audit" shard list. initialize must run first, otherwise the context
 * fields are null and storeFile fails on the null logger.
 */
package com.cybozu.common.log;

import com.cybozu.common.core.util.ValidationUtil;
import com.cybozu.common.db.shard.Shard;
import com.cybozu.common.db.shard.ShardList;
import com.cybozu.common.db.shard.ShardService;
import com.cybozu.common.log.dao.AuditLogDao;
import com.cybozu.common.log.dao.AuditLogSettingDao;
import com.cybozu.common.log.db.AuditLogConnectionUtil;
import com.cybozu.common.log.dto.LogRecordDto;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.joda.time.DateTime;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通信ログを保存するAuditLoggerの基底実装<br>
 * 
 */
public abstract class AbstractAuditLogger implements AuditLogger {
    @Binding
    private ShardService shardService;
    @Binding
    private AuditLogDao dao;
    @Binding
    private AuditLogSettingDao settingDao;

    protected Logger logger;

    /**
     * Per-caller context set by initialize and copied into every record from createLogRecordDto,
     * so one instance carries one caller's context at a time.
     */
    private String serviceName;
    private String applicationName;
    private Long userId;
    private String remoteAddr;

    /**
     * Loads the shard lists for "audit" and connects to the first shard of the first list for the
     * given domain. get(0) throws if either list is empty. The caller owns the returned connection
     * and must close it, as storeDB does.
     */
    Connection getAuditLogRecoverableConnection(String domainId) throws IOException, SQLException {
        ShardList shard = shardService.load("audit").get(0);
        Shard loc = shard.get(0);
        return AuditLogConnectionUtil.getConnection(domainId, loc);
    }

    /**
     * 通信ログを保存するのに必要な情報を初期化する
     * 
     * @param serviceName
     *            サービス名
     * @param applicationName
     *            アプリケーション名
     * @param userId
     *            ユーザのID
     * @param remoteAddr
     *            クライアントのIPアドレス メソッド側でこの値のnullチェックをしているので、nullの場合はバリデーション違反と同じになる
     */
    @Override
    public void initialize(String serviceName, String applicationName, Long userId, String remoteAddr) {
        // Both checks run before any field is assigned, so if either throws, the previous context
        // stays in place. A null or empty address fails here with IllegalArgumentException.
        Validate.notEmpty(remoteAddr);
        ValidationUtil.hostname(remoteAddr);
        // The logger stays null until this line runs, which is why initialize must precede
        // storeFile.
        this.logger = LoggerFactory.getLogger(AUDIT_LOG_SERVICE_NAME);
        this.serviceName = serviceName;
        this.applicationName = applicationName;
        this.userId = userId;
        this.remoteAddr = remoteAddr;
    }

    /**
     * 通信ログを保存するのに必要な情報を初期化する
     * 
     * @param request
     *            Servletからのリクエスト情報
     */
    @Override
    public void initialize(HttpServletRequest request) {
    }

    /**
     * 共通部分のレコードを作成する
     * 
     * @param priority
     * @param action
     * @param result
     * @param information
     */
    protected LogRecordDto createLogRecordDto(Integer priority, String action, String result, String information) {
        // Each record gets a fresh DateTime, so two records built in sequence carry their own
        // creation times.
        final LogRecordDto dto = new LogRecordDto();
        final DateTime dt = new DateTime();

        dto.setServiceName(serviceName);
        dto.setApplicationName(applicationName);
        dto.setUserId(userId);
        dto.setRemoteAddr(remoteAddr);
        dto.setPriority(priority);
        dto.setCreatedAt(dt);
        dto.setAction(action);
        dto.setResult(result);
        // The error number is always empty here, so storeFile leaves it out of the line unless a
        // subclass sets one later.
        dto.setErrorNumber("");
        dto.setInformation(information);

        return dto;
    }

    /**
     * ログをファイルへ保存
     * 
     * @param domainId
     * @param dto
     */
    protected void storeFile(String domainId, LogRecordDto dto) {
        // Example: domainId "d1", action "login", result "ok" and information "" give
        // "domainId=d1, action=login, result=ok", because empty errorNumber and information are
        // skipped.
        final StringBuilder sb = new StringBuilder();
        sb.append("domainId=" + domainId);
        sb.append(", action=" + dto.getAction());
        sb.append(", result=" + dto.getResult());
        if (StringUtils.isNotEmpty(dto.getErrorNumber()))
            sb.append(", errorNumber=" + dto.getErrorNumber());
        if (StringUtils.isNotEmpty(dto.getInformation()))
            sb.append(", information=" + dto.getInformation());
        // Switching on the Integer priority unboxes it, so a null priority throws
        // NullPointerException. Only CRITICAL_LEVEL (1) logs at warn; INFO_LEVEL (0) and any other
        // value log at info.
        switch (dto.getPriority()) {
        case AuditLogger.INFO_LEVEL:
            logger.info(sb.toString());
            break;
        case AuditLogger.CRITICAL_LEVEL:
            logger.warn(sb.toString());
            break;
        default:
            logger.info(sb.toString());
            break;
        }
    }

    /**
     * ログをDBへ保存
     * 
     * @param domainId
     * @param dto
     */
    protected void storeDB(String domainId, LogRecordDto dto) {
        // Try-with-resources closes the connection even when the insert fails. Each checked
        // failure, and UnsupportedOperationException, is logged and rethrown wrapped in
        // RuntimeException, so callers only ever see unchecked exceptions.
        try (Connection conn = getAuditLogRecoverableConnection(domainId)) {
            dao.insert(conn, dto);
        }
        catch (SQLException e) {
            logger.error("Cannot connect to auditLog Database Server", e);
            throw new RuntimeException(e);
        }
        catch (IOException e) {
            logger.error("Cannot find Shard file", e);
            throw new RuntimeException(e);
        }
        catch (UnsupportedOperationException x) {
            logger.error("Not yet supported operation!", x);
            throw new RuntimeException(x);
        }
    }

    /**
     * 通信結果のコンテンツを指定しないメソッドを追加
     * （information はnull でなくていい)
     * 
     * @param action
     * @param result
     */
    @Override
    public void info(String action, String result) {
        // Passes "" rather than null, so the record's information is non-null and storeFile omits
        // it from the line.
        info(action, result, "");
    }

    /**
     * 通信結果のコンテンツを指定しないメソッドを追加
     * （information はnull でなくていい）
     * 
     * @param action
     * @param result
     */
    @Override
    public void critical(String action, String result) {
        // Same as info: the empty information keeps the field non-null and out of the file line.
        critical(action, result, "");
    }

    public ShardService getShardService() {
        return shardService;
    }

    public void setShardService(ShardService shardService) {
        this.shardService = shardService;
    }

    public AuditLogDao getDao() {
        return dao;
    }

    public void setDao(AuditLogDao dao) {
        this.dao = dao;
    }

    public AuditLogSettingDao getSettingDao() {
        return settingDao;
    }

    public void setSettingDao(AuditLogSettingDao settingDao) {
        this.settingDao = settingDao;
    }

    /**
     * AuditLogの設定にある通知方法
     * 
     */
    protected enum NotifyMethod {
        NONE("None"),
        NOTIFICATION("Notification"),
        MAIL("Mail");

        private String name;

        private NotifyMethod(String name) {
            this.name = name;
        }

        /**
         * Matches on the display string with the null-safe, case-sensitive StringUtils.equals. For
         * example, "Mail" gives MAIL, while "mail", null or any unknown text gives NONE.
         */
        public static NotifyMethod findNotifyMethod(String name) {
            for (NotifyMethod n : values()) {
                if (StringUtils.equals(n.name, name)) {
                    return n;
                }
            }
            return NONE;
        }

    }
}
