/*
 * Exposes one JDBC connection with commit, rollback, and a close that throws no IOException.
 */
package com.cybozu.common.directory.service;

import java.io.Closeable;
import java.sql.Connection;

public interface IDirectoryDatabaseService extends Closeable {

  Connection getConnection();

  void commit();

  void rollback();

  @Override
  void close();
}
