package com.cybozu.common.blob.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.joda.time.DateTime;

/**
 * 一時保存先BLOB用のDao.
 *
 */
public interface TemporaryStoredBlobDao {

	/**
	 * 指定日付より古いキーを取得.
	 *
	 * @param conn DBコネクション
	 * @param limitDate 期限値
	 * @return limitDateより古いキー一覧
	 * @throws SQLException 例外
	 */
	List<String> selectStaled(Connection conn, DateTime limitDate) throws SQLException;

	/**
	 * 指定日付より古いキーを削除.
	 *
	 * @param conn DBコネクション
	 * @param limitDate 期限値
	 * @return 削除した行数
	 * @throws SQLException 例外
	 */
	int deleteStaled(Connection conn, DateTime limitDate) throws SQLException;

}
