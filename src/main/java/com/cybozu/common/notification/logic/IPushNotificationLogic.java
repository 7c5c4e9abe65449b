/*
 * Contract for reading and maintaining stored push device keys. It covers lookups by user and
 * service name, replacing and removing keys, and narrowing a set of users to those that can
 * receive pushes.
 */
package com.cybozu.common.notification.logic;

import com.cybozu.common.notification.dto.PushNotificationKeyDto;

import java.sql.SQLException;
import java.util.Collection;

public interface IPushNotificationLogic {
	/**
	 * Single-user form; the implementation forwards a one-element list to the collection form.
	 */
	Collection<PushNotificationKeyDto> get(long userId, final String serviceName) throws SQLException;
	Collection<PushNotificationKeyDto> get(Collection<Long> userIds, final String serviceName) throws SQLException;

	/**
	 * デバイスキーを更新する
	 * @param oldDeviceKey 古いキー
	 * @param newDeviceKey 新しいキー
	 * @throws SQLException
	 */
	int update(String oldDeviceKey, String newDeviceKey) throws SQLException;

	/**
	 * デバイスキーを削除する
	 * @param deviceKey デバイスキー
	 * @throws SQLException
	 */
	int delete(final String deviceKey) throws SQLException;
	Collection<Long> getPushableUsers(Collection<Long> userIds, String serviceName) throws SQLException;
	boolean exists(String deviceKey) throws SQLException;
}
