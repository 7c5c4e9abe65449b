/*
 * Implements the device-key logic by opening a connection to shard 0 of the slash database on each
 * call and handing the SQL to IPushNotificationKeyDao. Lookups ask for a read-only connection,
 * while update and delete ask for a writable one with auto-commit on. Both dependencies arrive
 * through setters and must be set before any method runs.
 */
package com.cybozu.common.notification.logic.impl;

import com.cybozu.common.db.IDatabaseService;
import com.cybozu.common.db.WriteConstraintException;
import com.cybozu.common.notification.dao.IPushNotificationKeyDao;
import com.cybozu.common.notification.dto.PushNotificationKeyDto;
import com.cybozu.common.notification.logic.IPushNotificationLogic;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

public class PushNotificationLogicImpl implements IPushNotificationLogic {

	private IPushNotificationKeyDao pushNotificationKeyDao;
	private IDatabaseService databaseService;

	@Override
	public Collection<PushNotificationKeyDto> get(long userId, final String serviceName) throws SQLException {
		return get(Lists.newArrayList(userId), serviceName);
	}

	@Override
	public Collection<PushNotificationKeyDto> get(Collection<Long> userIds, final String serviceName) throws SQLException {
		// try-with-resources closes the connection on every path. A WriteConstraintException from
		// getting the connection is rethrown unchecked, while SQLException propagates as declared.
		try (Connection conn = getSlashConnection(true)) {
			return pushNotificationKeyDao.get(conn, userIds, serviceName);
		} catch (WriteConstraintException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int update(String oldDeviceKey, String newDeviceKey) throws SQLException {
		try (Connection conn = getSlashConnection(false)) {
			// Auto-commit makes the DAO's change persist without an explicit commit before the
			// connection closes.
			conn.setAutoCommit(true);
			return pushNotificationKeyDao.update(conn, oldDeviceKey, newDeviceKey);
		} catch (WriteConstraintException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The shard key 0L is fixed, so every call reaches the same slash shard; isReadOnly chooses
	 * read-only or writable access.
	 */
	private Connection getSlashConnection(final boolean isReadOnly) throws SQLException, WriteConstraintException {
		return databaseService.getShardFor("slash", 0L, isReadOnly).getConnection();
	}

	@Override
	public int delete(final String deviceKey) throws SQLException {
		try (Connection conn = getSlashConnection(false)) {
			conn.setAutoCommit(true);
			return pushNotificationKeyDao.delete(conn, deviceKey);
		} catch (WriteConstraintException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Collection<Long> getPushableUsers(Collection<Long> userIds, String serviceName) throws SQLException {
		// Uses the same read-only pattern as get, and the DAO does the filtering.
		try (Connection conn = getSlashConnection(true)) {
			return pushNotificationKeyDao.getPushableUsers(conn, userIds, serviceName);
		} catch (WriteConstraintException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean exists(String deviceKey) throws SQLException {
		try (Connection conn = getSlashConnection(true)) {
			return pushNotificationKeyDao.exists(conn, deviceKey);
		} catch (WriteConstraintException e) {
			throw new RuntimeException(e);
		}
	}

	public void setPushNotificationKeyDao(IPushNotificationKeyDao pushNotificationKeyDao) {
		this.pushNotificationKeyDao = pushNotificationKeyDao;
	}

	public void setDatabaseService(IDatabaseService databaseService) {
		this.databaseService = databaseService;
	}
}
