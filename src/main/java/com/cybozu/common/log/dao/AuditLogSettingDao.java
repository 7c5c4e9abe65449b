package com.cybozu.common.log.dao;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Reads per-domain audit log settings such as the notify action and mail address keys named in
 * AuditLogSeverity.
 */
public interface AuditLogSettingDao {
    /**
     * 設定値を取得する
     * 
     * @param conn DB接続
     * @param domainId ドメインID
     * @param name 設定値のキー
     * @return 設定値のValue
     * @throws SQLException DB通信に失敗した場合
     */
    public String getByName(Connection conn, String domainId, String name) throws SQLException;
}
