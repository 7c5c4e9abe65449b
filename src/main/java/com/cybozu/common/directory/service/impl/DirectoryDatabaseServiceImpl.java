/*
 * Adapts an injected IDatabaseService into the directory database interface for the "slash"
 * service, wrapping checked SQL and write-constraint errors in unchecked RuntimeExceptions.
 */
package com.cybozu.common.directory.service.impl;

import com.cybozu.common.db.IDatabaseService;
import com.cybozu.common.db.WriteConstraintException;
import com.cybozu.common.directory.service.IDirectoryDatabaseService;

import java.sql.Connection;
import java.sql.SQLException;

public class DirectoryDatabaseServiceImpl implements IDirectoryDatabaseService {
	private static final String SERVICE_NAME = "slash";
	/**
	 * Must be set through setDatabaseService before getConnection, commit or rollback is called,
	 * since those methods dereference it without a null check.
	 */
	private IDatabaseService databaseService;

	public void setDatabaseService(IDatabaseService databaseService) {
		this.databaseService = databaseService;
	}

	@Override
	public Connection getConnection() {
		try {
			// Always passes key 0L and false, so every call resolves the same shard of the "slash"
			// service.
			return databaseService.getShardFor(SERVICE_NAME, 0L, false).getConnection();
		}
		catch (SQLException | WriteConstraintException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void commit() {
		try {
			databaseService.commit();
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void rollback() {
		try {
			databaseService.rollback();
		}
		catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void close() {
		// 何もしない
	}
}
