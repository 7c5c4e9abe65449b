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
     * @param key 設定値のキー
     * @param defaultValue 設定値が存在しない場合に返す値
     * @return 設定値のValue
     * @throws SQLException DB通信に失敗した場合
     */
    public String getByName(Connection conn, String key, String defaultValue) throws SQLException;
}
