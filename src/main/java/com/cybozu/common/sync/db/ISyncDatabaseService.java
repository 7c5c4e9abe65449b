/*
 * Defines how to get writable and read-only domain database connections and how to commit, roll
 * back or close the transaction across them.
 */
package com.cybozu.common.sync.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface ISyncDatabaseService {

  /**
   * ドメインのデータベースのコネクションを取得する。
   */
  Connection getConnection();

  /**
   * 読み出し専用のConnectionを取得する。
   */
  Connection getReadOnlyConnection() throws SQLException;

  /**
   * トランザクションコミット
   */
  void commit() throws SQLException;

  /**
   * トランザクションロールバック
   */
  void rollback() throws SQLException;

  /** コネクションをクローズ */
  void close() throws SQLException;
}
