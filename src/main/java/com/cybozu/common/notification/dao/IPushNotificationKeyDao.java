package com.cybozu.common.notification.dao;

import com.cybozu.common.notification.dto.PushNotificationKeyDto;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

/**
 * プッシュ通知用のデバイストークンを永続化するデータアクセスクラス
 */
public interface IPushNotificationKeyDao {

    /** テーブル名 */
    String TABLE_NAME = "push_notification_key";

    /**
     * キーを検索する
     * @param conn Connection
     * @param userIds ユーザーID集合
     * @param serviceName サービス名
     * @return キー群
     */
    Collection<PushNotificationKeyDto> get(Connection conn, Collection<Long> userIds, String serviceName) throws SQLException;

    /**
     * deviceKeyを更新する
     * @param conn Connection
     * @param oldDeviceKey 古いdeviceKey
     * @param newDeviceKey 新しいdeviceKey
     * @return 件数
     */
    int update(Connection conn, String oldDeviceKey, String newDeviceKey) throws SQLException;

    /**
     * 指定したdeviceKeyのレコードを削除する
     * @param conn Connection
     * @param deviceKey deviceKey
     * @return 削除件数
     */
    int delete(Connection conn, String deviceKey) throws SQLException;

    /**
     * プッシュ通知を受け取れるユーザー一覧を返す
     * @param conn Connection
     * @param userIds ユーザーIDの集合
     * @param serviceName サービス名
     * @return 受け取れるユーザーIDの集合
     * @throws SQLException exception
     */
    Collection<Long> getPushableUsers(Connection conn, Collection<Long> userIds, String serviceName) throws SQLException;

    /**
     * keyが存在するかを返す
     * @param conn Connection
     * @param key deviceKey
     * @return 存在する場合true
     * @throws SQLException exception
     */
    boolean exists(Connection conn, String key) throws SQLException;
}
