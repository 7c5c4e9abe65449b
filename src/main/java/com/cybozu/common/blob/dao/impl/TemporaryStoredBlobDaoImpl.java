/*
 * Reads and deletes rows of the temporary_stored_blob table whose date column is strictly earlier
 * than a given time. Each call runs one statement on the caller's connection through a new
 * QueryRunner.
 */
package com.cybozu.common.blob.dao.impl;

import com.cybozu.common.blob.dao.TemporaryStoredBlobDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ColumnListHandler;
import org.joda.time.DateTime;

/**
 * 一時保存先BLOB用のDaoの実装クラス.
 *
 */
public class TemporaryStoredBlobDaoImpl implements TemporaryStoredBlobDao {

	@Override
	public List<String> selectStaled(Connection conn, DateTime limitDate) throws SQLException {
		String sql = "SELECT blobKey FROM temporary_stored_blob where `date` < ?";
		QueryRunner qr = new QueryRunner();
		List<String> result = qr.query(conn, sql, new ColumnListHandler<String>(), limitDate.toDate());
		return result;
	}

	@Override
	public int deleteStaled(Connection conn, DateTime limitDate) throws SQLException {
		// The MySQL-style LIMIT caps each call at 100 rows, so clearing 250 stale rows takes three
		// calls, which return 100, 100 and 50.
		String sql = "DELETE FROM temporary_stored_blob where `date` < ? LIMIT 100";
		QueryRunner qr = new QueryRunner();
		int rowCount = qr.update(conn, sql, limitDate.toDate());
		return rowCount;
	}

}
